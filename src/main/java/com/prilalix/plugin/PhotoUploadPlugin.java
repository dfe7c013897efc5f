/*
 * Manages a group of photos for the web page: it finds or fetches a group id, opens
 * PhotoActivityV2 for that group, reports upload state, checks upload status and deletes groups.
 * Several callbacks reuse the callback from the latest execute call and keep it open, so the page
 * can get more than one progress message. The fields agentNo, numberSequence, callType and
 * groupGid are set by execute and read again by startUpload, openPhotoActivity and
 * onActivityResult.
 */
package com.prilalix.plugin;

import android.content.Intent;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.photoupload.activity.PhotoActivityV2;
import com.prilalix.xqd.common.photoupload.dao.DaoProvider;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadPlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	// 存储上一次拍照的组编号
	String groupGid = "";
	/**
	 * Set by the photo action and reused for the group-id request and the photo screen.
	 */
	private String agentNo = "";
	private String numberSequence = "";
	private String callType = "";

	// 提交照片请求
	void saveGroupGid(JSONObject requsrsJsonObject) {
		// 判断是否已有照片
		if (requsrsJsonObject.has("拍照请求GID")) {

			try {
				// A failed read leaves groupGid as it was and is only logged.
				groupGid = requsrsJsonObject.getString("拍照请求GID");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (groupGid != null && !"".equals(groupGid)) {
				// Saves the whole request under the agent and group id before the page is told
				// about the group and the screen opens.
				DaoProvider.getInstance(cordova.getActivity()).getImgResultDao()
						.saveResult(agentNo, groupGid, "", requsrsJsonObject.toString());

				sendUploadProgress(groupGid, "", false);
				openPhotoActivity(groupGid);

			}

		}

	}

	/**
	 * @Purpose:删除成功后数据并删除表中记录
	 * 
	 * @param groupGid
	 *            组标号
	 */
	final void deleteGroupPhotos(String groupGid) {
		// An empty or null group id does nothing, so no rows can be deleted by mistake.
		if (groupGid == null || "".equals(groupGid)) {
			return;
		}

		// 照片列表按传入的组编号查询
		List<UploadPackage> groupInfoBeans = DaoProvider
				.getInstance(this.cordova.getActivity()).getImgInfoDao().queryByGroupGid(groupGid);

		File file;

		for (UploadPackage groupInfoBean : groupInfoBeans) {
			String path = groupInfoBean.getPath();
			String uploadImgPath = groupInfoBean.getUploadImgPath();
			String realpath = groupInfoBean.getRealPath();

			// Each package can have up to three files; each is deleted only if it exists as a
			// regular file, and a failed delete is ignored.
			if (path != null && !"".equals(path)) {
				file = new File(path);
				if (file.isFile()) {
					file.delete();
				}
			}

			if (uploadImgPath != null && !"".equals(uploadImgPath)) {
				file = new File(uploadImgPath);
				if (file.isFile()) {
					file.delete();
				}
			}
			if (realpath != null && !"".equals(realpath)) {
				file = new File(realpath);
				if (file.isFile()) {
					file.delete();
				}
			}
		}
		// Database rows are removed after the files, so the paths are still known while the files
		// are deleted.
		DaoProvider.getInstance(this.cordova.getActivity()).getImgResultDao()
			.deleteByGroupGid(groupGid);
		DaoProvider.getInstance(this.cordova.getActivity()).getImgInfoDao()
			.deleteByGroupGid(groupGid);
	}

	// 获取分组编号
	public void startUpload() {

		// The progress dialog is shown before the request and is not closed in this method.
		DialogUtils.showProgress(this.cordova.getActivity(), "加载中");
		String groupNeedRequestStr = ParamBuilder.getPhotoRequestParam(
				this.agentNo, this.callType, this.numberSequence).toString();
		VolleyNetwork network = VolleyNetwork.getInstance(
				this.cordova.getActivity(), this.cordova.getActivity()
						.getClass().getName());

		CommonUtils.logMessage("req：" + groupNeedRequestStr);

		network.setBaseUrl(Constants.apiUrl);
		// 30000 ms is a 30-second timeout.
		network.setTimeoutMs(30000);

		network.sendRequest(groupNeedRequestStr, new GroupGidListener(this),
				new GroupGidErrorListener(this));
	}

	// 打开照片预览界面
	public void openPhotoActivity(String groupGid) {
		Intent intent = new Intent(this.cordova.getActivity(), PhotoActivityV2.class);
		intent.putExtra("group_gid", groupGid);

		intent.putExtra("callType", callType);
		intent.putExtra("agentno", this.agentNo);
		intent.putExtra("numberSequence", this.numberSequence);

		// Request code 1 matches the branch in onActivityResult that reports upload progress.
		this.cordova.startActivityForResult(this, intent, 1);
	}

	public void sendUploadProgress(String groupGid, String actionType,
			boolean uploadComplete) {
		JSONObject object = new JSONObject();

		try {
			object.put("groupGid", groupGid);
			object.put("actionType", actionType);
			object.put("uploadComplete", uploadComplete);
			PluginResult pluginResult = new PluginResult(
					PluginResult.Status.OK, object);
			// Keeping the callback lets later progress messages reach the same page callback.
			pluginResult.setKeepCallback(true);
			this.callbackContext.sendPluginResult(pluginResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;

		CommonUtils.logMessage("XXXXXXXXX+action:" + action);

		if ("photo".equalsIgnoreCase(action)) {
			// Unlike a string argument, the first argument must already be a JSON object, or this
			// cast fails.
			JSONObject jsonObject = (JSONObject) args.get(0);
			this.groupGid = jsonObject.getString("groupGid");
			this.agentNo = jsonObject.getString("agentno");
			this.numberSequence = jsonObject.getString("numberSequence");
			this.callType = jsonObject.getString("callType");
			
			// The id from the page is passed through the result table, and only the stored id is
			// used from here on.
			this.groupGid = DaoProvider.getInstance(this.cordova.getActivity())
					.getImgResultDao().queryGroupGid(this.groupGid);

			CommonUtils.logMessage("groupGid" + this.groupGid);
			// The text "null" is also treated as no group, so a new group id is requested.
			if(groupGid ==null || "".equals(groupGid) || "null".equals(groupGid)){
				// 获取怕照gid
				startUpload();
			}else{
				openPhotoActivity(groupGid);
			}
			return true;
		} else if ("checkUploadStatus".equalsIgnoreCase(action)) {
			JSONObject jsonObject = (JSONObject) args.get(0);
			this.groupGid = jsonObject.getString("groupGid");
			String status = "fail";
			List<UploadPackage> groupInfoBeans = DaoProvider
					.getInstance(this.cordova.getActivity()).getImgInfoDao().queryByGroupGid(groupGid);
			// Status is "success" only if there is at least one package and every package has
			// status 2; an empty group stays "fail".
			for (int i = 0; i < groupInfoBeans.size(); ++i) {
				UploadPackage fileBean = groupInfoBeans.get(i);
				int ret = fileBean.getUploadStatus();
				if(ret != 2){
					status = "fail";
					break;
				}else{
					status = "success";
				}
			}

			JSONObject result = new JSONObject();
			result.put("status", status);
			this.callbackContext.success(result);
			return true;
		}else if ("deletePhoto".equalsIgnoreCase(action)) {
			JSONObject jsonObject = (JSONObject) args.get(0);
			if (jsonObject.has("groupGid")) {
				this.groupGid = jsonObject.getString("groupGid");
			}
			// The thread gets this plugin, and the page receives success right away without
			// waiting for the thread to finish.
			PhotoUploadThread photoUploadThread = new PhotoUploadThread(PhotoUploadPlugin.this);
			photoUploadThread.start();
			this.callbackContext.success();
			
			return true;
		}

		// Other actions fall through to the base CordovaPlugin.
		return super.execute(action, args, callbackContext);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			
		if (requestCode == 1) {
			if (resultCode == -1) {
				// The preference key is the group id plus "complete"; it changes only actionType,
				// while uploadComplete comes from the screen.
				boolean isUploaded = PrefsUtils
						.getBooleanPref(this.cordova.getActivity(),
								this.groupGid + "complete", false);

				if (isUploaded) {
					sendUploadProgress(groupGid, "complete",
							intent.getBooleanExtra("uploadComplete", false));
				} else {
					sendUploadProgress(groupGid, "",
							intent.getBooleanExtra("uploadComplete", false));
				}
			} else {
				// When the screen is cancelled, a group with no stored photos is reported with an
				// empty id.
				List<UploadPackage> groupInfoBeans = DaoProvider
						.getInstance(this.cordova.getActivity()).getImgInfoDao()
						.queryByGroupGid(groupGid);
				if (groupInfoBeans.size() == 0) {
					sendUploadProgress("", "", false);
				} else {
					sendUploadProgress(groupGid, "", false);
				}

			}
		} else {
			// Other request codes end the call with a plain success.
			callbackContext.success();
		}
	}

}
