// Part of the Facebook stand-in.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
