/*
 * Supplies rows for a ListView of payment channels, each showing a logo, a title and a text taken
 * from one Channels entry. Rows are recycled through a ViewHolder kept as the view's tag, so child
 * views are looked up by resource name only when a row is first inflated. A logo already cached by
 * ImageUtil is shown at once; otherwise a default drawable is shown until the async callback finds
 * the row by its URL tag in the ListView and sets the bitmap.
 */
package com.calrolin.android.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.android.model.Channels;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.ImageUtil;

import java.util.List;

public class PayAdapter extends BaseAdapter {

	/**
	 * Resource names of the row's child views, turned into ids at runtime through ClassUtil rather
	 * than compiled R constants.
	 */
	private static final String LIST_ITEMTIT = "ItemTitle_pay";
	private static final String LIST_ITEMTEX = "ItemText_pay";
	private static final String LIST_ITEMIMG = "ItemImage_pay";
	ImageUtil imgu = null;
	private Context context;
	private List<Channels> list;
	/**
	 * Kept so the image callback can search the list for the ImageView still tagged with the
	 * loaded URL.
	 */
	private ListView listView;
	private static final String PAY_DEFAULT_IMG = "elex_loading_default";

	public PayAdapter(Context context, List<Channels> list, ListView listView) {
		super();
		this.list = list;
		this.context = context;
		this.listView = listView;
		imgu = ImageUtil.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Channels getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the channel itself.
		return position;
	}

	/**
	 * Holds a row's three child views so a recycled row skips the findViewById calls.
	 */
	static class ViewHolder {
		TextView itemTitle;
		TextView itemText;
		ImageView itemImage;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		Channels ch = null;
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					ClassUtil.getLayout(context,
							"mobilev2_337_pay_listchannelsitem"), null);
			holder.itemImage = (ImageView) view
					.findViewById(ClassUtil.getIDfromR(context, "id",
							LIST_ITEMIMG));
			holder.itemTitle = (TextView) view
					.findViewById(ClassUtil.getIDfromR(context, "id",
							LIST_ITEMTIT));
			holder.itemText = (TextView) view
					.findViewById(ClassUtil.getIDfromR(context, "id",
							LIST_ITEMTEX));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ch = getItem(position);
		String logourl = ch.getLogo();
		String name = ch.getName();
		String info = ch.getInfo();
		if (holder.itemImage != null) {
			// The URL tag records which logo this row wants now; once the row is recycled for
			// another position the tag changes, so a late callback for the old URL no longer
			// matches this view.
			holder.itemImage.setTag(logourl);
			Bitmap img = imgu.getBitmapByUrl(logourl,
					new ImageUtil.ImageCallback() {
						// 在这里获取回调数据
						@Override
						public void imageLoad(Bitmap bitmap, String uri) {
							// findViewWithTag matches tags by equals; when no visible row holds
							// this URL any more it returns null and the bitmap is dropped.
							ImageView img = (ImageView) listView.findViewWithTag(uri);
							if (img == null) {
								return;
							}
							img.setImageBitmap(bitmap);
						}
					});
			// Setting the default also replaces any bitmap left from the row's previous position.
			if (img == null) // 如果缓存为null 则设置默认的图片显示
			{
				holder.itemImage.setImageResource(ClassUtil.getIDfromR(context,
						"drawable", PAY_DEFAULT_IMG));
			} else {
				holder.itemImage.setImageBitmap(img);
			}
		}
		holder.itemText.setText(info);
		holder.itemTitle.setText(name);
		
		return view;
	}

}
