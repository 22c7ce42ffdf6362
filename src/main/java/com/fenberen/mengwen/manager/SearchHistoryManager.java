/*
 * Stores and reads search history rows (SearchHistoryModel) through a DefaultDAO held by a lazily
 * created singleton. The singleton keeps the context passed on its first getInstance() call, and
 * getDao() rebuilds the DAO from that context when the field is null. Reads sort by time
 * descending, so the newest searches come first.
 */
package com.fenberen.mengwen.manager;

import android.content.Context;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.fenberen.mengwen.model.SearchHistoryModel;

import java.util.List;

public class SearchHistoryManager {

	private DefaultDAO dao;
	private Context context;
	private static SearchHistoryManager shm;

	private SearchHistoryManager(Context context) {
		this.context = context;
		dao = new DefaultDAO(context);
	}

	private DefaultDAO getDao() {
		if (dao == null && context != null) {
			dao = new DefaultDAO(context);
		}
		return dao;
	}

	public static SearchHistoryManager getInstance(Context context) {
		if (shm == null)
			shm = new SearchHistoryManager(context);
		return shm;
	}

	/**
	 * 添加搜索历史
	 */
	public void addSearchHistory(int type, String searchKey) {
		SearchHistoryModel model = new SearchHistoryModel();
		model.setType(type);
		model.setSearchKey(searchKey);
		// The current time in milliseconds is the value the read methods sort on.
		model.setTime(System.currentTimeMillis());
		// Rows are matched by searchKey and type. "time" is the column passed
		// for update, so a repeated key is meant to get its time refreshed.
		getDao().insertOrUpdate(model, new String[] { "time" }, "searchKey=? and type=?",
				new String[] { searchKey, String.valueOf(type) });
	}

	/**
	 * 根据 id 删除 某条记录
	 */
	public void deleteSearchHistory(int id) {
		getDao().delete(SearchHistoryModel.class, "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 清空某类型搜索历史
	 */
	public void clearSearchHistoryByType(int type) {
		getDao().delete(SearchHistoryModel.class, "type = ?", new String[] { String.valueOf(type) });
	}

	/***
	 * 清空所有搜索历史
	 */
	public void clearSearchHistoryAll() {
		// Null selection and arguments put no condition on the delete, so rows of every type are
		// removed.
		getDao().delete(SearchHistoryModel.class, null, null);
	}

	/**
	 * 获取某个类型搜索的记录，时间排序倒叙
	 */
	public List<SearchHistoryModel> getSearchHistoriesByType(int type) {
		// Returns at most 10 rows of the given type; the limit is passed to the DAO as a string.
		List<SearchHistoryModel> list = getDao().queryToModel(SearchHistoryModel.class, true, "type=?",
				new String[] { String.valueOf(type) }, "time desc", String.valueOf(10));
		return list;
	}

	/**
	 * 获取所有类型的搜索记录，时间排序倒叙
	 */
	public List<SearchHistoryModel> getSearchHistoriesAll() {
		List<SearchHistoryModel> list = getDao().queryToModel(SearchHistoryModel.class, true, null, null, "time desc");
		return list;
	}

	/**
	 * The same newest-first read across all types, capped at limit rows, with the count passed as
	 * a string.
	 */
	public List<SearchHistoryModel> getSearchHistories(int limit) {
		List<SearchHistoryModel> list = getDao().queryToModel(SearchHistoryModel.class, true, null, null, "time desc",
				String.valueOf(limit));
		return list;
	}

}
