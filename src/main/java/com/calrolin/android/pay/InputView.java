/*
 * Builds, entirely in code, the input screen for one payment channel. The screen has a header with
 * a back button, a row of payment-method tabs, fields generated from the chosen method's input
 * list, a confirm button and a message line. All state is static: mainView is the root, and
 * reflash resets p, needInput and inputMap and then appends every section. Tapping a method tab
 * clears mainView and runs reflash again for that method. The widgets write the user's values into
 * inputMap, and confirm copies every name in needInput into p before calling the OkClick listener.
 * createView must run first, because the input builders and tab listeners read the maps and
 * mainView that it sets up.
 */
package com.calrolin.android.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrolin.android.model.ChannelInput;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.InputSelectData;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.PaymentMethod;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.Cutil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputView {

	/**
	 * Root container created by createView; reflash appends each section to it, and a method-tab
	 * tap empties it before rebuilding.
	 */
	private static LinearLayout mainView = null;

	/**
	 * Listener installed by setOkClick; while it is null, the confirm button does nothing at all.
	 */
	private static OkClick click = null;

	/**
	 * Parameters gathered when confirm is pressed; reflash replaces it with a new Params so values
	 * from another method do not carry over.
	 */
	private static Params p = null;

	private static String channel = null;

	private static String paymethod = null;

	/**
	 * Input names of the method now shown, in display order; confirm requires a non-empty value
	 * for each one, checked in this order.
	 */
	private static List<String> needInput = null;

	/**
	 * Current value per input name: text fields remove their entry when blank, select inputs seed
	 * it with their first sorted option and overwrite it on each choice.
	 */
	private static Map<String, String> inputMap = null;
	
	/**
	 * Ends up true only when the last confirm press found every needed input filled; it gates the
	 * listener call.
	 */
	private static boolean finishinput = false;

	/**
	 * Receives the channel id, the method id and the filled parameters when confirm succeeds.
	 */
	interface OkClick {
		public void onClick(String channel, String paymethod, Params p);
	}

	/**
	 * White card holding the inputs and confirm button, inset 20dp on each side with 20dp bottom
	 * padding.
	 */
	private static LinearLayout addBlock(final Activity a) {
		LinearLayout back = new LinearLayout(a);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bp.leftMargin = Cutil.dip2px(a, 20);
		bp.rightMargin = Cutil.dip2px(a, 20);
		back.setLayoutParams(bp);
		back.setOrientation(LinearLayout.VERTICAL);
		back.setBackgroundResource(ClassUtil.getDrawable(a,
				"mobilev2_337_pay_methodblock_bg"));
		back.setPadding(0, 0, 0, Cutil.dip2px(a, 20));

		return back;
	}

	private static LinearLayout addMessage(Activity a, Channels cs,
			PaymentMethod pm) {
		LinearLayout back = new LinearLayout(a);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bp.setMargins(Cutil.dip2px(a, 20), Cutil.dip2px(a, 15),
				Cutil.dip2px(a, 20), 0);
		back.setLayoutParams(bp);

		TextView tv = new TextView(a);
		tv.setTextColor(Color.rgb(151, 150, 150));
		tv.setTextSize(14);
		// When Cutil.checkNull treats the message as empty, the TextView stays blank but is still
		// added, so the layout keeps its 15dp top margin.
		if (!Cutil.checkNull(pm.getMessage())) {
			tv.setText(pm.getMessage());
		}
		back.addView(tv);

		return back;
	}

	/**
	 * Fixed 50dp header: back button, two 1px separators, then the channel name.
	 */
	public static LinearLayout createBackTab(final Activity a, Channels cs,
			PaymentMethod pm) {
		LinearLayout back = new LinearLayout(a);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Cutil.dip2px(a, 50));
		back.setLayoutParams(bp);

		back.setOrientation(LinearLayout.HORIZONTAL);
		back.setBackgroundResource(ClassUtil.getDrawable(a,
				"mobilev2_337_paylist_title_bg"));

		ImageButton ib = new ImageButton(a);
		ib.setScaleType(ImageView.ScaleType.CENTER);

		LinearLayout.LayoutParams ibp = new LinearLayout.LayoutParams(
				Cutil.dip2px(a, 50), Cutil.dip2px(a, 50));
		ibp.gravity = Gravity.CENTER_VERTICAL;
		ib.setLayoutParams(ibp);
		ib.setImageResource(ClassUtil.getDrawable(a, "mobilev2_337_payback2"));
		ib.setBackgroundResource(ClassUtil.getDrawable(a,
				"mobilev2_337_btn_imgback"));
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the activity also reports the order as cancelled through
				// PayCenter.orderCancel.
				a.finish();
				PayCenter.orderCancel();
			}
		});
		TextView tv = new TextView(a);
		LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvp.leftMargin = Cutil.dip2px(a, 20);
		tvp.gravity = Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(tvp);
		tv.setText(cs.getName());
		tv.setTextSize(18);
		tv.setTextColor(Color.BLACK);
		back.addView(ib);
		// A grey line followed by a white one gives an embossed separator between the button and
		// the title.
		back.addView(getDiv2(a, Color.rgb(218, 218, 218), 0, 0));
		back.addView(getDiv2(a, Color.rgb(255, 255, 255), 0, 0));
		back.addView(tv);
		return back;
	}

	/**
	 * Builds one input according to its type, with tm as the top margin in dp; types other than
	 * "text" and "select" yield an empty container. It writes into inputMap, so reflash must have
	 * created the map first.
	 */
	public static LinearLayout createInputView(final Activity a,
			final ChannelInput input, int tm) {
		LinearLayout back = new LinearLayout(a);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		back.setOrientation(LinearLayout.VERTICAL);

		bp.setMargins(0, Cutil.dip2px(a, tm), 0, 0);
		back.setLayoutParams(bp);

		if ("text".equals(input.getType())) {
			EditText et = new EditText(a);
			et.setHint(input.getCaption());
			LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			et.setLayoutParams(ep);
			et.setBackgroundResource(ClassUtil.getDrawable(a,
					"mobilev2_337_pay_methodinput_text_bg"));
			// Keeps inputMap in step with every edit, so confirm reads the text as it stands
			// without holding a reference to the EditText.
			et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String cont = s.toString();
					// Removing the key for blank text makes a cleared field count as missing on
					// confirm, the same as a field never typed in.
					if (Cutil.checkNull(cont)) {
						inputMap.remove(input.getName());
					} else {
						inputMap.put(input.getName(), cont);
					}
				}
			});
			back.addView(getFilling(a, Color.rgb(230, 230, 230), 5, 0, 0));
			back.addView(et);
		} else if ("select".equals(input.getType())) {
			TextView tv = new TextView(a);
			LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(tp);
			tv.setPadding(5, 0, 0, Cutil.dip2px(a, 10));
			tv.setText(input.getCaption());
			tv.setTextColor(Color.rgb(133, 133, 133));
			back.addView(tv);

			// The options are sorted by InputSelectData's own ordering, so widget positions match
			// valuesList indexes in the listeners below.
			final List<InputSelectData> valuesList = InputSelectData
					.getFromMap(input.getOptions());
			Collections.sort(valuesList, new Comparator<InputSelectData>() {

				@Override
				public int compare(InputSelectData d1, InputSelectData d2) {
					return d1.compareTo(d2);
				}
			});

			// Preselects the first sorted option, so a select input always has a value even if the
			// user never touches it.
			inputMap.put(input.getName(), valuesList.get(0).getKey());
			// Option type "grid" shows the options as a non-scrolling three-column grid; anything
			// else, including null, uses a Spinner.
			if (input.getOption_type() != null
					&& "grid".equals(input.getOption_type())) {
				NoScrollGird sp = new NoScrollGird(a);
				LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				sp.setLayoutParams(sl);
				final InputAdapter ia = new InputAdapter(valuesList, a);

				sp.setAdapter(ia);
				sp.setNumColumns(3);
				sp.setSelector(new ColorDrawable(Color.TRANSPARENT));
				sp.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						inputMap.put(input.getName(),
								valuesList.get(position).getKey());
						// Passes the tapped position to the adapter so it can mark the chosen
						// cell; the value itself lives in inputMap.
						ia.setSelect(position);

					}
				});

				back.addView(sp);
			} else {
				Spinner sp = new Spinner(a);
				sp.setAdapter(new InputSpinnerAdapter(valuesList, a));
				LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The margins are raw pixels, not dp, and pull the spinner 10px past each side of
				// the card.
				sl.setMargins(-10, 0, -10, 0);
				sp.setLayoutParams(sl);
				sp.setPadding(0, 0, 0, 0);

				sp.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Android normally calls onItemSelected once for the initial position
						// after layout, which simply writes the first option again.
						inputMap.put(input.getName(),
								valuesList.get(position).getKey());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				back.addView(sp);
			}
		}
		return back;
	}

	/**
	 * Stacks every input of the method and registers each name in needInput. The first input gets
	 * a 0dp top margin, and each later one gets 0dp if its type matches the previous input or 25dp
	 * if it differs; for example, text, text, select gives 0, 0, 25.
	 */
	public static LinearLayout createInputView(Activity a, PaymentMethod pm) {
		LinearLayout back = new LinearLayout(a);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bp.setMargins(Cutil.dip2px(a, 10), Cutil.dip2px(a, 20),
				Cutil.dip2px(a, 10), 0);
		back.setLayoutParams(bp);
		back.setOrientation(LinearLayout.VERTICAL);

		for (int i = 0; i < pm.getInputs().size(); i++) {
			int tm = 0;
			ChannelInput in = pm.getInputs().get(i);
			if (i == 0) {

			} else {
				ChannelInput bin = pm.getInputs().get(i - 1);
				if (in.getType().equals(bin.getType())) {
					tm = 0;
				} else {
					tm = 25;
				}
			}

			back.addView(createInputView(a, in, tm));

			// Every input shown becomes mandatory: confirm alerts if its name has no non-empty
			// value in inputMap.
			needInput.add(in.getName());
		}
		return back;
	}

	/**
	 * One equal-weight button per method of the channel, with 15dp-inset vertical dividers between
	 * them. The button whose method id equals pm's gets the "on" background, but only when the
	 * channel has more than one method.
	 */
	public static LinearLayout createMethodsTab(final Activity a,
			final Channels cs, PaymentMethod pm) {
		LinearLayout back = new LinearLayout(a);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bp.setMargins(Cutil.dip2px(a, 20), 0, Cutil.dip2px(a, 20), 0);
		back.setLayoutParams(bp);
		back.setOrientation(LinearLayout.HORIZONTAL);
		final List<PaymentMethod> list = cs.getMethods();
		for (int i = 0; i < list.size(); i++) {
			final PaymentMethod p = list.get(i);
			Button btn = new Button(a);
			btn.setText(p.getName());
			btn.setTextColor(Color.rgb(114, 111, 111));
			LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			btn.setLayoutParams(blp);
			btn.setBackgroundResource(ClassUtil.getDrawable(a,
					"mobilev2_337_paymethod_bg_off_2"));
			if (p.getMethod().equals(pm.getMethod())) {
				btn.setTextColor(Color.rgb(114, 111, 111));

				if (list.size() > 1)
					btn.setBackgroundResource(ClassUtil.getDrawable(a,
							"mobilev2_337_paymethod_bg_on_2"));

			}
			if (i != 0) {
				back.addView(getDiv2(a, Color.rgb(201, 201, 201), 15, 15));
			}
			back.addView(btn);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switching method rebuilds the whole screen, and reflash also discards every
					// value entered so far.
					mainView.removeAllViews();
					reflash(a, cs, p);

				}
			});
		}
		return back;
	}

	/**
	 * Confirm button placed under the inputs; its listener validates the inputs and then forwards
	 * p.
	 */
	private static LinearLayout createOkBtn(final Activity a) {
		LinearLayout back = new LinearLayout(a);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bp.setMargins(Cutil.dip2px(a, 10), Cutil.dip2px(a, 20),
				Cutil.dip2px(a, 10), 0);
		back.setLayoutParams(bp);
		Button btn = new Button(a);
		LinearLayout.LayoutParams btnp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		btn.setLayoutParams(btnp);
		btn.setPadding(10, 20, 10, 20);
		btn.setBackgroundResource(ClassUtil.getDrawable(a,
				"mobilev2_337_pay_method_dopay"));
		btn.setTextColor(Color.WHITE);
		btn.setText(ClassUtil.getResourceString(a, "pay_card_confirm"));
		back.addView(btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (click != null) {
					finishinput = true;
					// Walks needInput in order, adding each value to p, and stops at the first
					// name that is absent or blank. For example, needed [a, b] with inputMap
					// {a="1"} adds a, then alerts on b and skips the listener.
					for (String key : needInput) {
						if (inputMap.containsKey(key)) {
							String value = inputMap.get(key);
							if (!Cutil.checkNull(value)) {
								p.addParameter(key, value);
							} else {
								Cutil.alert(a,
										ClassUtil.getResourceString(a,
												"pay_input_error"), null);
								finishinput = false;
								break;
							}

						} else {
							Cutil.alert(a, ClassUtil.getResourceString(a,
									"pay_input_error"), null);
							finishinput = false;
							break;
						}
					}
					if (finishinput) {
						click.onClick(channel, paymethod, p);
					}

				}
			}
		});
		return back;
	}

	/**
	 * Creates a fresh root, records the channel id used by confirm, and fills the root through
	 * reflash; it must run before any input view is built.
	 */
	public static LinearLayout createView(final Activity a, Channels cs,
			PaymentMethod pm, boolean isFull) {
		mainView = new LinearLayout(a);
		LinearLayout.LayoutParams mvl = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(mvl);
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setBackgroundColor(Color.rgb(255, 255, 255));
		channel = cs.getChannel();
		reflash(a, cs, pm);

		return mainView;

	}

	/**
	 * Wraps the screen in a ScrollView so long input lists can scroll; NoScrollGird exists so
	 * grids inside it show all rows.
	 */
	public static ScrollView createView(final Activity a, Channels cs,
			PaymentMethod pm) {
		ScrollView sb= new ScrollView(a);
		sb.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		sb.setBackgroundColor(Color.rgb(255, 255, 255));
		sb.addView(createView(a, cs, pm, true));
		return sb;
	}

	static class NoScrollGird extends GridView {

		public NoScrollGird(Context context) {
			super(context);
		}

		// Measure at full content height so the grid does not scroll inside the outer ScrollView.
		@Override
		public void onMeasure(int widthSpec, int heightSpec) {
			// MeasureSpec keeps the mode in the top two bits, so the largest size that fits is
			// Integer.MAX_VALUE >> 2.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthSpec, expandSpec);
		}

	}

	/**
	 * 1px-tall horizontal line with the given left and right margins, both in dp.
	 */
	public static View getDiv(Activity a, int color, int leftMargin, int rightMargin) {
		View view = new View(a);
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		vp.setMargins(Cutil.dip2px(a, leftMargin), 0, Cutil.dip2px(a, rightMargin), 0);
		view.setLayoutParams(vp);
		view.setBackgroundColor(color);
		return view;
	}

	/**
	 * 1px-wide vertical line with the given top and bottom margins, both in dp.
	 */
	public static View getDiv2(Activity a, int color, int topMargin, int bottomMargin) {
		View view = new View(a);
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(1,
				LayoutParams.MATCH_PARENT);
		vp.setMargins(0, Cutil.dip2px(a, topMargin), 0, Cutil.dip2px(a, bottomMargin));
		view.setLayoutParams(vp);
		view.setBackgroundColor(color);
		return view;
	}

	/**
	 * Solid horizontal bar, height in dp, with left and right margins in dp as in getDiv.
	 */
	public static View getFilling(Activity a, int color, int height,
			int leftMargin, int rightMargin) {
		View view = new View(a);
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Cutil.dip2px(a, height));
		vp.setMargins(Cutil.dip2px(a, leftMargin), 0, Cutil.dip2px(a, rightMargin), 0);
		view.setLayoutParams(vp);
		view.setBackgroundColor(color);
		return view;
	}

	/**
	 * Resets the shared state before building any widget, because the select builders write their
	 * default values into inputMap while they are being created. The sections are then appended in
	 * screen order.
	 */
	private static void reflash(Activity a, Channels cs, PaymentMethod pm) {
		paymethod = pm.getMethod();
		p = new Params();
		if (needInput == null) {
			needInput = new ArrayList<String>();
		} else {
			needInput.clear();
		}
		if (inputMap == null) {
			inputMap = new HashMap<String, String>();
		} else {
			inputMap.clear();
		}
		mainView.addView(createBackTab(a, cs, pm));

		// Two 1px blue lines stacked form a 2px rule under the header.
		mainView.addView(getDiv(a, Color.rgb(28, 154, 226), 0, 0));
		mainView.addView(getDiv(a, Color.rgb(28, 154, 226), 0, 0));

		mainView.addView(createMethodsTab(a, cs, pm));
		LinearLayout back2 = addBlock(a);
		back2.addView(createInputView(a, pm));
		back2.addView(createOkBtn(a));
		mainView.addView(back2);
		mainView.addView(addMessage(a, cs, pm));
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one for every screen.
	 */
	public static void setOkClick(OkClick c) {
		click = c;
	}

}
