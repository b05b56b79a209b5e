/*
 * Adapter that shows a list of PackagesData rows, each with amount, description, gross and
 * currency text. Row layout and view ids are looked up by name through ClassUtil. A ViewHolder
 * stored as the row's tag caches the four TextViews, so recycled rows skip the findViewById
 * lookups.
 */
package com.calrolin.android.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.android.model.PackagesData;
import com.calrolin.android.utils.ClassUtil;

import java.util.List;

public class PackageAdapter extends BaseAdapter {
	private Context context;

	private List<PackagesData> datas = null;

	private ListView listView;

	/**
	 * Cached TextViews of one row, attached to the row view with setTag.
	 */
	static class ViewHolder {
		TextView amount;
		TextView des;
		TextView gross;
		TextView currency;
	}

	public PackageAdapter(Context context, List<PackagesData> datas,
			ListView listView) {
		this.context = context;
		this.datas = datas;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The list position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means the ListView has no recycled row to reuse, so a row is inflated
		// and its holder is built once.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					ClassUtil.getLayout(context,
							"mobilev2_337_pay_showpackage_item"), null);
			viewHolder.amount = (TextView) convertView
					.findViewById(ClassUtil.getID(context,
							"mobilev2_337_pay_showpackage_amount"));
			viewHolder.des = (TextView) convertView.findViewById(ClassUtil
					.getID(context, "mobilev2_337_pay_showpackage_des"));
			viewHolder.gross = (TextView) convertView.findViewById(ClassUtil
					.getID(context, "mobilev2_337_pay_showpackage_gross"));
			viewHolder.currency = (TextView) convertView
					.findViewById(ClassUtil.getID(context,
							"mobilev2_337_pay_showpackage_currency"));
			convertView.setTag(viewHolder);

		} else {

			// A recycled row brings its holder through the tag, so only the texts below are
			// rebound.
			viewHolder = (ViewHolder) convertView.getTag();

		}
		PackagesData data = (PackagesData) getItem(position);
		String amount = data.getAmount();
		String des = data.getDes();
		String gross = data.getGross();
		String cur = data.getCurrency();

		viewHolder.amount.setText(amount);
		viewHolder.des.setText(des);
		viewHolder.gross.setText(gross);
		viewHolder.currency.setText(cur);

		return convertView;
	}
}
