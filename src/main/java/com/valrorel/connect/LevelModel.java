/*
 * Stores one level's number, star count and dots. getDots parses the dot string once, caches the
 * list and clears the string.
 */
package com.valrorel.connect;

import java.util.ArrayList;
import java.util.List;

public class LevelModel {
	public int n;
	public String dots_str;
	public List<DotModel> dots_parsed;
	public int stars;
	
	public List<DotModel> getDots(){
		if(dots_parsed==null){
			dots_parsed = new ArrayList<DotModel>(50);
			// For example, "3,4,1|5,6,2" gives two dots, each read as x, y and color.
			final String[] dots = dots_str.split("\\|");
			for(int k=0; k<dots.length; k++){
				DotModel dot = new DotModel();
				dots_parsed.add(dot);
				final String[] dot_str = dots[k].split(",");
				dot.x = Integer.valueOf(dot_str[0]);
				dot.y = Integer.valueOf(dot_str[1]);
				dot.color = Integer.valueOf(dot_str[2]);
			}
			dots_str = null; //dealloc
		}
		return dots_parsed;
	}
}
