/*
 * Runs the resumable upload of one photo on the calling thread and reports on it through
 * broadcasts. startUpload reloads the stored package by its task sign and either asks the server
 * for a new session through requestUpload or goes straight to uploadPackages. requestUpload stores
 * the returned gid, part size and part count, then calls uploadPackages, which sends the parts one
 * by one through uploadChunk, starting at the stored resume index. Progress, failure and
 * completion go out as the intents UploadReceiver listens for, and the DAO row is marked -1 on
 * failure, 1 while parts remain and 2 when done.
 */
package com.prilalix.xqd.common.photoupload.transfer;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.xqd.common.photoupload.dao.DaoProvider;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;

public class Uploader {

	private Activity context;

	public Uploader(Activity context) {
		super();
		this.context = context;
	}

	/**
	 * Only the task sign of the argument is used; the stored copy drives the rest, and without a
	 * stored row nothing is sent or broadcast.
	 */
	public void startUpload(final UploadPackage uploadPackage) {
		log("^^^^^^^^^^^^^^upload");
		// 首先重数据库中取一条数据
		UploadPackage dbPackage = DaoProvider.getInstance(context).getImgInfoDao()
				.findByFileSign(uploadPackage.getTaskSign());
		if (dbPackage != null) {
			// For example, a stored server gid with status 1 still takes this branch and requests
			// a new session; resuming needs a non-empty gid and a status of -1 or 0.
			if (dbPackage.getServerGid() == null || "".equals(dbPackage.getServerGid())
					|| (dbPackage.getUploadStatus() != -1 && dbPackage.getUploadStatus() != 0)) {// 没有GID或不可续传时重新申请

				// Resets the stored count to 0 and the status to 1 before asking, the same DAO
				// call uploadChunk makes after each part.
				DaoProvider.getInstance(context).getImgInfoDao().updateUploadSuccess(dbPackage.getTaskSign(), 0, 1);

				JSONObject formDesc = new JSONObject();
				StringBuilder params = new StringBuilder();
				try {
					formDesc.put("@拍照请求GID", dbPackage.getUploadKey());
					formDesc.put("@照片名称", dbPackage.getGid());
					formDesc.put("@照片总数", "0");
					formDesc.put("@照片编号", dbPackage.getIndex());
				} catch (Exception exception) {

				}

				// Values are URL encoded as they are appended.
				params.append("filesign=");
		    	params.append(urlEncode(dbPackage.getTaskSign()));
		    	params.append("&fileformat=" + urlEncode(dbPackage.getFileFormat()));
		    	params.append("&filesize=" + urlEncode(dbPackage.getSentSize()));
		    	params.append("&filedesc=" + urlEncode(formDesc.toString()));
		    	params.append("&location=" + urlEncode(CommonUtils.getLocationJson(context)));
		    	params.append("&deviceid=" + urlEncode(CommonUtils.getDeviceId(context)));
		    	params.append("&model=" + urlEncode(CommonUtils.getDeviceModel()));
		    	params.append("&systemname=android");
		    	params.append("&systemversion=" + urlEncode(CommonUtils.getOsVersion()));
		    	params.append("&network=" + urlEncode(CommonUtils.getNetworkType(context)));
		    	Log.i("UploadLog", "upload = " + params.toString());
				// The session request runs synchronously, and on success it goes on to send every
				// part before returning.
				requestUpload(params.toString(), dbPackage);
			} else {// 直接上传
				uploadPackages(dbPackage);
			}
		}
	}

