package com.telmerex.imusic.cache;

import android.content.Context;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.cache.db.entity.CacheEntity;

import java.util.List;

/**
 * Records which file a URL was cached to, and its size, in the CacheEntity table.
 */
public class CacheManager {

	/**
	 * The entry for the URL, or null when nothing is cached for it.
	 */
	public static CacheEntity getCahce(Context context, String url) {
		List<CacheEntity> list = new DefaultDAO(context).queryToModel(CacheEntity.class, true, "cacheKey=?",
				new String[] { url }, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	public static void cache(Context context, String url, String file, long size) {
		CacheEntity entity = new CacheEntity();
		entity.cacheKey = url;
		entity.cacheValue = file;
		entity.cacheValueSize = size;
		new DefaultDAO(context).insertOrUpdate(entity, null, "cacheKey=?", new String[] { url });
	}
}
