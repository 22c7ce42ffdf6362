/*
 * A playlist entry; it adds nothing to ResBase's id, parent and name.
 */
package com.telmerex.net.imusic.element;

public class PlayList extends ResBase {
}
