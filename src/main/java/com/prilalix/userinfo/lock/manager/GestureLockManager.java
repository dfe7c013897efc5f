package com.prilalix.userinfo.lock.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.net.dacaishen.R;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.mpos.TransactionService;
import com.prilalix.userinfo.lock.GestureVerifyActivity;
import com.prilalix.userinfo.login.ui.LoginActivity;
import com.prilalix.xqd.common.callback.ResultCallback;

import java.util.List;
import java.util.Stack;

/**
 * The Class GestureLockManager.
 * 
 * @ClassName: GestureLockManager
 * @Description: 手势密码管理类
 */
public class GestureLockManager
{

	private static GestureLockManager instance = null;
	/**
	 * Every preference key is a prefix plus this id. Before setUserId is called, concatenation
	 * appends "null", so such keys are shared.
	 */
	private String userId;

	/**
	 * These are key prefixes. The stored key is the prefix followed by getUserId().
	 */
	public static String keyGesture = "gusture_lock_key";// 锁手势密码
	public static String keySwitch = "gusture_lock_switch";// 锁开关
	public static String keyForeground = "foreground_flag";// 前台标志位
	public static String keyVerifyResult = "lock_verify_result";// 校验标志位
	public static String keyTimeOut = "lock_time_out";// 锁超时
	public static String keyTraceShow = "trace_show";// 手势密码轨迹开关
	/**
	 * This holds remaining attempts rather than failures, and defaults to 5.
	 */
	public static String keyFailTime = "password_fail_time";
	Activity currentActivity;
	private Context appContext;

	/**
	 * Instantiates a new gesture lock manager.
	 * 
	 * @param context the context
	 */
	private GestureLockManager(Context context)
	{
		appContext = context;
	}

	/**
	 * <p>
	 * Title: getInstance
	 * </p>
	 * <p>
	 * Description: 获取手势密码管理类的对象
	 * </p>
	 * 
	 * @param context 上下文对象
	 * @return the instance
	 */
	public static GestureLockManager getInstance(Context context)
	{
		// This is not synchronized. Only the first call's context is kept, and later callers'
		// contexts are ignored.
		if (instance == null)
			instance = new GestureLockManager(context);
		return instance;
	}

	/**
	 * <p>
	 * Title:setFailCount
	 * </p>
	 * <p>
	 * Description: 设置剩余输入次数
	 * </p>
	 * 
	 */
	public void setFailCount(int times)
	{
		PrefsUtils.putIntPref(appContext, keyFailTime + getUserId(), times);
	}

	/**
	 * <p>
	 * Title:requestExitLogin
	 * </p>
	 * <p>
	 * Description: 退出登录
	 * </p>
	 * 
	 */
	public void requestExitLogin(Activity context)
	{
		// Both logout listeners dismiss this progress dialog and log the user out locally,
		// whatever the server answers.
		DialogUtils.showProgress(context, "加载中");

		String apkVer = CommonUtils.getAppVersionName((Context) context);
		String userCode = PrefsUtils
				.getStringPref(context, context.getString(R.string.user_code), "");
		String userTicket = PrefsUtils.getStringPref(context,
				context.getString(R.string.user_ticket), "");

		// 构造请求json
		String req = ParamBuilder.getLogoutParam(apkVer, userCode, userTicket);

		VolleyNetwork volley = VolleyNetwork.getInstance(context,
				context.getClass().getName());
		CommonUtils.logMessage("req：" + req);
		volley.setBaseUrl(Constants.apiUrl);
		// The request times out after 30000 ms. The Volley instance is keyed by the calling
		// activity's class name.
		volley.setTimeoutMs(30000);
		volley.sendRequest(req, new LogoutResponseListener(this, context),
				new LogoutErrorListener(this, context));
	}

