package com.welletec.android.library;

/**
 * The market's response codes, declared in the order of their numbers.
 */
public enum ResponseCode
{
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	/**
	 * An unknown code is RESULT_ERROR.
	 */
	public static ResponseCode fromCode( int code )
	{
		ResponseCode[] values = values();
		// Any code outside 0 to 6 maps to RESULT_ERROR.
		if( code < 0 || code >= values.length )
		{
			return RESULT_ERROR;
		}
		// The position is the code: for example, 3 is RESULT_BILLING_UNAVAILABLE. Reordering the
		// constants changes the mapping.
		return values[code];
	}
}
