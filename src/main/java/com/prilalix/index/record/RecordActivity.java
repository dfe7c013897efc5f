/*
 * Shows the user's bill records in a paged list, with a popup for narrowing them by transaction
 * type and date range. initData reads the user code and ticket from shared preferences and asks
 * for page 1. requestRecords builds the request and sends it through QDHttpClient, handing the
 * refresh flag to RecordResponseListener and RecordErrorListener. Swipe refresh and filter taps
 * reload page 1, and RecordLoadMoreListener asks for the next page. The options menu opens the
 * popup through FilterMenuListener, and a tapped row reaches dispatchDealType through
 * RecordItemClickListener, which opens QDWebViewActivity.
 */
package com.prilalix.index.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.QDHttpClient;
import com.prilalix.common.net.RequestParams;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.LogUtil;
import com.prilalix.common.util.SharedPrefUtil;
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.index.record.adapter.RecordListAdapter;
import com.prilalix.index.record.model.RecordItem;
import com.prilalix.widget.MyListView;
import com.prilalix.widget.calendar.CalendarPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

	MyListView listView;			//交易记录视图
	/**
	 * Shared by reference with the adapter built in initViews, and read by index in
	 * RecordItemClickListener, so row positions and list indices must stay in step.
	 */
	ArrayList<RecordItem> dealList = new ArrayList<RecordItem>();	//账单信息列表
	RecordListAdapter adapter; 			//账单信息适配器
	SwipeRefreshLayout swipeContainer;
	/**
	 * Both stay empty until initData reads them from shared preferences, and every request built
	 * by requestRecords carries them.
	 */
	private String userCode="";
	private String userTicket="";
	/**
	 * Total pages for the current query. While it stays 0, RecordLoadMoreListener never asks for
	 * another page.
	 */
	int pageCount = 0;
	/**
	 * Read together with page and pageCount by RecordLoadMoreListener; no load-more request goes
	 * out while it is false.
	 */
	boolean hasMore = true;
	/**
	 * Page last requested. A refresh resets it to 1, and each load-more adds 1 before sending
	 * (RecordErrorListener takes that 1 back when the load-more fails).
	 */
	int page = 1;
	private ImageView emptyImage;		//无记录时显示的占位图
	/**
	 * Held as "yyyy-MM-dd" strings, since isTimeRangeValid splits them at '-' and updateTitle
	 * turns each '-' into '/'.
	 */
	String timeBefore = ""; //开始日期
	String timeAfter = "";	//结束日期
	private View loadingView;
	/**
	 * Request key of the current type filter; empty means all types. Swipe refresh and load-more
	 * reuse it, so a new value here changes what the next refresh fetches.
	 */
	String filterStr = "";  //筛选条件
	PopupWindow filterPopup;
	/**
	 * Passed as the parent to showAtLocation in FilterMenuListener and to each CalendarPopup; it
	 * is also the PopupWindow's first content until popupView replaces it.
	 */
	View rootView;
	private View popupView;
	private ImageView elfIcon;
	private ImageView mposIcon;
	private ImageView weixinpayIcon;
	private ImageView consumeIcon;
	private ImageView transferIcon;
	private ImageView creditIcon;
	private ImageView phoneIcon;
	private ImageView waterIcon;
	private ImageView bposIcon;
	private ImageView withdrawIcon;
	private ImageView gameIcon;
	Button timeBeforeButton;
	Button timeAfterButton;
	private Animation fadeOutAnimation;
	private Animation chooseOutAnimation;
	private TextView filterText;
	private ImageView jdpayIcon;
	private ImageView misProIcon;
	private ImageView misPlusIcon;
	private ImageView msfIcon;
	/**
	 * Each calendar is built on the first tap of its button and kept, so it gets the start or end
	 * date only once, at construction.
	 */
	private CalendarPopup beforeCalendar;
	private CalendarPopup afterCalendar;
	View filterDetailView;	//筛选界面
	/**
	 * Loaded in setupFilterPopup and started from FilterMenuListener, so the menu click only
	 * animates once setupFilterPopup has run.
	 */
	Animation chooseInAnimation;
	
	/**
	 * Only the layout is set here; the view lookups in initViews need this layout to be in place
	 * before findViewById can find anything.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
	}

	@SuppressLint("NewApi")
	private void setupActionBar() {
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setIcon((Drawable)null);
		bar.setTitle("账单");
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}
	@Override
	public void initViews() {
		setupActionBar();
		loadingView = findViewById(R.id.record_lodingView);
		emptyImage = (ImageView) findViewById(R.id.iv_service_no_msg);
		filterText = (TextView) findViewById(R.id.tv_record_filter_string);
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		listView = (MyListView) findViewById(R.id.lv_fragment_record);
		// The null check keeps the existing adapter, and with it the same dealList, if this method
		// runs again.
		if(adapter == null) {
			adapter = new RecordListAdapter(getContext(), dealList);
		}
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RecordLoadMoreListener(this));
		setupRefresh();
		showLoading();
		setupFilterPopup();
	}
	
	/**
	 * showLoading, showList and showEmpty each leave exactly one of the spinner, the list
	 * container and the empty image visible; hideLoading only hides the spinner.
	 */
	private void showLoading() {
		emptyImage.setVisibility(View.GONE);
		swipeContainer.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);		
	}
	
	final void showList() {
		emptyImage.setVisibility(View.GONE);
		swipeContainer.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}
	
	final void showEmpty() {
		emptyImage.setVisibility(View.VISIBLE);
		swipeContainer.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	final void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}
	
	private void setupRefresh() {
		// The container stays hidden until showList makes it visible once data has arrived.
		swipeContainer.setVisibility(View.GONE);
		
		// Setup refresh listener which triggers new data loading
		swipeContainer.setOnRefreshListener(this);
		
		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(R.color.holo_blue_bright);
		// The pull distance is in pixels, so the same value covers a different physical length on
		// each screen density.
		swipeContainer.setDistanceToTriggerSync(180);
		// Size 0 is SwipeRefreshLayout.LARGE.
		swipeContainer.setSize(0);
	}

	@Override
	public void onRefresh() {
		requestRecords(true, filterStr,false, timeBefore, timeAfter);
	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(new RecordItemClickListener(this));	//listview列表点击事件
	}

	@Override
	public void initData() {
		userCode = SharedPrefUtil.getString(getContext(),getString(R.string.user_code), "");
		userTicket = SharedPrefUtil.getString(getContext(), getString(R.string.user_ticket), "");
		requestRecords(true, filterStr,false,timeBefore,timeAfter);
	}

	/**
	 * 初始化筛选弹出层
	 */
	public void setupFilterPopup() {
		// The popup fills the screen; focusable and outside-touchable let it take key and touch
		// input and react to taps outside it.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_index, null);
		//筛选界面
		filterPopup = new PopupWindow(rootView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		filterPopup.setFocusable(true);
		filterPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_filter_bg));
		filterPopup.setOutsideTouchable(true);
		popupView = LayoutInflater.from(this).inflate(R.layout.popup_menu_record, null);
		filterPopup.setContentView(popupView);
		TextView transparentView = (TextView) popupView.findViewById(R.id.tv_record_filter_transparent);
		RelativeLayout elfLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_elf);
		RelativeLayout mposLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_mpos);
		RelativeLayout weixinpayLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_weixinpay);
		RelativeLayout consumeLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_consume);
		RelativeLayout transferLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_transfer);
		RelativeLayout creditLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_creidt);
		RelativeLayout phoneLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_phone);
		RelativeLayout waterLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_water);
		RelativeLayout bposLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_bpos);
		RelativeLayout withdrawLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_dealtype_withdraw);
		RelativeLayout gameLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_dealtype_game);
		RelativeLayout jdpayLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_dealtype_jdpay);
		RelativeLayout msfLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_dealtype_msf);
		RelativeLayout misProLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_mis_pro);
		RelativeLayout misPlusLayout = (RelativeLayout) popupView.findViewById(R.id.rl_record_filter_mis_plus);
		Button allButton = (Button) popupView.findViewById(R.id.btn_record_filter_all);
		
		
		
		
		// The icons are kept in fields because updateFilterIcons swaps their backgrounds after
		// every filter tap.
		elfIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_elf);
		mposIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_mpos);
		weixinpayIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_weixinpay);
		consumeIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_consume);
		transferIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_transfer);
		creditIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_creidt);
		phoneIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_phone);
		waterIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_water);
		bposIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_bpos);
		withdrawIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_dealtype_withdraw);
		gameIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_dealtype_game);
		jdpayIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_dealtype_jdpay);
		msfIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_dealtype_msf);
		misProIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_mis_pro);
		misPlusIcon = (ImageView) popupView.findViewById(R.id.iv_record_filter_mis_plus);
		
		filterDetailView = popupView.findViewById(R.id.ll_record_filter_detail);
		timeBeforeButton = (Button) popupView.findViewById(R.id.btn_record_filter_query_time_before);
		timeAfterButton = (Button) popupView.findViewById(R.id.btn_record_filter_query_time_after);
		// A date already held survives a rebuild; otherwise the start becomes three months before
		// today through defaultStartDate.
		if(!"".equals(timeBefore) && timeBefore != null) { //时间起始：
			timeBeforeButton.setText(timeBefore);
		} else {
			timeBefore = defaultStartDate();
			timeBeforeButton.setText(timeBefore);
		}
	
		if(!"".equals(timeAfter) && timeAfter != null) { //时间结束：
			timeAfterButton.setText(timeAfter);
		} else {
			// The end defaults to today, formatted with the device's default time zone, so after
			// this method both dates are non-empty.
			timeAfter = new SimpleDateFormat("yyyy-MM-dd").format(new Date());//返回结果格式 YYYY-MM-DD;
			timeAfterButton.setText(timeAfter);
		}
			
		chooseInAnimation = (Animation) AnimationUtils.loadAnimation(this,R.anim.record_choose_in);
		fadeOutAnimation = (Animation) AnimationUtils.loadAnimation(this,R.anim.record_transparent_out);
		chooseOutAnimation = (Animation) AnimationUtils.loadAnimation(this,R.anim.record_choose_out);
		// This must follow the loads above, because setupAnimationListeners calls methods on
		// fadeOutAnimation and chooseOutAnimation.
		setupAnimationListeners();
		// Every clickable view in the popup routes to onClick, which tells them apart by view id.
		transparentView.setOnClickListener(this);
		elfLayout.setOnClickListener(this);
		mposLayout.setOnClickListener(this);
		weixinpayLayout.setOnClickListener(this);
		consumeLayout.setOnClickListener(this);
		transferLayout.setOnClickListener(this);
		creditLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		waterLayout.setOnClickListener(this);
		bposLayout.setOnClickListener(this);
		withdrawLayout.setOnClickListener(this);
		gameLayout.setOnClickListener(this);
		allButton.setOnClickListener(this);
		jdpayLayout.setOnClickListener(this);
		msfLayout.setOnClickListener(this);
		misProLayout.setOnClickListener(this);
		misPlusLayout.setOnClickListener(this);
		timeBeforeButton.setOnClickListener(this);
		timeAfterButton.setOnClickListener(this);
	}
	
	
	
	/**
	 * 
	 * @param isRefresh true-refresh，false-loadmore
	 * @param status    tran type string
	 */	
	@SuppressWarnings("unused")
	final void requestRecords(boolean isRefresh, final String status,boolean firstRequest,String timeBefore,String timeAfter) {
		// The page changes before the parameters are built, so the request carries the new value:
		// from page 3 a load-more sends 4, while a refresh sends 1.
		if(isRefresh) {
			page = 1;
		}else {
			page += 1;
		}
		
		
		// The type and dates come from the arguments, not the fields, so callers decide which
		// filter this one request uses.
		String reqSrc = RequestParams.getConsumeRecordParam(userCode, userTicket,
				status, page,timeBefore,timeAfter);
		LogUtil.d("netRefreshData req");
		// The client is fetched for each call, and protocol and timeout are set on it before every
		// send.
		QDHttpClient mHttpClient  = QDHttpClient.getInstance(getContext(), getContext().getClass().getName());
		// 设置请求协议
		mHttpClient.setProtocol(Constants.PROTOCOL);
		// 30 * 1000 ms gives a 30-second timeout.
		mHttpClient.setTimeout(30*1000);
		// Both listeners get isRefresh, so the outcome can be handled as a first page or as an
		// appended page.
		mHttpClient.sendRequest(reqSrc, new RecordResponseListener(this,status, isRefresh), new RecordErrorListener(this, isRefresh));
	}
	
	void updateTitle(String statusStr) {
		// An empty key means all types; the range is shown only when both dates are set, with '-'
		// swapped for '/' so "yyyy-MM-dd" reads "yyyy/MM/dd".
		if("".equals(statusStr)) {
			if(!"".equals(timeBefore) && !"".equals(timeAfter)) {
				String beforeTemp = timeBefore.replace("-", "/");
				String afterTemp = timeAfter.replace("-", "/");
				String content = "全部订单（" + beforeTemp + "-" + afterTemp +"）";
				filterText.setText(content);
			} else {
				filterText.setText("全部订单");
			}
		} else {
			// Four request keys get a different display label; this changes only the local copy,
			// so filterStr still holds the key that requests send. For example, key "小精灵" is shown
			// as "刷卡器".
			if("收单".equals(statusStr)) {
				statusStr = "消费";
			} else if("小精灵".equals(statusStr)) {
				statusStr = "刷卡器";
			} else if("小财神pos".equals(statusStr)) {
				statusStr = "POS机";
			} else if("京东支付".equals(statusStr)) {
				statusStr = "京东钱包";
			}
			if(!"".equals(timeBefore) && !"".equals(timeAfter)) {
				String beforeTemp = timeBefore.replace("-", "/");
				String afterTemp = timeAfter.replace("-", "/");
				String content = "筛选条件：" + statusStr + "（" + beforeTemp + "-" + afterTemp +"）";
				filterText.setText(content);
			} else {
				filterText.setText("筛选条件：" + statusStr);
			}
		}
	}
	
	/**
	 * 根据交易类型打开对应的详情页
	 * @param dealType 交易类型
	 * @param url 传给网页的参数
	 */
	void dispatchDealType(String dealType,String url) {
		// Maps a record's type name to the web-type code QDWebViewActivity is opened with; five
		// payment channels share 29 and both Q-coin names share 30. A type matching no branch
		// opens nothing.
		if(dealType.equals("订单号付款") || dealType.equals("微信支付") || dealType.equals("京东支付") || dealType.equals("支付宝支付") || dealType.equals("民生支付")) {
			openWebView(29,url);
		} else if(dealType.equals("转账汇款")) {
			openWebView(23,url);
		} else if(dealType.equals("信用卡还款")) {
			openWebView(24,url);
		} else if(dealType.equals("手机充值")) {
			openWebView(25,url);
		} else if(dealType.equals("水费")) {
			openWebView(26,url);
		} else if(dealType.equals("电费")) {
			openWebView(27,url);
		} else if(dealType.equals("燃气费")) {
			openWebView(28,url);
		} else if(dealType.equals("Q币充值") || dealType.equals("Q币直充")) {
			openWebView(30,url);
		}else if(dealType.equals("游戏点卡")) {
			openWebView(31,url);
		}else if(dealType.equals("提现")) {
			openWebView(45,url);
		}
	}
	
	private void openWebView(int webType,String url) {
		// The code goes under "webtype" and the record's own params string under "params".
		Intent intent = new Intent(getContext(),QDWebViewActivity.class);
		intent.putExtra("webtype", webType);
		intent.putExtra("params", url);
		startActivity(intent);
	}
	
	/**
	 * 应用筛选条件
	 * @param mFilterStr 需要筛选的条件值
	 */
	private void applyFilter(String mFilterStr) {
		// Nothing happens unless the popup is showing. When the range check fails, a toast is
		// shown and the popup stays open so the dates can be changed; otherwise page 1 is
		// requested and chooseOutAnimation starts, whose end is handled by the listener set in
		// setupAnimationListeners.
		if(filterPopup != null && filterPopup.isShowing()) {
			if(!isTimeRangeValid()) {
				showToast("时间范围不正确，请重新输入");
			} else {
				LogUtil.d("filterStr:" + mFilterStr);
				LogUtil.d("timeBefore:" + timeBefore);
				LogUtil.d("timeAfter:" + timeAfter);
				requestRecords(true,mFilterStr,true,timeBefore,timeAfter);//正在加载
				filterDetailView.startAnimation(chooseOutAnimation);
			}
		}
	}
	
	/**
	 * Each icon is set on its own, selected only when the key equals its constant, so at most one
	 * shows selected. An empty key, "刷卡器Pro" or "刷卡器Plus" matches no branch, and every icon goes
	 * back to unselected.
	 */
	private void updateFilterIcons(String mFilterStr) {
		//小精灵图标变化
		if("小精灵".equals(mFilterStr)) {
			elfIcon.setBackgroundResource(R.drawable.xcs_record_devicetype_swiping_selected);
		} else {
			elfIcon.setBackgroundResource(R.drawable.xcs_record_devicetype_swiping);
		}
		//mpos图标变化
		if("MPOS".equals(mFilterStr)) {
			mposIcon.setBackgroundResource(R.drawable.xcs_record_devicetype_mpos_selected);
		} else {
			mposIcon.setBackgroundResource(R.drawable.xcs_record_devicetype_mpos);
		}
		//小财神pos机
		if("小财神pos".equals(mFilterStr)) {
			bposIcon.setBackgroundResource(R.drawable.xcs_record_devicetype_bpos_selected);
		} else {
			bposIcon.setBackgroundResource(R.drawable.xcs_record_devicetype_bpos);
		}
		//民生支付
		if("民生支付".equals(mFilterStr)) {
			msfIcon.setBackgroundResource(R.drawable.xcs_record_devicetype_msf_selected);
		} else {
			msfIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_msf);
		}
		//京东支付
		if("京东支付".equals(mFilterStr)) {
			jdpayIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_jdpay_select);
		} else {
			jdpayIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_jdpay);
		}
		//微信支付
		if("微信支付".equals(mFilterStr)) {
			weixinpayIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_weichatpay_selected);
		} else {
			weixinpayIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_weichatpay);
		}
		//收单图标变化
		if("收单".equals(mFilterStr)) {
			consumeIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_swipingcard_selected);
		} else {
			consumeIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_swipingcard);
		}
		//转账汇款图标变化
		if("转账汇款".equals(mFilterStr)) {
			transferIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_transfer_selected);
		} else {
			transferIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_transfer);
		}
		//信用卡还款图标变化
		if("信用卡还款".equals(mFilterStr)) {
			creditIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_replayment_selected);
		} else {
			creditIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_replayment);
		}
		//手机充值图标变化
		if("手机充值".equals(mFilterStr)) {
			phoneIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_phonepay_selected);
		} else {
			phoneIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_phonepay);
		}
		//水电煤图标变化
		if("水电煤".equals(mFilterStr)) {
			waterIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_commond_selected);
		} else {
			waterIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_commond);
		}
		//提现图标变化
		if("提现".equals(mFilterStr)) {
			withdrawIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_withdraw_selected);
		} else {
			withdrawIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_withdraw);
		}
		//虚拟充值图标变化
		if("虚拟充值".equals(mFilterStr)) {
			gameIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_gamepay_selected);
		} else {
			gameIcon.setBackgroundResource(R.drawable.xcs_record_dealtype_gamepay);
		}
	}

	/**
	 * Empty dates are first filled from the stored calendar preferences, so this check can change
	 * timeBefore and timeAfter. If either is still empty, there is no range to check and the
	 * result is true.
	 */
	private boolean isTimeRangeValid() {
		boolean result = true;
		if("".equals(timeBefore) || timeBefore == null) {
			timeBefore = SharedPrefUtil.getString(this, getString(R.string.record_calendar_before), "");
		}
		if("".equals(timeAfter) || timeAfter == null) {
			timeAfter = SharedPrefUtil.getString(this, getString(R.string.record_calendar_after), "");
		}		
		if("".equals(timeBefore) || timeBefore == null || "".equals(timeAfter) || timeAfter == null) {
			return result;
		}
		// Year is taken up to the first '-', month between the first and last '-', and day after
		// the last '-'; any other shape makes substring or parseInt throw.
		int yearBefore = Integer.parseInt(timeBefore.substring(0,timeBefore.indexOf("-")));					//年
		int monthBefore = Integer.parseInt(timeBefore.substring(timeBefore.indexOf("-")+1,timeBefore.lastIndexOf("-"))); //月
		int dayBefore = Integer.parseInt(timeBefore.substring(timeBefore.lastIndexOf("-")+1,timeBefore.length()));		 //日		
		int yearAfter = Integer.parseInt(timeAfter.substring(0,timeAfter.indexOf("-")));					  //年
		int monthAfter = Integer.parseInt(timeAfter.substring(timeAfter.indexOf("-")+1,timeAfter.lastIndexOf("-"))); //月
		int dayAfter = Integer.parseInt(timeAfter.substring(timeAfter.lastIndexOf("-")+1,timeAfter.length()));		 //日	
		// Compares year, then month, then day, and only a later start is rejected: same year and
		// month with start day 12 and end day 10 gives false, while equal days give true so a
		// single day can be queried.
		if(yearBefore < yearAfter) { //尚未到第二年
			result = true;
 		} else if(yearBefore > yearAfter) { //当前年份大于第二年时
 			result = false;
 		} else { //当前为同一年的时候
 			if(monthBefore < monthAfter) { //尚未到结束月份，有效
 				result = true;
 			} else if(monthBefore > monthAfter) { //大于结束月份，需要弹出提示框
 				result = false;
 			} else { //当前为同一月的时候
 				if(dayBefore < dayAfter) { //尚未到结束日，有效
 				result = true;
 				} else if (dayBefore > dayAfter) { //已经过了结束日，需要弹出提示框
 					result = false;
 				} else { //等于同一日，需要查询当天信息
 					result = true;
 				}
 			}
 		}
		return result;
	}

	/**
	 * 
	 * @return 默认的开始日期，为当前日期的3个月前,以"yyyy-MM-dd"的形式呈现
	 */
	private String defaultStartDate() {
		Date currentDate = new Date();
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		// Calendar.add clamps the day when needed: a start taken on day 31 becomes day 30 if the
		// month three back has only 30 days.
		calendar.add(Calendar.MONTH, -3);
		date = calendar.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = dateFormat.format(date);
		return dateString;
	}
	
	
	/**
	 * fadeOutAnimation gets RecordDismissAnimListener and chooseOutAnimation gets
	 * RecordDialogAnimListener, so applyFilter and the mask tap both end in
	 * RecordDialogAnimListener.
	 */
	private void setupAnimationListeners() {
		fadeOutAnimation.setAnimationListener(new RecordDismissAnimListener(this));
		chooseOutAnimation.setAnimationListener(new RecordDialogAnimListener(this));
	}


	/**
	 * 点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// A tap on the mask only plays the out-animation; filterStr and the loaded records
			// stay unchanged.
			case R.id.tv_record_filter_transparent:  	//蒙版层，点击消失
				if(filterPopup != null && filterPopup.isShowing()) {
					filterDetailView.startAnimation(chooseOutAnimation);
				}
			break;
			case R.id.btn_record_filter_query_time_before:
				// The calendar is built on the first tap and reused; its listener writes the
				// chosen start date back through StartDateListener.
				if(beforeCalendar == null) {
				  beforeCalendar = new CalendarPopup(this,rootView,timeBefore);
				  beforeCalendar.setOnDateSelectedListener(new StartDateListener(this));
				}
				beforeCalendar.show();
			break;
			case R.id.btn_record_filter_query_time_after:
				if(afterCalendar  == null) {
				  afterCalendar = new CalendarPopup(this,rootView,timeAfter);
				  afterCalendar.setOnDateSelectedListener(new EndDateListener(this));
				}
				afterCalendar.show();
			break;
			// Each row sets filterStr before applyFilter, so the field changes even when the range
			// is rejected or the popup is hidden, and the next swipe refresh or load-more uses the
			// new key. The icons are updated either way.
			case R.id.rl_record_filter_consume:
				filterStr = "收单";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_weixinpay:
				filterStr = "微信支付";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_dealtype_withdraw:
				filterStr = "提现";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_phone:
				filterStr = "手机充值";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_transfer:
				filterStr = "转账汇款";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_creidt:
				filterStr = "信用卡还款";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_water:
				filterStr = "水电煤";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_dealtype_game:
				filterStr = "虚拟充值";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_dealtype_jdpay:
				filterStr = "京东支付";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_dealtype_msf:
				filterStr = "民生支付";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_elf:
				filterStr = "小精灵";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_mpos:
				filterStr = "MPOS";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_bpos:
				filterStr = "小财神pos";
				LogUtil.d("filterStr = " + filterStr);
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_mis_pro:
				// No branch in updateFilterIcons matches this key or "刷卡器Plus", so after either
				// tap every icon shows unselected.
				filterStr = "刷卡器Pro";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.rl_record_filter_mis_plus:
				filterStr = "刷卡器Plus";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
			case R.id.btn_record_filter_all:
				// The empty key asks for all types, and updateTitle shows it as all orders.
				filterStr = "";
				applyFilter(filterStr);
				updateFilterIcons(filterStr);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps the filter item from being added twice when the menu is rebuilt.
		menu.clear();
		MenuItem item = menu.add("筛选");
		// 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the filter icon in the action bar.
		MenuItemCompat.setShowAsAction(item, 2);
		item.setIcon(R.drawable.record_filter);
		item.setOnMenuItemClickListener(new FilterMenuListener(this));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button finishes the activity, and the item is still passed on to the superclass
		// afterwards.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

}
