/*
 * Holds one product's id, title, description and price text.
 */
package com.welletec.android.library.iab;

@NativeUse
public class ProductData
{
	public String mId;
	public String mTitle;
	public String mDescription;
	public String mPrice;
}
