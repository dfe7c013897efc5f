/*
 * Builds a merchant home screen with pull-to-refresh, settled and unsettled amount labels, an
 * auto-advancing image banner with page dots, two grids of function tiles, payment buttons and a
 * message icon. onCreateView first loads the user code, ticket and cached function and advert JSON
 * from preferences, falling back to built-in lists. It then fires the account, unread-count,
 * device and card-info requests, and finally binds the views, grids and banner in that order.
 * Requests hand this fragment to separate listener objects, and package-visible methods such as
 * applyAccountInfo and openHelpRepayAgreement take server JSON into fields, preferences and views.
 * Tile clicks dispatch on a function flag string, and most device features are gated on the bound
 * device type held in deviceDefaultType.
 */
package com.prilalix.index;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.prilalix.common.location.LocationHelper;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.BannerImageUtils;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.FaceUploader;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDCordovaWebViewActivity;
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.common.webview.WebViewActivity;
import com.prilalix.common.webview.collect.MoneyCollectWebViewActivity;
import com.prilalix.common.webview.nanjing.NanJingWebViewActivity;
import com.prilalix.common.webview.nanjing.NanjingSSDActivity;
import com.prilalix.common.webview.nanjing.NanjingWaterBorrowedActivity;
import com.prilalix.index.grid.GridAdapter;
import com.prilalix.index.bmfw.ConvenienceActivity;
import com.prilalix.index.helppay.HelpRepayAgreementActivity;
import com.prilalix.index.messagecenter.MessageCenterActivity;
import com.prilalix.index.misplus.MISPlusConAndSwipeActivity;
import com.prilalix.index.mispro.MISProSwipeCardActivity;
import com.prilalix.index.mpos.MposConnectActivity;
import com.prilalix.index.record.RecordActivity;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.index.swipe.SwipeCardActivity;
import com.prilalix.index.withdraw.WithdrawActivity;
import com.prilalix.model.AdItem;
import com.prilalix.model.FunctionItem;
import com.prilalix.userinfo.ui.DeviceBindActivity;
import com.prilalix.userinfo.ui.SettingNewerGuide;
import com.prilalix.widget.QdGridView;
import com.prilalix.widget.QdViewPager;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.db.model.TheifPicDao;
import com.prilalix.xqd.common.db.model.TheifPicRecord;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint checks for newer APIs and for inflating with a null parent are silenced for the whole
 * class; setupAdBanner and showWeixinGuideDialog both inflate with a null root.
 */
