/*
 * Fetches a URL with an HTTP POST that sends no request body and returns the raw response bytes,
 * or null when the status is not 200 or an exception occurs. loadByteFromURL is static and shares
 * no state with doPostSubmit.
 */
package com.dallero.haitun.helper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpURLConnectionHelper {

	/******
	 * 尚未实现，始终返回null
	 * @param urlStr 请求地址，String类型
	 * @return null
	 */
	public byte[] doPostSubmit(String urlStr, String postData) {
		return null;
	}

	public static byte[] loadByteFromURL(String urlStr)// url调用
	{
		BufferedInputStream bis = null; // 缓冲流
		ByteArrayOutputStream bos = null; // 输出流

		try {
			URL url = new URL(urlStr);
			// 打开url中的资源的连接对象
			HttpURLConnection httpconn = (HttpURLConnection) url
					.openConnection();

			httpconn.setRequestMethod("POST");

			httpconn.connect();

			// 返回服务器应答码
			int code = httpconn.getResponseCode();
			// Any status other than 200 returns null without reading the stream. A malformed URL
			// or an I/O error is printed and also returns null.
			if (code == HttpURLConnection.HTTP_OK) {
				bis = new BufferedInputStream(httpconn.getInputStream());
				bos = new ByteArrayOutputStream();

				// 新建一缓冲区
				byte[] buf = new byte[8192];
				// 当前已读物极大小
				int size = 0;
				// Reads in 8 KB chunks until read returns -1 at end of stream, and appends only
				// the size bytes actually read each time.
				while ((size = bis.read(buf)) != -1) {
					bos.write(buf, 0, size);
					bos.flush();
				}
				System.out.println(bos.toString());
				// 返回数组
				return bos.toByteArray();
			} else
				return null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on the success and error paths alike and closes whichever streams were opened.
			// For a non-200 status both are still null, so nothing is closed.
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

}
