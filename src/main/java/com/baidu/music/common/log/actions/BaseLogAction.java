/*
 * Builds the query-string URL for one log event and passes the event to LogWorkMan to be sent or
 * saved. Each subclass supplies an action name and its own key=value pairs through toLogStrings.
 * validate fills the shared fields (device, account, network, channel, version) through recordBase
 * and sets the recorded flag. getSendUrl then puts those shared pairs in front of the subclass
 * pairs. clear resets only the flag, so validate must run again after each clear before
 * checkValidate passes.
 */
package com.baidu.music.common.log.actions;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.log.ILogAction;
import com.baidu.music.common.log.LogStatistics;
import com.baidu.music.common.log.LogWorkMan;
import com.baidu.music.common.network.NetworkUtil;
import com.baidu.music.common.phone.App;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.common.utils.DeviceUtil;
import com.baidu.music.common.utils.ProductChannelHelper;
import com.baidu.music.common.utils.TextUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseLogAction implements ILogAction {
 	public static final String KEY_PRODUCTID = "pid";
 	public static final String KEY_TYPE = "type";
	
	/**
	 * The server root is read from the musicpad.server system property, with a built-in host as
	 * the default. "/v.gif?" is appended so that every pair added later lands in the query string.
	 */
	public static final String LOG_BASE_URL = System.getProperty("musicpad.server", "http://nsclick.logs.example") + "/v.gif?";
	public static final String KEY_ACTION = "action";
	public static final String KEY_PLATFORM_MODE = "mod";
	public static final String KEY_VERSION = "v";
	public static final String KEY_DEVICE_MODE = "dm";
	public static final String KEY_DEVICE_UUID = "uid";
	public static final String KEY_IS_LOGIN = "islogin";
	public static final String KEY_NETWORK_STATE = "ns";
	public static final String KEY_CHANNEL_NUMBER = "mc";
	public static final String KEY_LOGINED_USER_ID = "luid";
	public static final String KEY_CARRIER = "carri";
	/**
	 * Subclasses store this in numeric fields to mean "not recorded yet", and their validate
	 * methods test for it.
	 */
	public static final int INVALID = -1;
	private String action;	// 动作
	private String platformMode;	// 平台标示
	private String version;		// app版本号
	private String deviceMode;		//手机机型
	private String deviceUUid;		//用户设备标识码
	private String isLogin;		//登录状态
	private String networkState;	//客户端使用网络状态
	private String channelNumber;	//渠道号
	private String loginUserId;		//登录用户id
	private String carrier;		// 运营商标识
	private String type;	// 埋点上报类型
	/**
	 * 是否录入基本属性
	 */
	private boolean isRecordedBase = false;

	/**
	 * Sent as the pid parameter; nothing in these classes changes it.
	 */
	private String productId = "121";

	/**
	 * The send and save entry points and the subclass validate methods write their trace lines
	 * through here.
	 */
	protected void log(String msg) {
		LogStatistics.log(msg);
	}

	/**
	 * send, sendAsync, save and saveAsync each write a trace line with the action name and then
	 * hand this action to the matching LogWorkMan method; they differ only in which method they
	 * call.
	 */
	@Override
	public final void send() {
		log("=========[" + getActionName() + "]SEND==========");
		LogWorkMan.getInstance().startSend(this);
	}
	
	@Override
	public final void sendAsync() {
		log("=========[" + getActionName() + "]SEND ASYNC==========");
		LogWorkMan.getInstance().startSendAsync(this);
	}

	/**
	 * Only builds the URL from the current field values and does not call validate. Before the
	 * first validate the shared fields are null and go out as the text null.
	 */
	@Override
	public final String parseUrl() {
		return getSendUrl();
	}
	
	/**
	 * Only the flag is reset. The previous shared values stay in place until the next validate
	 * overwrites them.
	 */
	@Override
	public void clear() {
		isRecordedBase = false;
	}
	
	@Override
	public boolean validate() {
		recordBase();
		isRecordedBase = true;
		return true;
	}
	
	/**
	 * Throws IllegalStateException when validate has not run since construction or the last clear,
	 * for example when an override skipped super.validate().
	 */
	public void checkValidate() {
		if (!isRecordedBase) {
			throw new IllegalStateException("在重写validate的时候，必须要调用super.validate()..");
		}
	}
	
	@Override
	public final void save() {
		log("=========[" + getActionName() + "]SAVE==========");
		LogWorkMan.getInstance().startSave(this);
	}
	
	/**
	 * Unlike the other three entry points this one is not final, so a subclass may change how
	 * saving is queued.
	 */
	@Override
	public void saveAsync() {
		log("=========[" + getActionName() + "]SAVE ASYNC==========");
		LogWorkMan.getInstance().startSaveAsync(this);
	}

	/**
	 * 记录日志公共属性
	 */
	private void recordBase() {
		// Reads device, account and network state at the moment it is called, not when the object
		// was built. Carrier and network state become text by concatenation with an empty string.
		// type is always set to the empty string.
		this.setAction( this.getActionName() );
		this.setCarrier( "" +  NetworkUtil.getNetworkCarrier(BaseApplication.getAppContext() ));
		this.setChannelNumber(ProductChannelHelper.getInstance().getChannelIdOfOriginal());
		this.setDeviceMode(DeviceUtil.getPhoneVersion());
		this.setDeviceUUid(DeviceUtil.getInstance().getDeviceId());
		// Login state is sent as 1 or 0.
		this.setIsLogin( AccountManager.getInstance().isLogin() ? "1" : "0");
		this.setLoginUserId(AccountManager.getInstance().getUid());
		this.setNetworkState( "" + NetworkUtil.getConnectType(BaseApplication.getAppContext()));
		this.setPlatformMode("androidpad");
		this.setType("");
		this.setVersion(App.getVersionName());
	}
	
	/**
	 * Each shared pair already ends in "&", so the subclass string is appended directly and must
	 * not start with "&".
	 */
	private String getSendUrl() {
		String baseUrl = getBaseUrl();
		String log = toLogStrings();
		return baseUrl + log;
	}

	private String getBaseUrl() {
		// Values are URL-encoded, and a null field appears as the text null. Example start:
		// action=dl&pid=121&type=&mod=androidpad&...
		String actionPart = new StringBuilder(KEY_ACTION).append("=").append(encodeParam(String.valueOf(this.action))).append("&").toString();
		String productIdPart = new StringBuilder(KEY_PRODUCTID).append("=").append(encodeParam(String.valueOf(productId))).append("&").toString();
		String typePart = new StringBuilder(KEY_TYPE).append("=").append(encodeParam(String.valueOf(this.type))).append("&").toString();
		String modPart = new StringBuilder(BaseLogAction.KEY_PLATFORM_MODE).append("=").append(encodeParam(String.valueOf(this.platformMode))).append("&").toString();
		String versionPart = new StringBuilder(KEY_VERSION).append("=").append(encodeParam(String.valueOf(this.version))).append("&").toString();
		String deviceModePart = new StringBuilder(BaseLogAction.KEY_DEVICE_MODE).append("=").append(encodeParam(String.valueOf(this.deviceMode))).append("&").toString();
		String deviceUUIDPart = new StringBuilder(BaseLogAction.KEY_DEVICE_UUID).append("=").append(encodeParam(String.valueOf(this.deviceUUid))).append("&").toString();
		String isLoginPart = new StringBuilder(BaseLogAction.KEY_IS_LOGIN).append("=").append(encodeParam(String.valueOf(this.isLogin))).append("&").toString();
		String networkStatePart = new StringBuilder(BaseLogAction.KEY_NETWORK_STATE).append("=").append(encodeParam(String.valueOf(this.networkState))).append("&").toString();
		String channelPart = new StringBuilder(BaseLogAction.KEY_CHANNEL_NUMBER).append("=").append(encodeParam(String.valueOf(this.channelNumber))).append("&").toString();
		String loginUserIdPart = new StringBuilder(BaseLogAction.KEY_LOGINED_USER_ID).append("=").append(encodeParam(String.valueOf(this.loginUserId))).append("&").toString();
		String carrierPart = new StringBuilder(BaseLogAction.KEY_CARRIER).append("=").append(encodeParam(String.valueOf(this.carrier))).append("&").toString();
		// Parameter order is fixed: action, pid, type, mod, v, dm, uid, islogin, ns, mc, luid,
		// carri.
		return new StringBuilder(LOG_BASE_URL)
			.append(actionPart).append(productIdPart).append(typePart).append(modPart).append(versionPart).append(deviceModePart)
			.append(deviceUUIDPart).append(isLoginPart).append(networkStatePart).append(channelPart).append(loginUserIdPart).append(carrierPart).toString();
	}
	
	/**
	 * 获取日志需要传送的值
	 * @return 日志需要传送的值
	 */
	public abstract String toLogStrings();

	/**
	 * Encodes as UTF-8. If the encoding is rejected, it prints the stack trace and returns an
	 * empty string, so that value is silently dropped from the URL.
	 */
	public String encodeParam(String param) {
		String ret = "";
		try {
			ret = URLEncoder.encode(param, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private void setAction(String action) {
		this.action = action;
	}
	
	private void setType(String type) {
		this.type = type;
	}

	private void setPlatformMode(String platformMode) {
		this.platformMode = platformMode;
	}

	/**
	 * Empty versions are stored as the empty string.
	 */
	private void setVersion(String version) {
		if (TextUtil.isEmpty(version)) {
			version = "";
		}
		this.version = version;
	}

	private void setDeviceMode(String deviceMode) {
		this.deviceMode = deviceMode;
	}

	private void setDeviceUUid(String deviceUUid) {
		this.deviceUUid = deviceUUid;
	}

	private void setIsLogin(String isLogin) {
		this.isLogin = isLogin;
	}

	private void setNetworkState(String networkState) {
		this.networkState = networkState;
	}

	private void setChannelNumber(String channelNumber) {
		this.channelNumber = channelNumber;
	}

	private void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	private void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	
	/**
	 * Runs recordBase on the target, so the target gets freshly read shared values and nothing is
	 * copied from this instance. The target's recorded flag stays unset, so it still needs its own
	 * validate before checkValidate passes.
	 */
	public void copyTo(BaseLogAction action) {
		if (action != null) {
			action.recordBase();
		}
	}
}
