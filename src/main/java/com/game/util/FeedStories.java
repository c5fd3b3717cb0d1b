package com.game.util;

import android.os.Bundle;

public class FeedStories {
	/**
	 * Generate bundle for notifying score
	 * 
	 * @param score The actual score
	 * @return Bundle params
	 */
	public static Bundle getHighScoreStory(int score){
		Bundle story = new Bundle();
		story.putString("name", "I just scored " + score + " in " + Config.app_name_long);
		story.putString("caption", "See if you can beat my score!");
		story.putString("description", " ");
		story.putString("link", "http://promo.example/");
		story.putString("picture", "https://static.example/icon_512.png");
		return story;
	}
}
