/*
 * Data holder with a usable state and a list of ColorRing entries.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

public class RingBox {
	public boolean canUse;
	public List<ColorRing> colorRingList;
}
