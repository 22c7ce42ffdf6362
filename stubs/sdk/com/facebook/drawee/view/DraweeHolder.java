// Stand-in for Fresco's DraweeHolder (drawee): holds a drawee hierarchy for a view; nothing is attached here.
package com.facebook.drawee.view;

public class DraweeHolder<DH> {
	public void onDetach() {
	}
}
