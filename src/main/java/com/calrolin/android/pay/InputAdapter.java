/*
 * Adapts a list of InputSelectData for a selectable list in which exactly one row, at index, draws
 * the "on" background and all the others draw "off". setSelect moves the highlight and forces the
 * rows to be rebuilt.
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

public class InputAdapter extends BaseAdapter {

	private List<InputSelectData> inputlist = null;
	private Context context = null;
	/**
	 * Starts at 0, so the first row is highlighted until setSelect is called.
	 */
	private int index = 0;

	public InputAdapter(List<InputSelectData> inputlist, Context context) {
		this.inputlist = inputlist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.inputlist.size();
	}

	static class ViewHolder {
		TextView values;
	}

	@Override
	public Object getItem(int position) {
		return this.inputlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(ClassUtil.getLayout(context, "mobilev2_337_payinput_select_bg"), null);
			holder.values = (TextView) convertView.findViewById(ClassUtil.getID(context, "mobilev2_337_payinput_select_text"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The "off" background is set first on every call because a recycled row may still carry
		// the "on" background from another position.
		holder.values.setBackgroundResource(ClassUtil.getDrawable(context, "mobilev2_337_pay_methodinput_select_off"));
		if (position == index) {
			holder.values.setBackgroundResource(ClassUtil.getDrawable(context, "mobilev2_337_pay_methodinput_select_on"));
		}
		holder.values.setText(this.inputlist.get(position).getValue());
		return convertView;
	}

	/**
	 * No bounds check; an index outside the list simply leaves no row highlighted.
	 */
	public void setSelect(int i) {
		this.index = i;
		notifyDataSetInvalidated();
	}

}
