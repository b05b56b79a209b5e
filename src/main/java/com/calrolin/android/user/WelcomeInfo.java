/*
 * Fetches a welcome message for a user from WELCOME_API, sending the uid and the app's package
 * name, and on status 1 shows it in a popup near the top of the screen. The text gets the user's
 * values substituted in, and the button's action is chosen from the response's method string. A
 * Timer fires once after 2500 ms and sends a message to the poph handler, which dismisses the
 * popup. The static pop field is shared: each show replaces it, and the handler dismisses
 * whichever popup is current.
 */
package com.calrolin.android.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.User;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.L;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeInfo {

	private static final String WELCOME_API = "/mobile/welcome";
	private static PopupWindow pop = null;
	
	private static String changeMsg(String msg, User user) {
		// Replaces the placeholders literally, username first. For example "Hi ?username (?uid)"
		// for user amy with uid 7 gives "Hi amy (7)".
		return msg.replace("?username", user.getUsername()).replace("?uid", user.getUid());
	}
	
	protected static void show(final Context context, final User user) {
		// Logs and returns when Cutil.checkNull reports the context or the user, so no request is
		// sent.
		if (Cutil.checkNull(context, user)) {
			L.w("error params");
			return;
		}
		
		Params params = new Params();
		params.addParameter("uid", user.getUid());
		params.addParameter("source", context.getPackageName());
		UClient.get(UClient.WEB_API_TYPE, WELCOME_API, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject resp = new JSONObject(content);
					// Any status other than 1 is ignored silently; JSON parse errors are only
					// printed.
					if (resp.getInt("status") == 1) {
						JSONObject data = resp.getJSONObject("data");
						String msg=changeMsg(data.getString("msg"), user);
						String btnText=data.getString("btn");
						String method = data.getString("method");
						
						show(context,msg,btnText,method);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	private static void show(final Context context, String msg, String btnText, String method) {
		// The context is cast to Activity, so callers must pass one; nothing is shown once it is
		// finishing.
		if (((Activity)context).isFinishing()) {
			return;
		}
		
		View view = ((Activity)context).getLayoutInflater().inflate(ClassUtil.getLayout(context, "mobilev2_337_user_welcome"), null); 
		// The popup is focusable, and with the transparent background and outside touch set, a
		// touch outside it can close it before the timer does.
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true); 
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(android.R.style.Animation_Dialog);
		// Anchored to the top with a 50-pixel offset down.
		pop.showAtLocation(view, Gravity.TOP, 0, 50);
		
		TextView weltxt = (TextView) view.findViewById(ClassUtil
				.getID(context, "mobilev2_337_user_welcome_msg"));
		weltxt .setText(msg);
		Button welbtn = (Button) view.findViewById(ClassUtil
				.getID(context, "mobilev2_337_user_welcome_btn"));
		welbtn .setText(btnText);
		welbtn.setOnClickListener(ListenerFactory.getListener(method));
		
		// close the popup after a short delay on the main thread
		final Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				poph.sendEmptyMessage(0);
				timer.cancel();
			}
		}, 2500);
	}
	
	static class ListenerFactory {
		public static View.OnClickListener getListener(final String method) {
			// Only "changeUser" gets a real action; any other method string gives a button that
			// only logs a warning.
			return (method.equals("changeUser") ? new changeUser() : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					L.w("Wrong this method");
				}
			});
		}
	}
	
	static class changeUser implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Logs out of Facebook before opening login, so the login screen does not open with
			// the old session.
			UserCore.FBLogout();
			UserCore.goLogin();
		}
	}
	
	/**
	 * Created once with the class and shared by all popups; it dismisses whatever pop holds when
	 * the message arrives.
	 */
	private static Handler poph = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The window is gone when the activity was destroyed before the delay ran out.
			if (pop.getContentView().getWindowToken() != null) {
				pop.dismiss();
			}
		}
	};
	
}
