/*
 * Posts a signed Notice.search request through MyVolley, and the reply is delivered to the
 * DataResponse.
 */
package com.garvalin.maternalaid.service;

import com.garvalin.maternalaid.bean.RequestParam;
import com.garvalin.maternalaid.net.MyVolley;
import com.garvalin.maternalaid.net.SignHttpURLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 育儿知识文章的搜索
 */
public class NoticeService {

	/**
	 * 标题或摘要含关键字的文章, 最新的在前, 分页; 返回List&lt;Notice&gt;
	 */
	public static final void searchNotices(String keyword, int page, int pageSize,
			MyVolley volley, DataResponse dataResponse) {
		String action = "Notice.search";
		List<RequestParam> li = new ArrayList<RequestParam>();
		// Only the keyword is optional. page and page_size are always sent as decimal text with no
		// range check; for example, 1 and 20 become "1" and "20".
		if (keyword != null) {
			li.add(new RequestParam("keyword", keyword));
		}
		li.add(new RequestParam("page", Integer.toString(page)));
		li.add(new RequestParam("page_size", Integer.toString(pageSize)));
		SignHttpURLHelper searchReq = new SignHttpURLHelper(action, 1, li);
		volley.doPostRequest(SignHttpURLHelper.API, searchReq.getPost(),
				dataResponse);
	}
}
