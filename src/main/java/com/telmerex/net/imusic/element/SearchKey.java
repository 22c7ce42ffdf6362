/*
 * An empty data holder used as the element type of CmdGetSearchKeysNew's list.
 */
package com.telmerex.net.imusic.element;

public class SearchKey {
}
