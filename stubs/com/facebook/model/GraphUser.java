// Stand-in for the Facebook Android SDK 3 (no network): the Graph answer for a user.
package com.facebook.model;

public interface GraphUser extends GraphObject {
}
