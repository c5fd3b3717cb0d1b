// Stand-in for the Facebook Android SDK 3 (no network): a Graph answer wrapping a JSON object.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
