/*
 * Gives the Paginator base class the search keyword request for each page, then reads the page
 * count and the keyword list back from the response of that request.
 */
package com.fenberen.mengwen.ui.search;

import android.content.Context;

import com.telmerex.imusic.view.Paginator;
import com.telmerex.net.imusic.CmdGetSearchKeysNew;
import com.telmerex.net.imusic.element.SearchKey;

import java.util.List;

/**
 * 搜索关键字分页实现
 */
public class SearchKeyPaginator extends Paginator {

	public SearchKeyPaginator(
			Context context, List<Object> records, int pageSize) {
		super(context, records, pageSize);
	}

	@Override
	protected Object getCmdObject(int page) {
		CmdGetSearchKeysNew cmd = new CmdGetSearchKeysNew();
		// The page index given here starts at zero, while pageNum starts at one, so page 0
		// requests pageNum 1; maxRows is the page size given to the base class.
		cmd.request.pageNum = page + 1;
		cmd.request.maxRows = pageSize;
		return cmd;
	}

	@Override
	protected int getTotalPage(Object cmd) {
		int totalPage = 0;
		// Any other kind of command gives 0 pages, and getResponseList likewise returns null for
		// it.
		if (cmd instanceof CmdGetSearchKeysNew) {
			CmdGetSearchKeysNew cmdSearch = (CmdGetSearchKeysNew) cmd;
			totalPage = cmdSearch.response.totalPage;
		}
		return totalPage;
	}

	@Override
	protected List<?> getResponseList(Object cmd) {
		List<SearchKey> response = null;
		if (cmd instanceof CmdGetSearchKeysNew) {
			CmdGetSearchKeysNew cmdSearch = (CmdGetSearchKeysNew) cmd;
			response = cmdSearch.response.searchKindList;
		}
		return response;
	}

}
