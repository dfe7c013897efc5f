/*
 * Reacts to a tap on the gesture-lock ToggleButton by reading its state after the tap has flipped
 * it. A checked button opens GestureEditActivity; an unchecked one opens
 * GestureCloseVerifyActivity.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.prilalix.userinfo.lock.GestureCloseVerifyActivity;
import com.prilalix.userinfo.lock.GestureEditActivity;

// 手势密码按钮(选中时打开密码设置; 取消选中时需要先验证密码才能关闭)
class GestureToggleListener implements View.OnClickListener {
    final SettingGustureLockActivity activity;

    GestureToggleListener(SettingGustureLockActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View src) {
        if (((ToggleButton) src).isChecked()) {
            Intent intent = new Intent(this.activity, GestureEditActivity.class);
            this.activity.startActivity(intent);
        } else {
            Intent intent = new Intent(this.activity, GestureCloseVerifyActivity.class);
            // The verify screen receives the extra "setting_state_ps" set to "setting_close_ps".
            // The toggle's unchecked state is not reset here, whatever that screen later does.
            intent.putExtra("setting_state_ps", "setting_close_ps");
            this.activity.startActivity(intent);
        }
    }

}
