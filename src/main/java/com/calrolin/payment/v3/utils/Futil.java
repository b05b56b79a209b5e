/*
 * Reads a whole file into a String in one readFully call, with a buffer sized from the file
 * length, and writes a String over a file; both convert bytes with the platform default charset.
 */
package com.calrolin.payment.v3.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Futil {

	public static String readFile(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		byte[] buf = new byte[(int) raf.length()];
		raf.readFully(buf);
		raf.close();
		return new String(buf);
	}

	public static void writeFile(File file, String txt) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(txt.getBytes());
		fos.close();
	}
}
