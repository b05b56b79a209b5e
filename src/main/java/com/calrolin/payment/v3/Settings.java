/*
 * Static, process-wide settings: a temp-user flag that only enableTmpUser turns on, a fixed
 * version string, and a language code chosen once when the class loads.
 */
package com.calrolin.payment.v3;

import java.util.Locale;

/**
 * 全局设置项
 */
public class Settings {

	private static boolean tmpuserenable = false;
	private static String lang = "en";
	private static final String version = "1.1.0";
	
	static{
		// Examples: zh_TW gives "tw", zh_HK stays "zh", and fr_FR becomes "en".
		String current_lang = Locale.getDefault().getLanguage();
		lang=current_lang;
		if(!current_lang.equals("en")){
			if(current_lang.equals("zh")){
				if (Locale.getDefault().getCountry().equals("CN")) {
					lang="zh";
				}
				if (Locale.getDefault().getCountry().equals("TW")) {
					lang="tw";
				}
			}else{
				lang="en";
			}
		}
	}
	
	public static void enableTmpUser(){
		tmpuserenable = true;
	}

	public static boolean isEnableTmpUser(){
		return tmpuserenable;
	}

	public static String getLanguage() {
		return lang;
	}

	public static String getVersion() {
		return version;
	}

}
