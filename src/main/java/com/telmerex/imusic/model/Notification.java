package com.telmerex.imusic.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

/**
 * A message kept in the Notification table. kind tells what resource it carries.
 */
@Table
public class Notification {
	@Column(autoincrement = true)
	public int id;
	@Column
	public long notificationId;
	@Column
	public boolean isRead;
	@Column
	public long resID;
	@Column
	public int type;
	@Column
	public String resName;
	@Column
	public String url;
	@Column
	public int kind;
}
