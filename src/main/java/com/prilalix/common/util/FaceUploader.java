package com.prilalix.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import com.prilalix.xqd.common.db.model.TheifPicRecord;

public class FaceUploader {
	/**
	 * Uploads the record's picture and fields as one multipart POST. Returns the response body, or
	 * "" when the path is not a file, there is no entity, or an IOException occurs.
	 */
	public static String upload(TheifPicRecord theifPicRecord) {
		//如果文件不存在就返回空串
		if(theifPicRecord!=null&&theifPicRecord.getPicUrl()!=null){
			if(!new File(theifPicRecord.getPicUrl()).isFile()){
				return "";
			}
		}

        String upload_url="https://upload.example/upload_server_2/face/face_upload.php";
        // A new client per call, because the finally block shuts its connection manager down. Read
        // and connect timeouts are 20 s each.
        HttpClient httpclient = new DefaultHttpClient();
        
        //读取超时
        httpclient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,20000); 
        //连接超时
        httpclient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                20000);

        CommonUtils.logWithTag("haha", "开始上传：");

        try {

            HttpPost httpPost = new HttpPost(upload_url);

            // BROWSER_COMPATIBLE with UTF-8 is what encodes the Chinese part names in the part
            // headers.
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE,null,
                    Charset.forName("UTF-8"));// 设置请求编码
            FileBody fileBody = new FileBody(new File(theifPicRecord.getPicUrl())); // 上传的文件

            // Part names are matched by the server and must not be renamed.
            reqEntity.addPart("face1", fileBody); // 上传文件
            // Each getter must return non-null. StringBody throws IllegalArgumentException on
            // null, and only IOExceptions are caught here.
            reqEntity.addPart("相似度", new StringBody(theifPicRecord.getPicSimilarity()));
            reqEntity.addPart("订单号", new StringBody(theifPicRecord.getPicOrderNum()));
            reqEntity.addPart("程序版本", new StringBody(theifPicRecord.getPicAppVersion(),Charset.forName("UTF-8")));
            reqEntity.addPart("设备型号", new StringBody(theifPicRecord.getPicDeviceType(),Charset.forName("UTF-8")));
            reqEntity.addPart("系统名称", new StringBody(theifPicRecord.getPicSystemName(),Charset.forName("UTF-8")));
            reqEntity.addPart("系统版本", new StringBody(theifPicRecord.getPicSystemVersion(),Charset.forName("UTF-8")));
            reqEntity.addPart("交易金额", new StringBody(theifPicRecord.getPicPayMoney(),Charset.forName("UTF-8")));
            reqEntity.addPart("商户编号", new StringBody(theifPicRecord.getPicMerchantNo(),Charset.forName("UTF-8")));
            reqEntity.addPart("图片类型", new StringBody(theifPicRecord.getPicType(),Charset.forName("UTF-8")));
            reqEntity.addPart("图片来源", new StringBody(theifPicRecord.getPicResource(),Charset.forName("UTF-8")));
            reqEntity.addPart("位置信息", new StringBody(theifPicRecord.getPicLocation(),Charset.forName("UTF-8")));
            reqEntity.addPart("商户访问凭证", new StringBody(theifPicRecord.getPicTicket(),Charset.forName("UTF-8")));
            reqEntity.addPart("备注1", new StringBody(theifPicRecord.getPicRemark1(),Charset.forName("UTF-8")));
            reqEntity.addPart("备注2", new StringBody(theifPicRecord.getPicRemark2(),Charset.forName("UTF-8")));
            httpPost.setEntity(reqEntity);

            CommonUtils.logWithTag("haha", "执行上传：");
            // Every status is accepted. The status line is only logged, and any entity body is
            // returned as-is.
            HttpResponse response = httpclient.execute(httpPost);
            CommonUtils.logWithTag("haha",
                    "response 上传状态码：" + response.getStatusLine());
            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
            	// Decoded with the charset from the response Content-Type, or ISO-8859-1 if none
            	// is given.
            	String entityString = EntityUtils.toString(resEntity);
            	return entityString;
            }

        } catch (ConnectTimeoutException e) {
        	CommonUtils.logWithTag("haha", "ConnectTimeoutException = " + e.toString());
			e.printStackTrace();
		} 
        catch (IOException e) {
			CommonUtils.logWithTag("haha", "IOException = " + e.toString());
			e.printStackTrace();
		} finally {
            // Runs on every path and releases the client's sockets.
            httpclient.getConnectionManager().shutdown();
        }
        
		return "";
	}
}
