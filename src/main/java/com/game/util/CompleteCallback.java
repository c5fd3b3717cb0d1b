/*
 * Callback that callers hand in to be run once an action finishes.
 */
package com.game.util;

public interface CompleteCallback {
	public void onComplete();
}
