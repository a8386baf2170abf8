/*
 * Groups the gift lists of a gift dialog. pay and owned stay null until set, while packet and temp
 * start as empty lists; clearAll empties whichever lists exist.
 */
package com.quavovo.rtmplive.model;

import java.util.ArrayList;
import java.util.List;

public class GiftDialogBean {
	
	/** 
	* 付费礼物
	*/
	private List<GiftDialogEveryBean> pay;
	/** 
	* 拥有礼物
	*/
	private List<GiftDialogEveryBean> owned;
	/** 
	* 礼物礼包
	*/
	public List<GiftDialogEveryBean> packet = new ArrayList<GiftDialogEveryBean>();
	/** 
	* 临时数据
	*/
	public List<GiftDialogEveryBean> temp = new ArrayList<GiftDialogEveryBean>();
	
	public List<GiftDialogEveryBean> getPay() {
		return pay;
	}

	public void setPay(List<GiftDialogEveryBean> pay) {
		this.pay = pay;
	}

	public List<GiftDialogEveryBean> getOwned() {
		return owned;
	}

	public void setOwned(List<GiftDialogEveryBean> owned) {
		this.owned = owned;
	}

	/**
	 * 清空所有的礼物
	 */
	public void clearAll(){
		// Lists are cleared in place, so a list handed in through setPay or setOwned is also
		// emptied for any other holder. The null checks cover pay and owned before they have been
		// set.
		if (pay != null) {
			pay.clear();
		}
		
		if (owned != null) {
			owned.clear();
		}
		
		if (packet != null) {
			packet.clear();
		}
		
		if (temp != null) {
			temp.clear();
		}
	}
	
	/**
	 * Describes one gift packet by its id, its add time and its list of gifts.
	 */
	public static class Packet {

		private int packetid;
		private long addtime;
		private List<GiftDialogEveryBean> context;

		public int getPacketid() {
			return packetid;
		}

		public void setPacketid(int packetid) {
			this.packetid = packetid;
		}

		public long getAddtime() {
			return addtime;
		}

		public void setAddtime(long addtime) {
			this.addtime = addtime;
		}

		public List<GiftDialogEveryBean> getContext() {
			return context;
		}

		public void setContext(List<GiftDialogEveryBean> context) {
			this.context = context;
		}

	}
}
