/*
 * Contract for paged loading: request a page by offset, then collect the items into a list.
 */
package com.quavovo.rtmplive.model;

import com.loopj.android.http.RequestParams;

import java.util.List;

public interface IDataMode<T> {
	boolean getData(int offset,RequestParams params);
	void addDatas(List<T> beans);
	void addData(T data);
	List<T> getDatas();
}
