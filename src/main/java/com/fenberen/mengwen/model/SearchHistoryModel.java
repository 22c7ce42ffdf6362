/*
 * Row object for a saved search. The Column annotation marks id as autoincrement, so it has only a
 * getter, while type and time have only setters.
 */
package com.fenberen.mengwen.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

/**
 * A search kept in the SearchHistoryModel table: its key, kind and time.
 */
@Table
public class SearchHistoryModel {
	@Column(autoincrement = true)
	private int id;
	@Column
	private int type;
	@Column
	private String searchKey;
	@Column
	private long time;

	public int getId() {
		return id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
