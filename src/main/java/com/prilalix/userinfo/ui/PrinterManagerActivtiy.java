/*
 * Lists paired and discovered Bluetooth devices for printing, lets the user pick a default printer
 * for the current user, and starts or cancels discovery. initialize runs action bar setup, view
 * lookup, listener binding and Bluetooth setup in that order, because initBluetooth uses the views
 * and the handler that bindListeners creates. The shared BluetoothPrinterManager holds the bonded
 * and found device lists: loadBondedDevices refills the bonded list from the system adapter, and
 * the two refresh methods redraw their containers from the manager's lists. The default printer is
 * stored as a JSON string pref keyed by the default_bluetooth_device string plus userCode, and is
 * reset to "" when no paired device matches it.
 */
package com.prilalix.userinfo.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.bluetooth.BluetoothPrinterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打印设备管理
 */
public class PrinterManagerActivtiy extends BaseActivity implements View.OnClickListener{

	/**
	 * Created in bindListeners and handed to the printer manager in initBluetooth, so
	 * bindListeners must run first.
	 */
	private Handler bluetoothHandler;
	BluetoothPrinterManager printerManager;
	ImageView printIcon;
	TextView printStatusText;
	LinearLayout bondedContainer; // 显示已绑定设备
	LinearLayout unbondedContainer; // 显示未绑定设备
	Button searchButton; // 搜索按钮
	CheckBox autoPrintCheckBox; // 自动打印设置
	RelativeLayout unbondedTitle; // 未绑定设备标题
	private LinearLayout bondedTitle; // 绑定设备标题
	private RelativeLayout deviceSettingLayout; // 系统设备打印设置
	String userCode;
	/**
	 * Counts search-button taps for the whole life of the screen; from the third tap on, every tap
	 * also shows the hint dialog.
	 */
	int clickCount = 0;
	boolean started;
	/**
	 * Address of the saved default printer, parsed from the pref's JSON by loadBondedDevices and
	 * refreshBondedList.
	 */
	String printerAddress; // 打印机地址
	int selectedIndex = -1;

	public void initBluetooth() {
		// 获取绑定状态
		updateBondStatus();
		// The status header is read straight from the system adapter, before the manager is set
		// up. A device without a Bluetooth adapter counts as having nothing paired.
		printerManager = BluetoothPrinterManager.getInstance();
		// A registration failure is only logged; setup still goes on to set the handler and load
		// the bonded devices.
		try {
			printerManager.register(this);
		} catch (BluetoothPrinterManager.PrinterException e) {
			e.printStackTrace();
		}
		printerManager.setHandler(bluetoothHandler);
		loadBondedDevices();
		// The bonded list is loaded before this check, from whatever the system adapter reports
		// while Bluetooth may still be off.
		if (!printerManager.isEnabled()) {
			printerManager.enableBluetooth(this);
		}
	}

