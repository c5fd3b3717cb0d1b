// Stand-in for the Parse Android SDK (no network): the answer of ParseConfig.getInBackground.
package com.parse;

public interface ConfigCallback {
    void done(ParseConfig config, ParseException e);
}
