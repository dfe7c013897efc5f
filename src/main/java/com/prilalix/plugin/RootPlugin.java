/*
 * Cordova plugin that serves many page actions: MD5 hashing, contact picking, location, device and
 * version info, photo capture, signing, image preview, cached data, network type and saving login
 * data. execute stores the caller's CallbackContext in a field, then either answers at once or
 * starts an activity under request code 1 (contacts), 2 (capture), 3 (signing) or 4 (take
 * picture). onActivityResult later answers on that stored context, so because each execute call
 * overwrites the field, a late result goes to whichever call came last. PhoneChoiceListener and
 * the sales-amount listeners call back into this object through its package-private members.
 */
package com.prilalix.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.cache.CacheManager;
import com.prilalix.common.capture.CaptureActivity;
import com.prilalix.common.capture.TakePictureActivity;
import com.prilalix.common.capture.image.CaptureStorage;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.preview.ImagePreviewActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.salesamount.activity.SalesAmountActivity;
import com.prilalix.xqd.common.sign.SignActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootPlugin extends CordovaPlugin{ 
	/**
	 * Callback of the latest execute call; onActivityResult, PhoneChoiceListener, ok and fail
	 * answer through it.
	 */
	CallbackContext callbackContext;
	
	/**
	 * Parsed from the capture options' "indexs" array and passed to CaptureActivity as
	 * sub_frame_index; null until the first capture action.
	 */
	private int[] frameIndexes;
	
    private String photoName="test.jpg";
    private AlertDialog.Builder dialogBuilder;
    /**
     * Phone chooser dialog shown by showPhoneChooser; PhoneChoiceListener dismisses it through
     * this field.
     */
    Dialog dialog;
    /**
     * Builds the {_code, _message} object sent for cancelled and failed activity results, e.g.
     * code 0 for a cancel and -1 for a failure.
     */
    private JSONObject buildResult(int code,String message){
    	JSONObject object=new JSONObject();
    	try {
			object.put("_code", code);
			object.put("_message", message);
		} catch (JSONException e) {}
    	return object;
    }
    
    /**
     * Called by SalesAmountListener on a successful reply: it opens SalesAmountActivity with the
     * stored agent number and ticket plus the raw reply JSON, then finishes the current activity
     * so it is removed from the back stack.
     */
    void openSalesAmount(String jsonData){
		String agentNo = PrefsUtils.getStringPref(cordova.getActivity(), 
				cordova.getActivity().getString(R.string.user_code), "");
		String userTicket = PrefsUtils.getStringPref(cordova.getActivity(), 
				cordova.getActivity().getString(R.string.user_ticket), "");
		
		Intent intent = new Intent(cordova.getActivity(), SalesAmountActivity.class);
		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("resultJson", jsonData);
		
		cordova.getActivity().startActivity(intent);
		cordova.getActivity().finish();
	}
    
    /**
     * 显示电话号码选择对话框
     * @param phones
     */
	private void showPhoneChooser(List phones) {
		// A null list shows nothing; the first entry is preselected, and PhoneChoiceListener
		// receives the same array so a click index maps to the number shown.
		if(phones != null) {
			String[] choices = new String[phones.size()];
			choices = (String[]) phones.toArray(choices);
			
			dialogBuilder = new AlertDialog.Builder(cordova.getActivity());
			dialogBuilder.setTitle("请选择电话号码");
			dialogBuilder.setSingleChoiceItems(choices, 0, new PhoneChoiceListener(this, choices));
			dialogBuilder.create();
			dialog = dialogBuilder.show();
		}
	}
	
	/**
	 * Posts the receive-limit request built from the stored user code and ticket; upLevel opens a
	 * progress dialog before calling this, and SalesAmountListener or SalesAmountErrorListener
	 * close it when the reply or error arrives.
	 */
	private void sendRequest() {
		String jsonRequest = ParamBuilder.getReceiveLimitParam(PrefsUtils.getStringPref(cordova.getActivity(), 
				cordova.getActivity().getString(R.string.user_code), ""), 
				PrefsUtils.getStringPref(cordova.getActivity(), 
						cordova.getActivity().getString(R.string.user_ticket), ""));
		// Base URL and a 30-second timeout are set on the shared instance before each send.
		VolleyNetwork volleyNetWork = VolleyNetwork.getInstance(cordova.getActivity(), cordova.getActivity().getClass().getName());
		CommonUtils.logMessage("req：" + jsonRequest);
		volleyNetWork.setBaseUrl(Constants.apiUrl);
		volleyNetWork.setTimeoutMs(30000);
		volleyNetWork.sendRequest(jsonRequest, new SalesAmountListener(this), new SalesAmountErrorListener(this));
	}
	
	void showToast(String message) {
		Toast.makeText(cordova.getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Copies agent, ticket, phone and name from the page's JSON into preferences and sets the
	 * html_back flag; all four are read before any write, so a missing field (JSONException) or an
	 * empty value returns false with nothing saved.
	 */
	private boolean saveUserInfo(JSONObject userInfo) {
		try {
			String agentNo = userInfo.getString("userAgent");
			String userTicket = userInfo.getString("userTicket");
			String phoneNumber = userInfo.getString("userPhone");
			String userName = userInfo.getString("userName");
			if("".equals(agentNo) || "".equals(userTicket) || "".equals(phoneNumber) || "".equals(userName)) {
				return false;
			}
			PrefsUtils.putStringPref(cordova.getActivity(), cordova.getActivity().getString(R.string.user_code), agentNo);
			PrefsUtils.putStringPref(cordova.getActivity(), cordova.getActivity().getString(R.string.user_ticket), userTicket);
			PrefsUtils.putStringPref(cordova.getActivity(), cordova.getActivity().getString(R.string.user_name), userName);
			PrefsUtils.putStringPref(cordova.getActivity(), cordova.getActivity().getString(R.string.phone_no), phoneNumber);
			PrefsUtils.putBooleanPref(cordova.getActivity(), cordova.getActivity().getString(R.string.html_back), true);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null for a null intent, a null data URI or a missing or empty contact cursor;
	 * returns an empty list when the contact id is empty; otherwise returns every non-empty number
	 * from the phone table whose CONTACT_ID matches the picked contact.
	 */
	public List readContactPhones(Intent intent) {
		List phones = null;
		if(intent == null){
			return phones;
			}
		Uri uri = intent.getData();
		if(uri != null){
			ContentResolver contentResolver = cordova.getActivity().getContentResolver();
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		if(cursor!=null && cursor.moveToFirst()){
			phones = new ArrayList();
			
			//取得联系人id
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			if("".equals(contactId)) {
				return phones;
			}
			//取得联系电话
			Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			while(phone.moveToNext()){
				String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if(phoneNumber != null && !"".equals(phoneNumber)) {
					phones.add(phoneNumber);
				}
			}
			if(phone != null){
			phone.close();
				}
			}
			if(cursor != null){
			cursor.close();
				}
			}
		return phones;
		}
	
	/**
	 * Used for API 9 and above when CommonUtils.isValidVersion rejects the release: it starts
	 * TakePictureActivity with fixed sizes, an interval of 1 and empty pic_name and group_gid, and
	 * its result returns under request code 4.
	 */
	public void startTakePicture(){
		Intent intent = new Intent(cordova.getActivity(), TakePictureActivity.class);
		intent.putExtra("capture_mode", "normal");
		intent.putExtra("capture_interval", 1);
		/**
		 * 设置上传图片的宽
		 */
		intent.putExtra("main_width", 400);
		/**
		 * 设置上传图片的高
		 */
		intent.putExtra("main_height", 300);
		/**
		 * 设置预览图片的宽
		 */
		intent.putExtra("sub_width", 400);
		/**
		 * 设置预览图片的高
		 */
		intent.putExtra("sub_height", 200);
		/**
		 * 剪切框的宽
		 */
		intent.putExtra("cut_window_width", 250);
		/**
		 * 剪切框的高
		 */
		intent.putExtra("cut_window_height", 200);
		
		intent.putExtra("pic_name", "");
		intent.putExtra("group_gid", "");
		cordova.startActivityForResult(this, intent, 4);
	}
	
	/**
	 * Starts CaptureActivity under request code 2 with the caller's interval and the frameIndexes
	 * set by the capture action, which must run first; onActivityResult reads back the image bytes
	 * and process_x/y/w/h.
	 */
	public void startCapture(int captureInterval){
		Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
		intent.putExtra("capture_mode", "normal");
		intent.putExtra("capture_interval", captureInterval);
		/**
		 * 设置上传图片的宽
		 */
		intent.putExtra("main_width", 400);
		/**
		 * 设置上传图片的高
		 */
		intent.putExtra("main_height", 300);
		/**
		 * 设置预览图片的宽
		 */
		intent.putExtra("sub_width", 400);
		/**
		 * 设置预览图片的高
		 */
		intent.putExtra("sub_height", 200);
		
		intent.putExtra("sub_frame_index", frameIndexes);
		
		/**
		 * 剪切框的宽
		 */
		intent.putExtra("cut_window_width", 250);
		/**
		 * 剪切框的高
		 */
		intent.putExtra("cut_window_height", 200);
		cordova.startActivityForResult(this, intent, 2);
	}
	
	public void fail(JSONObject result){
		callbackContext.error(result);
	}
	
	/**
	 * Execution falls through to return true for contact, loc, capture, sign, previewPic with a
	 * file URL, channels, reload and nettype; every other branch returns false, including those
	 * that already called success.
	 */
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		// Stored so that activity results and the phone chooser can answer this call later.
		this.callbackContext=callbackContext;
		CommonUtils.logMessage("XXXXXXXXX+action:"+action);
		if ("md5".equalsIgnoreCase(action)) {	//md5签名
			CommonUtils.logMessage("md5"+args.toString());
			try {
				// Appends the fixed suffix to the data string, hashes its bytes in the platform
				// default charset with MD5, and returns the hex form of the 16-byte digest under
				// "data"; any exception, including a missing first argument, goes to error with
				// its message.
				String data=args.optJSONObject(0).getString("data");
			    data=data+"YOUR_MD5_SALT";
				MessageDigest md = MessageDigest.getInstance("MD5");

			    // update the digest with string bytes
			    md.update(data.getBytes());

				// get the hash value as byte array
				byte[] hash = md.digest();

			JSONObject json=new JSONObject();
			json.put("data", CommonUtils.bytesToHex(hash));
				callbackContext.success(json);
			} catch (Exception e) {
				callbackContext.error(e.getMessage());
			}
			return false;
		} else if("contact".equalsIgnoreCase(action)) {	//通讯录
			// The chosen contact URI comes back to onActivityResult under request code 1.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setData(Uri.parse("content://com.android.contacts/contacts"));
			cordova.startActivityForResult(this, intent, 1);
		}else if("loc".equalsIgnoreCase(action)){	//经纬度信息
			String locJsonStr = CommonUtils.getLocationJson(cordova.getActivity());
			// Text from getLocationJson that is not valid JSON throws a JSONException out of
			// execute without calling the callback.
			JSONObject json=new JSONObject(locJsonStr);
			callbackContext.success(json);
		} else if("shellVersion".equalsIgnoreCase(action)){
			CommonUtils.logMessage("shellVersion");
			callbackContext.success(com.prilalix.common.util.CommonUtils.getAppVersionName(cordova.getActivity()).toString());
			return false;
		} else if("appVersion".equalsIgnoreCase(action)){
			callbackContext.success("");
			return false;
		} else if("deviceid".equalsIgnoreCase(action)){
			try {
				JSONObject json=new JSONObject();
				json.put("deviceid", com.prilalix.common.util.CommonUtils.getDeviceId(cordova.getActivity()));
				callbackContext.success(json);
			} catch (Exception e) {
				callbackContext.error(e.getMessage());
			}
			return false;
		} else if("capture".equalsIgnoreCase(action)){	//拍照
			CommonUtils.logMessage("CAPTURE:capture");
			photoName=CommonUtils.generateUuid()+".jpg";
			JSONObject options = args.optJSONObject(0);
			CommonUtils.logMessage("options" + options.toString());
            // A missing "i" or "indexs" throws a JSONException out of execute before any activity
            // starts.
            int captureInterval = options.getInt("i");
            JSONArray indexArray = options.getJSONArray("indexs");
			// A full, mounted SD card only shows a toast; capture still goes ahead.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
					&& CommonUtils.isExternalStorageFull()){
				Toast.makeText(cordova.getActivity(),"SD卡已满",Toast.LENGTH_SHORT).show();
			}
			try {
				// Copies "indexs" into frameIndexes, e.g. [0, 2] becomes int[]{0, 2}, for
				// startCapture to send to CaptureActivity.
				frameIndexes = new int[indexArray.length()];
				for(int x=0; x < frameIndexes.length; x++) {
					frameIndexes[x] = indexArray.getInt(x);
				}
			} catch(Exception e) {
				
			}
			
			// Below API 9, or when isValidVersion accepts the release string, CaptureActivity is
			// used with the requested interval; otherwise TakePictureActivity is used.
			if (Build.VERSION.SDK_INT < 9) {
				startCapture(captureInterval);
		    } else if(CommonUtils.isValidVersion(Build.VERSION.RELEASE)){
		    	startCapture(captureInterval);
			} else {
				startTakePicture();
			}
			
		}else if("sign".equalsIgnoreCase(action)){	//签名
			CommonUtils.logMessage("签名");
			Intent intent = new Intent(cordova.getActivity(), SignActivity.class);
			// The signing pad returns the signature instead of going on to a payment's result.
			intent.putExtra("onBack", true);
			cordova.startActivityForResult(this, intent, 3);
		} else if("previewPic".equalsIgnoreCase(action)) {	//预览图片
			CommonUtils.logMessage("预览图片");
			JSONObject json = args.optJSONObject(0);
			String url = json.getString("imgUrl");
			if(url.indexOf("file://") == -1) {
				return false;
			} else {
				Intent intent = new Intent(cordova.getActivity(), ImagePreviewActivity.class);
				intent.putExtra("imgPath", url);
				cordova.getActivity().startActivity(intent);
			}
		} else if("channels".equalsIgnoreCase(action)){	//渠道号获取
			try {
				JSONObject json=new JSONObject();
				json.put("channels", CommonUtils.getPackageName2(cordova.getActivity()));
				json.put("terminalno", "");
				callbackContext.success(json);
			} catch (Exception e) {				
				callbackContext.error(e.getMessage());
			}
		} else if("reload".equalsIgnoreCase(action)) {	//点击重新加载按钮
		}  else if("cache_data".equalsIgnoreCase(action)) {
			// args.get(0) must be a JSONObject with "name"; otherwise a ClassCastException or
			// JSONException leaves execute.
			String cacheKey = ((JSONObject)args.get(0)).getString("name");
			callbackContext.success(CacheManager.getCacheData(cordova.getActivity(), cacheKey));
			return false;
		} else if("clear_cache_data".equalsIgnoreCase(action)) {
			String cacheKey = ((JSONObject)args.get(0)).getString("name");
			// Clearing writes an empty string and version 0 under the key instead of removing it,
			// e.g. name "menu" resets "menu" and "menu_version".
			PrefsUtils.putStringPref(cordova.getActivity(), cacheKey, "");
			PrefsUtils.putIntPref(cordova.getActivity(), cacheKey + "_version", 0);
			callbackContext.success();
			return false;
		}else if("nettype".equalsIgnoreCase(action)) {	//获取网络类型
			callbackContext.success(CommonUtils.getNetworkType(cordova.getActivity()));
		} else if("regSucc".equalsIgnoreCase(action)) {	//注册成功
		   JSONObject userInfo = args.optJSONObject(0);
			if(userInfo != null) {
				// The activity closes only when all four user fields were saved; no callback is
				// sent either way.
				if(saveUserInfo(userInfo)) {
					cordova.getActivity().finish();
				}
			}
			return false;
		} else if("upLevel".equalsIgnoreCase(action)) {	//商户升级
			CommonUtils.logMessage("upLevel");
			JSONObject userInfo = args.optJSONObject(0);
			if(userInfo != null) {
				if(saveUserInfo(userInfo)) {
					// After saving, the merchant type is set to normal and a progress dialog stays
					// up until sendRequest's listeners close it.
					DialogUtils.showProgress(cordova.getActivity(), "加载中");
					PrefsUtils.putStringPref(cordova.getActivity(), "merchantType", "normal");
					sendRequest();
				}
			}
			return false;
		} else {
			callbackContext.error("操作未知");
			return false;
		}
		return true;
	}
	public void ok(JSONObject result){
		callbackContext.success(result);
	}
	
	/* ===================================================================
	 * 
	 * 【事件】
	 * 
	 * ===================================================================
	 */
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A JSONException raised while building any result is sent to fail with code -1 and the
		// exception text.
		try {
		// Results are told apart by the request codes set in execute: 1 contacts, 2 capture, 3
		// signing, 4 take picture.
		if (resultCode== Activity.RESULT_OK) {	//操作成功
			if(requestCode==1){	//通讯录的特殊处理
		 JSONObject json=new JSONObject();
				List phones = readContactPhones(intent);
				CommonUtils.logMessage("phoneNumber:" + (phones != null ? phones.size() : 0));
		 String phoneNumber="";
				// With two or more numbers the answer waits for the chooser dialog; with none,
				// phoneNumber is sent empty; with one, that number is sent.
				if(phones != null && phones.size() > 1) {	//显示选择电话号码dialog
					showPhoneChooser(phones);
				} else {
					if(phones != null && phones.size() == 1) {	//电话号码只有一个
						phoneNumber = String.valueOf(phones.get(0));
					}
					json.put("phoneNumber", phoneNumber);
					json.put("_message", "成功");
					callbackContext.success(json);
				}
			}else if(requestCode == 2){	//拍照回调
				CommonUtils.logMessage("拍照回调");
				byte[] uploadImgData = intent.getByteArrayExtra("uploadImgdata");
				byte[] previewImgData = intent.getByteArrayExtra("previewImgdata");
				// When the upload bytes are missing or empty, no result is sent.
				if(uploadImgData != null && uploadImgData.length > 0) {
					String groupGid = CommonUtils.generateUuid() + ".qdimg";
					String saveGroupGidFolderPath = CaptureStorage.getCaptureDir(cordova.getActivity());
					String previewImgPath = saveGroupGidFolderPath + "/" + CommonUtils.generateUuid() + ".jpg";
					// Crop rectangle reported by CaptureActivity, 0 when absent; it is echoed back
					// as X, Y, WIDTH and HEIGHT.
					int x = intent.getIntExtra("process_x", 0);
					int y = intent.getIntExtra("process_y", 0);
					int w = intent.getIntExtra("process_w", 0);
					int h = intent.getIntExtra("process_h", 0);
					int size = uploadImgData.length;
					File gidFile = new File(saveGroupGidFolderPath + "/" + groupGid);
					if(gidFile.exists()){
						gidFile.delete();
					}
					FileOutputStream pFileOutputStream=null;DataOutputStream pDataOutputStream=null;
					try {
						File targetFile=new File(CommonUtils.getCacheDirPath(cordova.getActivity()),groupGid);
						 pFileOutputStream=new FileOutputStream(targetFile);
						 pDataOutputStream=new DataOutputStream(pFileOutputStream);
						 // The .qdimg layout is the marker bytes, a 4-byte big-endian length, then
						 // the image bytes; e.g. 1000 image bytes give a file of 10 + 4 + 1000 =
						 // 1014 bytes.
						 pDataOutputStream.write("QDIMG_DATA".getBytes());
						 pDataOutputStream.writeInt(uploadImgData.length);
						 pDataOutputStream.write(uploadImgData);
						 pFileOutputStream.close();
						 pDataOutputStream.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Closing the DataOutputStream also closes the FileOutputStream it wraps,
						// so only one of the two is closed here.
						try {
							if(pDataOutputStream != null) {
								pDataOutputStream.close();
							} else if(pFileOutputStream != null) {
								pFileOutputStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						if(previewImgData != null && previewImgData.length > 0) {
							FileOutputStream stream = new FileOutputStream(previewImgPath);
							try {
								stream.write(previewImgData);
							} finally {
								stream.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// fullPath holds the .qdimg path first and the preview path second; SIZE is
					// the raw upload byte count without the header.
					JSONArray arr = new JSONArray();
					arr.put(saveGroupGidFolderPath + "/" + groupGid);
					arr.put(previewImgPath);
					JSONObject data = new JSONObject();
					data.put("WIDTH", w);
					data.put("HEIGHT", h);
					data.put("X", x);
					data.put("Y", y);
					data.put("IMGFORMAT", "jpg");
					data.put("SIZE", size);
					data.put("fullPath", arr);
					callbackContext.success(data);
				}
			}else if(requestCode == 4){
				// The take-picture result carries only file paths, so the geometry fields are
				// fixed values and SIZE is 0.
				String previewPath = intent.getStringExtra("preview_path");
				String uploadPath = intent.getStringExtra("upload_path");
				JSONArray arr = new JSONArray();
				arr.put(uploadPath);
				arr.put(previewPath);
				JSONObject data = new JSONObject();
				data.put("WIDTH", 300);
				data.put("HEIGHT", 400);
				data.put("X", 0);
				data.put("Y", 0);
				data.put("IMGFORMAT", "jpg");
				data.put("SIZE", 0);
				data.put("fullPath", arr);
				callbackContext.success(data);
			}else if(requestCode == 3) {	//签名回调
				CommonUtils.logMessage("签名回调");
				JSONObject json = new JSONObject();
				json.put("_code", 1);
		        json.put("_message", "成功");
		        json.put("usersignature", intent.getStringExtra("usersignature"));
		        // The base64 image is read from the "baseimg" extra.
		        json.put("base64img", intent.getStringExtra("baseimg"));
		        callbackContext.success(json);
			}

		}else{
			// A cancel is reported through success with _code 0; any other non-OK result code goes
			// to error with _code -1.
			if(resultCode == Activity.RESULT_CANCELED){	//操作取消
				CommonUtils.logMessage("拍照取消");
				callbackContext.success(buildResult(0,"取消"));
				}else{
					//操作失败
					fail(buildResult(-1,"失败"));
				}
			}
		} catch (JSONException e) {
			fail(buildResult(-1,e.toString()));
		}
	}
}
