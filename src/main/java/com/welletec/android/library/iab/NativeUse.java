/*
 * Marker annotation for billing types read or built by native code.
 */
package com.welletec.android.library.iab;

public	@interface NativeUse
{ 
	
}
