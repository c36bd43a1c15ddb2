/*
 * Declares add, delete, update and lookup operations on stored Search records, keyed by integer
 * id.
 */
package com.garvalin.maternalaid.service;

import com.garvalin.maternalaid.bean.Search;

import java.util.List;

public interface SQLOperate {
	void add(Search search);

	void delete(int id);

	void updata(Search search);

	List<Search> find();

	Search findById(int id);
}
