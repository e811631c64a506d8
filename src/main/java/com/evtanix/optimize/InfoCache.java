/*
 * Saves and loads one text reply per file name in the app's private files directory, encoded as
 * UTF-8.
 */
package com.evtanix.optimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 资讯缓存：把一组资讯最近一次的应答保存在文件中，下次启动时先显示
 */
public class InfoCache {

	public void save(Context context, String fileName, String data) {
		try {
			// MODE_PRIVATE replaces any earlier content; failures are only logged.
			FileOutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			os.write(data.getBytes("UTF-8"));
			os.close();
		} catch (IOException e) {
			Logger.error("InfoCache", "save " + fileName + ": " + e.getMessage(), false);
		}
	}

	/** 没有缓存时返回 null */
	public String load(Context context, String fileName) {
		File file = context.getFileStreamPath(fileName);
		// A missing file is the usual first-start case and returns null without logging.
		if (!file.exists()) {
			return null;
		}
		try {
			return CommonUtils.readStream(new FileInputStream(file));
		} catch (IOException e) {
			Logger.error("InfoCache", "load " + fileName + ": " + e.getMessage(), false);
			return null;
		}
	}
}
