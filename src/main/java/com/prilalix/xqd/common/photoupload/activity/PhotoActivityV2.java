package com.prilalix.xqd.common.photoupload.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.baidu.location.BDLocation;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.capture.CaptureActivity;
import com.prilalix.common.capture.TakePictureActivity;
import com.prilalix.common.capture.image.CaptureStorage;
import com.prilalix.common.location.LocationHelper;
import com.prilalix.common.net.HttpFormClient;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.Md5Util;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.photoupload.MyGridView;
import com.prilalix.xqd.common.photoupload.adapter.PhotoGridAdapter;
import com.prilalix.xqd.common.photoupload.dao.DaoProvider;
import com.prilalix.xqd.common.photoupload.state.UploadFile;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;
import com.prilalix.xqd.common.photoupload.transfer.UploadReceiver;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in BaseActivity's initViews and loadIntentData hooks, and handles clicks only for the
 * complete button, matched by view id.
 */
public class PhotoActivityV2 extends BaseActivity implements View.OnClickListener {
	/**
	 * GID of the current photo request. It keys every database query, the per-GID complete flag in
	 * preferences, and the uploads; it stays empty until read from the intent, from preferences or
	 * from the server response.
	 */
	String groupGid = "";
	String uploadTag = "";
	/**
	 * Receives the inflated group views; it is emptied and refilled on each build.
	 */
	private LinearLayout groupContainer;
	/**
	 * Null until onCreateOptionsMenu runs, so buildGroupViews can reveal it only when the menu
	 * already exists.
	 */
	MenuItem clearMenuItem;
	int userId = 0;
	private Button completeButton;
	private View loadingView; //加载图标
	/**
	 * Registered in refreshUI and unregistered and nulled in onDestroy.
	 */
	private UploadReceiver uploadReceiver;
	/**
	 * Decoded once in initViews and overlaid on every system-camera photo in saveCameraPhoto.
	 */
	private Bitmap waterBitmap;
	Hashtable<String,Integer> demoImageMap;
	/**
	 * These three arrays are sized from photoGroups in buildGroupViews, and index i in each
	 * belongs to photoGroups.get(i).
	 */
	private View[] groupViews;
	private MyGridView[] gridViews;
	private PhotoGridAdapter[] photoAdapters;
	private ArrayList<UploadFile> photoGroups;
	/**
	 * Set only by checkStorage when enough space is free; saveCameraPhoto refills it if it is
	 * null.
	 */
	private String storagePath;
	/**
	 * Database id of a photo, with -1 meaning none; read when the preview returns cancelled.
	 */
	int pendingIndex=-1;// 当前打开的对象
	/**
	 * Path handed to the system camera. It is also kept in preferences under "syscamera" so the
	 * path is not lost if this field is empty when the result arrives.
	 */
	private String cameraFilePath="";
	QDPayPluginApp app;
	private String agentNo="";
	private String numberSequence="";
	private String callType="";
	Dialog previewDialog;

