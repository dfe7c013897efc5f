/*
 * Connects to the user's selected mPOS over Bluetooth and pushes up to three updates to it: a G2
 * file, an AID value and a public key value. loadData reads the bound device list and the per-user
 * update config from preferences, picks the selected serial and MAC, then creates a
 * BluetoothConnector whose events arrive in handleMessage. Connecting and updating run on
 * separately started threads, and results reach the UI through a main-looper handler as message
 * codes. The button's text acts as a state: onConnect chooses its action from the text prefix that
 * the show* methods set.
 */
package com.prilalix.index.mpos;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.bluetooth.BluetoothConnector;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.Md5Util;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.bean.ResponseInfo;

/**
 * 功能描述:mpos升级连接
 */
public class MposUpdateConnectActivity extends BaseActivity implements View.OnClickListener  {
	
	/**
	 * Frame animation read from connectImage's background in initView, once the layout is
	 * inflated.
	 */
	AnimationDrawable animation;
	
	// 正在连接
	private ImageView connectImage;
	// 连接失败
	private ImageView connectFailImage;
	/**
	 * Connect area holding the connecting and failed images; hidden in every update state.
	 */
	private RelativeLayout connectLayout;
	// 有 图标与文字提示
	private LinearLayout updateMsgLayout;
	
	/**
	 * Shown during and after an update, hidden while connecting or asking to connect.
	 */
	private RelativeLayout connectOkLayout;
	
	/**
	 * Shows the connecting or disconnecting message; hidden whenever the button is visible.
	 */
	private RelativeLayout connectMsgLayout;
	private TextView connectMsgText;
	private TextView g2MsgText;
	private TextView aidMsgText;
	private TextView pikMsgText;
	private Button connectButton;
	
	/**
	 * Bound mPOS entries parsed from the stored device response; loadCurrentDevice looks up the
	 * selected serial in getValue2 and takes the MAC from getValue3.
	 */
	private ArrayList<ResponseInfo> devices;

	/**
	 * Selected device serial, taken from the second comma-separated field of the stored default
	 * binding. It is still empty when initView sets its texts, because loadCurrentDevice runs
	 * later in loadData.
	 */
	private String currentSn = "";
	/**
	 * Selected device MAC. When empty, initBluetooth creates the connector without connecting, and
	 * the toolbar retry does nothing.
	 */
	private String currentMac = "";
	
	private String pendingText = "";
	/**
	 * Splits reconnectBluetooth into two steps: the first call unbonds and closes, a later call
	 * gives up and shows the connect button.
	 */
	private boolean recoveryAttempted = false;
	
	/**
	 * Appended to every per-user preference key this screen reads.
	 */
	String userCode = "";
	private String userTicket = "";
	private String userName = "";

	/**
	 * Live connector, or null when there is none; each update method returns -1 for null, and
	 * closeBtDevice sets it back to null.
	 */
	BluetoothConnector btDevice = null;

	//AID
	private String aidValue = "";
	//PUBKEY
	private String pikValue = "";
	
	/**
	 * Labels from the update config, sent back with the per-item results in sendUpdateRequest.
	 */
	private String aidLabel = "";
	private String pikLabel = "";
	private String g2Label = "";
	
	/**
	 * Local G2 file path, built in loadUpdateConfig as the external cache dir + "/" + the config's
	 * currentSn + ".txt".
	 */
	private String updateFilePath = "";
	
	/**
	 * True only after the cached G2 file's digest matches the config's MD5; runUpdate sends the G2
	 * file only then.
	 */
	private boolean g2Updated = false;
	
	/**
	 * Hint texts from the config; setupActionBar shows each one that is non-empty.
	 */
	private String g2Hint = "";
	private String aidHint = "";
	private String pikHint = "";
	
	/**
	 * Per-item results: -1 until runUpdate sets them, and 0 counts as success, including for items
	 * that had nothing to send.
	 */
	int aidResult = -1;
	int pubKeyResult = -1;
	int g2Result = -1;
	
