/*
 * Handles both buttons of the account-password dialog built by
 * GestureCloseVerifyActivity.showInputDialog. The positive button only closes the dialog. The
 * negative button submits the typed password for a login check.
 */
package com.prilalix.userinfo.lock;

import android.view.View;

import cn.net.dacaishen.R;

class DialogButtonListener implements View.OnClickListener {
    final GestureCloseVerifyActivity activity;

    DialogButtonListener(GestureCloseVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_positive_button:
            if (activity.dialog != null) {
                activity.dialog.cancel();
            }
            break;

        case R.id.dialog_negative_button:

            // The typed text overwrites gesturePassword. It is then sent with the stored phone
            // number through requestVerify.
            activity.gesturePassword = activity.passwordInput.getText().toString();
            activity.requestVerify(activity.phoneNo, activity.gesturePassword);
            // Relies on dialog having been assigned by showInputDialog.
            activity.dialog.cancel();
            break;

        default:
            break;

        }
    }
}
