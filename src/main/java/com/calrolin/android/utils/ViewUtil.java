/*
 * Builds a full-screen RelativeLayout whose only child is a default, indeterminate ProgressBar
 * centred in it; the caller must attach the returned view to a hierarchy.
 */
package com.calrolin.android.utils;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ViewUtil {
	public static RelativeLayout createLoadingView(Activity pActivity) {
		RelativeLayout relativeLayout = new RelativeLayout(pActivity);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		ProgressBar progressBar = new ProgressBar(pActivity);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// CENTER_IN_PARENT with wrap_content keeps the spinner at its natural size in the middle
		// of the layout.
		rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(rlParams);
		
		relativeLayout.addView(progressBar);
		
		return relativeLayout;
	}
}
