/*
 * Holds the SDK's shared state as a singleton: the application context, current user, float button
 * with its window params, the weakly held result callback and the force-login flag. Login history
 * is kept in PrefsStore as JSON under lastUserKey (the last user) and userListKey (all users).
 * startLogin tries an automatic login with the stored last user through LoginRequest and
 * LoginHandler, and falls back to LoginActivity. logout undoes that state. setContext must have
 * been called, through initOpenId, before checkCallback, showFloatButton, getUserList or logout
 * can do their work.
 */
package com.fentenix.openid.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.fentenix.openid.channel.account.RequestManager;
import com.fentenix.openid.channel.account.UserAccount;
import com.fentenix.openid.channel.protocol.LoginRequest;
import com.fentenix.openid.channel.ui.ActivityStack;
import com.fentenix.openid.channel.ui.LoginActivity;
import com.fentenix.openid.channel.ui.SettingCenterActivity;
import com.fentenix.openid.channel.util.EventReporter;
import com.fentenix.openid.channel.util.Logger;
import com.fentenix.openid.channel.util.PrefsStore;
import com.fentenix.openid.channel.widget.FloatButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenIdManager {


	// 平台编号
	public static int platformId = 1;

	/**
	 * Always the application context, so this singleton never holds an Activity. It stays null
	 * until initOpenId runs.
	 */
	private Context context;
	public WindowManager.LayoutParams floatParams = new WindowManager.LayoutParams();
	public FloatButton floatButton;
	/**
	 * Held weakly so the SDK does not keep the host's listener alive; every checkCallback call
	 * with a non-null listener replaces it.
	 */
	public WeakReference<LoginResultCallback> callbackRef;

	//用户信息
	private UserAccount currentUser;

	//是否强制登录
	private boolean forceLogin;

	//浮点按钮是否显示
	public boolean floatShown = false;

	// 应用编号
	public static String appId;
	//最后登录的用户键
	public static String lastUserKey = "last_user";
	//用户列表
	public static String userListKey = "user_list";

	public final void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 设备类型
	 * 
	 * @param deviceType
	 */
	public static String getDeviceType(int deviceType) {
		// Maps the numeric device type: 300 gives "tablet", 200 gives "tv", and every other value,
		// such as the default 100, gives "phone".
		switch (deviceType) {
		case 300:
			return "tablet";
		case 200:
			return "tv";
		}
		return "phone";
	}

	/**
	 * 保存用户数组为字符串
	 * 
	 * @param userList
	 */
	public static void saveUserList(List<UserAccount> userList) {
		// Writes the whole list as one JSON array string, overwriting the stored value. An entry
		// whose toJson fails is left out while the rest are saved.
		PrefsStore store = new PrefsStore();
		JSONArray jArray = new JSONArray();
		for (UserAccount info : userList) {
			try {
				jArray.put(info.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		store.putString(userListKey, jArray.toString());
	}

	/**
	 * 设置当前用户
	 * 
	 * @param currentUser
	 */
	public final void setCurrentUser(UserAccount currentUser) {
		this.currentUser = currentUser;

	}

	/**
	 * 标记浮点是否显示
	 * 
	 * @param isShow
	 */
	public final void setFloatShown(boolean isShow) {
		floatShown = isShow;
	}

	public OpenIdManager() {
	}

	protected static OpenIdManager instance;

	public static OpenIdManager getInstance() {
		if (instance == null) {
			synchronized (OpenIdManager.class) {
				if (instance == null) {
					instance = new OpenIdManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 显示浮动按钮
	 */
	public final void showFloatButton(boolean forceLogin, LoginResultCallback listener) {
		if(context == null){
			Log.e(IpayOpenidApi.TAG, "context is null, is openid init success?");
			return;
		}
		// Only the first call creates the button and adds it to the window. Later calls change
		// nothing, even with another forceLogin or listener.
		if (floatButton == null) {
			floatButton = new FloatButton(context,forceLogin,listener);

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// From Android O an app window over others must be an application overlay.
			floatParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
			// Not touch-modal and not focusable, so touches outside the button and key input still
			// reach the app beneath.
			floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			floatParams.format = PixelFormat.TRANSLUCENT;
			floatParams.gravity = Gravity.LEFT | Gravity.TOP;
			floatParams.x = 0;
			floatParams.y = 0;
			//测量后设定按钮大小
			floatButton.measure(0,0);
			// measure(0,0) measures with unspecified specs. The window is square and sized to the
			// measured width minus 50, so a measured width of 150 gives a 100 by 100 window at the
			// top-left corner.
			floatButton.setSize(floatButton.getMeasuredWidth()-50);
			floatParams.width = floatButton.getSize();
			floatParams.height = floatParams.width;

			// 添加浮动按钮到窗口
			wm.addView(floatButton, floatParams);
			// Set only after addView has returned.
			floatShown = true;
		}
	}

	/**
	 * 浮点按钮是否显示
	 * 
	 * @return
	 */
	public final boolean isFloatShown() {
		return this.floatShown;
	}

	/**
	 *  校验callback的合法性
	 * @param listener
	 * @return
	 */
	public final boolean checkCallback(LoginResultCallback listener) {
		// A null listener returns false and leaves the stored reference alone. Otherwise the
		// listener replaces the previous one before the context check, so even a call that fails
		// stays the target of later results.
		if(listener == null){
			Logger.debug("mLoginResultCallback is null ");
			return false;
		}
		//记录回调引用
		callbackRef = new WeakReference<LoginResultCallback>(listener);
		LoginResultCallback callback = callbackRef.get();
		if (callback == null) {
			return false;
		}
		if(getInstance().getContext() == null){
			Logger.debug("context is null ");
			callback.onLoginResult(IpayOpenidApi.LOGIN_FAIL,"context is null, is openid init success?");
			return false;
		}
		return true;
	}

	/**
	 * 启动登陆
	 * 
	 * @param context
	 * @param isForceLogin
	 */
	public final void startLogin(Context context, boolean isForceLogin) {
		// 首先取本地用户
		String lastUserJson = new PrefsStore(context).getString(lastUserKey, "");
		// 优先使用本地凭证自动登陆
		if (!TextUtils.isEmpty(lastUserJson)) {
			// The stored last user's login name and credential go out in a LoginRequest, and
			// LoginHandler acts on the reply. Malformed stored JSON is only printed, so in that
			// case neither a request nor a login page follows.
			try {
				JSONObject json = new JSONObject(lastUserJson);
				UserAccount lastUser = new UserAccount();
				lastUser.fromJson(json);
				LoginRequest request = new LoginRequest(
						2, appId, lastUser.getLoginName(),
						lastUser.getCredential());
				RequestManager.getInstance().send(context, request,
						new LoginHandler(this,lastUser,context));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 本地凭证为空转去登陆页
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			// 兼容应用后台弹出界面的方法
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		// 标记强制登陆标志
		Map map = new HashMap<String, String>();
		// The event is queued on every path, with the flag written as "true" or "false".
		map.put("OpenIsForceLogin", isForceLogin + "");
		// 缓存事件
		EventReporter.report("100002", map);
	}

	/**
	 * 初始化设置中心
	 * 
	 * @param activity
	 */
	public final void openSettingCenter(Context activity, boolean isForceLogin,
			LoginResultCallback listener) {
		if(!checkCallback(listener)){
			return;
		}
		// With no current user or no login name, this logs in instead. This method does not open
		// the setting center after that login.
		UserAccount currentUser = OpenIdManager.getInstance()
				.getCurrentUser();
		//检查本地用户是否为空
		if (currentUser == null || currentUser.getLoginName() == null) {
			// 执行登陆
			startLogin(activity, isForceLogin);
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, SettingCenterActivity.class);
			if (!(activity instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			activity.startActivity(intent);

			// 统计进入设置中心事件
			EventReporter.report("100003", null);
		}
	}

	/**
	 * 添加用户,会删除重复记录
	 * 
	 * @param user
	 */
	public final void addUser(UserAccount user) {
		// Drops the first entry with the same user id and puts the new user at index 0, so the
		// list stays newest first: adding B to [A, B] stores [B, A].
		List<UserAccount> users = getUserList();
		if (users == null) {
			users = new ArrayList<UserAccount>();
		}
		// 判断用户是否存在
		Iterator<UserAccount> iterator = users.iterator();
		while (iterator.hasNext()) {
			UserAccount info = iterator.next();
			if (info.getUserId() == user.getUserId()) {
				// Removing through the list is tolerated only because the loop breaks before the
				// iterator is used again. At most one duplicate is removed.
				users.remove(info);
				break;
			}
		}

		users.add(0, user);
		saveUserList(users);
	}

	public final void setForceLogin(boolean forceLogin) {
		this.forceLogin = forceLogin;
	}

	public final boolean isForceLogin() {
		return this.forceLogin;
	}

	public final FloatButton getFloatButton() {
		return this.floatButton;
	}

	public final WindowManager.LayoutParams getFloatParams() {
		return this.floatParams;
	}

	public final Context getContext() {
		return this.context;
	}

	public final UserAccount getCurrentUser() {
		return this.currentUser;
	}

	/**
	 * 获取用户列表
	 * 
	 * @return
	 */
	public final List<UserAccount> getUserList() {
		// Needs the stored context. An empty store gives an empty list, and a parse error returns
		// the entries read before it.
		String usersStr = new PrefsStore(context).getString(userListKey, "");
		List<UserAccount> userList = new ArrayList<UserAccount>();
		if (usersStr.isEmpty()) {
			return userList;
		}
		try {
			JSONArray json = new JSONArray(usersStr);
			for (int i = 0; i < json.length(); i++) {
				UserAccount user = new UserAccount();
				user.fromJson(json.getJSONObject(i));
				userList.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userList;
	}

	public final void logout() {
		if(context == null){
			return;
		}

		// 重置状态机
		EventReporter.setLoginEntry(null);
		//关闭其他窗口
		ActivityStack.getInstance().finishAll();
		// Clears the stored last user that startLogin reads for auto-login, after the event entry
		// is reset and the SDK activities are finished. The callback hears USER_EXIT only after
		// the current user is also cleared.
		new PrefsStore(context).putString(lastUserKey, null);
		// 重置currentUser
		OpenIdManager.getInstance().setCurrentUser(null);
		LoginResultCallback listener = callbackRef == null ? null
				: callbackRef.get();
		if (listener != null) {
			listener.onLoginResult(IpayOpenidApi.USER_EXIT, null);
		}
	}
}
