package com.fenberen.mengwen.sortlistview;

import com.fenberen.mengwen.model.QuerySinger;

import java.util.Comparator;

/**
 * This comparator is used to sort list
 */

public class PinyinComparator implements Comparator<QuerySinger> {

	/**
	 * "@" always sorts first and "#" last; any other creator falls back to plain String order.
	 */
	@Override
	public int compare(QuerySinger o1, QuerySinger o2) {
		//All the strings sorted in alphabetical order
		if (o1.getCreator().equals(o2.getCreator())) {
			return 0;
		}
		if (o1.getCreator().equals("@")
				|| o2.getCreator().equals("#")) {
			return -1;
		} else if (o1.getCreator().equals("#")
				|| o2.getCreator().equals("@")) {
			return 1;
		} else {
			return o1.getCreator().compareTo(o2.getCreator());
		}
	}

}
