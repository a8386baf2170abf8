/*
 * Keeps a growing in-memory list of items of type T and fetches pages by POST from one fixed URL,
 * sending each response to the listener given at construction. Nothing here parses the response,
 * so items enter the list only through addData or addDatas.
 */
package com.quavovo.rtmplive.model;

import com.loopj.android.http.RequestParams;
import com.quavovo.kushow.http.RequestSender;

import java.util.ArrayList;
import java.util.List;

public class DataMode<T> implements IDataMode<T> {
	private List<T> beans = new ArrayList<T>();
	private String mUrl;
	private RequestSender.ResultCallback mListener;
	
	
	
	
	public DataMode(RequestSender.ResultCallback listener,String url) {
		mUrl = url;
		mListener =listener;
	}

	@Override
	public boolean getData(int offset,RequestParams params) {
		// offset is passed through so the shared listener can tell which page came back.
		return RequestSender.sendRequest(mUrl, RequestSender.HttpMethod.POST, params,
				mListener, 0, offset);
	}
	
	
	
	@Override
	public void addDatas(List<T> beans) {
		this.beans.addAll(beans);
		
	}

	@Override
	public void addData(T data) {
		this.beans.add(data);
		
	}

	@Override
	public List<T> getDatas() {
		// Returns the backing list itself, so callers see later additions and can change its
		// contents.
		return beans;
	}

	public String getUrl() {
		return mUrl;
	}

}
