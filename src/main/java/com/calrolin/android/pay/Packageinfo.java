/*
 * Shows a full-screen popup listing either purchasable packages (show) or in-app items (showIap)
 * for one channel, and reports the tapped entry to a callback. Both paths share the static popup,
 * channel and current-selection fields. A list tap stores the item and posts a message to poph,
 * which dismisses the popup and then calls the matching callback. The back button posts a code
 * that only dismisses. A later show replaces the popup and channel held from an earlier one.
 */
package com.calrolin.android.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Iaps;
import com.calrolin.android.model.Packages;
import com.calrolin.android.model.PackagesData;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.GA;

import java.util.List;

public class Packageinfo {
	/**
	 * Popup currently shown; poph dismisses it for each message it handles.
	 */
	private static PopupWindow pop = null;
	
	public static interface PackageCallback{
		public void onClick(PackagesData p,Channels chs);
	}
	public static interface IapCallback{
		public void onClick(Iaps p,Channels chs);
	}
	/**
	 * Callback for show, called with the tapped package when poph gets code 0.
	 */
	private static PackageCallback callback = null;
	
	/**
	 * Callback for showIap, called with the tapped item when poph gets code 1.
	 */
	private static IapCallback iapcall = null;
	
	/**
	 * Package tapped last; it is held here until poph passes it on.
	 */
	private static PackagesData currPd = null;
	
	private static Iaps currIap = null;
	
	private static Channels channel = null;
	
	/**
	 * Logs an analytics event, then builds and shows the package popup. The context must be an
	 * Activity, since its layout inflater is taken through a cast.
	 */
	public static void show (final Context context ,Packages packages,PackageCallback callback,final Channels chs){
		GA.pay_event("view_pay_showpackages");
		Packageinfo.callback = callback;
		Packageinfo.channel = chs;
		View v = ((Activity) context).getLayoutInflater().inflate(ClassUtil.getLayout(context, "mobilev2_337_pay_showpackage"), null);
		// A focusable popup with a background drawable and outside touch enabled lets PopupWindow
		// close when the user taps outside it.
		pop = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setOutsideTouchable(true);

		pop.setAnimationStyle(android.R.style.Animation_Activity);
		ImageButton back = (ImageButton) v.findViewById(ClassUtil.getID(context, "mobilev2_337_back_package"));
		
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 2 matches neither callback branch, so the back button only closes the
				// popup.
				poph.sendEmptyMessage(2);
				
			}
		});
		
		ListView listView = (ListView) v.findViewById(ClassUtil.getID(context, "mobilev2_337_pay_packages_list"));
		PackageAdapter adapter = new PackageAdapter(context, packages.getDatas(),listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns PackageAdapter.getItem, which is the PackagesData at
				// that index.
				currPd = (PackagesData) parent.getItemAtPosition(position);
				poph.sendEmptyMessage(0);
			}
		});
		pop.showAtLocation(v, Gravity.TOP, 0, 0);

	}
	/**
	 * Same layout, back button and flow as show, but lists Iaps through IapAdapter, uses the
	 * dialog animation and reports through iapcall with code 1.
	 */
	public static void showIap (final Context context ,List<Iaps> packages,IapCallback callback,final Channels chs){
		GA.pay_event("view_pay_showpackages");
		Packageinfo.iapcall = callback;
		Packageinfo.channel = chs;
		View v = ((Activity) context).getLayoutInflater().inflate(ClassUtil.getLayout(context, "mobilev2_337_pay_showpackage"), null);
		pop = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setOutsideTouchable(true);

		pop.setAnimationStyle(android.R.style.Animation_Dialog);
		ImageButton back = (ImageButton) v.findViewById(ClassUtil.getID(context, "mobilev2_337_back_package"));
		
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				poph.sendEmptyMessage(2);
				
			}
		});
		
		ListView listView = (ListView) v.findViewById(ClassUtil.getID(context, "mobilev2_337_pay_packages_list"));
		IapAdapter adapter = new IapAdapter(context, packages, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currIap = (Iaps) parent.getItemAtPosition(position);
				poph.sendEmptyMessage(1);
			}
		});
		pop.showAtLocation(v, Gravity.TOP, 0, 0);

	}
	// what 0: package chosen, 1: iap chosen, anything else: just close the popup
	private static Handler poph = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the callback runs means the callback can open a new screen with
			// the popup already gone.
			pop.dismiss();
			if(msg.what == 0)
				callback.onClick(currPd, channel);
			else if(msg.what == 1)
				iapcall.onClick(currIap,channel);
		}
	};
}
