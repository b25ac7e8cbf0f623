package com.welletec.android.library;

/**
 * Marks Java members and classes that are utilised by the
 * native platform. MAKE SURE to verify that these signatures
 * are as they are expected by their native callers before
 * changing anything.
 *
 */
public @interface NativeUse { }
