package com.quavovo.kushow.model;

import com.alibaba.fastjson.JSON;
import com.quavovo.kushow.api.AppConfig;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * What the server's display configuration (getAppDisplayConf) shows: the feed tabs with their
 * dropdown items, the live button and the chorus button. The last parsed model is kept for the
 * whole app.
 */
public class AppControlModel {
	private static AppControlModel model;

	private List<TabInfoBean> tabInfo;
	private LiveButtonBean liveButton = new LiveButtonBean();
	private int chorusButton;

	/**
	 * Parses the response data and keeps it as the current model.
	 */
	public static AppControlModel parseFromJson(JSONObject json) {
		AppControlModel parsed = JSON.parseObject(json.toString(), AppControlModel.class);
		if (parsed != null) {
			model = parsed;
		}
		return parsed;
	}

	/**
	 * Before any request has answered, the stored configuration (or the built-in default) is
	 * parsed first.
	 */
	public static AppControlModel getModel() {
		if (model == null) {
			AppConfig.loadCachedConfig();
		}
		return model;
	}

	public List<TabInfoBean> getTabInfo() {
		return tabInfo;
	}

	public void setTabInfo(List<TabInfoBean> tabInfo) {
		this.tabInfo = tabInfo;
	}

	public LiveButtonBean getLiveButton() {
		return liveButton;
	}

	public void setLiveButton(LiveButtonBean liveButton) {
		this.liveButton = liveButton;
	}

	/** 1 shows the chorus entry. */
	public int getChorusButton() {
		return chorusButton;
	}

	public void setChorusButton(int chorusButton) {
		this.chorusButton = chorusButton;
	}

	public static class LiveButtonBean {
		/** 0 shows the live entries, 1 hides them. Missing means hidden. */
		private int hidden = 1;

		public int getHidden() {
			return hidden;
		}

		public void setHidden(int hidden) {
			this.hidden = hidden;
		}
	}

	/**
	 * One title tab of the feed; each of its items is one video list (action) to show under it.
	 */
	public static class TabInfoBean {
		private int id;
		private String title;
		private List<ItemsBean> items;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public List<ItemsBean> getItems() {
			return items;
		}

		public void setItems(List<ItemsBean> items) {
			this.items = items;
		}

		/** Passed to the list fragment as an argument, so it is Serializable. */
		public static class ItemsBean implements Serializable {
			private String itemTitle;
			private String action;

			public String getItemTitle() {
				return itemTitle;
			}

			public void setItemTitle(String itemTitle) {
				this.itemTitle = itemTitle;
			}

			public String getAction() {
				return action;
			}

			public void setAction(String action) {
				this.action = action;
			}
		}
	}
}
