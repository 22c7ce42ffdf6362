package com.fenberen.mengwen.model;

/**
 * A singer of a sorted singer list; creator is the index letter it sorts under.
 */
public class QuerySinger {
	private String creator;

	public String getCreator() {
		return creator;
	}
}
