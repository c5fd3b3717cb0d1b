/*
 * Holds one section's text, colour, unlock value and levels, with levels read by zero-based index.
 */
package com.valrorel.connect;

import java.util.ArrayList;
import java.util.List;

public class SectionModel {
	public String title,subtitle,color;
	public int unlock;
	public List<LevelModel> levels;
	
	public SectionModel(){
		levels = new ArrayList<LevelModel>(150);
	}
	
	public LevelModel getLevel(int lvl){
		return levels.get(lvl);
	}
}
