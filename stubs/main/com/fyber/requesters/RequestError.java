// Part of the Fyber stand-in.
package com.fyber.requesters;

public enum RequestError {
    SDK_NOT_STARTED
}
