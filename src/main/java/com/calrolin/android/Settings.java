/*
 * Holds process-wide static settings: a language code taken once from the device locale at class
 * load, the API address built from it, a fixed version and a caller-set common uid.
 */
package com.calrolin.android;

import java.util.Locale;

public class Settings {

	private static String lang = "en";
	private static final String version = "2.0.3";
	static {
		initLanguage();
	}

	private static String commonUID = null;

	/**
	 * zh_TW gives "tw", zh_CN and other Chinese regions give "zh", and any non-Chinese language
	 * gives "en"; so fr_FR makes getBaseApiUrl end in "/en".
	 */
	private static void initLanguage() {
		lang = Locale.getDefault().getLanguage();
		if (!(lang.equals("en"))) {
			if (lang.equals("zh")) {
				if (Locale.getDefault().getCountry().equals("CN")) {
					lang = "zh";
				}
				if (Locale.getDefault().getCountry().equals("TW")) {
					lang = "tw";
				}
			} else {
				lang = "en";
			}
		}
	}

	// Get language
	public static String getLanguage() {
		return lang;
	}

	// Get base api url
	public static String getBaseApiUrl() {
		return "https://web.paysdk.example/" + getLanguage();
	}

	public static String getCommonUid() {
		return commonUID;
	}

	public static void setCommonUid(String uid) {
		commonUID = uid;
	}

	// Get version
	public static String getVersion() {
		return version;
	}
}
