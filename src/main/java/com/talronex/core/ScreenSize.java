/*
 * Keeps one resolution in static fields for the whole process and swaps which side counts as width
 * by the orientation flag, so setResolution needs calling only once.
 */
package com.talronex.core;

/**
 * The virtual screen. The resolution is given as landscape (width the larger side); in portrait
 * its two sides swap.
 */
public class ScreenSize {
	
	public static boolean landscape = true;
	private static int width, height;
	
	public static void setLandscape(boolean isLandscape) { landscape = isLandscape; }
	
	public static void setResolution(int landscapeWidth, int landscapeHeight) {
		width = landscapeWidth;
		height = landscapeHeight;
	}
	
	/**
	 * With resolution 800 by 480, portrait gives width 480 and height 800, while getSquareSize
	 * stays 800 in both orientations.
	 */
	public static int getWidth() { return landscape ? width : height; }
	
	public static int getHeight() { return landscape ? height : width; }
	
	/**
	 * The larger side, so a square of it covers the screen either way round.
	 */
	public static int getSquareSize() { return Math.max(width, height); }
}
