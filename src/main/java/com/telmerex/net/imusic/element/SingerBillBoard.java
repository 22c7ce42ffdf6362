/*
 * Data holder for a singer chart: id, names, note, image and its SingerList entries.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

public class SingerBillBoard {
	public int billBoardId;
	public String billBoardName;
	public String mongolianBillBoardName;
	public String annotation;
	public String image;
	public List<SingerList> singerList;
}
