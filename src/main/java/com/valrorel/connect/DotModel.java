/*
 * Plain data holder for a dot's x, y and integer color.
 */
package com.valrorel.connect;

public class DotModel {
	public int x;
	public int y;
	public int color;
}
