// Stand-in for the Parse Android SDK (no network): a failed config fetch.
package com.parse;

public class ParseException extends Exception {
    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
