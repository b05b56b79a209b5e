/*
 * Adapts a list of InputSelectData for a spinner, showing each entry's value in the same row
 * layout InputAdapter uses, but with no selection highlight.
 */
package com.calrolin.android.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrolin.android.model.InputSelectData;
import com.calrolin.android.utils.ClassUtil;

import java.util.List;

public class InputSpinnerAdapter extends BaseAdapter {
	private List<InputSelectData> inputlist = null;
	private Context context = null;

	public InputSpinnerAdapter(List<InputSelectData> inputlist, Context context) {
		this.inputlist = inputlist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.inputlist.size();
	}
	@Override
	public Object getItem(int i) {
		return this.inputlist.get(i);
	}
	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * BaseAdapter's default getDropDownView delegates here, so the drop-down rows use this same
	 * layout.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder = null;
		
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(this.context);
			view = inflater.inflate(ClassUtil.getLayout(context, "mobilev2_337_payinput_select_bg"),
					null);
			holder.values = (TextView) view.findViewById(ClassUtil.getID(context,
					"mobilev2_337_payinput_select_text"));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.values.setText(this.inputlist.get(position).getValue());
		return view;
	}

	static class ViewHolder {
		TextView values;
	}
}
