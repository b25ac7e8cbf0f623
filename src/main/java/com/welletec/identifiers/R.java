package com.welletec.identifiers;

public final class R {
	public static final class string {
		public static final int app_id=0x7f05007f;
	}
}
