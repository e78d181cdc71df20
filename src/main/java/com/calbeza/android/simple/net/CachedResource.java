package com.calbeza.android.simple.net;

import com.calbeza.android.simple.app.MainApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One file of the local web server's cache, kept under the app's external files folder at its
 * path (e.g. "/download/js/a.js"). The cache index (lines "file|date|") is saved next to it.
 */
public class CachedResource {
	private static final String INDEX = "/download/filelist.txt";
	public String query = "";
	private final String path;
	private final File file;
	// Held only when a download could not be stored as a file.
	private byte[] data;

	public CachedResource(LocalHttpServer server, String relPath) {
		int q = relPath.indexOf('?');
		if (q >= 0) {
			query = relPath.substring(q + 1);
			relPath = relPath.substring(0, q);
		}
		path = relPath;
		file = localFile(relPath);
	}

	private static File localFile(String relPath) {
		return new File(MainApplication.getInstance().getExternalFilesDir(null), relPath);
	}

	public String readFileList() {
		try {
			return new String(readAll(new FileInputStream(localFile(INDEX))), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static void saveFileList() {
		try {
			write(localFile(INDEX), LocalHttpServer.getCacheText().getBytes("UTF-8"));
		} catch (IOException ignored) {
		}
	}

	public boolean exists2() {
		return file.isFile();
	}

	/** The file's time as an HTTP date, e.g. "Tue, 15 Dec 2026 08:00:00 GMT". */
	public String getLastModifiedHeader() {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(file.lastModified()));
	}

	public boolean isCacheable() {
		return data == null;
	}

	/** null when the file is missing. */
	public InputStream getInputStream() {
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			return null;
		}
	}

	public InputStream openCachedStream() {
		return new ByteArrayInputStream(data);
	}

	public String getExtension() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	/** Stores the file and enters it in the index; if it can't be stored it is kept in memory. */
	public void download(String url) {
		byte[] bytes;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			try {
				if (conn.getResponseCode() != 200)
					return;
				bytes = readAll(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return;
		}
		try {
			write(file, bytes);
			LocalHttpServer.updateCacheEntry(path, getLastModifiedHeader(), true);
			saveFileList();
		} catch (IOException e) {
			data = bytes;
		}
	}

	public boolean deleteCachedFile(String name) {
		boolean deleted = localFile(name).delete();
		if (deleted) {
			LocalHttpServer.updateCacheEntry(name, "", false);
			saveFileList();
		}
		return deleted;
	}

	/** A file that could not be deleted is taken out of the index, so it is not reported as cached. */
	public void ensureSignatureFile(String name) {
		LocalHttpServer.updateCacheEntry(name, "", false);
		saveFileList();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void write(File f, byte[] bytes) throws IOException {
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
