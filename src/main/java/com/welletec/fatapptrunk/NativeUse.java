package com.welletec.fatapptrunk;

/**
 * Marks things that are used by native code.
 */
public @interface NativeUse {
}
