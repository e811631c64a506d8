/*
 * HttpURLConnection helpers meant for background threads. One posts a request body and returns the
 * reply text; the other streams a file to disk and reports progress to a Handler.
 */
package com.evtanix.optimize;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetRequester {

	public NetRequester(Context context) {
	}

	/** 以 POST 发送请求内容，返回应答文本 */
	public String sendRequest(String content, String url) throws IOException {
		// The connection is disconnected even when writing or reading throws; the IOException
		// reaches the caller.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream os = conn.getOutputStream();
			os.write(content.getBytes("UTF-8"));
			os.close();
			return CommonUtils.readStream(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载文件到 path，下载中以 what 5（arg1 为百分比）、完成后以 what 6（obj 为 path）通知 handler
	 */
	public boolean downloadFile(Context context, String url, String path, Handler handler) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server sends no length; then only the final message is sent,
			// with no progress messages.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(path);
			try {
				byte[] buffer = new byte[1024];
				int read, done = 0, percent = -1;
				while ((read = is.read(buffer)) > 0) {
					fos.write(buffer, 0, read);
					done += read;
					// A message is sent only when the percentage changes. Example: a length of
					// 2048 gives 50 after the first 1024-byte read, then 100. The product is
					// computed in long so that done * 100 cannot overflow int.
					if (length > 0 && done * 100L / length != percent) {
						percent = (int) (done * 100L / length);
						handler.sendMessage(Message.obtain(handler, 5, percent, 0));
					}
				}
			} finally {
				// The streams close before the completion message, so the file is complete when
				// the handler sees it.
				fos.close();
				is.close();
			}
			handler.sendMessage(Message.obtain(handler, 6, path));
			return true;
		} catch (IOException e) {
			// On failure no completion message is sent; the caller learns of the failure only from
			// the false return.
			Logger.error("NetRequester", "downloadFile: " + e.getMessage(), false);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
