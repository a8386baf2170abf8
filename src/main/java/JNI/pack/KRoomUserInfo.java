package JNI.pack;

/**
 * One user of a live room, filled by fastjson from the room JSON (getOwner, and the "user",
 * "from", "to", "owner", "users", "admin" and "banned" fields of the room events). The JSON keys
 * are the property names: uid, nick, avatar and propers (identity, idenurl, ticket).
 */
public class KRoomUserInfo {
	private long uid;
	private String nick;
	private String avatar;
	// Never null, so a user without propers in the JSON still answers getPropers().getIdenurl().
	private Propers propers = new Propers();

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Propers getPropers() {
		return propers;
	}

	public void setPropers(Propers propers) {
		this.propers = propers;
	}

	/**
	 * The user's room properties: identity level, the url of its icon, and the tickets the user
	 * has given in this room.
	 */
	public static class Propers {
		private int identity;
		private String idenurl;
		private int ticket;

		public int getIdentity() {
			return identity;
		}

		public void setIdentity(int identity) {
			this.identity = identity;
		}

		public String getIdenurl() {
			return idenurl;
		}

		public void setIdenurl(String idenurl) {
			this.idenurl = idenurl;
		}

		public int getTicket() {
			return ticket;
		}

		public void setTicket(int ticket) {
			this.ticket = ticket;
		}
	}
}
