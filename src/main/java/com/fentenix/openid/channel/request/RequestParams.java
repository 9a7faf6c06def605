/*
 * Supplies the common header fields of gateway requests. toJson writes them into a JSONObject the
 * caller supplies, and fromJson reads them back from a reply. PLATFORM_ID, DEVICE_TYPE_VALUE and
 * CLIENT_VERSION are static, so a fromJson call changes them for every later request. It also
 * changes them for the statistics event IpayOpenidApi builds from them.
 */
package com.fentenix.openid.channel.request;

import com.fentenix.openid.channel.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集成支付 网络请求公共参数
 * 
 * 
 */
public final class RequestParams extends BaseRequest {

	public static String ERR_MSG = "ErrMsg";
	public static String COUNTRY = "Country";
	public static String LANG = "Lang";
	public static String CURRENCY = "Currency";
	public static String ACTION = "Action";
	// 平台编号
	public static int PLATFORM_ID = 10000;
	// 设备编号
	public static int DEVICE_TYPE_VALUE = 100;// 平板:300 话机：100
	// 客户端版本号
	public static String CLIENT_VERSION = "1.0.0.0";
	// SDK的版本号
	public static String SDK_VERSION = "2.2.4";
	// 协议版本号
	public static String PRO_VERSION = "ProVersion";
	// 平台编号
	public static String PLAT_ID = "PlatID";
	// 请求消息包流水号
	public static String CMD_ID = "CmdID";
	// 设备类型
	public static String DEVICE_TYPE = "DeviceType";
	// 操作系统类型
	public static String OS_TYPE = "OsType";
	// 终端设备号
	public static String TERMINAL_ID = "TerminalID";
	// 账号类型
	public static String ACID = "ACID";
	// 版本号
	public static String VERSION = "Version";
	// 令牌id
	public static String TOKEN_ID = "TokenID";
	// 返回码
	public static String RET_CODE = "RetCode";

	public int cmdId = 0;
	public int osType = 1;
	public String terminalId = null;
	public String acId = "999";
	public String tokenId = "";
	public int retCode = -1;
	public String errMsg = "";
	public String country = "CHN";
	public int action = 0;
	public String lang = "CHS";
	public String currency = "RMB";
	public int proVersion = 2;


	@Override
	public final JSONObject toJson(JSONObject json) throws JSONException {
		// A null target gives null rather than a new object.
		if (json == null) {
			return null;
		}
		// 添加公共字段到请求json
		json.put(PLAT_ID, PLATFORM_ID);
		json.put(CMD_ID, cmdId);
		json.put(DEVICE_TYPE, DEVICE_TYPE_VALUE);
		json.put(OS_TYPE, osType);
		json.put(PRO_VERSION, proVersion);
		// TERMINAL_ID comes from DeviceUtil and ACID is the literal "999". The terminalId and acId
		// fields that fromJson fills are not what gets sent.
		json.put(TERMINAL_ID, DeviceUtil.getTerminalId());
		json.put(ACID, "999");
		json.put(VERSION, CLIENT_VERSION);
		json.put(TOKEN_ID, tokenId);
		json.put(RET_CODE, retCode);
		json.put(ERR_MSG, errMsg);
		json.put(COUNTRY, country);
		json.put(LANG, lang);
		json.put(CURRENCY, currency);
		return json;
	}

	@Override
	public final void fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}
		if (json.has(PLAT_ID)) {
			// The casts need the exact JSON type: a number sent as a string throws
			// ClassCastException, and fields read before it stay updated.
			PLATFORM_ID = (Integer) json.get(PLAT_ID);
		}
		if (json.has(CMD_ID)) {
			cmdId = (Integer) json.get(CMD_ID);
		}
		if (json.has(DEVICE_TYPE)) {
			DEVICE_TYPE_VALUE = (Integer) json.get(DEVICE_TYPE);
		}
		if (json.has(OS_TYPE)) {
			osType = (Integer) json.get(OS_TYPE);
		}
		if (json.has(PRO_VERSION)) {
			proVersion = (Integer) json.get(PRO_VERSION);
		}
		if (json.has(TERMINAL_ID)) {
			terminalId = (String) json.get(TERMINAL_ID);
		}
		if (json.has(ACID)) {
			acId = (String) json.get(ACID);
		}
		if (json.has(VERSION)) {
			CLIENT_VERSION = (String) json.get(VERSION);
		}
		if (json.has(TOKEN_ID)) {
			tokenId = (String) json.get(TOKEN_ID);
		}
		if (json.has(RET_CODE)) {
			retCode = (Integer) json.get(RET_CODE);
		}
		// ACTION is read here but never written by toJson, while Country, Lang and Currency are
		// written but not read back.
		if (json.has(ACTION)) {
			action = (Integer) json.get(ACTION);
		}
		if (json.has(ERR_MSG)) {
			errMsg = (String) json.get(ERR_MSG);
		}
	}

}
