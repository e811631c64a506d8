/*
 * Static helpers that show a cancelable progress dialog, read a whole text stream into one string,
 * run a chmod shell command, and turn a delimited key=value string into a JSONObject. Each one
 * catches its own IO or parse exceptions and prints the stack trace instead of throwing.
 */
package com.evtanix.optimize;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class CommonUtils {

	/**
	 * Builds, configures and shows the dialog before returning it, so the caller only keeps the
	 * reference to dismiss it later. Cancel goes to DialogCancelListener, which does nothing.
	 */
	public static ProgressDialog showProgressDialog(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {

		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(new DialogCancelListener());
		dialog.show();

		return dialog;
	}

	/**
	 * Lines are joined with no separator, because readLine drops the line breaks: "a\nb" becomes
	 * "ab". Returns null if reading fails, and the stream is closed in every case.
	 */
	public static String readStream(InputStream inStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inStream));
		StringBuilder builder = new StringBuilder();

		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return builder.toString();
	}

	/**
	 * 
	 * @param mode
	 *            644
	 * @param path
	 *            文件路径
	 */
	public static void chmod(String mode, String path) {
		// Runtime.exec starts the process without waiting for it, so the new mode may not be
		// applied yet when this returns.
		try {
			String command = "chmod " + mode + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析http请求参数返回json对象
	 * 
	 * @param queryStr
	 *            参数字符串
	 * @param split
	 *            分割符
	 * @return json对象
	 */
	public static JSONObject parseQuery(String queryStr, String split) {
		JSONObject jsonObj = new JSONObject();
		try {
			String[] parameters = queryStr.split(split);
			for (int i = 0; i < parameters.length; i++) {
				// The value is everything after the first '=' in the raw parameter, not kv[1]. So
				// "k=a=b" gives key k with value "a=b", and "k" with no '=' gives an empty value,
				// since Math.min(2,1)=1 keeps substring in range. An exception stops parsing and
				// the pairs put so far are returned.
				String[] kv = parameters[i].split("=");
				jsonObj.put(kv[0], parameters[i].substring(Math.min(kv[0].length() + 1, parameters[i].length())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
