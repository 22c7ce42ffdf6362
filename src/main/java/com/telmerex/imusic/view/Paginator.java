/*
 * Base for paged loaders that keeps the context, a record list and a page size for subclasses,
 * which supply the three abstract hooks.
 */
package com.telmerex.imusic.view;

import android.content.Context;

import java.util.List;

/**
 * 分页加载：子类给出每页的请求命令，并从响应中取总页数和本页数据
 */
public abstract class Paginator {

	protected Context context;
	protected List<Object> records;
	protected int pageSize;

	public Paginator(Context context, List<Object> records, int pageSize) {
		this.context = context;
		this.records = records;
		this.pageSize = pageSize;
	}

	protected abstract Object getCmdObject(int page);

	protected abstract int getTotalPage(Object cmd);

	protected abstract List<?> getResponseList(Object cmd);
}
