// Stand-in for Fresco's GenericDraweeHierarchy (drawee): the drawables a drawee view shows.
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {
}
