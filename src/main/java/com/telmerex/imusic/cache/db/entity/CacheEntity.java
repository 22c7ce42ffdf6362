package com.telmerex.imusic.cache.db.entity;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

/**
 * A cached download: the URL it came from, the file it was saved to and that file's size.
 */
@Table
public class CacheEntity {
	@Column
	public String cacheKey;
	@Column
	public String cacheValue;
	@Column
	public Long cacheValueSize;
}
