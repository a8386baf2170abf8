package com.quavovo.rtmplive.model;

import java.util.List;

/**
 * The live route list. expire is in seconds; markTime is set by the caller when the list arrives.
 */
public class ServerBean {

	public long markTime;
	private int expire;
	private List<Urls> urls;

	public int getExpire() {
		return expire;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public List<Urls> getUrls() {
		return urls;
	}

	public void setUrls(List<Urls> urls) {
		this.urls = urls;
	}

	public void clear() {
		if (urls != null) {
			urls.clear();
		}
	}

	/**
	 * One server. inuse is 1 for the server in use.
	 */
	public static class Urls {

		private String name;
		private String url;
		private int inuse;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getInuse() {
			return inuse;
		}

		public void setInuse(int inuse) {
			this.inuse = inuse;
		}

	}
}
