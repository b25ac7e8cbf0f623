package com.welletec.android.library;

import java.security.SecureRandom;

class Security
{
	private static final SecureRandom random = new SecureRandom();

	static long generateNonce()
	{
		return random.nextLong();
	}
}
