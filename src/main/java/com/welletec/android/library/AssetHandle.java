package com.welletec.android.library;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * An asset opened for the engine: the name that opened, its length once resolved, and a stream
 * kept at the position of the last read.
 */
class AssetHandle {

	final String name;
	long length = -1;

	private InputStream stream;
	private long position;

	AssetHandle(ResourceAccess owner, AssetManager assets, String asset, String fallback) throws IOException {
		String opened = asset;
		try {
			stream = assets.open(asset);
		} catch (IOException e) {
			if (fallback == null) {
				throw e;
			}
			// Falls back only when the first asset can't be opened; name then records the
			// fallback.
			stream = assets.open(fallback);
			opened = fallback;
		}
		name = opened;
	}

	void resolveLength(AssetManager assets) {
		try {
			// Opens its own stream so the kept stream's position is untouched; a failure leaves
			// length at -1, unknown.
			InputStream in = assets.open(name);
			try {
				long total = 0;
				byte[] chunk = new byte[8192];
				for (int n; (n = in.read(chunk)) > 0; ) {
					total += n;
				}
				length = total;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			length = -1;
		}
	}

	/**
	 * Fills the buffer from the given offset and answers the count read, 0 at the end.
	 */
	int read(AssetManager assets, long offset, byte[] buffer) {
		try {
			// Streams only go forward, so a read before the current position reopens the asset
			// from the start.
			if (stream == null || offset < position) {
				close();
				stream = assets.open(name);
				position = 0;
			}
			while (position < offset) {
				long skipped = stream.skip(offset - position);
				// skip may stop early; no progress means the offset is past the end, so 0 is
				// returned.
				if (skipped <= 0) {
					return 0;
				}
				position += skipped;
			}
			int count = 0;
			// One read may return fewer bytes, so this loops until the buffer is full or the
			// stream ends.
			for (int n; count < buffer.length && (n = stream.read(buffer, count, buffer.length - count)) > 0; ) {
				count += n;
			}
			position += count;
			return count;
		} catch (IOException e) {
			return 0;
		}
	}

	void close() {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing more to release
			}
			stream = null;
		}
	}
}