	/**
	 * 申请上传，成功时服务器返回gid、分包大小和分包数量
	 * 
	 * @param param
	 * @param uploadPackage
	 */
	public void requestUpload(String param, UploadPackage uploadPackage) {
		log("请求:" + param);
		HttpURLConnection con = null;
		try {
			URL url = new URL(
					 "https://upload.example/upload_server_2/resume_upload.php?action=request");
			con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			// 设置请求方式为POST
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			// 设置请求超时时间
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			// Every value was URL-encoded, so the body is plain ASCII and the writer's default
			// charset does not change it.
			PrintWriter pw = new PrintWriter(con.getOutputStream());
			pw.print(param);
			pw.flush();
			pw.close();
			log("返回数据:" + con.getResponseCode());
			// 获取返回结果
			if (con.getResponseCode() == 200) { // 正常响应

				// 从服务器获得一个输入流
				InputStream inStream = con.getInputStream();
				// 返回字节流
				byte[] buffer = new byte[1024];
				int len = 0;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, len);
				}
				inStream.close();
				byte[] data = out.toByteArray();
				UploadResponse response = new UploadResponse(data);
				log("上传请求信息返回:" + response.getJson());
				// Null if the reply could not be parsed; the code check below then throws, and
				// that or any missing field ends in the catch's failure path.
				JSONObject json = response.getJson();
				// 判断微端上传
				if ("0".equalsIgnoreCase(json.getString("code"))) {
					// package_count goes into retryCount, where it becomes the loop end, and
					// package_size goes into blockSize. The resume index in failCount goes back to
					// 0, as stored, so that the parts are sent from the first.
					int blockSize = json.getInt("package_size");
					int packageCount = json.getInt("package_count");
					String gid = json.getString("gid");
					DaoProvider.getInstance(context).getImgInfoDao()
							.updateUploadInfo(uploadPackage.getTaskSign(), gid, blockSize, packageCount, 0);
					uploadPackage.setServerGid(gid);
					uploadPackage.setRetryCount(packageCount);
					uploadPackage.setBlockSize(blockSize);
					uploadPackage.setFailCount(0);
					uploadPackages(uploadPackage);
				} else {
					// A non-zero code marks the row -1 and broadcasts failure with the package
					// number as the type.
					int status1 = -1;
					DaoProvider.getInstance(context).getImgInfoDao().updateStatusByFileSign(uploadPackage.getTaskSign(), status1);
					broadcastFailure(uploadPackage.getTaskSign(), uploadPackage.getPackageNumber());
				}

			} else {
				log("------------网络异常超时 为返回");
				int status = -1;
				DaoProvider.getInstance(context).getImgInfoDao().updateStatusByFileSign(uploadPackage.getTaskSign(), status);
				broadcastFailure(uploadPackage.getTaskSign(), uploadPackage.getPackageNumber());
			}
		} catch (Exception e) {// 网络异常超时
			// Timeouts, unreachable hosts, bad JSON and a null reply all end here with the same -1
			// status and failure broadcast.
			e.printStackTrace();
			log("--555555555555------网络异常超时 为返回");
			int status = -1;
			DaoProvider.getInstance(context).getImgInfoDao().updateStatusByFileSign(uploadPackage.getTaskSign(), status);
			broadcastFailure(uploadPackage.getTaskSign(), uploadPackage.getPackageNumber());
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * String.valueOf turns null into the text null, so a missing value is sent as that word; UTF-8
	 * is always supported, so the fallback is not expected to run.
	 */
	private static String urlEncode(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (Exception e) {
			return String.valueOf(value);
		}
	}

	/**
	 * 从已上传的位置开始依次上传剩余的数据包
	 */
	public void uploadPackages(UploadPackage uploadPackage) {
		// Reports the resume point before any part is sent; for example, failCount 3 and
		// retryCount 5 announce 3 of 5.
		broadcastProgress(uploadPackage.getTaskSign(), uploadPackage.getFailCount(), uploadPackage.getRetryCount(),
				uploadPackage.getPackageNumber());
		// Equal values mean every part was already sent, so only completion is broadcast and
		// status 2 stored; a failCount above retryCount skips the loop and sends nothing further.
		if (uploadPackage.getFailCount() != uploadPackage.getRetryCount()) {
			// With failCount 2 and retryCount 4, parts 2 and 3 are sent, progress reads 3 of 4 and
			// then 4 of 4, and completion follows part 3.
			for (int i = uploadPackage.getFailCount(); i < uploadPackage.getRetryCount(); i++) {
				log("当前上传" + i + 1);
				// The first failing part stops the run; the parts before it were each recorded by
				// uploadChunk's own DAO update.
				if (!uploadChunk(i, uploadPackage)) {
					int status = -1;
					DaoProvider.getInstance(context).getImgInfoDao().updateStatusByFileSign(uploadPackage.getTaskSign(), status);
					broadcastFailure(uploadPackage.getTaskSign(), uploadPackage.getPackageNumber());
					return;
				} else {
					broadcastProgress(uploadPackage.getTaskSign(), i + 1, uploadPackage.getRetryCount(),
							uploadPackage.getPackageNumber());
					// On this path status 2 is written inside uploadChunk when the server's counts
					// match, not here.
					if (i == uploadPackage.getRetryCount() - 1) {
						broadcastComplete(uploadPackage.getTaskSign(), uploadPackage.getPackageNumber());
					}
				}
			}
		} else {
			broadcastComplete(uploadPackage.getTaskSign(), uploadPackage.getPackageNumber());
			int status = 2;
			DaoProvider.getInstance(context).getImgInfoDao().updateUploadSuccess(uploadPackage.getTaskSign(),
					uploadPackage.getFailCount(), status);
		}
	}

	/**
	 * The body is empty, so every log call does nothing unless a subclass overrides this public
	 * method.
	 */
	public void log(String str) {
	};

	/**
	 * 广播上传异常
	 * 
	 * @param chunkSign
	 *            文件签名
	 * @param type
	 *            当前上传块的包序号
	 */
	public void broadcastFailure(String chunkSign, int type) {
		Intent intent = new Intent();
		intent.setAction("cn.net.xcs.intent.action.upload_process_fail");
		intent.putExtra("fileSign", (chunkSign == null ? "" : chunkSign));
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}

	/**
	 * 广播上传进度
	 */
	public void broadcastProgress(String chunkSign, int chunkIdx, int total, final int type) {
		Intent intent = new Intent();
		intent.setAction("cn.net.xcs.intent.action.upload_process");
		intent.putExtra("fileSign", chunkSign);
		intent.putExtra("chunkIndex", chunkIdx);
		intent.putExtra("package_count", total);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}

	public void broadcastComplete(final String chunkSign, final int type) {
		Intent intent = new Intent();
		intent.setAction("cn.net.xcs.intent.action.upload_process_complete");
		intent.putExtra("fileSign", chunkSign);
		intent.putExtra("type", type);
		context.sendBroadcast(intent);
	}

	/**
	 * 上传第index个分片，成功并更新数据库状态后返回true
	 */
	private synchronized boolean uploadChunk(int index, UploadPackage uploadPackage) {
		// 上传一个分段 到服务器
		FileInputStream fis = null;
		// The method is synchronized on the Uploader, so parts sent through one instance never
		// overlap across threads.
		HttpSender sender = HttpSender.getInstance();
		File chunkFile = null;
		String path = uploadPackage.getUploadImgPath();
		if (path.contains("file://")) {
			path = path.substring(7);// 7 标示file:// 的长度
		}
		chunkFile = new File(path);
		try {
			UploadRequest req = null;
			byte[] resp;
			// The skip below seeks to the part's start: with blockSize 10240 and index 3 it skips
			// 30720 bytes.
			fis = new FileInputStream(chunkFile);
			// 跳过前面已经传完的部分
			fis.skip(uploadPackage.getBlockSize() * index);

			byte[] buff = null;
			if (buff == null) {
				buff = new byte[uploadPackage.getBlockSize()];
			}
			// 从流中读取 一个数据分片
			int readed = fis.read(buff);
			// A short last part is trimmed to the bytes actually read; for example, a 25000-byte
			// file at index 2 skips 20480 and reads 4520.
			if (readed < buff.length) {
				byte[] tmpBuff = new byte[readed];
				System.arraycopy(buff, 0, tmpBuff, 0, readed);
				buff = tmpBuff;
				tmpBuff = null;
			}
			// 创建上传请求
			log("#index:" + uploadPackage.getServerGid() + "===" + index);
			// The zero-based part index is sent as package_number.
			req = new UploadRequest(uploadPackage.getServerGid(), index, buff);
			// 封装请求为multipart并POST
			MultipartForm mpf = req.buildMultipart();
			resp = sender.post(mpf.encode(), "https://upload.example/upload_server_2/resume_upload.php?action=upload",
					0);

			// 没返回超时了
			if (resp == null) {
				// The caller stores status -1 and broadcasts the failure.
				return false;
			}
			UploadResponse uploadResp = new UploadResponse(resp);
			log("上传返回:" + uploadResp.getJson());
			JSONObject json = uploadResp.getJson();
			if ("0".equalsIgnoreCase(json.getString("code"))) {
				// The server must confirm index + 1 parts, for example "3" after index 2; when the
				// field is absent the count stays "0" and never matches.
				String succ_package_count = "0";
				if (json.has("succ_package_count")) {
					succ_package_count = json.getString("succ_package_count");
				}
				// 判断是否成功如果不成功的就算错误无论是什么
				if (Integer.parseInt(succ_package_count) != (index + 1)) {
					// On a mismatch this stores an empty gid, zeros and -1 through the same DAO
					// call requestUpload uses, then fails the part.
					DaoProvider.getInstance(context).getImgInfoDao()
							.updateUploadInfo(uploadPackage.getTaskSign(), "", 0, 0, -1);
					return false;
				}

				// The counts are compared as strings: equal totals mark the row done with status
				// 2, otherwise it gets 1 while parts remain.
				String status1 = json.getString("total_package_count");
				int status;
				if (status1.equals(succ_package_count)) {
					status = 2;
					log("传完了");
				} else {
					status = 1;
				}
				// Stores index + 1 with the status; a false result from the DAO also fails the
				// part.
				boolean updata = DaoProvider.getInstance(context).getImgInfoDao()
						.updateUploadSuccess(uploadPackage.getTaskSign(), index + 1, status);
				log("修改状态" + updata + "--" + uploadPackage.getTaskSign());
				if (!updata) {
					return false;
				}

			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return true;
	};

}
