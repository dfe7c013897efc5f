package com.prilalix.common.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;

/**
 * Shows the image whose URI string arrives as the "imgPath" extra. onClick handles only the back
 * button id.
 */
public class ImagePreviewActivity extends Activity implements View.OnClickListener {
    private String imagePath = "";
    private ImageView imageView;

    /**
     *  初始化界面
     */
    private void initViews() {
        imageView = (ImageView) findViewById(R.id.iv_photo);

        //导航栏
        Button navButton = (Button) findViewById(R.id.nav_btn_back);
        Button reButton = (Button) findViewById(R.id.nav_revolve);
        navButton.setOnClickListener(this);
        reButton.setOnClickListener(this);
    }

    /**
     *  加载图像
     */
    public void showImage() {
        Uri uri;
        Bitmap bitmap;

        try {
            // A missing extra makes Uri.parse throw on null. That error, like any load error, is
            // caught and closes the screen.
            uri = Uri.parse(imagePath);
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 监听事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.nav_btn_back){
            finish();
        }

    }


    //瞬时页面数据获取
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imgPath");
        // The layout must be set before initViews, because findViewById returns null until it is.
        setContentView(R.layout.framework_prieview);

        initViews();
        showImage();

    }


    @Override
    public void onResume() {
        super.onResume();
        // pageStart here and pageEnd in onPause must stay paired, one per visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