	private String dataErrorMessage="数据有误";
	/**
	 * Deletes only a file that exists, and ignores whether the delete worked.
	 */
	static public void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Accepts a response only when it carries both the GID and the result list. The GID is stored
	 * under agentNo+numberSequence+"group_gid" so a later visit with the same pair skips the
	 * request. The whole JSON is cached in the result table, and loadGroupFromCache then parses it
	 * exactly like a previously stored result.
	 */
	void handleGroupResult(JSONObject jsonObject)
	{

		if(jsonObject.has("拍照请求GID")&&jsonObject.has("结果列表"))
		{
			try {
				// If reading the GID throws, groupGid keeps its previous value, and the check
				// below decides whether anything is saved.
				groupGid=jsonObject.getString("拍照请求GID");
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
			if(groupGid!=null&&!"".equals(groupGid))
			{
				PrefsUtils.putStringPref(this, agentNo+numberSequence+"group_gid", groupGid);
				DaoProvider.getInstance(this).getImgResultDao().saveResult(agentNo, groupGid,"", jsonObject.toString());
				this.loadGroupFromCache(groupGid);
			}


		}


	}




	/**
	 * Wraps one key/value pair as a form body; submitUploadCounts sends its JSON under "req" this
	 * way.
	 */
	public static List<NameValuePair> createParams(String key, String value) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(key, value));
		return params;
	}

	/**
	 * Looks only at the last cached location, so nothing is shown when there is none. Any location
	 * type other than the four accepted codes opens an alert holding a linkified help text and a
	 * callback built from this activity.
	 */
	private void showLocationError(){
		BDLocation location=LocationHelper.getInstance().getLastLocation();
		if(location!=null){
			int locType=location.getLocType();
			if(locType!=61&&locType!=65&&locType!=66&&locType!=161){
				TextView message=new TextView(getActivity());
				message.setText("http://m.help-center.example/app/gps.html");
				message.setGravity(Gravity.CENTER_HORIZONTAL);
				Linkify.addLinks(message, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
				DialogUtils.showAlertWithView(getActivity(), "定位失败","未获取您的地理位置，由于注册需要获取您的位置信息，请您尝试：\n1）检查网络是否通畅\n2）检查【大财神】位置信息权限是否被系统或者安全软件禁用\n如需更多帮助，详见：", "知道了并去检查", null, new ActivityFinishCallback(this), false, message);
			}
		}
	}

	/**
	 * Turns on the up arrow; onOptionsItemSelected answers it with finish.
	 */
	private void setupActionBar(){
		android.support.v7.app.ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable)null);
		actionBar.setTitle("拍摄照片");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * Runs after every group load. It builds the grids, registers the upload receiver, shows the
	 * complete button unless this GID's complete flag is set, and hides the loading view. It goes
	 * on even when buildGroupViews returned early because of missing data.
	 */
	private void refreshUI(){
		CommonUtils.logMessage("fillUIOK");
		buildGroupViews();
		registerUploadReceiver();
		completeButton.setVisibility(View.VISIBLE);
		if(PrefsUtils.getBooleanPref(this, groupGid+"complete",false))
		{
			completeButton.setVisibility(View.GONE);
		}
		loadingView.setVisibility(View.GONE);

	}

	private boolean checkStorage(){
		boolean result=false;
		// Free space is truncated to whole megabytes before the test. For example, 11,000,000
		// bytes gives 10, which is not above 10, so the check fails.
		long freeSize=CaptureStorage.getExternalFreeBytes()/1024/1024;
		if(freeSize>10){
			// storagePath changes only on success; a failed check leaves any earlier value in
			// place.
			storagePath=CaptureStorage.getCaptureDir(this);
			result=true;
		}else{
			result=false;
		}
		return result;
	}

	final void showClearConfirm(){
		// DeleteCallback is built with this activity and runs when the user confirms.
		DialogUtils.showAlert(this, "提示", "清空以后需要重新拍摄", "确认", "取消", new DeleteCallback(this), true);
	}

	final void finishWithResult(){
		// Hands the GID back to the caller together with an uploadComplete flag.
		Intent intent=new Intent();
		intent.putExtra("group_gid", groupGid);
		intent.putExtra("uploadComplete", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Starts an upload. It sets the item for this task sign to mode 0 in the adapter at the
	 * photo's package number, records the sign in the app-wide upload table, and queues a worker
	 * thread. removeUploadEntry calls it again for the next pending photo, so uploads in a group
	 * run one after another.
	 */
	public void onUploadSuccess(UploadPackage photo){
		addPhotoToGroupAt(photo.getTaskSign(), 0, photo.getPackageNumber());
		app.getUploadHash().put(photo.getTaskSign(), photo.getTaskSign());
		this.startUploadTask(photo);


	}

	/**
	 * 打开一个预览的activity
	 * @param photo 当前照片的对象
	 */
	public void openPreview(UploadPackage photo,int position){
		Intent intent=new Intent();
		// Request code 4; onActivityResult reads uploadMethod or the cancel result to decide what
		// to refresh.
		intent.setClass(PhotoActivityV2.this, PhotoUploadPrieviewActivity.class);
		intent.putExtra("imgPath", photo.getPath());
		intent.putExtra("id", photo.getIndex());
		intent.putExtra("imgtype", photo.getFileFormat());
		intent.putExtra("currentAdapterIndex", position);
		startActivityForResult(intent, 4);


	}
	/**
	 * 给相应的组设置错误提示
	 * @param str
	 * @param index
	 */
	public void addPhotoToGroup(String str,int index) {
		// Sends the error text to the adapter at index. No bounds check is made, so index must be
		// a valid group index.
		photoAdapters[index].showUploadError(str);

	}

	public void addPhotoToGroupAt(String str,int mode, int index)
	{
		// Mode is passed straight to the adapter; onUploadSuccess uses 0 here.
		photoAdapters[index].updateStatus(str, mode);

	}

	public void addPhotoToItem(String str,int mode,int progress,int adapterIndex){

		// Forwards upload progress to the adapter of group adapterIndex.
		photoAdapters[adapterIndex].updateProgress(str,mode, progress);

	}

	public  void startSystemCamera(String name,String id)
	{
		// Refuses to launch the camera unless checkStorage finds more than 10 MB free.
		if(!checkStorage()){
			Toast.makeText(PhotoActivityV2.this, "没有足够的存储空间，请清理手机存储", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
			// The pattern sss pads the seconds to three digits in the file name.
			SimpleDateFormat tFormat=new SimpleDateFormat("yyyyMMddHHmmsss");
			String fileName="upload_"+tFormat.format(new Date())+".jpg";
			cameraFilePath=storagePath+"/"+fileName;
			// Saved before launch so saveCameraPhoto can fall back to it when the field is empty
			// on return.
			PrefsUtils.putStringPref(this, "syscamera", cameraFilePath);
			// The camera writes the full image to this file instead of returning data; request
			// code 3.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(storagePath,fileName)));
			startActivityForResult(intent, 3);
		}

	}

	/**
	 * 刷新界面
	 * @param index
	 */
	public void refreshGroup(int index){
		// Only the upper bound is checked. The rows are reloaded from the database rather than
		// taken from photoGroups.
		if(index<photoAdapters.length){
			UploadFile uploadFileGroup=photoGroups.get(index);
			//得到新的照片列表
			List<UploadPackage> photos=DaoProvider.getInstance(this).getImgInfoDao().listByPicNameAndGroup(uploadFileGroup.getFilePath(), uploadFileGroup.getFileSign());
			// Adds the "add photo" placeholder only while the group is below its maximum. For
			// example, with a maximum of 3 and 2 stored photos the grid shows 3 items; with 3
			// stored photos there is no placeholder.
			if((photos.size()<uploadFileGroup.getMaxCount())){
				//如果少于最大数,重新添加一个
				UploadPackage addNew=new UploadPackage();
				addNew.setFinished(true);
				addNew.setTaskSign("filesign");
				photos.add(addNew);
			}
			photoAdapters[index].items.clear();
			photoAdapters[index].items.addAll(photos);
			photoAdapters[index].notifyDataSetChanged();
		}
	}

	/**
	 * Synchronized on the activity. If the app has no pool, nothing is queued, although
	 * onUploadSuccess has already recorded the task sign.
	 */
	public synchronized void startUploadTask(UploadPackage photo){
		//移动到待上传
		PhotoUploadThread uploadThread=new PhotoUploadThread(PhotoActivityV2.this, photo);
		if(app.getPool()!=null)
			app.getPool().execute(uploadThread);
	}

	/**
	 * Parses only a non-empty cached result, but always calls refreshUI, so the data-error message
	 * shows when nothing is cached.
	 */
	public void loadGroupFromCache(String groupGid)
	{

		String result=DaoProvider.getInstance(this).getImgResultDao().getResultByGroupGid(groupGid);
		CommonUtils.logMessage("result；"+result);
		if(!(result==null)&&!("".equals(result)))
		{
			this.parseGroupList(result);
		}
		this.refreshUI();
	}

	/**
	 * Request code 2; onActivityResult passes the result to onCaptureResult.
	 */
	public void startTakePicture(String gid,String name)
	{
		Intent intent = new Intent(PhotoActivityV2.this, TakePictureActivity.class);
		intent.putExtra("capture_mode", "normal");
		intent.putExtra("capture_interval", 1);
		intent.putExtra("main_width", 400);
		intent.putExtra("main_height", 300);
		intent.putExtra("sub_width", 400);
		intent.putExtra("sub_height", 200);

		intent.putExtra("cut_window_width", 250);
		intent.putExtra("cut_window_height", 200);
		intent.putExtra("pic_name", name);
		intent.putExtra("group_gid", gid);

		startActivityForResult(intent, 2);
	}

	public void notifyGroupChanged(int index)
	{
		// Only redraws the group; the adapter's items are not reloaded.
		if(index<photoAdapters.length)
		{


			photoAdapters[index].notifyDataSetChanged();
		}

	}



	/**
	 * Handles the capture screen's result. The preview path fills both the preview and the
	 * thumbnail columns, the MD5 of the upload file becomes the row's file sign, and the file
	 * length is narrowed to int.
	 */
	public void onCaptureResult(Intent data)
	{
		String imageData=data.getStringExtra("preview_path");
		String upload=data.getStringExtra("upload_path");
		String img_id=Md5Util.fileMd5(upload);

		long size=new File(upload).length();
		DaoProvider.getInstance(this).getImgInfoDao().insertImgInfo("", userId, upload, imageData, imageData,groupGid,this.uploadTag, img_id,(int)size, "qdimg");
		//得到这个对象
		UploadPackage photo=DaoProvider.getInstance(this).getImgInfoDao().findByFileSign(img_id);
		Message m=new Message();
		m.obj=photo;
		m.what=1;
		handler.sendMessage(m);
	}

	/**
	 * Each result entry becomes an UploadFile. Its photo name is stored as filePath and also
	 * serves as the database key with the current GID. On a JSON error, photoGroups keeps the
	 * groups parsed so far, or its old value if the array itself was missing.
	 */
	public void parseGroupList(String result)
	{
		try {
			JSONObject jsonObj=new JSONObject(result);
			JSONArray groups=jsonObj.getJSONArray("结果列表");

			this.photoGroups=new ArrayList<UploadFile>();
			for(int i=0;i<groups.length();i++)
			{
				JSONObject group=groups.getJSONObject(i);
				String name=group.getString("照片名称");
				UploadFile uploadFileGroup=new UploadFile();
				uploadFileGroup.setFilePath(name);
				uploadFileGroup.setFileName(group.getString("显示名称"));
				uploadFileGroup.setMinCount(group.getInt("最小数量"));
				uploadFileGroup.setMaxCount( group.getInt("最大数量"));
				uploadFileGroup.setFileType(group.getString("相机类型"));
				uploadFileGroup.setDemo(group.getString("示例"));
				uploadFileGroup.setFileSign(this.groupGid);
				// This list becomes the group's packages object, and buildGroupViews later appends
				// its placeholder to the same list.
				uploadFileGroup.setPackages((ArrayList<UploadPackage>) DaoProvider.getInstance(this).getImgInfoDao().listByPicNameAndGroup(name, this.groupGid));
				photoGroups.add(uploadFileGroup);
			}



		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * One dialog is reused across calls, but a new view is inflated each time; id must be a
	 * drawable resource id, because it is set as the image's background.
	 */
	public void showDemoImage(int id){
		if(previewDialog==null){
			previewDialog=new Dialog(PhotoActivityV2.this, R.style.Dialog_Fullscreen);
		}
		LayoutInflater flater=LayoutInflater.from(this);
		View dialogView=flater.inflate(R.layout.alert_demo_img, null);
		ImageView img=(ImageView)dialogView.findViewById(R.id.imageView_lin);
		img.setBackgroundResource(id);
		img.setOnClickListener(new DialogDismissListener(this));
		previewDialog.setContentView(dialogView);
		previewDialog.show();
	}

	/**
	 * Handles the request-1 capture result. It writes the upload bytes to a .qdimg file and the
	 * preview bytes to a .jpg, inserts a row and posts it to the handler. Nothing happens when the
	 * upload bytes are missing or empty.
	 */
	public void saveCaptureData(Intent data){
		byte[] uploadImgdata=data.getByteArrayExtra("uploadImgdata");
		byte[] previewImgdata=data.getByteArrayExtra("previewImgdata");
		if(uploadImgdata!=null&&uploadImgdata.length>0){

			String qdimgFileName=CommonUtils.generateUuid()+".qdimg";
			//预览文件名
			String previewFileNmae=CommonUtils.generateUuid()+".jpg";
			String dir=CaptureStorage.getCaptureDir(PhotoActivityV2.this);
			String previewFileSrc=dir+"/"+previewFileNmae;


			// Clears any leftover file under the same name before writing.
			File tmp=new File(dir+"/"+qdimgFileName);
			if(tmp.exists()){
				tmp.delete();
			}
			DataOutputStream dos=null;
			try{
				File temp=new File(dir,qdimgFileName);
				FileOutputStream qdFileOutStream=new FileOutputStream(temp);
				dos=new DataOutputStream(qdFileOutStream);
				// The layout is the ASCII tag, then a 4-byte big-endian length, then the payload.
				// For example, a 5,000-byte payload gives a 5,014-byte file.
				dos.write("QDIMG_DATA".getBytes());
				dos.writeInt(uploadImgdata.length);
				dos.write(uploadImgdata);

				qdFileOutStream.close();

				dos.close();

			}catch(FileNotFoundException e){
				e.printStackTrace();
				// A failed write returns before any row is inserted.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}finally{
				if(dos!=null){
					try{
						dos.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}

			try{
				// A missing preview or a failed preview write is only logged; the row still
				// records previewFileSrc.
				if(previewImgdata!=null&&previewImgdata.length>0){
					FileOutputStream output=new FileOutputStream(previewFileSrc);
					output.write(previewImgdata);
					output.close();
				}

			}catch(Exception e){
				e.printStackTrace();
			}

			//数据成功之后，保存到数据库中
			long size;


			// The MD5 and the size are taken from the finished .qdimg file, so the file sign
			// matches the bytes that will be uploaded.
			String qdimgId=Md5Util.fileMd5(dir+"/"+qdimgFileName);
			size=new File(dir+"/"+qdimgFileName).length();
			DaoProvider.getInstance(this).getImgInfoDao().insertImgInfo("", userId, dir+"/"+qdimgFileName, previewFileSrc, previewFileSrc, groupGid, uploadTag, qdimgId, (int)size, "qdimg");
			UploadPackage photo=DaoProvider.getInstance(PhotoActivityV2.this).getImgInfoDao().findByFileSign(qdimgId);
			Message m=new Message();
			m.obj=photo;
			m.what=1;
			handler.sendMessage(m);
		}

	}

	/**
	 * Handles the system-camera result. It shrinks the photo, overlays the watermark, writes it
	 * back over the original file, writes a thumbnail copy, and then inserts a row of type "jpg".
	 */
	public void saveCameraPhoto(String cameraFilePath){
		if(storagePath==null){
			// Restores storagePath if it is missing when the result arrives.
			checkStorage();
		}

		String photoPath="";
		String thumPhoto="";

		// An empty argument falls back to the path saved in preferences, and then to the field.
		if(cameraFilePath==null||"".equals(cameraFilePath)){
			photoPath=PrefsUtils.getStringPref(PhotoActivityV2.this, "syscamera", this.cameraFilePath);
		}else{
			photoPath=cameraFilePath;
		}
		SimpleDateFormat tFormat=new SimpleDateFormat("yyyyMMddHHmmsss");
		thumPhoto="thumbnail_"+tFormat.format(new Date())+".jpg";
		String thumPhotosrc=storagePath+"/"+thumPhoto;
		//压缩照片
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inSampleSize=2;
		// Decodes the photo scaled to fit 480 by 800 before the watermark is drawn on it.
		Bitmap bm=CommonUtils.decodeScaledPath(photoPath, 480, 800);
		Bitmap origin=CommonUtils.overlayBitmap(bm, waterBitmap);
		FileOutputStream fout=null;
		try {
			// Overwrites the camera's original file with the watermarked JPEG at quality 80.
			fout=new FileOutputStream(new File(photoPath));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		try{
			origin.compress(Bitmap.CompressFormat.JPEG,80, fout);
		}finally{
			try{
				fout.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		FileOutputStream qdFileOutStream=null;
		try{
			File temp=new File(storagePath,thumPhoto);
			qdFileOutStream=new FileOutputStream(temp);
			if(origin.compress(Bitmap.CompressFormat.JPEG, 80, qdFileOutStream)){
				qdFileOutStream.flush();
				qdFileOutStream.close();
				// The MD5 is taken after the overwrite, so it matches the watermarked file that
				// gets uploaded.
				String id=Md5Util.fileMd5(photoPath);
				long size=new File(photoPath).length();
				DaoProvider.getInstance(this).getImgInfoDao().insertImgInfo("", userId, photoPath, photoPath, thumPhotosrc, groupGid, uploadTag, id, (int)size, "jpg");
				UploadPackage p=DaoProvider.getInstance(PhotoActivityV2.this).getImgInfoDao().findByFileSign(id);
				Message m=new Message();
				m.obj=p;
				m.what=1;
				handler.sendMessage(m);

			}else{
				CommonUtils.logMessage("保存失败");
			}
		}catch(Throwable e){
			CommonUtils.logMessage("存储异常");
			e.printStackTrace();
			Toast.makeText(PhotoActivityV2.this, "存储异常", Toast.LENGTH_SHORT).show();

		}finally{
			if(qdFileOutStream!=null){
				try{
					qdFileOutStream.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}


	}

	/**
	 * Called once an upload ends. It clears the sign from the app-wide table and then starts the
	 * next pending photo of this GID, if one exists.
	 */
	public void removeUploadEntry(String fileId)
	{
		if(app.getUploadHash().containsKey(fileId))
		{
			app.getUploadHash().remove(fileId);
		}
		//继续上传本组中的下一张
		UploadPackage next=DaoProvider.getInstance(this).getImgInfoDao().findPendingByGroupGid(groupGid);
		if(next!=null)
		{
			onUploadSuccess(next);
		}
	}


	/**
	 * Created with the main looper, so messages sent from worker code are delivered on the UI
	 * thread.
	 */
	Handler handler=new PhotoActivityHandler(this, Looper.getMainLooper());


	@Override
	public void initViews(){

		// Shows the loading view and hides the complete button until refreshUI runs.
		waterBitmap=CommonUtils.decodeScaledResource(PhotoActivityV2.this, R.drawable.bitmap_water, 480, 800);
		loadingView=findViewById(R.id.lodingView);
		loadingView.setVisibility(View.VISIBLE);
		groupContainer=(LinearLayout)this.findViewById(R.id.LinearLayout_1);
		completeButton=(Button)this.findViewById(R.id.btnPhotoComplete);
		completeButton.setVisibility(View.GONE);
		completeButton.setOnClickListener(this);
		initDemoImages();
	}

	/**
	 * Picks the GID in this order: the intent extra, then the preference saved for
	 * agentNo+numberSequence, then a fresh server request.
	 */
	@Override
	public void loadIntentData()
	{
		Intent i=getIntent();
		agentNo=i.getStringExtra("agentno");
		numberSequence=i.getStringExtra("numberSequence");
		callType=i.getStringExtra("callType");
		groupGid=i.getStringExtra("group_gid");
		CommonUtils.logMessage("group_gid:"+groupGid);

		if(groupGid!=null&&!"".equals(groupGid))
		{

			this.loadGroupFromCache(groupGid);
		}else{
			groupGid=PrefsUtils.getStringPref(this, agentNo+numberSequence+"group_gid", "");
			if(groupGid!=null&&!"".equals(groupGid))
			{
				this.loadGroupFromCache(groupGid);
			}else{
				this.requestGroupList();
			}
		}
	}

	public void requestGroupList()
	{
		try{
			// ParamBuilder builds the request body from the agent, call type and sequence number;
			// the response reaches handleGroupResult through the listener.
			JSONObject jsonObj=ParamBuilder.getPhotoRequestParam(this.agentNo, this.callType, this.numberSequence);
			String req=jsonObj.toString();
			CommonUtils.logMessage("req："+req);
			VolleyNetwork network=VolleyNetwork.getInstance(getActivity(), getActivity().getClass().getName());
			network.setBaseUrl(Constants.apiUrl);
			// Sets a 30-second timeout. Exceptions are only logged, so the loading view stays
			// visible.
			network.setTimeoutMs(30*1000);
			network.sendRequest(req, new UploadResponseListener(this), new UploadErrorListener(this));
		}catch(Exception e)
		{
			e.printStackTrace();
		}


	}

	/**
	 * Listens for three upload broadcasts (progress, complete and fail) at the highest priority,
	 * reporting through a callback built from this activity.
	 */
	public void registerUploadReceiver()
	{
		uploadReceiver=new UploadReceiver();
		uploadReceiver.setListener(new UploadProgressCallback(this));
		IntentFilter filter=new IntentFilter();
		filter.addAction("cn.net.xcs.intent.action.upload_process");
		filter.addAction("cn.net.xcs.intent.action.upload_process_complete");
		filter.addAction("cn.net.xcs.intent.action.upload_process_fail");
		filter.setPriority(Integer.MAX_VALUE);
		PhotoActivityV2.this.registerReceiver(uploadReceiver,filter);
	}

	/**
	 * Request code 1; the result is handled by saveCaptureData. The frame indexes are passed to
	 * the capture screen unchanged.
	 */
	public void startCapture()
	{
		Intent intent = new Intent(PhotoActivityV2.this, CaptureActivity.class);
		intent.putExtra("capture_mode", "normal");
		intent.putExtra("capture_interval", 1);

		intent.putExtra("main_width", 400);
		intent.putExtra("main_height", 300);
		intent.putExtra("sub_width", 400);
		intent.putExtra("sub_height", 200);
		int index[]={-1, -3,-5};
		intent.putExtra("sub_frame_index", index);

		intent.putExtra("cut_window_width", 250);
		intent.putExtra("cut_window_height", 200);

		startActivityForResult(intent, 1);
	}

	/**
	 * Builds one titled grid per group. With no groups it shows the data-error message and leaves
	 * the old views in place.
	 */
	public void buildGroupViews()
	{
		CommonUtils.logMessage("buildGroupGridView");
		if(photoGroups==null||photoGroups.size()==0)
		{
			//数据有误
			this.showMessage(dataErrorMessage);
			return;
		}
		groupViews=new View[photoGroups.size()];
		gridViews=new MyGridView[photoGroups.size()];
		photoAdapters=new PhotoGridAdapter[photoGroups.size()];
		for(int i=0;i<groupViews.length;i++)
		{
			UploadFile uploadFileGroup=photoGroups.get(i);

			groupViews[i]=this.inflateGroupView();
			TextView title=(TextView)groupViews[i].findViewById(R.id.title);
			TextView demo=(TextView)groupViews[i].findViewById(R.id.textViewDemo);
			LinearLayout container=(LinearLayout)groupViews[i].findViewById(R.id.LinearLayout_2);
			// The container's id becomes the group index.
			container.setId(i);
			// The demo link carries the group's demo value as its tag for the click listener.
			demo.setTag(uploadFileGroup.getDemo());

			demo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			demo.setOnClickListener(new ThumbnailClickListener(PhotoActivityV2.this));
			// For example, the first group with a minimum of 1 and a maximum of 3 is titled
			// "1、<name>（1-3张）".
			title.setText((i+1)+"、"+uploadFileGroup.getFileName()+"（"+uploadFileGroup.getMinCount()+"-"+uploadFileGroup.getMaxCount()+"张）");

			ArrayList<UploadPackage> uploadPhotos=new ArrayList<UploadPackage>();
			// This is the group's own packages list, so the placeholder added below also lands in
			// photoGroups.
			uploadPhotos=this.photoGroups.get(i).getPackages();
			if(uploadPhotos.size()>0)
			{
				//清除按钮设置为可见
				if(clearMenuItem!=null)
					clearMenuItem.setVisible(true);
			}
			if(uploadPhotos.size()<uploadFileGroup.getMaxCount())
			{
				//如果少于最大数,重新添加一个
				UploadPackage addNew=new UploadPackage();
				addNew.setFinished(true);
				addNew.setTaskSign("filesign");
				uploadPhotos.add(addNew);
			}
			gridViews[i]=(MyGridView)groupViews[i].findViewById(R.id.gridView_photo);
			// Tags the grid with its group index, and setMode below gives the adapter the same
			// index.
			gridViews[i].setTag(i);
			photoAdapters[i]=new PhotoGridAdapter(PhotoActivityV2.this);
			photoAdapters[i].setItems(uploadPhotos);
			photoAdapters[i].setListener(uploadFileGroup);
			photoAdapters[i].setMode(i);
			gridViews[i].setAdapter(photoAdapters[i]);
			gridViews[i].setOnItemClickListener(new GridItemClickListener(PhotoActivityV2.this));
			gridViews[i].setOnItemLongClickListener(new GridItemLongClickListener(PhotoActivityV2.this));
		}
		// Replaces all existing children so a rebuild does not duplicate groups.
		groupContainer.removeAllViews();
		for(int i=0;i<groupViews.length;i++)
		{
			groupContainer.addView(groupViews[i]);
		}
	}

	public View inflateGroupView()
	{
		return this.getLayoutInflater().inflate(R.layout.photo_title_view, null);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Dispatches results by request code: 1 to saveCaptureData, 2 to onCaptureResult, 3 to
		// saveCameraPhoto, and 4 to the preview handling.
		if(requestCode==1&&resultCode==RESULT_OK)
		{
			saveCaptureData(data);
		}else if(requestCode==2&&resultCode==RESULT_OK)
		{
			this.onCaptureResult(data);
		}else if(requestCode==4&&resultCode==RESULT_OK)
		{
			String uploadMethod=data.getStringExtra("uploadMethod");
			if("uploadDelete".equals(uploadMethod))
			{
				// A missing index defaults to 0, so the first group is refreshed.
				int index=data.getIntExtra("currentAdapterIndex", 0);
				this.refreshGroup(index);
			}else if("uploadKeep".equals(uploadMethod))
			{
				int id =data.getIntExtra("id", 0);
				// Id 0 means none was returned, so nothing is uploaded.
				if(id!=0)
				{
					this.onUploadSuccess(DaoProvider.getInstance(this).getImgInfoDao().findById(id));
				}
			}
		}else if(requestCode==4&&resultCode==RESULT_CANCELED)
		{
			// On cancel, redraws the photo's group only when its upload status is not 1.
			if(pendingIndex!=-1){
				UploadPackage photo=DaoProvider.getInstance(PhotoActivityV2.this).getImgInfoDao().findById(pendingIndex);
				if(photo.getUploadStatus()!=1){
					notifyGroupChanged(photo.getPackageNumber());
				}
			}
		}else if(requestCode==3&&resultCode==RESULT_OK)
		{
			//这样就进行了一张拍照操作
			this.saveCameraPhoto(cameraFilePath);


		}
	}

	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
			// Checks in order: not already submitted, at least one photo for this GID, every group
			// at or above its minimum, and every photo at status 2. Only then does it open the
			// confirmation dialog with SubmitCallback. For example, a group with minimum 2 and one
			// photo stops here with a missing-photo message naming that group's photo name.
			case R.id.btnPhotoComplete:
			{
				if(PrefsUtils.getBooleanPref(this, groupGid+"complete",false))
				{
					showMessage("已经提交过无须重复提交");
					return;
				}
				List<UploadPackage> uploadFinish=DaoProvider.getInstance(this).getImgInfoDao().queryByGroupGid(groupGid);
				if(uploadFinish.size()==0)
				{
					showMessage("请拍摄照片以后再提交");
					return;
				}

				for(int i=0;i<photoGroups.size();i++)
				{
					UploadFile g=photoGroups.get(i);
					List<UploadPackage> upload=DaoProvider.getInstance(this).getImgInfoDao().listByPicNameAndGroup(g.getFilePath(), groupGid);
					//校验数量
					if(g.getMinCount()>upload.size())
					{
						showMessage("【"+g.getFilePath()+"】缺少照片");
						return;
					}
				}


				for(int i=0;i<photoGroups.size();i++)
				{
					UploadFile g=photoGroups.get(i);
					List<UploadPackage> upload=DaoProvider.getInstance(this).getImgInfoDao().listByPicNameAndGroup(g.getFilePath(), groupGid);
					//照片是否上传完成
					boolean isFinish=true;
					for(UploadPackage p:upload)
					{
						// Any photo whose status is not 2 marks the whole group unfinished.
						if(p.getUploadStatus()!=2)
						{
							isFinish=false;
						}
					}
					if(!isFinish)
					{
						showMessage("【"+g.getFilePath()+"】图片还没上传完");
						return;
					}
				}



				//  确认用户操作
				DialogUtils.showAlert(PhotoActivityV2.this, "提示", "上传之后将不能修改或删除图片", "确认", "取消", new SubmitCallback(PhotoActivityV2.this), true);


			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.logMessage("PhotoActivityV2");
		this.setContentView(R.layout.photo_view);
		// Sets app before any upload method needs the pool or the upload table.
		app=(QDPayPluginApp)getApplication();
		this.setupActionBar();
		if("小财神注册".equals(callType)){
			showLocationError();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Starts hidden; buildGroupViews reveals it when any group has stored photos.
		clearMenuItem=menu.add("清空");
		MenuItemCompat.setShowAsAction(clearMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		clearMenuItem.setIcon(R.drawable.abc_ic_clear);
		clearMenuItem.setOnMenuItemClickListener(new OptionsMenuItemListener(PhotoActivityV2.this));
		clearMenuItem.setVisible(false);
		return true;
	}

	@Override
	protected void onDestroy() {

		// Unregisters only if refreshUI registered the receiver.
		if(uploadReceiver!=null)
		{
			this.unregisterReceiver(uploadReceiver);
			uploadReceiver=null;
		}
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch(item.getItemId()){
			// The up arrow simply finishes the activity.
			case android.R.id.home:
				this.finish();
				result=true;
				break;
			default:
				result=super.onOptionsItemSelected(item);
		}
		return result;
	}
	@Override
	public void onPause(){
		super.onPause();
		// Pauses the analytics session in step with the activity lifecycle.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	/**
	 * Deletes each photo file of this GID, then its rows, and resets the complete flag so the
	 * group can be submitted again.
	 */
	public  void deleteUploadedFiles()
	{
		List<UploadPackage> photoList=DaoProvider.getInstance(this).getImgInfoDao().queryByGroupGid(groupGid);
		for(UploadPackage p:photoList)
		{
			deleteFile(new File(p.getPath()));
			deleteFile(new File(p.getPath()));
		}
		DaoProvider.getInstance(this).getImgInfoDao().deleteByGroupGid(groupGid);
		PrefsUtils.putBooleanPref(this, groupGid+"complete",false);
	}

	/**
	 * Posts each group's count and its joined task signs, waiting for each response in turn. It
	 * stops at the first failure and posts what=6 with the server text or a default message. A
	 * reply that is not valid JSON leaves success empty, which ends the loop silently without a
	 * message. what=5 is posted only after every group succeeds.
	 */
	public void submitUploadCounts()
	{
		for(int i=0;i<photoGroups.size();i++)
		{
			//each group
			UploadFile g=photoGroups.get(i);
			List<UploadPackage> upload=DaoProvider.getInstance(this).getImgInfoDao().listByPicNameAndGroup(g.getFilePath(), groupGid);
			StringBuilder sb=new StringBuilder();
			for(UploadPackage p:upload)
			{
				// Every sign is followed by "|", so signs a and b are sent as "a|b|".
				sb.append(p.getTaskSign());
				sb.append("|");
			}
			JSONObject json=new JSONObject();
			JSONObject success=new JSONObject();
			try {
				json.put("type", "拍照上传数量");
				json.put("@拍照请求GID",groupGid);
				json.put("@照片名称",g.getFilePath());
				json.put("@上传数量",upload.size());
				json.put("@上传资源",sb.toString());
				json.put("@结果", "?");
				json.put("@结果描述", "?");
				String response=HttpFormClient.postForm(Constants.apiUrl, createParams("req", json.toString()));
				success=new JSONObject(response);
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
			if(success.length()==0)
			{
				return;
			}
			String errorMsg="";
			if(success.has("结果"))
			{
				String r;
				try {
					errorMsg=success.optString("结果描述");
					r=success.getString("结果");
				} catch (JSONException e) {
					e.printStackTrace();
					r="";
				}
				// Any result other than the success text fails; an empty description is replaced
				// by the default message.
				if(!("成功".equals(r)))
				{
					if("".equals(errorMsg))
					{
						errorMsg="数据提交失败，请重试";
					}
					Message msg=new Message();
					msg.obj=errorMsg;
					msg.what=6;
					handler.sendMessage(msg);
					return;
				}
			}else{//没有结果
				errorMsg="数据提交失败，请重试";
				Message msg=new Message();
				msg.obj=errorMsg;
				msg.what=6;
				handler.sendMessage(msg);
				return;
			}

		}
		handler.sendEmptyMessage(5);
	}

	/**
	 * Maps relative demo image paths to bundled drawables, so a group's demo value can be turned
	 * into a resource id for showDemoImage.
	 */
	public void initDemoImages(){
		demoImageMap=new Hashtable<String,Integer>();

		demoImageMap.put("../images/demo_brzpz.jpg", R.drawable.demo_brzpz);
		demoImageMap.put("../images/demo_gzz.jpg", R.drawable.demo_gzz);
		demoImageMap.put("../images/demo_jycs_mtz.jpg", R.drawable.demo_jycs_mtz);
		demoImageMap.put("../images/demo_jycs_syt.jpg", R.drawable.demo_jycs_syt);
		demoImageMap.put("../images/demo_jycs.jpg", R.drawable.demo_jycs);
		demoImageMap.put("../images/demo_jysp.jpg", R.drawable.demo_jysp);
		demoImageMap.put("../images/demo_khxkz.jpg", R.drawable.demo_khxkz);
		demoImageMap.put("../images/demo_ltxy.jpg", R.drawable.demo_ltxy);
		demoImageMap.put("../images/demo_sfzzmz.jpg", R.drawable.demo_sfzzmz);
		demoImageMap.put("../images/demo_sqzm.jpg", R.drawable.demo_sqzm);
		demoImageMap.put("../images/demo_swdjz.jpg", R.drawable.demo_swdjz);
		demoImageMap.put("../images/demo_xykbjk.jpg", R.drawable.demo_xykbjk);
		demoImageMap.put("../images/demo_xykzmz.jpg", R.drawable.demo_xykzmz);
		demoImageMap.put("../images/demo_yhdkzm.jpg", R.drawable.demo_yhdkzm);
		demoImageMap.put("../images/demo_yhxybg.jpg", R.drawable.demo_yhxybg);
		demoImageMap.put("../images/demo_yyzz.jpg", R.drawable.demo_yyzz);
		demoImageMap.put("../images/demo_zcfcz.jpg", R.drawable.demo_zcfcz);
		demoImageMap.put("../images/demo_zcjsz.jpg", R.drawable.demo_zcjsz);
		demoImageMap.put("../images/demo_zlfpsj.jpg", R.drawable.demo_zlfpsj);
		demoImageMap.put("../images/demo_zlht.jpg", R.drawable.demo_zlht);
		demoImageMap.put("../images/demo_zzjgdmz.jpg", R.drawable.demo_zzjgdmz);
		demoImageMap.put("../images/demo_ckfp.jpg", R.drawable.demo_ckfp);
		demoImageMap.put("../images/demo_jjxp.jpg", R.drawable.demo_jjxp);
		demoImageMap.put("../images/demo_txyhk.jpg", R.drawable.demo_txyhk);
		demoImageMap.put("../images/demo_swzm.jpg", R.drawable.demo_swzm);
		demoImageMap.put("../images/demo_shxxdjb.jpg", R.drawable.demo_shxxdjb);
		demoImageMap.put("../images/demo_shxy.jpg", R.drawable.demo_shxy);
		demoImageMap.put("../images/demo_wyyzz.jpg", R.drawable.demo_wyyzz);
		demoImageMap.put("../images/demo_bgsjh.jpg", R.drawable.demo_bgsjh);
		demoImageMap.put("../images/demo_scsfz.jpg", R.drawable.demo_scsfz);
		demoImageMap.put("../images/demo_sdfwxy.jpg", R.drawable.demo_sdfwxy);
		demoImageMap.put("../images/demo_syzlht.jpg", R.drawable.demo_syzlht);


	}
}
