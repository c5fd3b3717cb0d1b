// Stand-in for the Facebook Android SDK 3 (no network): the method of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
