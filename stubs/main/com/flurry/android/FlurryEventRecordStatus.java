// Part of the Flurry replacement: what logEvent answers.
package com.flurry.android;

public enum FlurryEventRecordStatus {
    RECORDED,
    FAILED
}
