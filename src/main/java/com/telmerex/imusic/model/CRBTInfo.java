package com.telmerex.imusic.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

/**
 * A colour ring kept in the CRBTInfo table, per imsi.
 */
@Table
public class CRBTInfo {
	@Column
	public long resID;
	@Column
	public int type;
	@Column
	public String name;
	@Column
	public String imsi;
}
