/*
 * Loads an animation resource looked up by name at runtime and sets its duration, falling back to
 * 300 ms when the caller gives no duration.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimUtil {
	
	private static final long DEFAULT_DURATIONMILLIS = 300; 
	
	public static Animation getAnim(Context pContext, String pAnimName) {
		// The long constant is boxed to Long to match the overload below.
		return getAnim(pContext, pAnimName, DEFAULT_DURATIONMILLIS);
	}
	
	public static Animation getAnim(Context pContext, String pAnimName, Long pDurationMillis) {
		Animation anim;
		anim = AnimationUtils.loadAnimation(pContext, ClassUtil.getIDfromR(pContext, "anim", pAnimName));
		anim.setDuration(pDurationMillis);
		return anim;
	}
}