	/**
	 * Built on the main looper, so messages posted from worker threads (1000, -1, 1, 2) are
	 * handled on the UI thread.
	 */
	private Handler handler = new UpdateHandler(this,
			Looper.getMainLooper());
	
	//开始更新mPOS
    final void startUpdate() {
		
		// The progress dialog and the updating state are set on the calling thread; the update
		// work is left to a new UpdateConnectThread.
		DialogUtils.showProgress(this, "mPOS升级中");
		// 显示连接状态--更新中
		showUpdating();
		
		new UpdateConnectThread(this).start();
		
	}
    
	// 更新AID
	private int updateAid(String aidValue, String _currentSn) {

		CommonUtils.logMessage("开始更新AID" + aidValue);
		CommonUtils.logMessage("currentSn:" + _currentSn);
		
		// The field is read once into a local, so closeBtDevice nulling it cannot break the call
		// after the null check.
		BluetoothConnector device = btDevice;
		if (device == null) {
			return -1;
		}
		// updateTerminal takes an item type: this method passes 1, updatePubKey passes 2 and
		// updateG2 passes 3, each with the serial.
		int aidResult = device.updateTerminal((byte) 1, aidValue, _currentSn);
		CommonUtils.logMessage("更新完成AID" + aidResult);
		if (aidResult == -6) {
			// 返回值为-6时按成功处理
			aidResult = 0;
		}

		return aidResult;
	}
	
	// 通过反射将设备从蓝牙配对列表中删除
	private boolean removeBond(BluetoothDevice btDev) throws Exception {  
		// removeBond is not public platform API, so it is looked up by name; a missing method
		// throws, and removeBondIfBonded catches it.
		Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");  
		Boolean result = (Boolean) removeBondMethod.invoke(btDev);  
		return result;  
	} 

	//更新公钥
	private int updatePubKey(String pubKeyValue, String _currentSn) {

		CommonUtils.logMessage("开始更新PUBKEY");
		BluetoothConnector device = btDevice;
		if (device == null) {
			return -1;
		}
		int pubKeyResult = device.updateTerminal((byte) 2, pubKeyValue, _currentSn);
		
		if (pubKeyResult == -6) {
			// 返回值为-6时按成功处理
			pubKeyResult = 0;
		}
		
		CommonUtils.logMessage("更新完成PUBKEY" + pubKeyResult);

		return pubKeyResult;
	}
	
