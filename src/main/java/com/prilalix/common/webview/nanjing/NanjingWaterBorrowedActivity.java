/*
 * Hosts a web page and serves it a camera bridge under the name "demo". A page call such as
 * getIDPhotoFrontFromAndroid records the wanted photo in photoType and starts the camera.
 * onActivityResult then takes the returned picture, saves it under DCIM/Camera and shrinks it with
 * compressBitmap. It hands the picture back by calling setIDPhotoFront, setOutsidePhoto or
 * setInsidePhoto on the page with a base64 data URL. The page can also open the dialer or close
 * the activity. WaterWebViewClient keeps currentUrl, so back can close the activity from an
 * index.html page.
 */
package com.prilalix.common.webview.nanjing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NanjingWaterBorrowedActivity extends BaseActivity {

    private WebView webView;
    private Bitmap photo;

    @SuppressLint("NewApi")
    private void hideActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    class PhotoJsInterface {
        private Context mContext;
        private String timeString;

        PhotoJsInterface(Context context, Handler handler, String timeStr) {
            this.mContext = context;
            // Receives the activity's imageTimeString as it stands when onCreate builds this
            // object, which is before any photo result has set it.
            this.timeString = timeStr;
        }

        /**
         * type is 0 for the ID front, 1 for the outside photo and 2 for the inside photo, and
         * onActivityResult uses it to pick the page function. No output file is given to the
         * camera, so the picture comes back in the result intent.
         */
        private void takePhoto(int type) {
            photoType = type;

            createSDCardDir();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            System.out.println("-------------------->>文件路径："+Environment.getExternalStorageDirectory() + "/DCIM/Camera");
            System.out.println("-------------------->>文件名称："+timeString + ".jpg");
            ((Activity) mContext).startActivityForResult(intent, 1);
        }

        @JavascriptInterface
        public void backToApp() {
            NanjingWaterBorrowedActivity.this.finish();
        }

        @JavascriptInterface
        public void callService(final String phoneNumber) {
            // ACTION_DIAL opens the dialer with the number filled in, and the user still places
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            mContext.startActivity(intent);
        }

        public void createSDCardDir() {
            // The directory is made only when external storage is mounted. Without it, saving in
            // onActivityResult can fail and show the failure toast.
            if ("mounted".equals(android.os.Environment.getExternalStorageState())) {
                // 创建一个文件夹对象，赋值为外部存储器的目录
                String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
                File path = new File(sdcardDir);
                if (!path.exists()) {
                    // 若不存在，创建目录
                    path.mkdirs();
                }
            }
        }

        @JavascriptInterface
        public void getIDPhotoFrontFromAndroid() {

            takePhoto(0);

        }

        @JavascriptInterface
        public void getInsidePhotoFromAndroid() {

            takePhoto(2);

        }

        @JavascriptInterface
        public void getOutsidePhotoFromAndroid() {

            takePhoto(1);

        }
    }

    /**
     * Set by takePhoto before the camera starts and read when the result returns; it defaults to
     * the ID front.
     */
    private int photoType = 0;

    private Handler handler;
    private String imageTimeString;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // requestCode and resultCode are not checked. Any result with a non-null intent is treated
        // as a photo, and a null intent does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtils.logMessage("resultCode---" + resultCode + "---resultCode---" + resultCode + "---data---" + data);
        // Releases the previous photo's pixels before the field is replaced.
        if (photo != null) {
            photo.recycle();
        }
        photo = null;
        Uri mImageCaptureUri;
        if (data != null) {
            // First tries a file path carried in the result's data URI, then falls back to the
            // bitmap in the "data" extra.
            mImageCaptureUri = data.getData();
            if (null != mImageCaptureUri) {
                photo = BitmapFactory.decodeFile(mImageCaptureUri.getPath());
            }

            if (null == photo) {

                Bundle extra = data.getExtras();
                if (extra != null) {

                    Bitmap tempImage = (Bitmap) extra.get("data");

                    if (null != tempImage) {
                        photo = tempImage;
                    }
                } else {
                    // Only a result with no extras at all gets this early toast. Extras without a
                    // data bitmap leave photo null, so the compress below throws and the catch
                    // shows the same toast.
                    Toast.makeText(NanjingWaterBorrowedActivity.this, "拍照失败", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            try {
                Date date = new Date(System.currentTimeMillis());
                // The name is IMG_ followed by a timestamp from year to second. Two results within
                // one second reuse the name, and the later one overwrites the earlier.
                SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
                imageTimeString = dateFormat.format(date);
                File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera", imageTimeString + ".jpg");
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // The bytes are PNG encoded, and PNG ignores the quality argument.
                    photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } finally {
                    fos.close();
                }
                // 获得最后生成的图片对象
                photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + imageTimeString + ".jpg", null);
                CommonUtils.logMessage("-------------------->>onActivityResult文件路径：" + Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                CommonUtils.logMessage("-------------------->>onActivityResult文件名称：" + imageTimeString + ".jpg");
                // 压缩比例
                photo = compressBitmap(photo);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] byteArray = baos.toByteArray();
                System.out.println("图片的大小：" + byteArray.length);
                // This copy uses DEFAULT flags, which wrap lines. The page gets the unwrapped
                // string from bitmapToBase64 instead.
                base64Photo = Base64.encodeToString(byteArray, 0, byteArray.length, Base64.DEFAULT);
                String urlString = "";
                // Types 0 and 1 pick their own functions; any other value, including 2, goes to
                // setInsidePhoto.
                if (photoType == 0) {
                    urlString = "javascript:setIDPhotoFront('data:image/JPEG;base64," + bitmapToBase64(photo) + "')";
                } else if (photoType == 1) {
                    urlString = "javascript:setOutsidePhoto('data:image/JPEG;base64," + bitmapToBase64(photo) + "')";
                } else {
                    urlString = "javascript:setInsidePhoto('data:image/JPEG;base64," + bitmapToBase64(photo) + "')";
                }
                // A javascript: URL runs the call inside the current page instead of navigating
                // away.
                webView.loadUrl(urlString);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(NanjingWaterBorrowedActivity.this, "拍照失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Re-encodes until the bytes fit in about 100 KB. The PNG size is tested first, then JPEG at
     * quality 100, 90 and down to 10, with at most ten passes. The test uses whole kilobytes, so
     * up to 103423 bytes passes. For example, a 300 KB PNG goes to JPEG 100, and if that comes to
     * 140 KB, JPEG 90 follows. A bitmap that is already small enough comes back decoded from its
     * own PNG bytes.
     */
    private Bitmap compressBitmap(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 100 && options > 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream b = new ByteArrayInputStream(baos.toByteArray());
        Bitmap retBitmap = BitmapFactory.decodeStream(b, null, null);

        return retBitmap;
    }

    /**
     * onCreate appends userCode and &channel=2 to this once.
     */
    private String agreementUrl = "https://loan-service.example/ygylserver/ygyl/html/agreement.html?userID=";

    private String userCode;
    String currentUrl = "";

    @Override
    public void onBackPressed() {
        CommonUtils.logMessage("nowUrl = "+currentUrl);
        // As in NanjingSSDActivity, an index.html page closes the activity even when there is
        // history left.
        if(currentUrl.indexOf("index.html") != -1){
            finish();
        }else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private String base64Photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        hideActionBar();

        if (!CommonUtils.isNetworkConnected(NanjingWaterBorrowedActivity.this)) {
            Toast.makeText(NanjingWaterBorrowedActivity.this, "请检查网络是否连接！", Toast.LENGTH_SHORT).show();
        } else {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar.setVisibility(View.GONE);

            webView = (WebView) findViewById(R.id.webview);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebViewClient(new WaterWebViewClient(NanjingWaterBorrowedActivity.this));
            webView.setWebChromeClient(new WaterChromeClient(NanjingWaterBorrowedActivity.this));
            webView.addJavascriptInterface(new PhotoJsInterface(NanjingWaterBorrowedActivity.this, handler, imageTimeString), "demo");
            // Defaults to an empty string, which leaves userID empty in the query.
            userCode = PrefsUtils.getStringPref(NanjingWaterBorrowedActivity.this, getString(R.string.user_code), "");
            agreementUrl = agreementUrl + userCode + "&channel=2";
            webView.loadUrl(agreementUrl);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // webView stays null when there was no network, and home then finishes.
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                finish();
            }
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Encodes the bitmap as PNG and returns it as base64 with no line breaks, so it can sit inside
     * the single-quoted string of the javascript: call. toByteArray still works after a
     * ByteArrayOutputStream is closed. An IOException yields an empty string.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        StringBuffer uploadData = new StringBuffer();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            baos.flush();
            baos.close();

            uploadData.append(Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("string.." + uploadData.length());
        return uploadData.toString();

    }

}
