/*
 * A screen with one button that closes itself and opens the phone dialer with the customer service
 * number taken from string resources. onCreate sets the layout and then styles the action bar, and
 * initViews attaches the click listener. The back key, the up arrow and the button all close the
 * screen through ActivityStack.finishCurrent rather than finish. The onPause and onResume
 * overrides report the screen's pauses and resumes to MobclickAgent.
 */
package com.prilalix.common.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.net.dacaishen.R;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.common.base.BaseActivity;

public class ContactCustomerActivity extends BaseActivity implements View.OnClickListener {

    private Button contactButton;

    @SuppressWarnings("deprecation")
	private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        
        actionBar.setTitle("申诉");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // A null icon together with setDisplayShowHomeEnabled(false) leaves only the up arrow and
        // the title in the bar.
        actionBar.setIcon((Drawable) null);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    private void closeActivity() {
    	ActivityStack.getInstance().finishCurrent();
    }

    private void callCustomerService() {
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does not
        // place the call, so the user still has to confirm it.
        Uri uri = Uri.parse("tel:" + getString(R.string.tv_contact_customer_no));
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

	@Override
	public void initViews() {
        contactButton = (Button) findViewById(R.id.btn_contact_customer);
        contactButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_contact_customer:
			// This screen is closed first, so returning from the dialer does not land on it again.
			closeActivity();
			callCustomerService();
			break;

		default:
			break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_customer);
        initActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returning true marks the up arrow as handled, so the superclass never sees it.
            case android.R.id.home:
            	closeActivity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

}
