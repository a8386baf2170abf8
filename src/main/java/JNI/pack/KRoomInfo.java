/*
 * Data holder for room details, filled by fastjson in KRoomJNI.getRoomInfoParsed from the JSON
 * that native getRoomInfo returns.
 */
package JNI.pack;

public class KRoomInfo {
	/**
	 * 房间信息
	 */
	private int roomId;
	private String name;
	private String ownerNick;
	private String ownerAvatar;
	private int owner;
	private String tickets;
	private String flower_all;

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwnerNick() {
		return ownerNick;
	}

	public void setOwnerNick(String ownerNick) {
		this.ownerNick = ownerNick;
	}

	public String getOwnerAvatar() {
		return ownerAvatar;
	}

	public void setOwnerAvatar(String ownerAvatar) {
		this.ownerAvatar = ownerAvatar;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public String getTickets() {
		return tickets;
	}

	public void setTickets(String tickets) {
		this.tickets = tickets;
	}

	/**
	 * fastjson fills fields through these setters, so the property names decide which JSON keys
	 * are read; renaming flower_all or any other accessor changes that mapping.
	 */
	public String getFlower_all() {
		return flower_all;
	}

	public void setFlower_all(String flower_all) {
		this.flower_all = flower_all;
	}
}
