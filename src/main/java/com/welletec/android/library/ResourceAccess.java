/*
 * Lets native code read packaged assets through opaque handles. openForRead returns an AssetHandle
 * or null. length, read and close accept any Object: for an AssetHandle they act on it, otherwise
 * they return -1 or 0 or do nothing.
 */
package com.welletec.android.library;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

public class ResourceAccess {

	public final AssetManager assets;

	ResourceAccess(AssetManager am) {
		this.assets=am;
	}

	@NativeUse
	void close(Object bufferHandle) {
		if (bufferHandle instanceof AssetHandle) {
			AssetHandle ah = (AssetHandle) bufferHandle;
			ah.close();
		}
	}

	@NativeUse
	long length(Object bufferHandle) {
		if (bufferHandle instanceof AssetHandle) {
			AssetHandle ah = (AssetHandle) bufferHandle;
			// The length is resolved lazily on the first query while it is still negative.
			if (ah.length<0) ah.resolveLength(assets);
			return ah.length;
		}
		return -1;
	}

	@NativeUse
	Object openForRead(String asset) {
		// Names ending in .sio2 or .zip get a fallback with ".ogg" appended, e.g. "music.zip"
		// becomes "music.zip.ogg"; any other name gets null.
		String fallback = (asset.endsWith(".sio2") | asset.endsWith(".zip"))?asset+".ogg":null;
		AssetHandle ah = null;
		try {
			ah = new AssetHandle(this,assets,asset,fallback);
		} catch (IOException e) {
			Log.w("FatApps","Failed to open file "+asset+(fallback==null?"":" | "+fallback)+" for read");
			ah = null;
		}
		return ah;
	}

	@NativeUse
	int read(Object bufferHandle, long offset, byte[] buffer) {
		if (bufferHandle instanceof AssetHandle) {
			AssetHandle ah = (AssetHandle) bufferHandle;
			return ah.read(assets,offset,buffer);
		}
		return 0;
	}

	@NativeUse
	void release() {
	}
}
