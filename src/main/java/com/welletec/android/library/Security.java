package com.welletec.android.library;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Nonces and signature checks for billing.
 */
class Security
{
	private static final SecureRandom random = new SecureRandom();

	static long generateNonce()
	{
		// Any long, negatives included; SecureRandom makes it hard to predict.
		return random.nextLong();
	}

	/**
	 * True only when the signature (Base64) is the SHA1withRSA signature of the signed data under
	 * the public key (Base64, X.509); with no key nothing verifies.
	 */
	static boolean verify( String base64PublicKey, String signedData, String signature )
	{
		// A null or empty key fails at once, without throwing.
		if( TextUtils.isEmpty( base64PublicKey ) )
		{
			return false;
		}
		try
		{
			PublicKey key = KeyFactory.getInstance( "RSA" ).generatePublic(
					new X509EncodedKeySpec( Base64.decode( base64PublicKey, Base64.DEFAULT ) ) );
			Signature sig = Signature.getInstance( "SHA1withRSA" );
			sig.initVerify( key );
			// The data is checked as its UTF-8 bytes.
			sig.update( signedData.getBytes( "UTF-8" ) );
			return sig.verify( Base64.decode( signature, Base64.DEFAULT ) );
		}
		catch( Exception e )
		{
			// Bad Base64, a bad key or a missing algorithm all count as not verified.
			Log.e( BillingManager.TAG, "Signature not verified", e );
			return false;
		}
	}
}
