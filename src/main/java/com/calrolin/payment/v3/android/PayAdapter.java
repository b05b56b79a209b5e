/*
 * Binds each Channel in a ListView to an inflated row, filling its image, title and text views,
 * whose resource ids are looked up by name at run time through ClassUtil. A bitmap that ImageUtil
 * returns at once is shown directly. Otherwise a default drawable is shown until the load callback
 * finds the row by its URL tag and sets the bitmap.
 */
package com.calrolin.payment.v3.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.payment.v3.model.Channel;
import com.calrolin.payment.v3.utils.ClassUtil;
import com.calrolin.payment.v3.utils.ImageUtil;

import java.util.List;

public class PayAdapter extends ArrayAdapter<Channel>{
    private static final String LIST_ITEMIMG = "ItemImage_pay";
    private static final String LISTITEM = "elex_pay_listitem";
    private static final String LIST_ITEMTIT = "ItemTitle_pay";
    private static final String LIST_ITEMTEX = "ItemText_pay";
    private static final String PAY_DEFAULT_IMG = "elex_loading_default";
    ImageUtil imgu = null;
    /**
     * Kept so the image callback, which may run after getView returns, can search the whole list
     * for the row still tagged with the loaded URL.
     */
    ListView list = null;

    public PayAdapter(Context context, List<Channel> datas,ListView list) {
        // Passes 0 as the layout resource because getView inflates its own layout and never uses
        // the default one.
        super(context,0,datas);
        imgu = ImageUtil.getInstance();
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter's context must be an Activity, since its layout inflater is used; the cast
        // throws for any other Context.
        Activity activity = (Activity) getContext();

        View view = convertView;

        // Recycled rows are reused as they are, so every field below must be set each time, or a
        // row would keep values from the channel it showed before.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(ClassUtil.getIDfromR(activity, "layout", LISTITEM), null);
        }
        //获取当前行渠道实例
        Channel channel =  getItem(position);
        String imgUrl = channel.getImg();
        String name = channel.getName();
        String text = channel.getText();

        // 绑定图片
        ImageView img = (ImageView) view.findViewById(ClassUtil.getIDfromR(activity, "id", LIST_ITEMIMG));
        if (img!=null){
            // With the URL as its tag, the callback only reaches an ImageView still showing this
            // channel. If the row was recycled to another URL, findViewWithTag returns null and
            // the bitmap is dropped.
            img.setTag(imgUrl);
            Bitmap bitmap = imgu.getBitmapByUrl(imgUrl, new ImageUtil.ImageCallback() {
                @Override
                public void imageLoad(Bitmap bmp, String url) {
                    ImageView iv = (ImageView)list.findViewWithTag(url);
                    if(iv!=null) iv.setImageBitmap(bmp);
                }
            });
            // A null result means the image is not ready yet. The default drawable hides whatever
            // a recycled row showed before.
            if(bitmap == null) {
                int id = ClassUtil.getIDfromR(activity, "drawable", PAY_DEFAULT_IMG);
                img.setImageResource(id);
            } else {
                img.setImageBitmap(bitmap);
            }
        }

        //绑定标题
        TextView titleTextView = (TextView)view.findViewById(ClassUtil.getIDfromR(activity, "id", LIST_ITEMTIT));
        // Each view is null-checked, so a row layout may leave out the title or text view without
        // failing.
        if(titleTextView != null) titleTextView.setText(name);

        //绑定详细
        TextView textTextView = (TextView)view.findViewById(ClassUtil.getIDfromR(activity, "id", LIST_ITEMTEX));
        if(textTextView != null) textTextView.setText(text);

        return view;
    }
}
