/*
 * Shows a dialog listing a fixed set of currencies, each with an icon and name, and reports the
 * tapped one through a callback. The list is built once into a static field and then reused for
 * the adapter rows and for mapping the click position back to a Currency.
 */
package com.calrolin.android.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolin.android.model.Currency;
import com.calrolin.android.utils.ClassUtil;

import java.util.ArrayList;
import java.util.List;

public class CurrencySelect {

	/**
	 * Invoked once with the chosen currency when a row is tapped.
	 */
	interface SelectCallback {
		public void onSelect(Currency currency);
	}

	static class selectAdapter extends BaseAdapter {
		private List<Currency> list = null;
		private Context context = null;
		private int index = 0;

		public selectAdapter(List<Currency> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled: a new row is inflated and its holder stored as the tag only when
		 * convertView is null, and recycled rows reuse that holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {

				holder = new ViewHolder();

				LayoutInflater inflater = LayoutInflater.from(context);
				// Layout and view IDs are resolved by resource name at run time through ClassUtil
				// rather than through R constants.
				convertView = inflater.inflate(ClassUtil.getLayout(context, "mobilev2_337_currency_select_item"), null);

				holder.img = (ImageView) convertView.findViewById(ClassUtil.getID(context,
						"mobilev2_337_currency_select_img"));
				holder.curr = (TextView) convertView.findViewById(ClassUtil.getID(context,
						"mobilev2_337_currency_select_text"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Currency c = (Currency) getItem(position);

			// The icon is looked up by the currency's image name in the "drawable" resources.
			holder.img.setImageResource(ClassUtil.getIDfromR(context, "drawable", c.getImg()));
			holder.curr.setText(c.getName());

			return convertView;
		}
		static class ViewHolder {
			ImageView img;
			TextView curr;
		}
	}

	/**
	 * Built on the first call to show and shared by all later dialogs, in the order CNY, TWD, USD,
	 * BRL, TRY.
	 */
	private static List<Currency> cs = null;

	public static void show(Context context, final SelectCallback callback) {
		if (cs == null) {
			cs = new ArrayList<Currency>();
			cs.add(Currency.getClass("CNY"));
			cs.add(Currency.getClass("TWD"));
			cs.add(Currency.getClass("USD"));
			cs.add(Currency.getClass("BRL"));
			cs.add(Currency.getClass("TRY"));
		}
		// The adapter and the click handler read the same list, so the row index which maps
		// straight to the currency shown in that row.
		new AlertDialog.Builder(context).setAdapter(new selectAdapter(cs, context), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Currency c = cs.get(which);
				callback.onSelect(c);
			}
		}).create().show();
	}

}
