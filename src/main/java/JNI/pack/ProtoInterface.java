/*
 * Singleton that owns the native proto session: it starts the keep-live and callback threads,
 * drives login and logout, routes callback JSON to event dispatchers, and retries failed logins.
 * callbackProto posts a callback string to the callback thread. dispatchCallback, running there,
 * reads callback_type and either dispatches at once or forwards types 1 and 17 to the main-thread
 * ProtoCallbackHandler. startKeepLive must run before login, because login throws when the
 * keep-live thread is not alive. Each failed login raises reconnectCount and, when allowed,
 * schedules a ReloginTask on a Timer whose delay grows with the count.
 */
package JNI.pack;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.db.RcDbHelperManager;
import com.quavovo.kushow.event.GroupChatEventDispatcher;
import com.quavovo.kushow.event.GroupEventDispatcher;
import com.quavovo.kushow.event.IMEventDispatcher;
import com.quavovo.kushow.event.ImMessageDispatcher;
import com.quavovo.kushow.event.LocationDispatcher;
import com.quavovo.kushow.event.RequestResultDispatcher;
import com.quavovo.kushow.event.ResourceEventDispatcher;
import com.quavovo.kushow.event.UserEventDispatcher;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.NetworkStatus;
import com.quavovo.kushow.util.RelationManager;
import com.quavovo.kushow.util.SessionController;
import com.quavovo.kushow.util.StatsReporter;
import com.quavovo.kushow.util.UserInfoCache;
import com.quavovo.kushow.http.HttpHelper;
import com.quavovo.kushow.http.NetworkUtils;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoInterface {
	private final String logTag = "ProtoInterface";

	private static ProtoInterface instance = null;

	private String account;

	private int loginType;

	private IMEventDispatcher imEventDispatcher;
	private UserEventDispatcher userEventDispatcher;
	private ResourceEventDispatcher resourceEventDispatcher;
	private GroupChatEventDispatcher groupChatEventDispatcher;

	/**
	 * callbackHandler is written by CallbackThread from its own thread; keepLiveHandler is written
	 * in KeepLiveThread.run, so both stay null until those threads start. They are package-private
	 * so the handler classes can reach them.
	 */
	private Thread callbackThread;
	Handler callbackHandler;
	Handler keepLiveHandler;

	static
	{
		// Loaded at class initialization, before keeplive, releaseKeepLive or any other native
		// call in this class can run.
		System.loadLibrary("proto-jni");
	}

	private native void keeplive();
	private native void releaseKeepLive();

	/**
	 * Static, but replaced each time the constructor runs; it is always bound to the main looper.
	 */
	private static Handler protoHandler = null;


	private enum LoginState {
		kNoLogin,
		kLogining,
		kLogined
	}
	/**
	 * kLogining is set in login, kLogined only at the end of onLoginSucceeded, and kNoLogin in the
	 * constructor and logout.
	 */
	private LoginState loginState;


	/**
	 * Maps reconnectCount to a retry delay in ms: 0 gives 0, 1–2 give 2000, 3–4 give 5000, 5–6
	 * give 8000, 7–8 give 10000, and 9 or more give 60000. Since onLoginFailed increments first,
	 * the first failure waits 2000 ms.
	 */
	private long getReloginDelay() {
		long delay = 0;

		switch (reconnectCount) {
			case 0:
				delay = 0 ;
				break;

			case 1:
			case 2:
				delay = 2 * 1000;
				break;

			case 3:
			case 4:
				delay = 5 * 1000;
				break;

			case 5:
			case 6:
				delay = 8 * 1000;
				break;

			case 7:
			case 8:
				delay = 10 * 1000;
				break;

			default:
				delay = 60 * 1000;
				break;
		}

		return delay;
	}

	private ProtoInterface() {
		loginState = LoginState.kNoLogin;
		reconnectCount = 0;
		imEventDispatcher = IMEventDispatcher.getInstance();
		userEventDispatcher = new UserEventDispatcher();
		resourceEventDispatcher = new ResourceEventDispatcher();
		groupChatEventDispatcher = new GroupChatEventDispatcher();
		// Looper.getMainLooper works from any thread, so the first getInstance call may come from
		// any thread.
		protoHandler = new ProtoCallbackHandler(Looper.getMainLooper(), this);
	}
	

	private int reconnectCount = 0;
	private KeepLiveThread keepLiveThread = null;
	
	/**
	 * While true, each what-0 tick calls refreshKeepLive and reschedules itself.
	 */
	boolean keepLiveEnabled = false;

	public Handler getKeepLiveHandler() {
		return keepLiveHandler;
	}
	
	/**
	 * Creating the handler after Looper.prepare binds it to this thread, so ticks and room
	 * commands run here; the first empty what-0 message starts the polling loop.
	 */
	class KeepLiveThread extends Thread {
		// Outer instance, read by KeepLiveHandler
		final ProtoInterface protoInterface = ProtoInterface.this;
		
		public KeepLiveThread() {
			super("keeplive");
		}

		@Override
		public void run() {
			Looper.prepare();
			
			keepLiveHandler = new KeepLiveHandler(this);
			keepLiveHandler.sendEmptyMessage(0);
					
			Looper.loop();
		}		
	};

	/**
	 * The outer null check skips locking once the instance exists, and the inner check stops two
	 * threads that both saw null from building two instances.
	 */
	public static ProtoInterface getInstance() {
		if (instance == null) {
			synchronized (ProtoInterface.class) {
				if (instance != null)
					return instance;
				instance = new ProtoInterface();
			}
		}
		return instance;
	}

	/**
	 * Quits any old keep-live looper and drops the old thread reference, so the check at the next
	 * if always passes and success is always true. The callback handler is nulled before the new
	 * CallbackThread starts, because that thread installs its own handler only when the field is
	 * null.
	 */
	public boolean startKeepLive() {
		boolean success = false;
		if (keepLiveHandler != null) {
			keepLiveHandler.getLooper().quit();
		}
		if(keepLiveThread != null) {
			keepLiveEnabled = false;
			keepLiveThread = null;
		}
		
		if(keepLiveThread == null) {
			Logger.infoIfNotNull(logTag, "start keep live");
			keepLiveEnabled = true;
			keepLiveThread = new KeepLiveThread();
			keepLiveThread.start();
			success = true;
		}
		
		if (callbackHandler != null) {
			callbackHandler.getLooper().quit();
			callbackHandler = null;
		}
		callbackThread = new CallbackThread(this, "callback");
		callbackThread.start();
		return success;
	}
	
	/**
	 * Clearing keepLiveEnabled stops the tick loop at its next run. The callback looper is then
	 * quit and its queued messages removed, so callbacks that are still pending are dropped.
	 */
	public void stopKeepLive() {
		if(keepLiveThread != null) {
			keepLiveEnabled = false;
			keepLiveThread.interrupt();
			keepLiveThread = null;
		}
		
		releaseKeepLive();
		Logger.debug(logTag, "stop timer ......");
		if (callbackHandler != null) {
			callbackHandler.getLooper().quit();
			callbackHandler.removeCallbacksAndMessages(null);
			callbackHandler = null;
		}		
	}
	
	/**
	 * type and account are kept for reportLoginData. The RuntimeException when the keep-live
	 * thread is missing or dead is caught by ReloginTask. loginState becomes kLogining before the
	 * native call; the result arrives later as callback type 1.
	 */
	public void login(int type, String host, String account, String password) {
		this.loginType = type;
		this.account = account;
		
		SessionController.onLoginStatus(type, account, password);

		Logger.debug(logTag, "call login");
		if (keepLiveThread == null || !keepLiveThread.isAlive()) {
			throw new RuntimeException("-----------KeepLive already dead--------------");
		}
		String userAgent = HttpHelper.getUserAgent();
		loginState = LoginState.kLogining;
		LoginJNI.login(type, host, account,  password, userAgent, 10*1000);
	}

	/**
	 * autoRelogin is cleared first so a later failure status cannot schedule a relogin.
	 */
	public void logout() {
		Logger.debug(logTag, "call logoutRC_jni");
		autoRelogin = false;
		
		loginState = LoginState.kNoLogin;
		LoginJNI.logout();
		
		RcDbHelperManager.getInstance(HSingApplication.getInstance()).closeHelperCaches();		
	}

	public boolean isLoggedIn() {
		if (loginState == LoginState.kLogined) {
			return true;
		}
		return false;
	}

	/**
	 * Capped for callers; a count of 15 reports 10.
	 */
	public int getReconnectCount() {
		return reconnectCount < 10 ? reconnectCount : 10;
	}

	public void setNetEnable(int networkType, int subtype) {
		Logger.debug(logTag, "setNetEnable " + networkType);
	}

	/**
	 * keeplive runs only while enabled; otherwise the native keep-live is released.
	 */
	public void refreshKeepLive() {
		if(keepLiveEnabled) {
				keeplive();
		} else {
			releaseKeepLive();
		}
	}

	/** JNI 回调接口 */
	void callbackProto(String message) {
		if (callbackHandler != null) {
			Message.obtain(callbackHandler, 0, message).sendToTarget();
		}
	}

	/** JNI 回调解析 */
	void dispatchCallback(String message) {
		Logger.info("Raidcall callbackProto", message);
		try {
			JSONObject root = new JSONObject(message);
			final int type = root.getInt("callback_type");

			switch (type) {
				case 1: {
					Message.obtain(protoHandler, type,
							root).sendToTarget();
				}
				break;
				case 2:
					break;
				case 3:
					getImEventDispatcher().dispatchEvent(root);
					break;
				case 4: {
					break;
				}
				case 5:
					getUserEventDispatcher().dispatch(root);
					break;
				case 6: {
					break;
				}
				case 7:
					LocationDispatcher.getInstance().dispatch(root);
					break;
				case 8:
					RequestResultDispatcher.getInstance().dispatch(root);
					break;
				case 9:
					getResourceEventDispatcher().dispatch(root);
					break;
				case 10:
					break;
				case 11:
					getGroupChatEventDispatcher().handleEvent(root);
					break;
				case 14:
					GroupEventDispatcher.getInstance().dispatch(root);
					break;
				case 15: {
					break;
				}
				case 16:
					ImMessageDispatcher.getInstance().dispatch(root);
					break;
				case 17:
					Message.obtain(protoHandler, type,
							root).sendToTarget();
					break;
				case 122:
					Logger.debug("ProtoJNI_Callback", root.getString("log"));
					break;
				default:
					Logger.debug("ProtoJNI_Callback ", "callback type undefined " + type);
					throw new RuntimeException("xx");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: {"sub_type":0,"reason":404} calls onLoginFailed(404), which refuses relogin.
	 * sub_type 2 with reason 1 only disables autoRelogin, and other sub_type values change nothing
	 * else.
	 */
	void handleLoginStatus(JSONObject loginStatus) {
		try {
			int sub_type = loginStatus.getInt("sub_type");
			int reason = loginStatus.getInt("reason");
			if (sub_type == 2 && reason == 1) {
				Logger.warn(logTag, "process kicked !");
				autoRelogin = false;
			}
			
			if (sub_type == 1) {
				onLoginSucceeded(true);
			} else if (sub_type == 0) {
				onLoginFailed(reason);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The constructor fills each dispatcher, so these lazy branches only matter if a field was
	 * nulled.
	 */
	public IMEventDispatcher getImEventDispatcher() {
		if (imEventDispatcher == null) {
			imEventDispatcher = IMEventDispatcher.getInstance();
		}
		return imEventDispatcher;
	}

	public UserEventDispatcher getUserEventDispatcher() {
		if (userEventDispatcher == null) {
			userEventDispatcher = new UserEventDispatcher();
		}
		return userEventDispatcher;
	}

	public ResourceEventDispatcher getResourceEventDispatcher() {
		if (resourceEventDispatcher == null) {
			resourceEventDispatcher = new ResourceEventDispatcher();
		}
		return resourceEventDispatcher;
	}

	public GroupChatEventDispatcher getGroupChatEventDispatcher() {
		if (groupChatEventDispatcher == null) {
			groupChatEventDispatcher = new GroupChatEventDispatcher();
		}
		return groupChatEventDispatcher;
	}

	/**
	 * doSync is true for a real login: it resets reconnectCount, initializes user info and
	 * reports. With false, as called from onLoginFailed, those steps are skipped but the link is
	 * still marked connected. counter is set to 1 here, and onLoginFailed reads it to decide on
	 * kickOut. loginState becomes kLogined last.
	 */
	private void onLoginSucceeded(boolean doSync) {
		Logger.debug(logTag, "login succeed.");
		autoRelogin = true;
		HSingApplication.getInstance().setLinkConnected(true);

		HSingApplication.getInstance().counter = 1;
		
			if (doSync) {
				reconnectCount = 0;
				
				UserInfoCache.getInstance().initMyUserInfo();

				reportLoginData();
			}
		UserInfoCache.getInstance().fetchMyselfInfo(null, null);
		RcDbHelperManager.getInstance(HSingApplication.getInstance())
				.getLoginedDatabase();

		StatsReporter.requestLogin();
		RelationManager.getInstance().loadLists();
		RelationManager.getInstance().fetchList(1);
		RelationManager.getInstance().fetchList(3);
		RelationManager.getInstance().fetchList(4);
		loginState = LoginState.kLogined;
	}

	/**
	 * When canRelogin allows it, onLoginSucceeded(false) marks the link connected and loginState
	 * kLogined again right after they were cleared. scheduleRelogin runs in both branches but does
	 * nothing unless autoRelogin is true.
	 */
	public void onLoginFailed(int reason) {
		Logger.debug(logTag, "login failed. ");

		reconnectCount++;
		HSingApplication.getInstance().setLinkConnected(false);
		reportLoginData();

		if (canRelogin(reason)) {
			onLoginSucceeded(false);
			autoRelogin = true;
		} else {
			if ((HSingApplication.getInstance().counter) == 1) {
				SessionController.kickOut();
			}
		}
		
		scheduleRelogin();

	}
	/**
	 * Returns false when the app is in the background, when uid is 0 or the token is null, or when
	 * reason is 1, 401 or 404. For example, reason 500 in the foreground with a uid and token
	 * returns true.
	 */
	public static boolean canRelogin(int reason) {
		if (!HSingApplication.appInForeground) {
			Logger.info("TEST", "not allow Login on AccountLoginActivity ");
			return false;
		}
		if (HSingApplication.getInstance().getUid() == 0
				|| HSingApplication.getInstance().getToken() == null) {
			Logger.info("TEST", "not allow Login uid or token is empty ");
			return false;
		}

		switch (reason) {
		case 1:
			Logger.info("TEST", "not allow kicked ");
			return false;
		case 401:
		case 404:
			Logger.info("TEST",
					"not allow Login account or password is not correct ");
			return false;
		default:
			Logger.info("TEST", "allow Login reason " + reason);
			return true;
		}

	}

	/**
	 * A null or empty report sends nothing. loginType 1, 3 and 4 map to names, and any other type
	 * keeps phonenum.
	 */
	public void reportLoginData() {
		String report = LoginJNI.getReportData();
		if (TextUtils.isEmpty(report)) {
			return;
		}
		
		String type = "phonenum";
		
		switch (loginType) {
		case 1:
			type = "phonenum";
			break;
		case 3:
			type = "facebook";
			break;
		case 4:
			type = "token";
			break;
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("uid", HSingApplication.getInstance().getUid());
			json.put("account", account);
			json.put("logintype", type);
			json.put("content", report);
			StatsReporter.reportStat("kshow_login", json.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only one relogin timer exists at a time; lastLoginTime is read by ReloginTask for logging.
	 */
	private Timer reloginTimer = null;
	long lastLoginTime = 0;
	private boolean autoRelogin = false;
	/**
	 * Called on each login status, so a queued retry cannot fire after a result has arrived.
	 */
	final void cancelReloginTimer() {
		if(this.reloginTimer != null) {
			this.reloginTimer.cancel();
			this.reloginTimer.purge();
			this.reloginTimer = null;
		}
	}
	
	/**
	 * Each new Timer runs its own background thread, so the old one is cancelled first.
	 */
	private void resetReloginTimer() {
		cancelReloginTimer();
		this.reloginTimer = new Timer();
	}
	
	/**
	 * Returns without scheduling when autoRelogin is off, the app is in the background, or there
	 * is no connected network. For example, a second failure gives reconnectCount 2 and a 2000 ms
	 * delay.
	 */
	public void scheduleRelogin() {
		if(!autoRelogin || !HSingApplication.appInForeground) {
			return;
		}
		
		NetworkStatus network = NetworkUtils.getActiveNetwork();
		if(network == null || !network.connected) {
			return;
		}

		lastLoginTime = System.currentTimeMillis();
		Logger.info(logTag, "try to relogin " + reconnectCount);
		autoRelogin = true;

		resetReloginTimer();
		reloginTimer.schedule(new ReloginTask(this), getReloginDelay());
	}
}
