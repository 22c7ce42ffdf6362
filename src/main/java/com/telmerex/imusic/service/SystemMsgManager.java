/*
 * Reads stored notification rows and turns them into the network Notification type, through one
 * lazily created manager.
 */
package com.telmerex.imusic.service;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.model.Notification;
import com.fenberen.mengwen.ImusicApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * System messages kept in the Notification table.
 */
public class SystemMsgManager {

	private static SystemMsgManager instance;

	public static synchronized SystemMsgManager getInstance() {
		if (instance == null) {
			instance = new SystemMsgManager();
		}
		return instance;
	}

	/**
	 * The unread song messages (kinds 3, 6 and 8), newest first.
	 */
	public List<com.telmerex.net.imusic.element.Notification> getDayNotifies() {
		// Queries on the calling thread with the application context; "id desc" puts the highest
		// row id first.
		List<Notification> rows = new DefaultDAO(ImusicApplication.getInstance()).queryToModel(Notification.class, false,
				"isRead=0 and kind in (3,6,8)", null, "id desc");
		List<com.telmerex.net.imusic.element.Notification> result = new ArrayList<com.telmerex.net.imusic.element.Notification>();
		for (Notification row : rows) {
			// Only resId, resName and url are carried over; the other fields of the result stay at
			// their defaults.
			com.telmerex.net.imusic.element.Notification notification = new com.telmerex.net.imusic.element.Notification();
			notification.resId = row.resID;
			notification.resName = row.resName;
			notification.url = row.url;
			result.add(notification);
		}
		return result;
	}
}
