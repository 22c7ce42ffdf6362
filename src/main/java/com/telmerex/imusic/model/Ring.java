package com.telmerex.imusic.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

/**
 * A ring file saved on the phone, kept in the Ring table by its path.
 */
@Table
public class Ring {
	@Column
	public long resID;
	@Column
	public int type;
	@Column
	public String musicName;
	@Column
	public String songerName;
	@Column
	public String path;
}
