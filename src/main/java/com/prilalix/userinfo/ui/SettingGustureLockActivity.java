/*
 * Gesture lock settings screen. onCreate binds GestureLockManager to the stored phone number. Each
 * onStart then reconfigures the forget row from the launch extra, syncs both toggles with the
 * manager's state and attaches listeners, so coming back from another screen refreshes the view. A
 * tap on the redraw row opens GestureCloseVerifyActivity with update extras, and a tap on the
 * forget row asks through the manager's alert before the re-login step in GestureLockCallback.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.lock.GestureCloseVerifyActivity;
import com.prilalix.userinfo.lock.manager.GestureLockManager;
import com.umeng.analytics.MobclickAgent;

public class SettingGustureLockActivity extends com.prilalix.common.base.BaseActivity implements View.OnClickListener {

	private RelativeLayout updateLayout, forgetLayout, // 忘记手势密码
			trackShowLayout;
	private ToggleButton gustureToggle;
	ToggleButton trackToggle;
	private TextView hintText; // 横线
	/**
	 * Assigned in onCreate; onStart and onClick both read it, and the activity lifecycle
	 * guarantees onCreate has run before either.
	 */
	GestureLockManager gestureLockManager;
	private String gesturePassword, entryMode;
	private boolean gestureEnabled;

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);// 返回键
		actionBar.setDisplayShowHomeEnabled(false);// title
		actionBar.setIcon((Drawable) null);// logo
		actionBar.setTitle(R.string.userinfo_gusture_password_manager);
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void initViews() {
		updateLayout = (RelativeLayout) findViewById(R.id.rl_setting_gusturelock_ps_update);
		trackShowLayout = (RelativeLayout) findViewById(R.id.rl_setting_gusture_track_show);

		// Only the redraw row is bound here; the forget row gets a listener solely in the
		// manager_gesture_ps branch of configureForgetEntry.
		updateLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	// 忘记手势密码的入口
	public void configureForgetEntry() {
		// The extra decides the forget row. The value manager_gesture_ps shows the divider and the
		// row and makes the row clickable; hide_manager_gesture_ps hides it. Any other value, or
		// no extra, hides it only when no gesture password is stored and otherwise leaves the
		// layout untouched.
		entryMode = getIntent().getStringExtra("manager_gesture_ps");
		if ("manager_gesture_ps".equals(entryMode)) {
			hintText = (TextView) findViewById(R.id.tv_line_hor);
			hintText.setVisibility(View.VISIBLE);
			forgetLayout = (RelativeLayout) findViewById(R.id.rl_setting_gusturelock_ps_forget);
			forgetLayout.setVisibility(View.VISIBLE);
			forgetLayout.setOnClickListener(this);
		} else if ("hide_manager_gesture_ps".equals(entryMode)) {
			// 不显示忘记手势密码选项
			forgetLayout = (RelativeLayout) findViewById(R.id.rl_setting_gusturelock_ps_forget);
			// INVISIBLE keeps the row's space in the layout, unlike GONE.
			forgetLayout.setVisibility(View.INVISIBLE);
		} else if (TextUtils.isEmpty(gestureLockManager.getGesturePassword())) {
			// 未设置过手势密码的情况，不显示忘记手势密码
			forgetLayout = (RelativeLayout) findViewById(R.id.rl_setting_gusturelock_ps_forget);
			forgetLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_setting_gusturelock_ps_update: // 手势密码页面进行重新绘制
			Intent intentUpdate = new Intent();
			intentUpdate.setClass(this, GestureCloseVerifyActivity.class);
			intentUpdate.putExtra("passwrod_update", "passwrod_update");
			intentUpdate.putExtra("setting_state_ps", "setting_update_ps");
			startActivity(intentUpdate);
			break;
		case R.id.rl_setting_gusturelock_ps_forget:
			// Nothing happens until the user answers; GestureLockCallback receives this activity
			// to carry out the choice.
			gestureLockManager.showAlert(this, null, // title
					"忘记手势密码，需重新登录", // hint
					"重新登录", // confirm
					"取消", // cancel
					false, new GestureLockCallback(this));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_gusture_lock);
		setupActionBar();
		String phoneNo = PrefsUtils.getStringPref(SettingGustureLockActivity.this,
				getString(R.string.phone_no), "");
		gestureLockManager = GestureLockManager.getInstance(this);
		// The user id is set here, before onStart queries the password and the flags; it is empty
		// if no phone number was stored.
		gestureLockManager.setUserId(phoneNo);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 动作项选择
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 返回
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 重新显示
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		configureForgetEntry();
		// 手势开关
		gustureToggle = (ToggleButton) findViewById(R.id.gusture_lock_toggleButton);

		gesturePassword = gestureLockManager.getGesturePassword();
		gestureEnabled = gestureLockManager.isLockEnabled();

		// Only the two consistent states change the views. With a password and the lock enabled,
		// the toggle is checked and both rows show; with no password and the lock disabled, it is
		// unchecked and they are GONE. A stored password with the lock disabled, or none with it
		// enabled, leaves the toggle and the rows as they were.
		if(gesturePassword != null && gestureEnabled){
			gustureToggle.setChecked(true);
			trackShowLayout.setVisibility(View.VISIBLE);
			updateLayout.setVisibility(View.VISIBLE);
		}else if(gesturePassword == null && !gestureEnabled){
			gustureToggle.setChecked(false);
			trackShowLayout.setVisibility(View.GONE);
			updateLayout.setVisibility(View.GONE);
		}
		
		// A fresh listener is attached on every onStart; setOnClickListener keeps just one, so the
		// previous listener is replaced.
		gustureToggle.setOnClickListener(new GestureToggleListener(this));

		// 手势轨迹显示开关
		trackToggle = (ToggleButton) findViewById(R.id.gusture_lock_track_toggleButton);
		// On the first start, setChecked runs before any change listener exists, so it fires
		// nothing. On later starts the previous GestureCheckedListener is still attached and sees
		// this call if the state changed.
		trackToggle.setChecked(gestureLockManager.isTraceShown());
		trackToggle.setOnCheckedChangeListener(new GestureCheckedListener(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
