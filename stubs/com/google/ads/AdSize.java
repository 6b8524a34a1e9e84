/*
 * Stand-in for the ad service's banner size (com.google.ads), which no registry serves.
 * It carries only the banner's size in dp, for the AdView stand-in.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	/**
	 * Package-private fields, where the library exposes getWidth() and getHeight().
	 */
	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