	/**
	 * 保存一个默认的打印机
	 * 
	 * @param devices
	 * @param which 选择了第几个打印机
	 */
	public void selectDevice(ArrayList<BluetoothDevice> devices, int which) {
		// which indexes devices directly, so it must lie between 0 and size minus 1.
		BluetoothDevice device = devices.get(which);
		JSONObject object = null;
		try {
			object = new JSONObject().put("打印机地址", device.getAddress())
					.put("打印机名字", device.getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The key appends userCode, so each user keeps their own default; the value is JSON with
		// an address key and a name key, and refreshBondedList then redraws the default markers.
		PrefsUtils.putStringPref(this,
				getString(R.string.default_bluetooth_device) + userCode,
				object.toString());
		refreshBondedList();
	}

	/**
	 * 保存默认的打印机
	 */
	void saveDefaultDevice(BluetoothDevice device) {
		// Writes the same JSON under the same key as selectDevice, but through the application
		// context and without redrawing the list.
		JSONObject object = null;
		try {
			object = new JSONObject().put("打印机地址", device.getAddress())
					.put("打印机名字", device.getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PrefsUtils.putStringPref(getApplicationContext(),
				getString(R.string.default_bluetooth_device) + userCode,
				object.toString());
	}

	/**
	 * 刷新已经绑定设备
	 */
	public void refreshBondedList() {
		boolean hasPrinter;
		ArrayList<BluetoothDevice> bondDevices = printerManager
				.getBondedDevices();
		ArrayList<BluetoothDevice> unbondDevices = printerManager
				.getFoundDevices();
		// With no bonded devices the section is hidden and the saved default is reset to "".
		if (bondDevices.size() == 0) {
			// 隐藏打印机管理设置
			setDeviceSectionVisible(false);
			PrefsUtils.putStringPref(this,
					getString(R.string.default_bluetooth_device) + userCode, "");
		}else {
			//判断有没有打印机
			hasPrinter = false;
			// The section is shown when at least one bonded name contains "VMP02" or "Gp"; devices
			// with a null name do not count.
			for (BluetoothDevice device : bondDevices) {
				if (device.getName() != null && (device.getName().contains("VMP02")||device.getName().contains("Gp"))) {
					hasPrinter = true;
				}
			}
			if (hasPrinter) {
				setDeviceSectionVisible(true);
			}else {
				setDeviceSectionVisible(false);
			}		
			// 清空列表
			bondedContainer.removeAllViews();
			// 添加已绑定设备
			int deviceCount = bondDevices.size();
			System.out.println("已绑定设备数量：" + deviceCount);
			for (int i = 0; i < deviceCount; i++) {
				View view = createDeviceItemView();
				// The id is set to the index before the name filter, so each row's id is its
				// position in bondDevices, and skipped devices leave gaps in the ids.
				view.setId(i);
				// A row is skipped only when the name is non-null and lacks both substrings; a
				// device with a null name is still listed, under its address.
				if (bondDevices.get(i).getName() != null&& !bondDevices.get(i).getName().contains("Gp")&& !bondDevices.get(i).getName().contains("VMP02")) {
					CommonUtils.logMessage("不属于打印机的蓝牙名字 unbondDevices.get(i).getName() = "+ bondDevices.get(i).getName());
					continue;
				}
				TextView nameText = (TextView) view.findViewById(R.id.tv_bluetooth_name);
				TextView lineText = (TextView) view.findViewById(R.id.tv_bluetooth_line);
				TextView defaultNameText = (TextView) view.findViewById(R.id.tv_bluetooth_default_name);
				if (bondDevices.get(i).getName() != null
						&& !"".equals(bondDevices.get(i).getName())) {
					if (bondDevices.get(i).getName().contains("Gp")) {
						String[] macAddress = bondDevices.get(i).getAddress().split(":");
						// The last three address octets are appended, e.g. name "Gp1" at
						// 00:11:22:AA:BB:CC shows "Gp1-AABBCC"; this relies on the address
						// splitting into six parts.
						nameText.setText(bondDevices.get(i).getName() + "-"+ macAddress[3] + macAddress[4] + macAddress[5]);
					}else {
						nameText.setText(bondDevices.get(i).getName());
					}			
				} else {
					nameText.setText(bondDevices.get(i).getAddress());
				}

				// The saved default is re-read for every row. If the pref is not valid JSON,
				// printerAddress is cleared.
				String obj = PrefsUtils.getStringPref(this,
						getString(R.string.default_bluetooth_device) + userCode,
						"");
				try {
					JSONObject jsonObject = new JSONObject(obj);
					printerAddress = jsonObject.getString("打印机地址");
				} catch (JSONException e1) {
					printerAddress = null;
					e1.printStackTrace();
				}
				// Only the row whose address equals the saved default shows the default label;
				// with printerAddress null no row shows it.
				if (bondDevices.get(i).getAddress().equals(printerAddress)) {
					defaultNameText.setVisibility(View.VISIBLE);
				}else {
					defaultNameText.setVisibility(View.GONE);
				}
				// Only the row at the last index of bondDevices hides its divider; when that
				// device is skipped by the name filter, no row hides it.
				if (i == (deviceCount - 1)) {
					lineText.setVisibility(View.INVISIBLE);
				}

				// Each row gets its own Dialog, passed to PrinterBondMenuListener with the same
				// list objects the manager returned.
				final Dialog dialogF = new Dialog(this);
				final ArrayList<BluetoothDevice> arrayList = bondDevices;
				final ArrayList<BluetoothDevice> arrayList2 = unbondDevices;
				view.setOnClickListener(new PrinterBondMenuListener(this,arrayList, arrayList2, dialogF));
				view.setBackgroundResource(R.drawable.list_item_click);
				bondedContainer.addView(view);
			}		
		}
	}

	private void setDeviceSectionVisible(boolean visible) {
		// The sign_mpos pref defaults to true when unset.
		boolean isMpos = PrefsUtils.getBooleanPref(getApplicationContext(), getString(R.string.sign_mpos) + userCode, true);
		// Hiding hides the title, the list and the settings row; showing shows the title and list,
		// and shows the settings row only when isMpos is true.
		if (!visible) {
			bondedTitle.setVisibility(View.GONE);
			bondedContainer.setVisibility(View.GONE);
			deviceSettingLayout.setVisibility(View.GONE);
		} else {
			bondedTitle.setVisibility(View.VISIBLE);
			bondedContainer.setVisibility(View.VISIBLE);
			if (isMpos) {
				deviceSettingLayout.setVisibility(View.VISIBLE);
			}else {
				deviceSettingLayout.setVisibility(View.GONE);
			}			
		}
	}

	/**
	 * 刷新未绑定设备
	 */
	public void refreshUnbondedList() {
		// Clearing first keeps repeated refreshes from stacking duplicate rows.
		unbondedContainer.removeAllViews();

		final ArrayList<BluetoothDevice> unbondDevices = printerManager.getFoundDevices();

		int deviceCount = unbondDevices.size();

		System.out.println("未绑定设备数量：" + deviceCount);

		for (int i = 0; i < deviceCount; i++) {
			View view = createDeviceItemView();
			// The row id equals the device's index in the found list, and is the only per-row data
			// set here; the listener receives the whole list.
			view.setId(i);
			// Rows whose name is non-null and lacks both substrings are skipped, and unlike the
			// bonded list, rows with a null name are dropped as well.
			if (unbondDevices.get(i).getName() != null
					&& !unbondDevices.get(i).getName().contains("Gp")
					&& !unbondDevices.get(i).getName().contains("VMP02")) {
				CommonUtils
						.logMessage("不属于打印机的蓝牙名字 unbondDevices.get(i).getName() = "
								+ unbondDevices.get(i).getName());
				continue;
			}
			if (unbondDevices.get(i).getName() != null) {
				TextView nameText = (TextView) view
						.findViewById(R.id.tv_bluetooth_name);
				TextView lineText = (TextView) view
						.findViewById(R.id.tv_bluetooth_line);
				// An empty name shows the address instead.
				if ("".equals(unbondDevices.get(i).getName())) {
					nameText.setText(unbondDevices.get(i).getAddress());
				} else {
					if (unbondDevices.get(i).getName().contains("Gp")) {
						String[] macAddress = unbondDevices.get(i).getAddress()
								.split(":");
						nameText.setText(unbondDevices.get(i).getName() + "-"
								+ macAddress[3] + macAddress[4]
								+ macAddress[5]);
					} else {
						nameText.setText(unbondDevices.get(i).getName());
					}
				}

				if (i == deviceCount - 1) {
					lineText.setVisibility(View.INVISIBLE);
				}
				view.setOnClickListener(new UnbondDeviceClickListener(this,unbondDevices));
				view.setBackgroundResource(R.drawable.list_item_click);
				unbondedContainer.addView(view);
			}
		}

	}

	/**
	 * 创建设备列表显示的单个view
	 */
	public View createDeviceItemView() {
		// Inflating with a null parent means the item's root layout attributes are not applied at
		// this point.
		View view = this.getLayoutInflater().inflate(
				R.layout.bluetoothdevice_item, null);
		return view;
	}

	/**
	 * 更新配置界面绑定设备状态
	 */
	final void updateBondStatus() {
		BluetoothAdapter bluetoothAdapetr = BluetoothAdapter
				.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapetr == null ? Collections.<BluetoothDevice>emptySet()
				: bluetoothAdapetr.getBondedDevices();
		// This counts every paired device, printer or not, so the header reads as having bound
		// devices even when none matches the printer names.
		int pairedDeviceCount = pairedDevices.size();
		if (pairedDeviceCount == 0) {
			printIcon.setBackgroundResource(R.drawable.print_device_no_binded_device);
			printStatusText.setText("暂无绑定设备");
		} else {
			printIcon.setBackgroundResource(R.drawable.print_device_has_binded_device);
			printStatusText.setText("已有绑定设备");
		}
	}

	final void loadBondedDevices() {
		// Mirrors the system's current pairings into the manager and reconciles the saved default
		// against them.
		BluetoothAdapter bluetoothAdapetr = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapetr == null ? Collections.<BluetoothDevice>emptySet()
				: bluetoothAdapetr.getBondedDevices();
		int pairedDeviceCount = pairedDevices.size();
		boolean hasMyDevice = false; //绑定的设备列表是否包含保存的设备
		if (pairedDeviceCount > 0) {
			//判断有没有打印机
			boolean hasPrinter = false;
			for (BluetoothDevice device : pairedDevices) {
				if (device.getName() != null && (device.getName().contains("VMP02")||device.getName().contains("Gp"))) {
					hasPrinter = true;
				}
			}
			if (hasPrinter) {
				setDeviceSectionVisible(true);
			}else {
				setDeviceSectionVisible(false);
			}
				
			// The manager's bonded list is cleared before refilling so it holds only the current
			// pairings, without duplicates.
			printerManager.getBondedDevices().clear();
			String obj = PrefsUtils.getStringPref(this,
					getString(R.string.default_bluetooth_device) + userCode,"");
			// If the pref is empty or not valid JSON, printerAddress keeps its previous value
			// here, whereas refreshBondedList sets it to null.
			try {
				JSONObject jsonObject = new JSONObject(obj);
				printerAddress = jsonObject.getString("打印机地址");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			for (BluetoothDevice device : pairedDevices) {
				CommonUtils.logMessage("initBluetoothInfo name = " + device.getName());
				if (device.getAddress().equals(printerAddress)) {
					hasMyDevice = true;
				}
				// Every paired device is added, printer or not; the name filter applies only when
				// rows are drawn.
				printerManager.addBondedDevice(device);
			}
			// If the saved address matches no paired device, e.g. the printer was unpaired in
			// system settings, the saved default is reset to "".
			if (!hasMyDevice) {
				//如果之前绑定的设备被删除了，则初始化保存的蓝牙打印设备为空
				PrefsUtils.putStringPref(this,
						getString(R.string.default_bluetooth_device) + userCode,
						"");
			}
			// refreshBondedList recomputes the section visibility and draws the rows; it runs only
			// when at least one device is paired.
			refreshBondedList();	
		}else {
			setDeviceSectionVisible(false);
		}
	}
	

	final void updateUnbondedTitle() {
		// The title is visible exactly when the container has at least one row.
		if (unbondedContainer.getChildCount() == 0) {
			unbondedTitle.setVisibility(View.GONE);

		} else {
			unbondedTitle.setVisibility(View.VISIBLE);
		}
	}

	private void setupActionBar() {
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle(R.string.userinfo_print);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void initialize() {
		setupActionBar();
		initViews();
		bindListeners();
		initBluetooth();
	}

	public void initViews() {
		// Read first because userCode is part of every pref key used below; it defaults to "".
		userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code),"");
		deviceSettingLayout = (RelativeLayout) findViewById(R.id.rl_bluetooth_print_device_setting);
		autoPrintCheckBox = (CheckBox) findViewById(R.id.cb_printmanage_is_auto);
		// On the "8720" model the checkbox keeps its default button drawable.
		if (!"8720".equals(Build.MODEL)) {
			autoPrintCheckBox.setButtonDrawable(R.drawable.switch_button_auto_print);
		}
		printIcon = (ImageView) findViewById(R.id.iv_print_device);
		printStatusText = (TextView) findViewById(R.id.tv_print_device);
		unbondedTitle = (RelativeLayout) findViewById(R.id.rl_bluetooth_unbondtitle);
		bondedTitle = (LinearLayout) findViewById(R.id.ll_bluetooth_bondtitle);
		bondedContainer = (LinearLayout) findViewById(R.id.ll_bondDevices);
		unbondedContainer = (LinearLayout) findViewById(R.id.ll_unBondDevices);
		searchButton = (Button) findViewById(R.id.searchDevices);

		bondedTitle.setVisibility(View.GONE);
		unbondedTitle.setVisibility(View.GONE);

		// 判断当前设备是否可以自动打印
		String autoPrintInfo = PrefsUtils.getStringPref(getApplicationContext(), 
				getString(R.string.bluetooth_print_auto_nonauto) + userCode, getString(R.string.bluetooth_print_device_auto));
		// The pref defaults to the auto string, and an empty stored value also checks the box; any
		// other unknown value leaves the box as the layout set it.
		if (autoPrintInfo != null&&"".equals(autoPrintInfo)) {
            autoPrintCheckBox.setChecked(true);
        } else if (getString(R.string.bluetooth_print_device_non_auto).equals(autoPrintInfo)) {  //设备不能自动打印
            autoPrintCheckBox.setChecked(false);
        } else if (getString(R.string.bluetooth_print_device_auto).equals(autoPrintInfo)){ // 设备可以自动打印
        	autoPrintCheckBox.setChecked(true);
        }
		
	}

	private void bindListeners() {
		// 搜索设备
		searchButton.setOnClickListener(this);

		// 设置自动检测打印
		autoPrintCheckBox.setOnCheckedChangeListener(new PrinterAutoPrintCheckListener(this));
		
		// Bound to the main looper, so its messages are handled on the UI thread.
		bluetoothHandler = new PrinterHandler(this,getMainLooper());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchDevices:
			clickCount++;
			// The hint appears on this and every later tap, before the Bluetooth and discovery
			// checks.
			if (clickCount >= 3) {
				DialogUtils.showAlert(this, "提示", "如果一直无法搜索设备，请断开蓝牙，重连后再次进入此界面重试", null, "确定",new PrinterEmptyCallback(this), true);
			}
			// While Bluetooth is off, a tap only asks to enable it and does not search.
			if (!printerManager.isEnabled()) {
				printerManager.enableBluetooth(this);
				break;
			}

			// The button label serves as state: discovery is cancelled only when the label reads
			// cancel and the manager is still discovering; otherwise discovery starts, including
			// when the label says cancel but discovery has ended.
			if (searchButton.getText().toString().equals("取消搜索") && printerManager.isDiscovering()) {
				printerManager.cancelDiscovery();
			} else {
				CommonUtils.logMessage("打印设备管理界面 发送搜索指令");
				printerManager.startDiscovery();

			}
			break;

		default:
			break;
		}
		
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_printer);
	}
	
	@Override
	public void loadData() {
	
	}
	
    @Override
    protected void onDestroy() {	
        super.onDestroy();
        // Stops any running discovery and unregisters this activity from the shared manager when
        // the screen is destroyed.
        printerManager.cancelDiscovery();
        printerManager.unregister();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }
    

	@Override
	public void onPause() {
		super.onPause();
		// The Umeng pause and resume calls are paired so the analytics agent can time the page.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
