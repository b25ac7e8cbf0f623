package com.welletec.android.library;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

/**
 * One download for the engine, on its own thread. usr and pwd are sent as basic authentication;
 * sum, when given, is the MD5 of the body in hex. The engine takes a download as a set of buffers:
 * password, when given (even empty), names the body as a ZIP archive, whose file entries are
 * handed on one buffer each, decrypted with the password where they need it. Without a password
 * the body is one buffer.
 */
class DownloadTask extends Thread {

	URL url;
	String password;
	String usr;
	String pwd;
	String sum;
	int id;

	private final DownloadManager manager;
	/**
	 * Volatile so this thread sees cancel() called from another thread.
	 */
	private volatile boolean cancelled;

	DownloadTask(DownloadManager manager) {
		this.manager = manager;
	}

	void cancel() {
		cancelled = true;
		// The flag is also checked between chunks in readAll.
		interrupt();
	}

	@Override
	public void run() {
		List<byte[]> dataSet = null;
		try {
			byte[] body = fetch();
			// A checksum mismatch leaves dataSet null, reported as a failure just like a network
			// error.
			if (sum == null || sum.equalsIgnoreCase(md5(body))) {
				// A null password means a plain body; an empty one still unpacks a ZIP.
				dataSet = (password == null) ? Collections.singletonList(body) : unpack(body);
			}
		} catch (IOException e) {
			dataSet = null;
		}
		synchronized (manager.downloads) {
			// Removed from the manager under its lock before any report, cancelled or not.
			manager.downloads.remove(id);
		}
		if (cancelled) {
			// A cancelled download reports nothing, neither success nor failure.
			return;
		}
		if (dataSet == null) {
			DownloadManager.downloadFailed(id);
		} else {
			int[] lengths = new int[dataSet.size()];
			for (int i = 0; i < lengths.length; i++) {
				lengths[i] = dataSet.get(i).length;
			}
			// lengths[i] is the size of buffer i, e.g. entries of 10 and 20 bytes give [10, 20].
			DownloadManager.downloadCompleted(id, lengths, dataSet.toArray(new byte[0][]));
		}
	}

	private byte[] fetch() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			if (usr != null) {
				// A missing pwd sends an empty password, as "usr:".
				String credentials = usr + ":" + (pwd == null ? "" : pwd);
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			// Any status but 200 fails, other 2xx codes included.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			return readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private List<byte[]> unpack(byte[] archive) throws IOException {
		List<byte[]> entries = new ArrayList<byte[]>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive), password.toCharArray());
		for (LocalFileHeader entry; (entry = zip.getNextEntry()) != null; ) {
			if (!entry.isDirectory()) {
				entries.add(readAll(zip));
			}
		}
		if (entries.isEmpty()) {
			// An archive with no file entries fails the download.
			throw new IOException("not an archive");
		}
		return entries;
	}

	private byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0; ) {
			if (cancelled) {
				throw new IOException("cancelled");
			}
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// Lowercase hex; the compare ignores case, so an uppercase sum matches too.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