@SuppressLint({"NewApi", "InflateParams"})
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener,
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	// Static, so when several views are created, updateMessageIcon changes the icon of the most
	// recently created one.
	public static ImageView notificationIcon;

	// Settlement channel type from the account reply. The two receipt panels in onClick branch on
	// it being 结算, 不结算 or anything else, and it is null until the first reply is applied.
	private String merchantSettleType;
	// Raw guide flag from the account reply; only the value 是 can open the guide in
	// showNewerGuideIfNeeded.
	private String newerGuideFlag;

	// Function list JSON last read from preferences, or the built-in default when the stored value
	// is empty.
	private String functionDataJson;
	// Banner JSON read the same way; an empty stored value is replaced by a two-entry default in
	// loadLocalData.
	private String advertDataJson;

	// Set to 601 by the swipe payment button and to 602 by the cxye tile just before
	// dispatchByDeviceType, which reads it to choose between amount entry and a balance page.
	private int deviceRequestType; // 601 收款，602 查询余额

	// Reassigned by requestHelpOpen, requestSsdOpen, requestDeviceInfo and requestUnreadMailCount.
	// The other request methods use a local client, keyed by this class's name or the activity's
	// class name.
	VolleyNetwork netClient;

	// Replaced wholesale on each parseFunctionList call; bindGridViews slices it into the two
	// grids.
	private List<FunctionItem> functionItems;
	// Replaced by parseAdList. setupAdBanner and onAdItemClick index it by banner position, so it
	// must stay in step with adImageViews.
	private List<AdItem> adItems;

	// After bindGridViews these are subList views of functionItems, not copies, so they follow
	// that list until parseFunctionList replaces it.
	List<FunctionItem> topGridItems;
	List<FunctionItem> bottomGridItems;
	SwipeRefreshLayout swipeRefresh;

	private TextView toSettledAmountText;
	private TextView alreadySettledAmountText;
	private LinearLayout todoReceiptLayout;
	private LinearLayout alreadyReceiptLayout;
	private TextView billText;

	// 广告轮播主体部分
	QdViewPager adViewPager;
	// One ImageView per ad, reused as the pager's page views. Its size is the page count and the
	// wrap-around bound for auto-advance.
	List<ImageView> adImageViews = new ArrayList<ImageView>();
	private GridAdapter topGridAdapter;
	private GridAdapter bottomGridAdapter;
	private QdGridView gridUp;
	private QdGridView gridDown;
	private TextView swipePaymentText;
	TextView weixinPaymentText;
	private AdPagerAdapter adPagerAdapter;
	private LinearLayout indicatorLayout;
	// Page dots, rebuilt by setupAdBanner with one entry per banner image.
	private ImageView[] indicatorImages;
	// Banner page shown now. onPageSelected sets it after swipes and the handler advances it,
	// wrapping to 0.
	int currentPageIndex = 0;

	// Message codes for the banner loop; the nested UiUpdateHandler acts only on msgCodeStart.
	private final int msgCodeStart = 100;
	private final int msgCodeProgress = 101;
	private final int msgCodeStop = 102;

	// Minimum quiet time after the last scroll before the handler advances the banner: a swipe
	// that settles at time t blocks auto-advance until t + 3000 ms.
	int displayDelayMillis = 3000;
	// True while the user drags the banner, so the handler never moves the page under the finger.
	boolean pageScrolling = false;

	// Time the banner last went idle. It starts at 0, so before any swipe the delay check passes
	// at once.
	long lastPageScrollTime = 0;
	// Bound device type name. Empty means none is bound, which checkDeviceBound turns into a
	// prompt and a jump to the bind page.
	String deviceDefaultType = "";

	// Created on first use and reused; each showWeixinGuideDialog call sets fresh content into it.
	Dialog fullscreenDialog;
	// User code loaded in loadLocalData. It suffixes many preference keys and is sent with
	// requests, so it must be loaded before any of them is built.
	String agentNo = "";
	// Session ticket from preferences, sent with agentNo in requests and in the cordova banner
	// URL.
	private String ticket = "";

	// Lets showNewerGuideIfNeeded act once per fragment instance; the first call clears it
	// whatever the flag says.
	private boolean newerGuideChecked = true;

	// 统计上传信息
	private double lastStatisticsUploadTime = 0;
	// Set once when the class loads, so every fragment in the same process compares the saved
	// upload time against the same instant.
	static final long appLaunchTime = System.currentTimeMillis();

	// Set in onPause and cleared in onResume; the nested handler drops banner messages while it is
	// true.
	boolean paused = false;

	// Bound to the main looper, so handleMessage always runs on the UI thread and may touch views.
	// The package's handler, which also takes the function list's refresh (102), not the nested one.
	Handler uiHandler = new com.prilalix.index.UiUpdateHandler(this, Looper.getMainLooper());

	// 初始化图片加载器
	private void initImageLoader() {
		// Configures the process-wide ImageLoader singleton. LIFO order loads the most recently
		// requested images first, MD5 names the disk cache files, and only one cached size per
		// image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity().getApplicationContext()).threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	private void openMessageCenter() {
		Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
		startActivity(intent);
	}

	private void openRecordPage() {
		Intent intent = new Intent(getActivity(), RecordActivity.class);
		startActivity(intent);
	}

	// 带参数的页面启动
	final void openPageWithParams(Context context, Class<?> cls,
			String paramName, String paramValue) {
		// The what/url extras are added only when paramName is non-null; paramValue is passed as
		// given, null included.
		Intent intent = new Intent(context, cls);
		if (paramName != null) {
			intent.putExtra("what", paramName);
			intent.putExtra("url", paramValue);
		}
		startActivity(intent);
	}

	// 各个控件的初始化
	private void initViews(View rootView) {
		// Must run before bindGridViews, setupAdBanner and alignIndicatorLayout, which use the
		// views found here.
		swipePaymentText = (TextView) rootView
				.findViewById(R.id.tv_swipe_payment);
		weixinPaymentText = (TextView) rootView
				.findViewById(R.id.tv_weichat_payment);
		swipePaymentText.setOnClickListener(this);
		weixinPaymentText.setOnClickListener(this);

		gridUp = (QdGridView) rootView.findViewById(R.id.id_gridview_up);
		gridDown = (QdGridView) rootView.findViewById(R.id.id_gridview_down);
		todoReceiptLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_todo_receipt);
		alreadyReceiptLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_already_receipt);
		todoReceiptLayout.setOnClickListener(this);
		alreadyReceiptLayout.setOnClickListener(this);

		toSettledAmountText = (TextView) rootView
				.findViewById(R.id.tv_to_settled_amount);
		alreadySettledAmountText = (TextView) rootView
				.findViewById(R.id.tv_already_settled_amount);

		adViewPager = (QdViewPager) rootView.findViewById(R.id.id_viewpager);
		indicatorLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_viewpager_indicator);

		billText = (TextView) rootView.findViewById(R.id.id_bill);
		notificationIcon = (ImageView) rootView
				.findViewById(R.id.id_notification);
		billText.setOnClickListener(this);
		notificationIcon.setOnClickListener(this);

		gridUp.setOnItemClickListener(new FunctionItemClickListener(this));
		gridDown.setOnItemClickListener(new AdvertItemClickListener(this));
		// The banner timer thread starts here, before onCreateView's setupAdBanner has attached
		// the pager adapter.
		startAdLoop();
	}

	// 功能列表点击处理,后台配置的
	void handleFunctionClick(FunctionItem clickItem) {
		// The flag is trimmed and matched case-insensitively, and a flag with no branch does
		// nothing. Tiles xykhk, zzhk, cxye, sjcz, yxcz, zjgj, bmfw and qbcz need a bound device;
		// the rest open without that check.
		if (clickItem != null) {

			// 每个功能的标识符
			String functionFlag = clickItem.getFunctionFlag().trim();
			CommonUtils.logMessage("gridviewClick FunctionFlag:" + functionFlag);
						
			// The device type is re-read from the stored device response on every click, so a
			// binding saved elsewhere takes effect without a reload. The key is the
			// device_response resource string plus agentNo, giving one entry per user.
			String deviceResponse = PrefsUtils.getStringPref(getActivity(),
					getActivity().getResources().getString(
							R.string.device_response)
							+ agentNo, "");
			deviceDefaultType = CommonUtils.getBoundDeviceType(this
					.getActivity(), agentNo, deviceResponse);
			CommonUtils.logMessage("deviceDefaultType:" + deviceDefaultType);

			// 根据每个功能的标识符，处理不同的跳转逻辑
			if ("xykhk".equalsIgnoreCase(functionFlag)) {// 信用卡还款
				if (checkDeviceBound(deviceDefaultType)) {
					Intent intent = new Intent(getActivity(),
							QDWebViewActivity.class);
					// The integer webtype is the only extra; each flag that opens
					// QDWebViewActivity passes a different value.
					intent.putExtra("webtype", 3);
					startActivity(intent);
				}

			} else if ("zzhk".equalsIgnoreCase(functionFlag)) {// 转账汇款
				if (checkDeviceBound(deviceDefaultType)) {
					Intent intent = new Intent(getActivity(),
							QDWebViewActivity.class);
					intent.putExtra("webtype", 2);
					startActivity(intent);
				}

			} else if ("qsq".equalsIgnoreCase(functionFlag)) {// 钱生钱
				Intent intent = new Intent(getActivity(),
						NanJingWebViewActivity.class);
				startActivity(intent);
			} else if ("cxye".equalsIgnoreCase(functionFlag)) {// 查询余额
				if (checkDeviceBound(deviceDefaultType)) {
					boolean isConnected = VolleyNetwork
							.isNetworkConnected(getActivity());
					if (isConnected) {
						// 602 marks a balance query. dispatchByDeviceType then opens the device's
						// swipe page, or the mpos connect page with an empty request, rather than
						// amount entry.
						deviceRequestType = 602;
						dispatchByDeviceType(deviceDefaultType);
					} else {
						showToast("网络不通畅，请检测您的网络设置");
					}
				}

			} else if ("sjcz".equalsIgnoreCase(functionFlag)) {// 手机充值
				if (checkDeviceBound(deviceDefaultType)) {
					Intent intent = new Intent(getActivity(),
							QDWebViewActivity.class);
					intent.putExtra("webtype", 1);
					startActivity(intent);
				}

			} else if ("yxcz".equalsIgnoreCase(functionFlag)) {// 游戏充值
				if (checkDeviceBound(deviceDefaultType)) {
					Intent intent = new Intent(getActivity(),
							QDWebViewActivity.class);
					intent.putExtra("webtype", 6);
					startActivity(intent);
				}

			} else if ("zjgj".equalsIgnoreCase(functionFlag)) {
				if (checkDeviceBound(deviceDefaultType)) {
					openMoneyCollectPage();
				}

			} else if ("ssd".equalsIgnoreCase(functionFlag)) {
				// Only sends a request and shows a dialog here; anything opened follows from the
				// reply.
				requestSsdOpen();
			} else if ("lsd".equalsIgnoreCase(functionFlag)) {
				openNanjingWaterPage();

			} else if ("bmfw".equalsIgnoreCase(functionFlag)) { // 便民服务
				if (checkDeviceBound(deviceDefaultType)) {
					Intent intent = new Intent(getActivity(),
							ConvenienceActivity.class);
					startActivity(intent);
				}

			} else if ("qbcz".equalsIgnoreCase(functionFlag)) {// Q币充值
				if (checkDeviceBound(deviceDefaultType)) {
					openQcoinPage();
				}

			} else if ("kdcx".equalsIgnoreCase(functionFlag)) {// 快递查询
				Intent intent = new Intent(getActivity(),
						QDWebViewActivity.class);
				intent.putExtra("webtype", 5);
				startActivity(intent);

			} else if ("msf".equalsIgnoreCase(functionFlag)) {
				// These three flags skip the device check and open amount entry with a pay-type
				// extra instead of reqType.
				openInputAmountWithParam(Constants.msfPayKey);

			} else if ("ali_pay".equalsIgnoreCase(functionFlag)) {
				openInputAmountWithParam(Constants.aliPayKey);

			} else if ("jdqb".equalsIgnoreCase(functionFlag)) { // 京东钱包
				openInputAmountWithParam(Constants.jdPayKey);

			} else if ("bnh".equalsIgnoreCase(functionFlag)) { // 帮你还
				// Like ssd, this waits for a server reply behind a progress dialog.
				requestHelpOpen();
			}
		}
	}

	private void parseFunctionList(JSONArray jsonArr) {
		// A missing key in entry j throws JSONException, which is caught here and leaves the new
		// list with entries 0 to j-1. For example, a bad third entry yields two items.
		try {
			functionItems = new ArrayList<FunctionItem>();
			for (int j = 0; j < jsonArr.length(); j++) {
				JSONObject thisItemJson = jsonArr.getJSONObject(j);
				String itemType = thisItemJson.getString("功能类型");
				String itemImgurl = thisItemJson.getString("图片URL");
				String itemContral = thisItemJson.getString("打开方式");
				// 功能标题
				String itemTitle = thisItemJson.getString("标题");
				String itemValue = thisItemJson.getString("链接地址");
				String bizFlg = thisItemJson.getString("业务标识");
				String itemNo = thisItemJson.getString("功能序号");
				String functionFlg = thisItemJson.getString("功能标识");
				FunctionItem item = new FunctionItem(bizFlg, itemNo,
						functionFlg, itemType, itemImgurl, itemContral,
						itemTitle, itemValue);
				functionItems.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	void openHelpRepayAgreement(JSONObject responseObject)
			throws JSONException {
		// Only an 是否开通 value of "0" opens the agreement page; other values do nothing, and a
		// missing key throws to the caller. Title, content, policy and rate fall back to empty
		// strings when absent.
		String isOpened = responseObject.getString("是否开通");
		if ("0".equals(isOpened)) {
			Intent intent = new Intent(getActivity(),
					HelpRepayAgreementActivity.class);
			intent.putExtra("title",
					CommonUtils.getJsonStringOrDefault(responseObject, "标题", ""));
			intent.putExtra("content", CommonUtils.getJsonStringOrDefault(
					responseObject, "介绍内容", ""));
			intent.putExtra("policy",
					CommonUtils.getJsonStringOrDefault(responseObject, "政策", ""));
			intent.putExtra("rate", String.valueOf(CommonUtils
					.getJsonStringOrDefault(responseObject, "费率", "")));
			startActivity(intent);
		}
	}

	/**
	 * 上传拍照记录
	 * 
	 * @return true表示应该往下继续遍历；false表示应该终止遍历
	 */
	private boolean uploadPendingRecord(TheifPicDao dao,
			TheifPicRecord thisRecord) {
		// An empty upload result deletes only the database row. Error with code e001 keeps the row
		// and returns false to stop the pass, and success deletes the files and then the row. Any
		// other result, including unparsable JSON that leaves result null, keeps the row and lets
		// the pass continue.
		boolean should = true;

		String picUploadResult = FaceUploader.upload(thisRecord);
		if ("".equals(picUploadResult)) {
			// The record id is parsed as an int; a non-numeric id throws NumberFormatException out
			// of this method.
			dao.deleteById(Integer.parseInt(thisRecord.getId()));
		} else {
			CommonUtils.logWithTag("haha", "是否成功=" + picUploadResult);
			String errorCode = null;
			String result = null;
			try {
				JSONObject jsonObject = new JSONObject(picUploadResult);
				result = jsonObject.getString("result");
				errorCode = jsonObject.getString("errorcode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("error".equals(result) && "e001".equals(errorCode)) {
				should = false;
			} else if ("success".equals(result)) {
				// 成功了就删除本地文件
				String picUrl = thisRecord.getPicUrl();
				// Removes every plain file in the photo's parent directory and then the directory
				// itself, not only the photo.
				if (new File(picUrl).exists()) {
					File picFile = new File(picUrl);
					File recordDirFile = picFile.getParentFile();
					File[] files = recordDirFile.listFiles();
					if (files.length > 0) {
						for (File f : files) {
							if (f.isFile()) {
								f.delete();
							}
						}
					}
					recordDirFile.delete();
				}
				dao.deleteById(Integer.parseInt(thisRecord.getId()));
			}
		}
		return should;
	}

	void onAdItemClick(int position) {
		// position must be a valid index into adItems. native is matched case-sensitively and the
		// other types ignore case. An unknown type, or a native link other than the two handled,
		// does nothing.
		AdItem clickItem = adItems.get(position);
		if ("native".equals(clickItem.getType())) {// 本地原生页
			if ("com.prilalix.userinfo.ui.ApplicationSwingSetsActivity"
					.equals(clickItem.getLinkUrl())) {// 微信摆台
				requestSettingsSwitch();
			} else if ("qsq".equals(clickItem.getLinkUrl())) {// 钱生钱
				Intent intent = new Intent(getActivity(),
						NanJingWebViewActivity.class);
				startActivity(intent);
			}
		} else if ("web".equalsIgnoreCase(clickItem.getType())) {// web页面
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", clickItem.getLinkUrl());
			startActivity(intent);
		} else if ("local".equalsIgnoreCase(clickItem.getType())) {// 本地web页
			Intent intent = new Intent(getActivity(),
					QDWebViewActivity.class);

			// Unlike the function grid, this webtype extra is the link string itself rather than
			// an integer.
			intent.putExtra("webtype", clickItem.getLinkUrl());
			startActivity(intent);
		} else if ("cordova".equalsIgnoreCase(clickItem.getType())) {// cordova
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("agentNo", agentNo);
				jsonObject.put("ticket", ticket);
				jsonObject.put("channel", "dcs");
				jsonObject.put("platform", "Android");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A link L becomes L?req= followed by the JSON text holding agentNo, ticket, channel
			// and platform, then &sign= with nothing after it.
			String param = "?req=" + jsonObject.toString() + "&sign=";
			String mUrl = clickItem.getLinkUrl() + param;
			Intent intent = new Intent(getActivity(),
					QDCordovaWebViewActivity.class);
			intent.putExtra("url", mUrl);
			startActivity(intent);
		}
	}

	private void initSwipeRefresh(View rootView) {
		// A pull fires onRefresh. Size 0 is SwipeRefreshLayout.LARGE.
		swipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(R.color.holo_blue_bright);
		swipeRefresh.setDistanceToTriggerSync(180);
		swipeRefresh.setSize(0);
	}

	private void requestCardInfo(String businessId) {

		// Sends the screen size in pixels along with the business id, and appends the id to the
		// JSON base URL. The response listener also gets the id, so the function and advert
		// replies from onCreateView's two calls can be told apart. Offline it returns without a
		// request or a message.
		int width = this.getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = this.getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(getActivity(),
				getClass().getName());
		boolean isNetworkConnected = VolleyNetwork
				.isNetworkConnected(getActivity());
		if (isNetworkConnected) {
			String req = ParamBuilder.getScreenParam(getActivity(), agentNo,
					ticket, businessId, width, height);
			CommonUtils.logMessage("req:" + businessId);

			volleyNetwork.setBaseUrl(Constants.jsonBaseUrl + businessId);
			volleyNetwork.setTimeoutMs(30000);
			volleyNetwork.sendRequest(req, new AdvertFunctionResponseListener(
					this, businessId), new AdvertFunctionErrorListener(this));
		}
	}

	private void parseAdList(JSONArray adList) {
		// Follows the same rule as parseFunctionList: a bad entry stops parsing and keeps the
		// earlier ones. A numeric value such as the default list's 广告序号 1 comes back from
		// getString as the text "1".
		try {
			adItems = new ArrayList<AdItem>();
			for (int i = 0; i < adList.length(); i++) {
				String adSequenceNo = null;
				JSONObject thisItemJson = adList.getJSONObject(i);
				String itemType = thisItemJson.getString("功能类型");
				String itemImgurl = thisItemJson.getString("图片URL");
				String itemContral = thisItemJson.getString("打开方式");
				// 功能标题
				String itemTitle = thisItemJson.getString("标题");
				String itemValue = thisItemJson.getString("链接地址");
				adSequenceNo = thisItemJson.getString("广告序号");
				AdItem item = new AdItem(itemType, adSequenceNo, itemImgurl,
						itemContral, itemTitle, itemValue);
				adItems.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void applyAccountInfo(JSONObject jsonObj) {
		// Keys are read in order and every exception is swallowed, so a missing key stops the
		// update part way. If 商户结算通道类型 were absent, both amount labels would already show new
		// values, but merchantSettleType would keep its old value and the guide check would not
		// run.
		try {
			String uploadIsNeed = jsonObj.getString("是否在拍照后上传照片");
			PrefsUtils.putStringPref(getActivity(),
					getString(R.string.upload_is_need), uploadIsNeed);

			String settledAmount = jsonObj.getString("结算金额");
			alreadySettledAmountText.setText(settledAmount);
			String toSettleAmount = jsonObj.getString("未结算金额");
			toSettledAmountText.setText(toSettleAmount);

			merchantSettleType = jsonObj.getString("商户结算通道类型");

			String isCompany = jsonObj.getString("公司标识");
			String firmName = jsonObj.getString("商户名称");
			String legalName = jsonObj.getString("法人姓名");
			String nickName = jsonObj.getString("真实姓名");
			String smallTicketSwitch = jsonObj.getString("小额贷商户开关标识");
			String qd_tongType = jsonObj.getString("商户资金归集类别");
			String jd_Rate = jsonObj.getString("京东钱包费率");
			String jd_Cycle = jsonObj.getString("京东钱包结算周期");

			newerGuideFlag = jsonObj.getString("是否提示大财神新手引导");
			// These keys start with the user_code resource string itself plus a suffix, not with
			// agentNo.
			PrefsUtils.putStringPref(getActivity(), getString(R.string.user_code)
					+ "company_flag", isCompany);
			PrefsUtils.putStringPref(getActivity(), getString(R.string.user_code)
					+ "merchan_name", firmName);
			PrefsUtils.putStringPref(getActivity(), getString(R.string.user_code)
					+ "legal_person", legalName);
			PrefsUtils.putStringPref(getActivity(), getString(R.string.user_code)
					+ "real_name", nickName);
			PrefsUtils.putStringPref(getActivity(), getString(R.string.user_code)
					+ "newer_task", newerGuideFlag);
			PrefsUtils.putStringPref(getActivity(), getString(R.string.user_code)
					+ "xed_flag", smallTicketSwitch);
			CommonUtils.logMessage("资金归集标示：" + qd_tongType);
			PrefsUtils.putStringPref(getActivity(), getString(R.string.user_code)
					+ "zjgj_flag", qd_tongType);

			PrefsUtils.putStringPref(getActivity(),
					getString(R.string.jd_rate), jd_Rate);
			PrefsUtils.putStringPref(getActivity(),
					getString(R.string.jd_cycle), jd_Cycle);

			// Runs last, so the guide is considered only when every key above was present.
			showNewerGuideIfNeeded(newerGuideFlag);
		} catch (Exception e) {
		}
	}

	private void updatePageIndicator(int currentIndex) {
		// Resets every dot, then highlights the one at currentIndex. An index at or past the dot
		// count leaves none highlighted; for example, index 2 with two dots.
		for (int i = 0; i < indicatorImages.length; i++) {
			indicatorImages[i]
					.setBackgroundResource(R.drawable.icon_point);
		}
		if (indicatorImages.length > currentIndex)
			indicatorImages[currentIndex]
					.setBackgroundResource(R.drawable.icon_point_pre);
	}

	void openNanjingSsdPage(String extraParams) {
		Intent intent = new Intent(getActivity(), NanjingSSDActivity.class);
		intent.putExtra("params", extraParams);
		startActivity(intent);
	}

	// 未绑定交易设备时提示并跳转到绑定页
	private boolean checkDeviceBound(String deviceType) {
		// Only an empty type counts as unbound; any other string passes, even one
		// dispatchByDeviceType does not recognise.
		boolean isBound = false;
		if ("".equals(deviceType)) {
			Toast.makeText(getActivity(), "请设置交易设备", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(getActivity(), DeviceBindActivity.class);
			startActivity(intent);
		} else {
			isBound = true;
		}
		return isBound;
	}

	private void dispatchByDeviceType(String currentType) {
		// Records the device name on the application object before opening a page. mpos always
		// goes to the connect page, which reads deviceRequestType itself. The other three known
		// types open their balance page for 602 and amount entry otherwise. Every branch
		// re-enables the swipe button that onClick disabled.
		CommonUtils.logMessage("deviceType:" + currentType);
		QDPayPluginApp app = (QDPayPluginApp) getActivity().getApplication();
		if ("mpos".equals(currentType)) {
			app.setCurrentTerminalType(Constants.mposName);
			openMposConnect();
		} else if ("小精灵".equals(currentType)) {
			app.setCurrentTerminalType(Constants.smallSpiritName);
			if (deviceRequestType == 602) {
				openSwipeCardPage();
			} else {
				openInputAmountPage(false);
			}
		} else if (Constants.cardReaderProName.equals(currentType)) {
			app.setCurrentTerminalType(Constants.cardReaderProName);
			if (deviceRequestType == 602) {
				openMisProSwipePage();
			} else {
				openInputAmountPage(false);
			}
		} else if (Constants.cardReaderPlusName.equals(currentType)) {
			app.setCurrentTerminalType(Constants.cardReaderPlusName);
			if (deviceRequestType == 602) {
				openMisPlusSwipePage();
			} else {
				openInputAmountPage(false);
			}
		} else {
			swipePaymentText.setEnabled(true);
			Toast.makeText(getActivity(), "请设置交易设备", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(getActivity(), DeviceBindActivity.class);
			startActivity(intent);
		}
	}

	private void showNewerGuideIfNeeded(String newerGuideFlag) {
		// Opens the guide only on the first call per fragment, and only when the flag is 是 and the
		// per-user isShowGuide preference is still false. That key starts with the stored user
		// code read here, not with the resource string.
		String flag = PrefsUtils.getStringPref(getActivity(),
				getActivity().getString(R.string.user_code), "");

		boolean isShowGuide = PrefsUtils.getBooleanPref(getActivity(), flag
				+ SettingNewerGuide.isShowGuide, false);
		if (newerGuideChecked) {
			newerGuideChecked = false;
			if (!TextUtils.isEmpty(newerGuideFlag)) {
				if ("是".equals(newerGuideFlag) && !isShowGuide) {
					Intent mIntent = new Intent();
					mIntent.putExtra(SettingNewerGuide.fromFlag,
							SettingNewerGuide.fromIndex);
					mIntent.setClass(getActivity(), SettingNewerGuide.class);
					startActivity(mIntent);
				}
			}
		}
	}

	final void showToast(String s) {
		// Catches the NullPointerException Toast raises when getActivity returns null, for example
		// when a reply arrives after the fragment is detached, and logs it instead.
		try {
			Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
			e.printStackTrace();
			CommonUtils.logMessage("Toast hanppend exception!");
		}
	}

	// 上传用户统计信息
	private void uploadStatistics() {
		// Sends a 登录 action with the user code. onCreateView calls this only when the saved upload
		// time is old enough; offline it silently does nothing.
		String action = "登录";
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(getActivity(),
				getClass().getName());
		boolean isNetworkConnected = VolleyNetwork
				.isNetworkConnected(getActivity());
		if (isNetworkConnected) {
			String req = ParamBuilder.getUserStatsParam(getActivity(), agentNo,
					action);
			CommonUtils.logWithTag(HomeFragment.class.getSimpleName(), "upload req："
					+ req);

			volleyNetwork.setBaseUrl(Constants.apiUrl);
			volleyNetwork.setTimeoutMs(30000);
			volleyNetwork.sendRequest(req, new UploadResponseListener(this),
					new SilentErrorListener(this));
		}
	}

	// 从本地加载数据
	private void loadLocalData() {
		// Order matters: agentNo and ticket are read before any key that ends with agentNo and
		// before the requests that carry them. Then the cached lists are parsed, account and
		// unread-count requests start, a LoadDataThread runs, the one-shot location prompt is
		// checked, and the device info request goes last.
		agentNo = PrefsUtils.getStringPref(getActivity(),
				getString(R.string.user_code), "");

		// Stored as a long but held in a double; onCreateView compares it with appLaunchTime.
		lastStatisticsUploadTime = PrefsUtils.getLongPref(getActivity(),
				getString(R.string.upload_statistics_user_information_time)
						+ agentNo, 0L);

		ticket = PrefsUtils
				.getStringPref(getActivity(), getString(R.string.user_ticket),
						"");
		advertDataJson = PrefsUtils.getStringPref(getActivity(),
				getString(R.string.advert_data) + agentNo, "");

		loadFunctionData();
		// The built-in banner has two native entries whose links match exactly the two native
		// cases onAdItemClick handles.
		if ("".equals(advertDataJson)) {// 轮播图
			advertDataJson = "[{\"功能类型\":\"native\",\"图片URL\":"
					+ "\"http://resources.example/group15/M00/0F/17/dNVJalad6dmAZPgiAABRdbG9bhU692.jpg\",\"广告序号\":1,"
					+ "\"打开方式\":\"\",\"标题\":\"微信摆台\",\"链接地址\":\"com.prilalix.userinfo.ui.ApplicationSwingSetsActivity\"},"
					+ "{\"功能类型\":\"native\",\"图片URL\":"
					+ "\"http://resources.example/group15/M00/0F/17/dNVJalad6dmAbl41AABT-OBDNb8268.jpg\",\"广告序号\":2,"
					+ "\"打开方式\":\"\",\"标题\":\"钱生钱\",\"链接地址\":\"qsq\"}]";
		}

		try {
			parseAdList(new JSONArray(advertDataJson));
		} catch (Throwable e) {
			e.printStackTrace();
			adItems = new ArrayList<AdItem>();
			PrefsUtils.putStringPref(getActivity(),
					getString(R.string.advert_data) + agentNo, "");
		}
		requestAccountInfo();

		new LoadDataThread(this).start();

		checkLocationPermission();

		String deviceResponse = PrefsUtils.getStringPref(getActivity(),
				getActivity().getResources().getString(R.string.device_response)
						+ agentNo, "");
		// An empty stored response leaves deviceDefaultType as it was, which is the empty string
		// at first.
		if (!"".equals(deviceResponse)) {
			deviceDefaultType = CommonUtils.getBoundDeviceType(
					getActivity(), agentNo, deviceResponse);
		}
		requestDeviceInfo();
	}

	// 读取本地的功能列表，没有时使用默认列表
	final void loadFunctionData() {
		// Keyed by the function_data resource plus agentNo. The built-in list holds ten tiles,
		// numbered by 功能序号 with gaps.
		functionDataJson = PrefsUtils.getStringPref(getActivity(),
				getString(R.string.function_data) + agentNo, "");
		try {
			if ("".equals(functionDataJson)) {
				functionDataJson = "[{\"业务标识\":\"\",\"功能序号\":1,\"功能标识\":\"qsq\",\"功能类型\":\"\""
						+ ",\"图片URL\":\"http://resources.example/group15/M00/"
						+ "0F/35/dNVJalaeE6mAQZnMAAAF_8cyLNo581.png\",\"打开方式\":\"\",\"标题\":\"钱生钱\"," // 钱生钱
						+ "\"链接地址\":\"\"},"
						+ "{\"业务标识\":\"\",\"功能序号\":3,\"功能标识\":\"jdqb\",\"功能类型\":\"\",\"图片URL\":\"http:"// 京东钱包
						+ "//resources.example/group15/M00/0F/A1/dNVJalafTK-AJ"
						+ "IFKAAAJb7LK0mc878.png\",\"打开方式\":\"\",\"标题\":\"京东钱包\",\"链接地址\":\"\"},"
						+ "{\"业务标识\":\"\",\"功能序号\":5,\"功能标识\":\"xykhk\","// 信用卡还款
						+ "\"功能类型\":\"\",\"图片URL\":\"http://resources.example/group15/M00/0F/"
						+ "35/dNVJalaeE6mALi95AAAFKrcju4k983.png\",\"打开方式\":\"\""
						+ ",\"标题\":\"信用卡还款\",\"链接地址\":\"\"},"
						+ "{\"业务标识\":\"\",\"功能序号\":6,\"功能标识\":\"zzhk\""// 转账汇款
						+ ",\"功能类型\":\"\",\"图片URL\":\"http://resources.example/group14/M00/0F/35/"
						+ "dNVJalaeE6mABGXAAAAH-qbAYnA408.png\",\"打开方式\":\"\",\"标题\":\"转账汇款\""
						+ ",\"链接地址\":\"\"},"
						+ "{\"业务标识\":\"\",\"功能序号\":7,\"功能标识\":\"sjcz\""// 手机充值
						+ ",\"功能类型\":\"\",\"图片URL\":\"http://resources.example/group15/M00/0F/35/"
						+ "dNVJalaeE6mAQ6sDAAAFYh8jQuY301.png\",\"打开方式\":\"\",\"标题\":\"手机充值\""
						+ ",\"链接地址\":\"\"},"
						+ "{\"业务标识\":\"\",\"功能序号\":8,\"功能标识\":\"cxye\",\"功能类型\":\"\""// 查询余额
						+ ",\"图片URL\":\"http://resources.example/group14/M00/0F/35/dNVJala"
						+ "eE6mAWpV-AAAI2T9mlls047.png\",\"打开方式\":\"\",\"标题\":\"查询余额\""
						+ ",\"链接地址\":\"\"},"
						+ "{\"业务标识\":\"\",\"功能序号\":12,\"功能标识\":\"bmfw\",\"功能类型\":\"\""
						+ ",\"图片URL\":\"http://resources.example/group14/M00/0F/35/dNVJalaeE6q"
						+ "AZVFVAAAFLxHJubA537.png\",\"打开方式\":\"\",\"标题\":\"便民服务\"," // 便民服务
						+ "\"链接地址\":\"\"},"
						+ "{\"业务标识\":\"\",\"功能序号\":13,\"功能标识\":\"yxcz\",\"功"
						+ "能类型\":\"\",\"图片URL\":\"http://resources.example/group15/M00/0"
						+ "F/35/dNVJalaeE6qAViv5AAAJEaZQdDI110.png\",\"打开方式\":\"\",\"标题\":\"游戏充值\""
						+ "" // 游戏充值
						+ ",\"链接地址\":\"\"},"
						+ "{\"业务标识\":\"\",\"功能序号\":14,\"功能标识\":\"qbcz\","
						+ "\"功能类型\":\"\",\"图片URL\":\"http://resources.example/group14/M00/0F"
						+ "/35/dNVJalaeE6qAKamIAAAHsJPyC-k318.png\",\"打开方式\":\"\",\"标题\":\"Q币充值\""
						+ ",\"链接地址\":\"\"},"// Q币充值
						+ "{\"业务标识\":\"\",\"功能序号\":15,\"功能标识\":\"kdcx\","
						+ "\"功能类型\":\"\",\"图片URL\":\"http://resources.example/group15/M00/0F/35/"
						+ "dNVJalaeE6qABViDAAAHkm3_DhY792.png\",\"打开方式\":\"\",\"标题\":\"快递查询\""
						+ ",\"链接地址\":\"\"}" + "]";
			}
			parseFunctionList(new JSONArray(functionDataJson));
		} catch (Throwable e) {
			// Errors from building the JSONArray reach here, because parseFunctionList catches its
			// own JSON errors. The cached string is cleared so the next load uses the default,
			// while functionItems keeps what it held before.
			e.printStackTrace();
			PrefsUtils.putStringPref(getActivity(),
					getString(R.string.function_data) + agentNo, "");
		}
	}

	final void bindGridViews() {
		// The first six items fill the upper grid and the rest fill the lower one. With the ten
		// built-in tiles, qsq through cxye go on top and bmfw, yxcz, qbcz and kdcx go below. With
		// exactly six, the lower grid gets an adapter over an empty list; with fewer, its adapter
		// is left as it was.
		topGridItems = new ArrayList<FunctionItem>();
		bottomGridItems = new ArrayList<FunctionItem>();
		if (functionItems.size() >= 6) {
			topGridItems = functionItems.subList(0, 6);
			bottomGridItems = functionItems.subList(6, functionItems.size());
			bottomGridAdapter = new GridAdapter(getActivity(), bottomGridItems);
			gridDown.setAdapter(bottomGridAdapter);
		} else {
			topGridItems = functionItems.subList(0, functionItems.size());
		}
		topGridAdapter = new GridAdapter(getActivity(), topGridItems);
		gridUp.setAdapter(topGridAdapter);
	}

	/**
	 * 请求帮你还是否打开
	 */
	private void requestHelpOpen() {
		// Offline it only shows a toast. Online it shows a cancellable progress dialog and sends
		// the request, leaving what to open to the reply.
		netClient = VolleyNetwork.getInstance(getActivity(), getClass()
				.getName());
		boolean isNetworkConnected = VolleyNetwork
				.isNetworkConnected(getActivity());
		if (!isNetworkConnected) {
			showToast("无网络请求");
		} else {
			DialogUtils.showProgressWithCancel(getActivity(), "加载中", true,
					false, new WaitDialogCancelListener(this));
			String req = ParamBuilder.getRepayOpenInfoParam(agentNo, ticket);
			CommonUtils.logMessage("help open req：");

			netClient.setBaseUrl(Constants.apiUrl);
			netClient.setTimeoutMs(30000);
			netClient.sendRequest(req,
					new HelpOpenResponseListener(this),
					new AccountErrorListener(this));
		}
	}

	private void openMoneyCollectPage() {
		// Checks only the network; handleFunctionClick has already checked the device binding.
		boolean isNetworkConnected = VolleyNetwork
				.isNetworkConnected(getActivity());
		if (isNetworkConnected) {
			Intent intent = new Intent(getActivity(),
					MoneyCollectWebViewActivity.class);
			startActivity(intent);
		} else {
			showToast("网络不通畅，请检测您的网络设置");
		}
	}

	private void openQcoinPage() {
		Intent intent = new Intent(getActivity(), QDWebViewActivity.class);
		intent.putExtra("webtype", 7);
		startActivity(intent);
	}

	private void openNanjingWaterPage() {
		boolean isNetworkConnected = VolleyNetwork
				.isNetworkConnected(getActivity());
		if (isNetworkConnected) {
			Intent intent = new Intent(getActivity(),
					NanjingWaterBorrowedActivity.class);
			startActivity(intent);
		} else {
			showToast("网络不通畅，请检测您的网络设置");
		}
	}

	/**
	 * ssd 功能：先向服务器请求，结果由回调处理
	 */
	private void requestSsdOpen() {
		netClient = VolleyNetwork.getInstance(getActivity(), getClass()
				.getName());

		// No network check comes first here: the dialog is shown and the request sent in every
		// case.
		DialogUtils.showProgressWithCancel(getActivity(), "加载中", true, false,
				new PayDialogCancelListener(this));
		String req = ParamBuilder.getSmallLoanMerchantParam(agentNo, ticket);
		CommonUtils.logMessage("req：");

		netClient.setBaseUrl(Constants.apiUrl);
		netClient.setTimeoutMs(30000);
		netClient.sendRequest(req,
				new TerminalResponseListener(this),
				new NetworkErrorListener(this));
	}

	// 为各个页面添加适配器
	private void setupAdBanner() {
		// Rebuilds pages and dots from adItems on each call: one image per ad, one dot per image,
		// the first dot highlighted and the pager back at page 0. The two default ads give two
		// images and two dots.
		adImageViews.clear();
		int length = adItems.size();
		for (int i = 0; i < length; i++) {
			adImageViews.add(BannerImageUtils.loadBannerImage(getActivity(),
					adItems.get(i).getImageUrl()));
		}
		indicatorImages = new ImageView[adImageViews.size()];
		indicatorLayout.removeAllViews();

		for (int i = 0; i < indicatorImages.length; i++) {
			View indicatorView = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_cycle_viewpager_indicator, null);
			indicatorImages[i] = (ImageView) indicatorView
					.findViewById(R.id.image_indicator);
			indicatorLayout.addView(indicatorView);
		}

		adPagerAdapter = new AdPagerAdapter();
		updatePageIndicator(0);
		// 当前页两侧各保留 3 页
		adViewPager.setOffscreenPageLimit(3);
		// The listener is set before the adapter, so the selection that setCurrentItem triggers
		// also reaches onPageSelected.
		adViewPager.setOnPageChangeListener(this);
		adViewPager.setAdapter(adPagerAdapter);
		adViewPager.setCurrentItem(0);
	}

	private void requestSettingsSwitch() {
		// Reached from the native banner that links to the swing sets activity. It sends the
		// merchant apply request with 否 and an empty value, behind a progress dialog with no
		// cancel listener.
		DialogUtils.showProgressWithCancel(getActivity(), "加载中", true, true,
				null);
		String req = ParamBuilder.getWechatMerchantApplyParam(agentNo, ticket,
				"否", "");

		VolleyNetwork netClient = VolleyNetwork.getInstance(getActivity(),
				getActivity().getClass().getName());
		CommonUtils.logMessage("req");

		netClient.setBaseUrl(Constants.apiUrl);
		netClient.setTimeoutMs(30000);
		netClient.sendRequest(req, new QrCodeResponseListener(this),
				new ToastErrorListener(this));
	}

	// 启动
	private void startAdLoop() {
		// Each call starts a new RefreshTimerThread given this fragment; onCreateView reaches this
		// once per view creation through initViews.
		RefreshTimerThread timerThread = new RefreshTimerThread(this);
		timerThread.start();
	}

	// 微信支付引导
	final void showWeixinGuideDialog() {
		if (fullscreenDialog == null) {
			fullscreenDialog = new Dialog(getActivity(),
					R.style.framework_Dialog_Fullscreen);
		}

		View content = LayoutInflater.from(getActivity()).inflate(
				R.layout.alert_weixin_guide, null);
		ImageView cancelButton = (ImageView) content
				.findViewById(io.rong.imkit.R.id.btn_cancel);
		cancelButton.setOnClickListener(new WeixinGuideClickListener(this));
		fullscreenDialog.setContentView(content);
		fullscreenDialog.show();

		// Resized after show to the full display width and 65% of its height; for example, 1248 px
		// on a display 1920 px tall.
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = fullscreenDialog.getWindow().getAttributes();
		p.width = d.getWidth();
		p.height = (int) (d.getHeight() * 0.65);
		fullscreenDialog.getWindow().setAttributes(p);
	}

	private void requestDeviceInfo() {
		// Runs at the end of loadLocalData behind a cancellable progress dialog, so the dialog
		// appears on every view creation.
		netClient = VolleyNetwork.getInstance(getActivity(), getClass()
				.getName());
		DialogUtils.showProgressWithCancel(getActivity(), "加载中", true, false,
				new GuideDialogCancelListener(this));
		String req = ParamBuilder
				.getDeviceInfoParam(getActivity(), agentNo, ticket, "1");
		CommonUtils.logMessage("req：");

		netClient.setBaseUrl(Constants.apiUrl);
		netClient.setTimeoutMs(30000);
		netClient.sendRequest(req,
				new DeviceResponseListener(this), new MailErrorListener(this));
	}

	private void checkWeixinState() {
		// This progress dialog cannot be cancelled; the weixin button stays disabled from onClick
		// while the request runs.
		DialogUtils.showProgressWithCancel(getActivity(), "加载中", false, false,
				null);
		String req = ParamBuilder.getWechatAuditStatusParam(getActivity(),
				agentNo, ticket);
		VolleyNetwork netClient = VolleyNetwork.getInstance(getActivity(),
				getActivity().getClass().getName());
		CommonUtils.logMessage("netCheckWeiChatState req：");

		netClient.setBaseUrl(Constants.apiUrl);
		netClient.setTimeoutMs(30000);
		netClient.sendRequest(req,
				new WeChatStateResponseListener(this),
				new WeChatStateErrorListener(this));
	}

	private void requestUnreadMailCount() {
		// Called at the end of requestAccountInfo, so each account refresh also asks for the
		// unread count.
		netClient = VolleyNetwork.getInstance(getActivity(), getClass()
				.getName());
		String req = ParamBuilder.getUnreadCountParam(agentNo, ticket);
		CommonUtils.logMessage("netGetNoReadMailCount req：");

		netClient.setBaseUrl(Constants.apiUrl);
		netClient.setTimeoutMs(30000);
		netClient.sendRequest(req,
				new UnreadMailResponseListener(this),
				new MailCountErrorListener(this));
	}

	// 请求数据
	private void requestAccountInfo() {
		// The app version name is sent as the business mark. Callers are loadLocalData,
		// pull-to-refresh and the unsettled-amount panel.
		String businessMark = CommonUtils.getAppVersionName(getActivity());
		String req = ParamBuilder.getAccountInfoParam(businessMark, agentNo,
				ticket);
		VolleyNetwork netClient = VolleyNetwork.getInstance(getActivity(),
				getActivity().getClass().getName());
		CommonUtils.logMessage("netGetAccountInfo req：");

		netClient.setBaseUrl(Constants.apiUrl);
		netClient.setTimeoutMs(30000);
		netClient.sendRequest(req,
				new AccountInfoResponseListener(this),
				new AccountInfoErrorListener(this));
		requestUnreadMailCount();
	}

	// 上传记录
	final void uploadPendingRecords() {
		// Acts on the saved upload flag. 是 uploads records one by one over wifi only, stopping
		// when a record returns false or the network leaves wifi. 否 deletes the qd0 cache folder
		// and every record row, and any other value does nothing. Any exception, including a bad
		// id, ends the pass quietly.
		try {
			String uploadIsNeed = PrefsUtils.getStringPref(getActivity(),
					getString(R.string.upload_is_need), "");
			String netType = CommonUtils.getNetworkType(getActivity());
			TheifPicDao dao = new TheifPicDao(getActivity());
			ArrayList<TheifPicRecord> records = dao.queryAll();
			if ("是".equals(uploadIsNeed)) {
				if (records != null) {
					if ("wifi".equalsIgnoreCase(netType)) {
						for (TheifPicRecord thisRecord : records) {
							boolean should = uploadPendingRecord(dao,
									thisRecord);
							if (!should) {
								break;
							}
							// The network type is rechecked after each record, so a switch away
							// from wifi stops the loop before the next upload.
							netType = CommonUtils.getNetworkType(getActivity());
							if (!"wifi".equalsIgnoreCase(netType)) {
								break;
							}
						}
					}
				}
			} else if ("否".equals(uploadIsNeed)) {
				String externalCacheDirPath = CommonUtils
						.getExternalCacheDir(getActivity());
				CommonUtils.deleteRecursively(new File(
						externalCacheDirPath + "/qd0"));
				for (TheifPicRecord thisRecord : records) {
					dao.deleteById(Integer.parseInt(thisRecord.getId()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 定位失败时提示开启位置权限
	private void checkLocationPermission() {
		boolean isPromt = PrefsUtils.getBooleanPref(getActivity(),
				getResources().getString(R.string.location_is_promt), false);
		// The prompt flag is cleared first, so the dialog shows at most once each time the flag is
		// set. It does not show at all when there is no last location or its type is not one of
		// the listed codes.
		if (isPromt) {
			PrefsUtils.putBooleanPref(getActivity(),
					getResources().getString(R.string.location_is_promt), false);

			BDLocation lastLocation = LocationHelper.getInstance()
					.getLastLocation();
			if (null != lastLocation) {
				int locType = lastLocation.getLocType();
				// 定位失败的返回码
				if (locType == 62 || locType == 63 || locType == 68
						|| locType == 167) {
					// A separate text view carries the help link, so Linkify can make it tappable
					// inside the dialog.
					final TextView urlTextView = new TextView(getActivity());
					urlTextView
							.setText("http://m.example/help/gps.html");
					urlTextView.setGravity(Gravity.CENTER_HORIZONTAL);
					Linkify.addLinks(urlTextView, Linkify.WEB_URLS
							| Linkify.EMAIL_ADDRESSES);
					DialogUtils
							.showAlertWithView(
									getActivity(),
									"请开启权限",
									"为了确保交易正常结算，我们需要获取您的位置信息，请您尝试："
											+ "\n1）检查网络是否通畅。\n2）检查【本应用】位置信息权限是否被系统或者安全软件禁用。"
											+ "\n如需更多帮助，详见：",
									null, "知道了", (com.prilalix.xqd.common.callback.ResultCallback) null, false, urlTextView);
				}
			}
		}
	}

	// 右上角小图标上显示未读消息
	public void updateMessageIcon(int count) {
		// Zero or negative counts show the plain icon and one or more show the red-dot icon, so
		// every int picks one of the two.
		if (count <= 0) {
			notificationIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.button_message));
		} else if (count >= 1) {
			notificationIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.button_message_red_point));
		}
	}

	public void openInputAmountWithParam(String payType) {
		// Starts through the activity, with the pay type as the only extra.
		Intent intent = new Intent(getActivity(), InpuntAmountActivity.class);
		intent.putExtra(Constants.typePayKey, payType);
		getActivity().startActivity(intent);
	}

	public void openInputAmountPage(boolean isWeiChatPay) {
		// Opens amount entry either for the weixin pay type or, otherwise, with reqType 601 for
		// card collection. The swipe button is re-enabled either way.
		Intent intent = new Intent(getActivity(), InpuntAmountActivity.class);
		if (isWeiChatPay) {
			intent.putExtra(Constants.typePayKey, Constants.weixinPayKey);
		} else {
			intent.putExtra("reqType", 601);
		}
		swipePaymentText.setEnabled(true);
		getActivity().startActivity(intent);
	}

	public void openMposConnect() {
		// For 601 the request string is a fixed addInfo and serviceType JSON; any other request
		// type sends an empty object, {}. The reqType extra carries deviceRequestType unchanged.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject
					.put("addInfo",
							"{data phoneorder=(111111111) ordertype=(server_order_pay)/}");
			jsonObject.put("serviceType", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent = new Intent(getActivity(), MposConnectActivity.class);
		if (deviceRequestType == 601) {
			intent.putExtra("requestStr", jsonObject.toString());
		} else {
			intent.putExtra("requestStr", new JSONObject().toString());
		}
		intent.putExtra("reqType", deviceRequestType);
		swipePaymentText.setEnabled(true);
		getActivity().startActivity(intent);
	}

	@Override
	public void onRefresh() {
		requestAccountInfo();
	}

	public void openSwipeCardPage() {
		// All three swipe pages get reqType 602 and re-enable the swipe button before starting.
		Intent intent = new Intent();
		intent.setClass(getActivity(), SwipeCardActivity.class);
		intent.putExtra("reqType", 602);// 刷卡查询余额
		swipePaymentText.setEnabled(true);
		startActivity(intent);
	}

	public void openMisProSwipePage() {
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), MISProSwipeCardActivity.class);
		intent.putExtra("reqType", 602);
		swipePaymentText.setEnabled(true);
		startActivity(intent);
	}

	public void openMisPlusSwipePage() {
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), MISPlusConAndSwipeActivity.class);
		intent.putExtra("reqType", 602);
		swipePaymentText.setEnabled(true);
		startActivity(intent);
	}

	// Pages are the prebuilt views in adImageViews. instantiateItem attaches the view for a
	// position, destroyItem detaches it, and views are matched to keys by identity.
	class AdPagerAdapter extends PagerAdapter {
		final HomeFragment fragment = HomeFragment.this;

		private AdPagerAdapter() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return adImageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged treat every page as changed and rebuild it.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return addAdView(container, position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public View addAdView(ViewGroup container, int position) {
			// Reattaches the same view each time its page is created, with a fresh click listener
			// for that position. addView requires that destroyItem has already detached the view,
			// because a view with a parent cannot be added again.
			View imageView = adImageViews.get(position);
			imageView.setOnClickListener(new BankItemClickListener(this,
					position));
			container.addView(imageView);
			return imageView;
		}
	}

	// 指示器放在底部居中
	public void alignIndicatorLayout() {
		// These params take effect only inside a RelativeLayout parent, and they replace the dots
		// layout's previous params outright.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		// Connectivity is read once per click. The swipe button is disabled first to block repeat
		// taps, and every path re-enables it, either here when offline or inside
		// dispatchByDeviceType.
		boolean isNetworkConnected = VolleyNetwork
				.isNetworkConnected(getActivity());
		switch (v.getId()) {
		case R.id.tv_swipe_payment:
			swipePaymentText.setEnabled(false);
			if (isNetworkConnected) {
				deviceRequestType = 601;
				dispatchByDeviceType(deviceDefaultType);
			} else {
				swipePaymentText.setEnabled(true);
				showToast("网络不通畅，请检测您的网络设置");
			}
			break;
		case R.id.tv_weichat_payment:
			// Disabled until the state check finishes; only the offline branch here re-enables it.
			weixinPaymentText.setEnabled(false);
			if (isNetworkConnected) {
				checkWeixinState();
			} else {
				weixinPaymentText.setEnabled(true);
				showToast("网络不通畅，请检测您的网络设置");
			}
			break;
		case R.id.ll_todo_receipt:

			// Unsettled panel: 结算 opens a web page and 不结算 opens an explanation page. Any other
			// value, null before the first account reply included, refreshes account info when
			// online.
			if ("结算".equals(merchantSettleType)) {// 结算
				Intent intent = new Intent(getActivity(), QDWebViewActivity.class);
				intent.putExtra("webtype", 33);
				startActivity(intent);

			} else if ("不结算".equals(merchantSettleType)) {// 不结算
				Intent webViewIntent = new Intent(getActivity(),
						WebViewActivity.class);
				webViewIntent.putExtra("url", "http://s.example/jiesuan");
				webViewIntent.putExtra("title", "结算/提现说明");
				startActivity(webViewIntent);
			} else {// 刷新
				if (isNetworkConnected) {
					swipeRefresh.setRefreshing(true);
					requestAccountInfo();
				} else {
					Toast.makeText(getActivity(), "检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.ll_already_receipt:// 表示可提现
			// The settled panel reacts only to 结算, clearing the user's bank_key preference before
			// opening the withdrawal page.
			if ("结算".equals(merchantSettleType)) {
				PrefsUtils.putStringPref(getActivity(), agentNo
						+ "bank_key", "");
				Intent intent = new Intent(getActivity(), WithdrawActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.id_bill:
			openRecordPage();
			break;
		case R.id.id_notification:
			openMessageCenter();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs once per fragment creation, before the view and its banner images are built.
		initImageLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.activity_home_layout,
				container, false);
		// Order matters. loadLocalData fills agentNo, ticket and both item lists, and the two
		// card-info requests need agentNo. bindGridViews and setupAdBanner need those lists and
		// the views from initViews.
		loadLocalData();
		requestCardInfo(Constants.functionIconAction);
		requestCardInfo(Constants.advertDataAction);
		initViews(rootView);
		bindGridViews();
		initSwipeRefresh(rootView);
		alignIndicatorLayout();
		setupAdBanner();
		// Statistics upload when the saved time plus 8.64E08 is still before appLaunchTime; a
		// saved 0, meaning none recorded, qualifies.
		boolean toUpload = lastStatisticsUploadTime
				+ 8.64E08 < appLaunchTime;
		if (toUpload) {
			uploadStatistics();
		}
		return rootView;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		switch (arg0) {
		case 0:// 滚动结束
			// Going idle stamps the time, so auto-advance waits a further displayDelayMillis, and
			// re-snaps to currentPageIndex without animation. Any state other than dragging,
			// settling included, clears pageScrolling.
			lastPageScrollTime = System.currentTimeMillis();
			adViewPager.setCurrentPage(currentPageIndex, false);
			pageScrolling = false;
			break;
		case 1:// 开始滚动
			pageScrolling = true;
			break;
		default:
			pageScrolling = false;
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the handler's index in step with user swipes, so the next auto-advance continues
		// from the page the user chose.
		currentPageIndex = arg0;
		updatePageIndicator(currentPageIndex);
	}

	@Override
	public void onPause() {
		super.onPause();
		CommonUtils.logMessage("onPause");
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		// Only a value with at least two comma-separated parts updates deviceDefaultType, using
		// the first part. For example, "mpos,x" gives mpos, while "mpos," splits to one part
		// because trailing empty strings are dropped, and leaves it unchanged.
		String deviceBindNow = PrefsUtils.getStringPref(this.getActivity(),
				getString(R.string.bind_deivce_default) + agentNo, "");
		String[] deviceArray;
		if (!("".equals(deviceBindNow))) {
			deviceArray = deviceBindNow.split(",");
			if (deviceArray.length > 1) {
				deviceDefaultType = deviceArray[0];
			}
		}
	}

	// Holds the fragment through a weak reference, so a queued message does not keep it alive;
	// messages are ignored once it is collected or while it is paused. Only msgCodeStart does
	// anything: it advances one page when the user is not dragging and displayDelayMillis has
	// passed since the last scroll. With two ads, index 1 becomes 2, which equals the size, so it
	// wraps and page 0 is shown.
	public static class UiUpdateHandler extends Handler {

		private WeakReference<HomeFragment> mActivity;

		public UiUpdateHandler(HomeFragment activity, Looper looper) {
			super(looper);
			mActivity = new WeakReference<HomeFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeFragment activity = mActivity.get();
			if (activity != null) {
				if (activity.paused)
					return;

				if (msg.what == activity.msgCodeStart) {
					long now = System.currentTimeMillis();
					if (!(activity.pageScrolling)
							&& ((now - activity.lastPageScrollTime) >= activity.displayDelayMillis)) {
						activity.currentPageIndex += 1;
						if (activity.currentPageIndex >= activity.adImageViews
								.size()) {

							activity.currentPageIndex = 0;
						}
						activity.adViewPager.setCurrentPage(
								activity.currentPageIndex, true);
					}
				}
			}
		}
	}

}
