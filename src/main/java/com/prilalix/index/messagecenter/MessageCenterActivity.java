package com.prilalix.index.messagecenter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.HomeFragment;
import com.prilalix.index.messagecenter.adapter.PersonalServiceAdapter;
import com.prilalix.index.messagecenter.model.ServiceMessage;
import com.prilalix.widget.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	
	SwipeRefreshLayout swipeRefreshLayout;
	MyListView listView;
	ImageView noMsgImage;
	View loadingView;
	
	private PersonalServiceAdapter adapter;
	private VolleyNetwork request;
	private String userCode = "";
	private String userTicket = "";
	private int pageIndex = 1;
	ArrayList<ServiceMessage> messages = new ArrayList<ServiceMessage>();
	boolean hasMore = true;
	
	void requestMessages(boolean refresh) {
		int page = pageIndex;
		if (refresh) {
			page = 1; 
		} else {
			page++;
		}
		String paramsPost = ParamBuilder.getMessageListParam(userCode, userTicket, page);
		
		VolleyNetwork request = VolleyNetwork.getInstance(getContext(), getContext().getClass().getName());
		CommonUtils.logMessage("req" + paramsPost);
		
		//设置URL
		request.setBaseUrl(Constants.apiUrl);
		//设置超时时间
		request.setTimeoutMs(30000);
		//发起请求
		request.sendRequest(paramsPost, new MessageListListener(this,refresh), new MessageListErrorListener(this));

	}
	
	void updateUnreadIcon(Integer unreadCount) {
		if (unreadCount <= 0) {
			// No reddot
			HomeFragment.notificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_message));
		} else if (unreadCount >= 1) { 
			// Has red dot
			HomeFragment.notificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.button_message_red_point));
		}
	}
	
	void markMessageRead(String code) {
		String paramsPost = ParamBuilder.getReadMessageParam(getContext(), userCode, userTicket, code);
		VolleyNetwork request = VolleyNetwork.getInstance(getContext(),getContext().getClass().getName());
		
		//设置URL
		request.setBaseUrl(Constants.apiUrl);
		//设置超时时间
		request.setTimeoutMs(30000);
		
		//发起请求
		request.sendRequest(paramsPost, new LogResponseListener(this),new LogErrorListener(this));

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		
	}

	/**
	 * 设置actionbar
	 */
	@SuppressLint("NewApi")
	private void setupActionBar() {

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle("消息");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void initViews() {
		
		setupActionBar();
	
		loadingView = findViewById(R.id.lodingView);
		loadingView.setVisibility(View.VISIBLE);
		
		swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_container_service);
		listView = (MyListView) findViewById(R.id.lv_fragment_record);
		
		noMsgImage = (ImageView) findViewById(R.id.iv_service_no_msg);
		noMsgImage.setVisibility(View.GONE);
		// 适配器
		adapter = new PersonalServiceAdapter(getContext(),messages);
		listView.setAdapter(adapter);
		
		// 加载更多监听
		listView.setOnRefreshListener(new LoadMoreListener(this));
		
		// ListView条目的点击监听
		listView.setOnItemClickListener(new ItemClickListener(this));
		
		setupRefresh();

	}

	/**
	 * SwipeRefreshLayout刷新控件
	 */
	private void setupRefresh() {
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright);
		swipeRefreshLayout.setDistanceToTriggerSync(180);// 触发加载的距离
		swipeRefreshLayout.setSize(0);// 样式
	}

	@Override
	public void initData() {
		//获取用户UserCode
        userCode = PrefsUtils.getStringPref(getContext(), getString(R.string.user_code), "");
        userTicket = PrefsUtils.getStringPref(getContext(), getString(R.string.user_ticket), "");
        
        requestMessages(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		adapter.notifyDataSetChanged();
		
		//请求未读消息数量
		requestUnreadCount();
	}

	/**
	 * 下拉刷新数据监听
	 */
	@Override
	public void onRefresh() {
	
		requestMessages(true);
		hasMore = true;
		listView.setOnLoadMore(true);
	}
	
	private void requestUnreadCount() {
		// 查询未读消息数量
		request = VolleyNetwork.getInstance(getContext(),getClass().getName());
		String params = ParamBuilder.getUnreadCountParam(userCode, userTicket);
		CommonUtils.logMessage("netGetNoReadMailCount req：" + params);
		
		//设置URL
		request.setBaseUrl(Constants.apiUrl);
		//设置超时时间
		request.setTimeoutMs(30000);
		//发起请求
		request.sendRequest(params, new UnreadCountListener(this),new UnreadCountErrorListener(this));

	}

	public void parseMessages(JSONObject json,boolean refresh) {
		
		if (refresh) {
			messages.clear();
		}
		
		try {
			JSONArray listJson = json.getJSONArray("站内信息列表");

			for (int i = 0; i < listJson.length(); i++) {

				ServiceMessage messData = new ServiceMessage();

				JSONObject jsonData = (JSONObject) listJson.get(i);
				messData.setCode(jsonData.getString("消息主键"));
				messData.setDate(jsonData.getString("发送时间"));
				messData.setTitle(jsonData.getString("信息标题"));
				messData.setContent(jsonData.getString("信息内容"));
				messData.setReadFlag(jsonData.getString("状态"));
				messData.setExtraInfo(jsonData.getString("消息类型"));
				messData.setPicUrl(jsonData.getString("图片地址"));
				// 通知跳转的URL
				messData.setRemark(jsonData.getString("文章链接"));
				// 置顶标识
				messData.setTopMark(jsonData.getString("置顶标识"));

				messages.add(messData);
			}
			
			pageIndex = refresh ? 1 : pageIndex + 1;
			adapter.notifyDataSetChanged();
		}catch(JSONException e) {
			e.printStackTrace();	
		}
	}
	
}
