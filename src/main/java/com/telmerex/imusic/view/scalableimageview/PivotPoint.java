package com.telmerex.imusic.view.scalableimageview;

/**
 * Defines where image scaling originates from.
 */
public enum PivotPoint {
	/**
	 * Nine points, each combining a horizontal and a vertical edge or center.
	 */
	LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM, CENTER_TOP, CENTER, CENTER_BOTTOM, RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM
}
