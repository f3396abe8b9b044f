/*
 * Declares the parsing of packet text into DetailInfo: parseDetail fills a detail the caller
 * supplies and reports success, while parseDetails builds a new list.
 */
package com.iflytek.elpmobile.logicmodule.book.dao;

import com.iflytek.elpmobile.logicmodule.book.model.DetailInfo;

import java.util.List;

/**
 * Turns the text entries of a book packet into details: one entry per word, and one list per
 * unit.
 */
public interface DetailHelper {
	boolean parseDetail(StringBuilder text, DetailInfo detail);

	List<DetailInfo> parseDetails(StringBuilder text);
}
