/*
 * Shows a read-only list of pledge items that the calling screen passes in. initViews casts the
 * Serializable extra "help_repay_pledge" to an ArrayList of PledgeItem and gives it to a
 * PledgeAdapter. This screen makes no network request of its own.
 */
package com.prilalix.index.helppay;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import cn.net.dacaishen.R;

import java.util.ArrayList;
import java.util.List;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.index.helppay.item.PledgeAdapter;
import com.prilalix.index.helppay.item.PledgeItem;

public class HelpRepayPledgeDetails extends BaseActivity {

    private ListView pledgeListView;

    private List<PledgeItem> pledgeList = new ArrayList<PledgeItem>();

    /**
     * 初始化顶部标题栏
     */
    private void initActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // 显示返回键
        actionBar.setTitle("抵押订单详情");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up finishes the activity, which has the same effect as the back button.
        case android.R.id.home:
            finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_repay_pledge_order);
        initActionBar();
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * 初始化抵押订单列表
     */
    @Override
    public void initViews() {
        pledgeListView = (ListView) findViewById(R.id.pledge_order_list);
        // This cast is unchecked. If the extra is missing, null reaches the adapter. If the extra
        // is a Serializable that is not an ArrayList, the cast throws ClassCastException.
        @SuppressWarnings("unchecked")
        ArrayList<PledgeItem> pledgeItemList = (ArrayList<PledgeItem>) getIntent().getSerializableExtra("help_repay_pledge");
        PledgeAdapter adapter = new PledgeAdapter(this, pledgeItemList);
        pledgeListView.setAdapter(adapter);
    }

}
