/*
 * Picks a base directory, using external storage when it is mounted and the app's internal files
 * directory otherwise, and reads or writes whole text files, printing failures instead of throwing
 * them.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
	public static String getStorgePath(Context pContext) {
		String s = "";
		String sEx = Environment.getExternalStorageState();
		
		if (sEx.equals(Environment.MEDIA_MOUNTED)) {
			s = Environment.getExternalStorageDirectory().toString();
		} else {
			s = pContext.getFilesDir().toString();
		}
		
		return s;
	}
	
	public static String readFile(String pPath) {
		String s = "";
		BufferedReader br = null;
		FileReader fr = null;
		
		try {
			fr = new FileReader(new File(pPath));
			br = new BufferedReader(fr);
			String line = null;
			
			// readLine strips line terminators and the lines are joined with no separator, so a
			// two-line file "a" and "b" reads back as "ab"; on failure the text read so far, or
			// "", is returned.
			while ((line = br.readLine()) != null) {
				s += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				
				if (fr != null) {
					fr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return s;
	}
	
	public static boolean writeFile(String pPath, String pContent) {
		FileWriter fw = null;
		BufferedWriter bw = null;
		
		try {
			fw = new FileWriter(new File(pPath));
			bw = new BufferedWriter(fw);
			bw.write(pContent);
		} catch (Exception e) {
			e.printStackTrace();
			// Returning false here still runs the finally block, which closes both writers.
			return false;
		} finally {
			try {
				if (bw != null)
					bw.close();
				
				if (fw != null)
					fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
		
	}
}