	/**
	 * <p>
	 * Title: showAlert
	 * </p>
	 * <p>
	 * Description: 显示带按钮的提示框
	 * </p>
	 * 
	 * @param context 上下文
	 * @param title 标题
	 * @param msg 消息
	 * @param ok 确认按钮
	 * @param cancel 取消按钮
	 * @param cancelable 是否可取消
	 * @param listener 结果监听
	 */
	public void showAlert(Context context, String title, String msg,
			String ok, String cancel, boolean cancelable,
			ResultCallback listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title, ok or cancel omits that part. Both buttons report through the same
		// listener: positive calls onSuccess, negative calls onFailure.
		if (title != null)
		{
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		if (ok != null)
		{
			builder.setPositiveButton(ok, new ConfirmClickListener(this,
					listener));
		}
		if (cancel != null)
		{
			builder.setNegativeButton(cancel,
					new CancelClickListener(this, listener));
		}
		Dialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * <p>
	 * Title:setLockTime
	 * </p>
	 * <p>
	 * Description: 锁超时设置
	 * </p>
	 * 
	 */
	public void setLockTime(Long time)
	{
		// Milliseconds since the epoch from which the 60 s lock timeout is measured.
		PrefsUtils.putLongPref(appContext, keyTimeOut + getUserId(), time);
	}

	/**
	 * 密码缓存
	 * <p>
	 * Title: setGesturePassword
	 * </p>
	 * 
	 * @param password 手势密码
	 */
	public void setGesturePassword(String password)
	{
		// clearLock passes null here to remove the pattern. Readers treat null as "no gesture
		// set".
		PrefsUtils.putStringPref(appContext, keyGesture + getUserId(), password);
	}

	/**
	 * 设置前台标志位
	 * <p>
	 * Title: setForeground
	 * </p>
	 * 
	 * @param foreground 前台标志
	 */
	public void setForeground(boolean foreground)
	{
		PrefsUtils.putBooleanPref(appContext, keyForeground + getUserId(),
				foreground);
	}

	/**
	 * <p>
	 * Title: isAppForeground
	 * </p>
	 * <p>
	 * Description: 程序是否在前台运行
	 * </p>
	 * 
	 * @return 是否在前台运行
	 */
	public boolean isAppForeground()
	{
		ActivityManager activityManager = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = appContext.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list counts as background.
		if (appProcesses == null)
		{
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			// Only the process named exactly as the package counts. Other processes of the app are
			// ignored.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否超时
	 * <p>
	 * Title: isLockTimeout
	 * </p>
	 * 
	 * @param currentTime 当前时间的毫秒数
	 * @return true, if successful
	 */
	public boolean isLockTimeout(long currentTime)
	{
		// The timeout is 60 s inclusive. For example, lock time 1000 and current time 61000 give
		// 60000, which is timed out. With no stored time getLockTime returns now, so the result is
		// false.
		return currentTime - getLockTime() >= 60 * 1000;
	}

	/**
	 * 登出和登录
	 * <p>
	 * Title: logoutAndGoLogin
	 * </p>
	 * 
	 * @param context 上下文
	 */
	public void logoutAndGoLogin(Activity context)
	{
		// Login starts only after every stacked activity is finished, so it is not among those
		// finished.
		context.stopService(new Intent(context, TransactionService.class));
		context.sendBroadcast(new Intent("com.prilalix.xqd.intent.ExitLoginReceiver"));
		context.sendBroadcast(new Intent("exit_login_finish_activity"));
		context.finish();
		finishAllActivities();
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * 设置用户ID
	 * <p>
	 * Title: setUserId
	 * </p>
	 * 
	 * @param userId 用户ID
	 */
	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	/**
	 * 设置手势开关
	 * <p>
	 * Title: setLockEnabled
	 * </p>
	 * 
	 * @param enable 是否启用
	 */
	public void setLockEnabled(boolean enable)
	{
		PrefsUtils.putBooleanPref(appContext, keySwitch + getUserId(), enable);
	}

	// 获取前台标志位
	public boolean isForegroundFlag()
	{
		// With no stored flag the app counts as foreground, so checkLock does not lock on first
		// use.
		return PrefsUtils.getBooleanPref(appContext, keyForeground + getUserId(), true);
	}

	/**
	 * 获取手势密码
	 * <p>
	 * Title: getGesturePassword
	 * </p>
	 * 
	 * @return 手势密码
	 */
	public String getGesturePassword()
	{
		return PrefsUtils.getStringPref(appContext, keyGesture + getUserId(),
				null);
	}

	/**
	 * @param trace the trace to set
	 */
	public void setTraceShow(boolean trace)
	{
		PrefsUtils.putBooleanPref(appContext, keyTraceShow + getUserId(), trace);
	}

	/**
	 * @param result
	 *            the verifyResult to set
	 */
	public void setVerifyResult(boolean result)
	{
		PrefsUtils.putBooleanPref(appContext, keyVerifyResult + getUserId(),
				result);
	}

	/**
	 * <p>
	 * Title: isLockEnabled
	 * </p>
	 * 
	 * @return true, if usable
	 */
	public boolean isLockEnabled()
	{
		// The lock is off until explicitly enabled.
		return PrefsUtils.getBooleanPref(appContext, keySwitch + getUserId(),
				false);
	}

	/**
	 * 清除锁
	 * <p>
	 * Title: clearLock
	 * </p>
	 * 
	 * @param logout 是否同时清除用户信息
	 */
	public void clearLock(boolean logout)
	{
		// This resets to the defaults the getters use: no pattern, disabled, 5 attempts, trace
		// shown.
		setGesturePassword(null);
		setLockEnabled(false);
		setFailCount(5);
		setTraceShow(true);
		if (logout)
		{
			clearUserInfo();
		}
	}

	// 获取手势密码轨迹开关
	public boolean isTraceShown()
	{
		return PrefsUtils.getBooleanPref(appContext, keyTraceShow + getUserId(), true);

	}

	// 获取手势密码校验结果
	public boolean isVerifyResult()
	{
		return PrefsUtils.getBooleanPref(appContext, keyVerifyResult + getUserId(), false);
	}

	// 获取手势超时时间
	public long getLockTime()
	{
		// With no stored time the default is now, which never counts as timed out.
		return PrefsUtils.getLongPref(appContext, keyTimeOut + getUserId(),
				System.currentTimeMillis());
	}

	// 获取手势剩余输入次数
	public int getFailCount()
	{
		return PrefsUtils.getIntPref(appContext, keyFailTime + getUserId(),
				5);
	}

	/**
	 * Verify is shown only if the last recorded state was background, 60 s have passed, a pattern
	 * exists and it is not already verified. The flag is refreshed afterwards so the next call
	 * sees the current state.
	 */
	public void checkLock()
	{
		// 手势密码
		String password = getGesturePassword();
		// 前台运行
		boolean isForeground = isForegroundFlag();
		// 是否已到超时时间
		boolean isTimeout = isLockTimeout(System.currentTimeMillis());
		// 前台结束，超时，手势密码非空，非verifypwd
		if (!isForeground && isTimeout && password != null && !isVerifyResult())
		{
			Intent intent = new Intent(appContext, GestureVerifyActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			appContext.startActivity(intent);
		}
		// 更新前台标志位
		setForeground(isAppForeground());
	}

	/**
	 * <p>
	 * Title: expireLock
	 * </p>
	 * <p>
	 * Description: 使手势锁立即超时
	 * </p>
	 */
	public void expireLock()
	{
		// The lock time is backdated by exactly 60 s so the inclusive check in isLockTimeout
		// passes at once. The background and unverified flags let the next checkLock show verify.
		// This is skipped when the pattern is null or empty.
		String password = getGesturePassword();
		if (!TextUtils.isEmpty(password))
		{
			setForeground(false);
			setLockTime(System.currentTimeMillis() - 60 * 1000);
			setVerifyResult(false);
		}
	}

	public void onAppForegroundChanged()
	{
		// The timer starts only when the app leaves the foreground. Every change clears the verify
		// result.
		boolean isForeground = isAppForeground();
		if (!isForeground)
		{
			setLockTime(System.currentTimeMillis());
		}
		setForeground(isForeground);
		setVerifyResult(false);
	}

	private BroadcastReceiver screenReceiver;

	/**
	 * <p>
	 * Title:registerScreenReceiver
	 * </p>
	 * <p>
	 * Description: 注册 屏幕广播
	 * </p>
	 * 
	 */
	public void registerScreenReceiver()
	{
		CommonUtils.logMessage("registerListenerScreen:" + appContext);
		screenReceiver = lockStateReceiver;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// The receiver is registered on the application context, and unregisterScreenReceiver must
		// use that same context.
		appContext.getApplicationContext().registerReceiver(screenReceiver, filter);
	}

	/**
	 * <p>
	 * Title:unregisterScreenReceiver
	 * </p>
	 * <p>
	 * Description: 取消注册屏幕广播
	 * </p>
	 * 
	 */
	public void unregisterScreenReceiver()
	{
		// This is safe to call repeatedly: the field is nulled after the first call, and
		// unregister errors are only logged.
		if (appContext != null && screenReceiver != null)
		{
			try
			{
				appContext.getApplicationContext().unregisterReceiver(
						screenReceiver);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			screenReceiver = null;
		}
		
	}

	private BroadcastReceiver lockStateReceiver = new LockStateReceiver(this);

	/**
	 * 结束全部Activity
	 * <p>
	 * Title: finishAllActivities
	 * </p>
	 */
	public void finishAllActivities()
	{
		Stack<Activity> stack = ActivityStack.getStack();
		if (stack != null)
		{
			for (Activity activity : stack)
			{
				activity.finish();
			}
		}
	}

	/**
	 * 清除用户信息
	 * <p>
	 * Title: clearUserInfo
	 * </p>
	 */
	public void clearUserInfo()
	{
		// These values are set to empty strings rather than removed. Readers defaulting to "" see
		// the same value either way.
		PrefsUtils.putStringPref(appContext,
				appContext.getString(R.string.user_code), "");
		PrefsUtils.putStringPref(appContext,
				appContext.getString(R.string.user_ticket), "");
		PrefsUtils.putStringPref(appContext,
				appContext.getString(R.string.user_name), "");
	}

	/**
	 * @return String
	 * @Description: 获取userId
	 */
	public String getUserId()
	{
		return userId;
	}
}