	private void onConnectionStateChanged(Message msg) {
		// msg.obj is a map with "Name" and "Mac" keys. arg1 1 means connected, 2 means failed, and
		// any other value means disconnected.
		Map<String, String> info = (Map<String, String>) msg.obj;
		String name = info.get("Name");
		String mac = info.get("Mac");

		CommonUtils.logMessage("蓝牙连接状态通知:name:" + name +"||mac" + mac + "||msg.arg1:" + msg.arg1);

		if (msg.arg1 == 1) {
			CommonUtils.logMessage(name + "连接成功");
			// A device counts as the selected one when its name contains currentSn or its MAC
			// equals currentMac. If currentSn is empty, indexOf returns 0, so any non-null name
			// matches.
			if ((name != null && name.indexOf(currentSn) != -1)
					|| (mac != null && mac.equals(currentMac))) {
			}
		} else if (msg.arg1 == 2) {
			CommonUtils.logMessage(name + "连接失败");
			if ((name != null && name.indexOf(currentSn) != -1)
					|| (mac != null && mac.equals(currentMac))) {
				//显示button 可点击
				handler.sendEmptyMessage(-1);
			}
		} else {
			CommonUtils.logMessage(name + "断开连接");
			if ((name != null && name.indexOf(currentSn) != -1)
					|| (mac != null && mac.equals(currentMac))) {
			}
		}
	}
	
	
	/**
	 * 功能描述:更新G2文件
	 *@param G2Path
	 *@param _currentSn
	 *@return
	 */
	private int updateG2(String G2Path,String _currentSn) {

		CommonUtils.logMessage("开始更新G2");
		BluetoothConnector device = btDevice;
		if (device == null) {
			return -1;
		}
		int g2Result = device.updateTerminal((byte) 3, G2Path, _currentSn);
		//返回值为-6时按成功处理
		if (g2Result == -6) {
			g2Result = 0;
		}
		
		CommonUtils.logMessage("更新完成G2" + g2Result);

		return g2Result;
		
	}
	
	
	/**
	 * 功能描述:检查G2文件 md5是否一致
	 *@param md5
	 */
	private void checkG2Md5(String md5){
		// g2Updated stays false if the file is absent, cannot be opened or has a different digest.
		// The comparison ignores case, so an upper- or lower-case hex MD5 in the config both
		// match.
		File g2File = new File(updateFilePath);
		if (g2File.exists()){
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(updateFilePath);

				
				CommonUtils.logMessage("InputStream"+inputStream);
				String md5txt = Md5Util.digestStream(inputStream);
			    CommonUtils.logMessage("md5txt"+md5txt);
			    if(md5txt.equalsIgnoreCase(md5)){
			    	
			    	CommonUtils.logMessage("G2update:"+g2Updated);
			    	g2Updated = true;
			    	
			    }
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed in finally whether or not hashing succeeded.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	
	// 初始化蓝牙并连接当前mPOS
	void initBluetooth() {

		// The listener is set before init and before connecting, so connector events from then on
		// reach UpdateMessageListener.
		btDevice = new BluetoothConnector();
		
		btDevice.setCallback(new UpdateMessageListener(
				this));
		
		btDevice.init(this);
		
		if (!"".equals(currentMac))
			connectDevice(currentMac);
	}
	
	/**
	 * 功能描述:加载当前选择的mpos mac
	 */
	private void loadCurrentDevice(){
		
		//判断是否默认有选中的mPOS sn
		String defaultBindSN = PrefsUtils.getStringPref(getContext(), getString(R.string.bind_deivce_default) + userCode, "");
		// 判断一下，确定字段不为空
		if (!(defaultBindSN == null || ("".equals(defaultBindSN)))) {
			String[] currentStr = defaultBindSN.split(",");
			if (currentStr.length > 1) {
				currentSn = currentStr[1];
			}

			//绑定过的mPOS列表信息
			for (ResponseInfo device : devices) {
				// The loop does not stop at a match, so if several entries share the serial the
				// last one's MAC is kept; no match leaves currentMac empty.
				if (currentSn.equals(device.getValue2())) {
					currentMac = device.getValue3();
					
				}
			}
		}
		
		CommonUtils.logMessage("currentSn:" + currentSn);
		CommonUtils.logMessage("currentMac:" + currentMac);
		
	}
	
	// 加载更新配置
	private void loadUpdateConfig(){
		// The config is a per-user JSON string whose "升级列表" array holds entries typed G2, AID or
		// PIK. A missing key or an empty string throws JSONException, which ends parsing and keeps
		// only the values already read.
		String str = PrefsUtils.getStringPref(this, getResources().getString(
				R.string.mpos_update)+userCode, "");
		CommonUtils.logMessage("str:"+str);

		try {
			JSONObject jsonObject = new JSONObject(str);
			if (jsonObject.has("升级列表")) {
				
				String currentSn = jsonObject.getString("currentSn");
				// The file name uses the config's own currentSn, not the field of the same name;
				// it must be set before checkG2Md5 runs below.
				updateFilePath = CommonUtils.getExternalCacheDir(this) + "/"
						+ currentSn + ".txt";

				JSONArray jsonArray = jsonObject.getJSONArray("升级列表");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject obj = jsonArray.getJSONObject(i);

						if ("G2".equals(obj.getString("类型"))) {
							g2Label = obj.getString("标识");
							g2Hint = obj.getString("提示语");
							String g2Md5 = obj.getString("MD5");
							
							checkG2Md5(g2Md5);
						}
						
						if ("AID".equals(obj.getString("类型"))) {
							aidValue = obj.getString("值");
							aidLabel = obj.getString("标识");
							aidHint = obj.getString("提示语");
						}
						
						if ("PIK".equals(obj.getString("类型"))) {
							pikValue = obj.getString("值");
							pikLabel = obj.getString("标识");
							pikHint = obj.getString("提示语");
						}
						
						
					}

				}

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	//更新
	final void runUpdate() {
		// Items run in the order G2, AID, public key, and an item with nothing to send is recorded
		// as 0. Message 1000 is sent only after all three results are stored.
		if (g2Updated) {
			g2Result = updateG2(updateFilePath, currentSn);
		} else {
			g2Result = 0;
		}
		if (!"".equals(aidValue))
			aidResult = updateAid(aidValue, currentSn);
		else
			aidResult = 0;
		if (!"".equals(pikValue))
			pubKeyResult = updatePubKey(pikValue, currentSn);
		else
			pubKeyResult = 0;
		
		handler.sendEmptyMessage(1000);		
		
	}
	
	//如果已绑定，解绑
	private void removeBondIfBonded(){
		
		BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice(currentMac);
		// 12 is BluetoothDevice.BOND_BONDED, so only a paired device is unpaired; removal failures
		// are only logged.
		if (bluetoothDevice.getBondState() == 12) {
			try {
				removeBond(bluetoothDevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void reconnectBluetooth() {
		// The first call shows the recovery toast, unpairs the device and closes the connector.
		// Any later call, until onClick resets the flag, shows the failure toast and the connect
		// button instead.
		if (!recoveryAttempted) {
			showToast(getResources().getString(R.string.mpos_blue_tooth_recovery));
			removeBondIfBonded();
			
			closeBtDevice();
			recoveryAttempted = true;
		} else {
			showToast(getResources().getString(R.string.mpos_blue_tooth_open_fail));
			
			closeBtDevice();

			// 显示连接mpos按钮UI
			showConnectButton();
		}
	}
	
	private void finishPage(){
		// The connector is closed before finish, so the Bluetooth link is released together with
		// the screen.
		closeBtDevice();
		finish();
	}
	
	//关闭btDevice
	final void closeBtDevice() {
		CommonUtils.logMessage("关闭 btDev");
		if (this.btDevice != null) {
			// The connector is deactivated before closing. Nulling the field makes repeated calls
			// do nothing and makes later update calls return -1.
			this.btDevice.setActive(false);
			this.btDevice.close();
			this.btDevice = null;
		}
	}
		
	//显示mpos 更新 按钮ui
	final void showUpdateReady() {
		// This and the next three states differ only in button text. onConnect picks its action
		// from that text, so changing a prefix changes what the button does.
		connectMsgLayout.setVisibility(View.GONE);
		
		//有改动点击更新
		connectOkLayout.setVisibility(View.VISIBLE);
		
		connectLayout.setVisibility(View.GONE);
		
		connectButton.setVisibility(View.VISIBLE);
		connectButton.setText("点击更新mPOS：" + currentSn);
		connectButton.setBackgroundResource(R.drawable.button_red_selector);
	}
	
	//显示mpos 更新中 按钮ui
	private void showUpdating() {
		connectMsgLayout.setVisibility(View.GONE);
		
		//更新中
		connectOkLayout.setVisibility(View.VISIBLE);
		
		connectLayout.setVisibility(View.GONE);
		
		connectButton.setVisibility(View.VISIBLE);
		connectButton.setText("更新中..." + currentSn);
		connectButton.setBackgroundResource(R.drawable.button_red_selector);
	}
	
	//显示mpos 更新成功 按钮ui
	final void showUpdateSuccess() {
		connectMsgLayout.setVisibility(View.GONE);
		
		//更新成功
		connectOkLayout.setVisibility(View.VISIBLE);
		
		connectLayout.setVisibility(View.GONE);
		
		connectButton.setVisibility(View.VISIBLE);
		connectButton.setText("更新成功mPOS：" + currentSn);
		connectButton.setBackgroundResource(R.drawable.button_red_selector);
	}
	
	//显示mpos 更新失败 按钮ui
	final void showUpdateFailed() {
		connectMsgLayout.setVisibility(View.GONE);
		
		//更新失败
		connectOkLayout.setVisibility(View.VISIBLE);
		
		connectLayout.setVisibility(View.GONE);
		
		connectButton.setVisibility(View.VISIBLE);
		connectButton.setText("更新失败mPOS：" + currentSn);
		connectButton.setBackgroundResource(R.drawable.button_red_selector);
	}
	
	//显示连接mpos按钮ui
	final void showConnectButton() {
		
		connectMsgLayout.setVisibility(View.GONE);
		
		connectOkLayout.setVisibility(View.GONE);
		
		connectLayout.setVisibility(View.VISIBLE);
		connectButton.setVisibility(View.VISIBLE);
		connectFailImage.setVisibility(View.VISIBLE);
		connectImage.setVisibility(View.GONE);
		connectButton.setText("连接mPOS " + currentSn);
		
		connectButton.setBackgroundResource(R.drawable.button_blue_selector);
	}
	
	//显示mpos 正在连接按钮ui
	final void showConnecting() {
		
		// The button is hidden but its text is reset to the connect prefix, so it acts as connect
		// when shown again.
		connectMsgText.setText(currentSn+" 连接中...");
		connectMsgLayout.setVisibility(View.VISIBLE);
		connectButton.setVisibility(View.GONE);
		connectButton.setText("连接mPOS " + currentSn);
		
		connectFailImage.setVisibility(View.GONE);
		connectImage.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.VISIBLE);
		
		connectOkLayout.setVisibility(View.GONE);
		
		connectButton.setBackgroundResource(R.drawable.button_blue_selector);
	}
	
	final void showRetryDialog() {
		// UpdateCallback receives the yes or no choice.
		DialogUtils.showAlert(
				this,
				null,
				"升级失败是否重试",
				"是",
				"否",
				new UpdateCallback(this),
				true);
	}
	
	@SuppressLint("NewApi")
	public void handleMessage(Message msg) {
		// Handles connector codes 0xAA00–0xAA0E. 0xAA00 with data posts 1 to the handler, 0xAA07
		// with data checks whose connection changed, 0xAA09 closes the page and 0xAA0C posts 2.
		// The other codes only log or do nothing.
		CommonUtils.logMessage("msg:"+msg.toString());
		
		if (msg != null) {
			CommonUtils.logMessage("msg.what:"+msg.what);
			switch (msg.what) {
			
			case 0xAA00:
				if (msg.obj != null) {
					Map<String, Object> result = (Map<String, Object>) msg.obj;
					
					//连接成功
					handler.sendEmptyMessage(1);
					
				} else {
					CommonUtils.logMessage("没有获取到版本信息");

				}
				break;
			case 0xAA01:
				break;
			case 0xAA02:

				CommonUtils.logMessage("0xAA02");
				break;
			case 0xAA03:
				break;
			case 0xAA04:
				break;
			case 0xAA05:
				CommonUtils.logMessage("M-POS0xAA05 发卡方结果写入失败");
				CommonUtils.logMessage("0xAA02");
				break;
			case 0xAA06:
				CommonUtils.logMessage("0xAA06");

				break;
			case 0xAA07:
				CommonUtils.logMessage("0xAA07");

				// 判断一下；连接手机的状态
				CommonUtils.logMessage("蓝牙连接状态通知0xAA07");
				if (msg.obj != null) {
					onConnectionStateChanged(msg);
				}

				break;
			case 0xAA08:
				break;
			case 0xAA09:
				finishPage();
				break;
			case 0xAA0A:
				break;
			case 0xAA0B:
				break;
			case 0xAA0C:
				CommonUtils.logMessage("0xAA0C");
				handler.sendEmptyMessage(2);
				break;
			case 0xAA0D:
				break;
			case 0xAA0E:
				CommonUtils.logMessage("0xAA0E");
				break;
			default:
				CommonUtils.logMessage("default");
				break;
			}
		}
	}
	
	public void connectDevice(String MAC) {
		// Each call starts a new ConnectUpdateThread for the given MAC; nothing stops an earlier
		// one.
		new ConnectUpdateThread(this, MAC).start();
	}

	@Override
	public void initView() {
		// User code, ticket and name come from preferences, and the code is used as the key suffix
		// for the device list and the default binding below.
		userCode = PrefsUtils.getStringPref(getContext(),
				getContext().getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(getContext(),
				getContext().getString(R.string.user_ticket), "");
		userName = PrefsUtils.getStringPref(getContext(), getContext()
				.getString(R.string.user_name), "");
		
		//绑定过的mPOS列表信息
		devices = new ArrayList<ResponseInfo>();

		String response = PrefsUtils.getStringPref(
				getContext(),
				getResources().getString(R.string.device_response) + userCode,
				"");
		
		String deviceSN = PrefsUtils.getStringPref(
				getContext(),
				getString(R.string.bind_deivce_default) + userCode, "");

		devices = CommonUtils.getMposBindList(response);

		if (devices.size() <= 0&&deviceSN!="") {
			showToast("请先绑定mPOS");
			finish();
		} else {
			connectImage = (ImageView) findViewById(R.id.iv_mpos_connect);
			connectFailImage = (ImageView) findViewById(R.id.iv_mpos_connect_fail);
			connectLayout = (RelativeLayout) findViewById(R.id.rl_mpos_connect);
			connectOkLayout = (RelativeLayout) findViewById(R.id.rl_mpos_connect_ok);
			
			connectMsgLayout = (RelativeLayout) findViewById(R.id.rl_mpos_connect_msg);
			
			//更新的时候文字提示
			updateMsgLayout = (LinearLayout) findViewById(R.id.ll_update_msg);
			connectMsgText = (TextView) findViewById(R.id.tv_connect_msg);
			g2MsgText = (TextView) findViewById(R.id.tv_msg_g2);
			aidMsgText = (TextView) findViewById(R.id.tv_msg_aid);
			pikMsgText = (TextView) findViewById(R.id.tv_msg_pik);
			
			connectButton = (Button) findViewById(R.id.btn_connect);

			connectMsgText.setText(currentSn+" 连接中...");

			connectButton.setVisibility(View.GONE);
			connectButton.setText("连接mPOS " + currentSn);

			connectFailImage.setVisibility(View.GONE);
			connectImage.setVisibility(View.VISIBLE);
			connectLayout.setVisibility(View.VISIBLE);
			
			connectOkLayout.setVisibility(View.GONE);
			
			// The cast needs the image's background to be an AnimationDrawable. Starting it is
			// passed to StartRunnable, which is posted to the image.
			animation = (AnimationDrawable) connectImage.getBackground();
			connectImage.setVisibility(View.VISIBLE);
			connectImage.post(new StartRunnable(this));

		}
	}
	
	
	
	/**
	 * 功能描述:加载bar标题
	 */
    public void setupActionBar() {
    	
    	// Besides the bar, it shows each non-empty hint and the hint container, so it must run
    	// after loadUpdateConfig has set the hints.
    	android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable)null );
        actionBar.setTitle( "返回");
        Drawable home = getResources ().getDrawable(R.drawable.ationbar_bg);
        actionBar.setBackgroundDrawable(home);
        
        //更新提示语
        if (!"".equals(g2Hint)) {
        	updateMsgLayout.setVisibility(View.VISIBLE);
        	g2MsgText.setVisibility(View.VISIBLE);
        	
        	g2MsgText.setText(g2Hint);
        }
        
        //更新提示语
        if (!"".equals(aidHint)) {
        	updateMsgLayout.setVisibility(View.VISIBLE);
        	aidMsgText.setVisibility(View.VISIBLE);
        	
        	aidMsgText.setText(aidHint);
        }
        //更新提示语
        if (!"".equals(pikHint)) {
        	updateMsgLayout.setVisibility(View.VISIBLE);
        	pikMsgText.setVisibility(View.VISIBLE);
        	
        	pikMsgText.setText(pikHint);
        }

    }

	@Override
	public void loadData() {
		
		//如果没有绑定过，提示绑定mPOS 关闭activity
		if (devices.size() <= 0) {
			showToast("请先绑定mPOS");
			finish();
		}else{	
			//加载更新配置
			loadUpdateConfig();
			
			//加载bar标题
			setupActionBar();
			
			//读取当前选择的mposmac 
			loadCurrentDevice();
			
			//初始化蓝牙
			initBluetooth();
		}
	}
	
	/**
	 * 发送更新请求
	 */
	public void sendUpdateRequest() {
		// Each item is reported as "成功" only when its result is 0 and as an empty string
		// otherwise. An item skipped in runUpdate also counts as success, and before runUpdate all
		// three are -1, so all are empty.
		String aidResultStr = "";
		String pubKeyResultStr = "";
		String g2ResultStr = "";
		if (aidResult == 0)
			aidResultStr = "成功";
		if (pubKeyResult == 0)
			pubKeyResultStr = "成功";
		if (g2Result == 0)
			g2ResultStr = "成功";
		
		String req = ParamBuilder.getMposUpdateResultParam(this,pikLabel,pubKeyResultStr,aidLabel,
				aidResultStr, g2Label, g2ResultStr);
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(this, getClass().getName());
		
		CommonUtils.logMessage("req：" + req);
		
		volleyNetwork.setBaseUrl("https://update.mpos.example/entry.php");
		// 30000 ms timeout; UpdateResultResponseListener and UpdateConnectErrorListener handle the
		// outcome.
		volleyNetwork.setTimeoutMs(30000);
		volleyNetwork.sendRequest(req, new UpdateResultResponseListener(this)
		, new UpdateConnectErrorListener(this));		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nav_btn_back) {
			//关闭蓝牙退出
			finishPage();
			
		} else if (v.getId() == R.id.nav_btn_right) {
			//是否有mPOS绑定
			if(currentMac!=null&&!"".equals(currentMac)){
				// Resetting the flag makes this retry always take the first branch: unpair and
				// close.
				recoveryAttempted = false;
				// 执行重连蓝牙装置
				reconnectBluetooth();
			}
		}
	}
	
	//连接mpos 点击事件
	public void onConnect(View v) {
		// 连接 connects, 停止 closes and shows the connect button, 点击更新 starts UpdateRunThread, and
		// 更新成功 leaves. Any other text, such as 更新中 or 更新失败, closes the connector and shows the
		// disconnecting message.
		String buttonStr = ((Button) v).getText().toString();
		if (buttonStr.startsWith("连接")) {
			//显示连接中
			showConnecting();

			//连接
			new ConnectThread(this).start();
		} else if (buttonStr.startsWith("停止")) {
			closeBtDevice();
			//显示连接mPOS按钮
			showConnectButton();
		} else if (buttonStr.startsWith("点击更新")) {
			//搞个加载框
			DialogUtils.showProgress(this, "mPOS升级中");
			//显示更新中
			showUpdating();	
			
			//开始更新
			new UpdateRunThread(this).start();
			
		} else if (buttonStr.startsWith("更新成功")) {
			finishPage();
		} else {
			//默认按钮-正在断开连接
			closeBtDevice();
			connectMsgText.setText(currentSn+" 正在断开连接...");
			connectMsgLayout.setVisibility(View.VISIBLE);
			connectButton.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; views are looked up in initView.
		setContentView(R.layout.xqd_mpos_update);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		closeBtDevice();
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// 获取返回按键的响应
		case KeyEvent.KEYCODE_BACK:
			finishPage();
			flag = true;
			break;
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		// The action-bar up arrow behaves like back: close the connector, then finish.
		case android.R.id.home:
			finishPage();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports pause and resume to the analytics agent together with the lifecycle.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
