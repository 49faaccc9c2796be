/*
 * Helpers for an app: send a form-encoded POST and return the response text, read a whole file as
 * UTF-8, write a string under the app's private files directory, apply one of three styles based
 * on the text in theme.txt there, and play a disconnect sound. The theme method reads through
 * readFile from the same directory that writeFile uses when dir is empty. Most failures are
 * printed and reported as an empty string, not thrown.
 */
package net.alrolin.openvpn;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.CharBuffer;

import net.qyunl.llws.R;

public class Modclass {
	// 发送 POST 请求并读取返回内容
	public String getHttp(String urls, String params) {
		// Stays empty if any step throws, so callers get "" for a bad URL, a network failure or a
		// timeout.
		String backstr = "";
		HttpURLConnection urlConn = null;
		InputStreamReader input = null;
		try {
			URL url = null;
			try {
				url = new URL(urls);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);// 设置允许输出
			// Both timeouts are in milliseconds, about nine seconds each.
			urlConn.setConnectTimeout(9096);
			urlConn.setReadTimeout(9096);
			urlConn.setRequestMethod("POST");
			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConn.setRequestProperty("Charset", "utf-8");
			DataOutputStream dop = new DataOutputStream(
					urlConn.getOutputStream());
			// writeBytes keeps only the low byte of each char, so params should already be
			// URL-encoded ASCII text.
			dop.writeBytes(params);
			dop.flush();
			dop.close();
			input = new InputStreamReader(urlConn.getInputStream());// 发送请求
			BufferedReader read = new BufferedReader(input);
			StringBuffer strBuffer = new StringBuffer();
			String temp = null;
			while ((temp = read.readLine()) != null) {
				// Every line gets a trailing newline, so a one-line reply "ok" comes back as
				// "ok\n".
				strBuffer.append(temp + "\n");
			}
			backstr = strBuffer.toString();// 返回结果
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// A failure while closing discards a body that was already read.
					backstr = "";
					e.printStackTrace();
				}
			}
		}
		return backstr;
	}

	public String readFile(String filepath) {
		String filecontent = null;

		if (filepath == null) {
			return "";
		}

		File f = new File(filepath);

		// A null path and a missing file both give "".
		if (!f.exists()) {
			Log.d("INFO", "readFile filecontent = " + filecontent);
			return "";
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		CharBuffer cb = null;
		try {
			// The capacity is the file's byte count, which is at least its char count.
			cb = CharBuffer.allocate(fis.available());
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.d("error", "Error: CharBuffer initial failed!");
		}

		try {
			InputStreamReader isr = new InputStreamReader(fis, "utf-8");
			try {

				if (cb != null) {
					isr.read(cb);
				}
				// position() is the count of chars the read produced, so only that decoded part of
				// the array becomes the string.
				filecontent = new String(cb.array(), 0, cb.position());
			} catch (IOException e) {
				return "";
			}
			try {
				isr.close();
			} catch (IOException e) {
				return "";
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d("INFO", "readFile filecontent = " + filecontent);
			return "";
		}

		return filecontent;
	}

	// 写文件
	public void writeFile(Context con, String fileName, String writestr,
			String dir) throws IOException {
		String file_path;
		// A non-empty dir creates nested folders under the files directory first. A null dir also
		// takes this branch.
		if (!"".equals(dir)) {

			String path = con.getFilesDir().getAbsolutePath();
			File file = new File(path + "/" + dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			file_path = con.getFilesDir().getAbsolutePath() + "/" + dir + "/"
					+ fileName;
			File write_file = new File(file_path);
			write_file.createNewFile();
		} else {
			file_path = con.getFilesDir().getAbsolutePath() + "/" + fileName;
			File write_file = new File(file_path);
			write_file.createNewFile();
		}

		try {
			// FileOutputStream truncates the file, so the old content is replaced.
			FileOutputStream fout = new FileOutputStream(new File(file_path));
			// getBytes uses the platform default charset, which is UTF-8 on Android and matches
			// readFile's decoding.
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * @content 换肤
	 */
	public void theme(Context context) {

		String theme_path = context.getFilesDir().getAbsolutePath()
				+ "/theme.txt";
		String theme_selected = readFile(theme_path);
		if (theme_selected != null && theme_selected.length() > 0) {

			// The match is exact and readFile does not trim, so "theme_2\n" falls through to the
			// default style.
			if (theme_selected.equals("theme_2")) {
				context.setTheme(R.style.theme2);
			} else if (theme_selected.equals("theme_3")) {
				context.setTheme(R.style.theme3);
			} else {
				context.setTheme(R.style.default_theme);
			}
		} else {
			context.setTheme(R.style.default_theme);
		}

	}

	/**
	 * @content 播放断开提示音
	 */
	public static void music_play(Context context) {
		// A new pool is created on every call, with at most 10 streams on the system stream.
		SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(context, R.raw.disconnect, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// Plays at full volume on both channels, priority 0, with no loop and at normal
				// rate.
				soundPool.play(sampleId, 1, 1, 0, 0, 1);
			}
		});

	}

}
