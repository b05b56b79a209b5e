/*
 * Feeds a list of Iaps to a list view, one row per item showing amount, description, gross and
 * currency. Rows are inflated from a layout found by name and recycled through a ViewHolder kept
 * in the view tag.
 */
package com.calrolin.android.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.android.model.Iaps;
import com.calrolin.android.utils.ClassUtil;

import java.util.List;

/**
 * @describe:iap计费点的数据适配
 */
public class IapAdapter extends BaseAdapter {
	private Context context;
	private List<Iaps> datas = null;

	/**
	 * Keeps the given list by reference; changes to it appear only after the adapter is told the
	 * data changed.
	 */
	public IapAdapter(Context context, List<Iaps> datas, ListView listView) {
		this.context = context;
		this.datas = datas;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.datas.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private ListView listView = null;

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		ViewHolder holder = null;

		// A row is inflated and its four text views looked up only on first use; recycled rows
		// take the holder from the tag, which skips repeated findViewById calls.
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(ClassUtil.getLayout(context, "mobilev2_337_pay_showpackage_item"), null);

			holder.amount = ((TextView) view.findViewById(ClassUtil.getID(context,
					"mobilev2_337_pay_showpackage_amount")));
			holder.des = ((TextView) view.findViewById(ClassUtil.getID(context, "mobilev2_337_pay_showpackage_des")));
			holder.gross = ((TextView) view.findViewById(ClassUtil.getID(context, "mobilev2_337_pay_showpackage_gross")));
			holder.currency = ((TextView) view.findViewById(ClassUtil.getID(context,
					"mobilev2_337_pay_showpackage_currency")));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Iaps iap = ((Iaps) getItem(pos));
		String amount = iap.getAmount();
		// The description column shows the item's getItem value.
		String des = iap.getItem();
		String gross = iap.getGross();
		String currency = iap.getCurrency();

		holder.amount.setText(amount);
		holder.des.setText(des);
		holder.gross.setText(gross);
		holder.currency.setText(currency);

		return view;
	}

	static class ViewHolder {
		public TextView amount;
		public TextView currency;
		public TextView des;
		public TextView gross;
	}

}
