/*
 * Full-screen preview of a chat image with a save action. initData hands the layout's
 * PhotoFragment the local and thumbnail URIs plus a PhotoDownloadCallback. That callback stores
 * the downloaded file's URI in downloadedUri. The save menu item then copies that file into a
 * folder on external storage, adding a .jpg suffix, and shows the result in a toast.
 */
package com.prilalix.userinfo.customer;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;

import io.rong.imkit.tools.PhotoFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 用于显示预览图片
 *
 */
public class PhotoRongYunActivity extends BaseActivity {
    private PhotoFragment photoFragment;
    Uri downloadedUri;

    private void saveImage() {

        // Until the fragment reports a finished download there is nothing to copy, so the user is
        // told to try again later.
        if (downloadedUri == null) {
            Toast.makeText(this, "正在下载，请稍后保存！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        File file = Environment.getExternalStorageDirectory();

        File diractory = new File(file, "dacaishen/Image");

        if (!diractory.exists()) {
            // mkdirs also creates any missing parent folders.
            diractory.mkdirs();
        }

        File from = new File(downloadedUri.getPath());

        // The target is the source name plus .jpg, e.g. a cached file named abc becomes abc.jpg in
        // the image folder.
        File to = new File(diractory.getAbsolutePath(),
                from.getName() + ".jpg");

        // An existing copy counts as saved, so saving the same image twice copies it only once.
        if (to.exists()) {
            Toast.makeText(this, "文件保存成功！", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // 将文件复制到本地相应目录
            copyFile(from.getAbsolutePath(), to.getAbsolutePath());

        }

    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.app_customer_preview);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        // this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.de_fix_username, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Copies in 1444-byte chunks until read returns -1. A missing source does nothing and shows no
     * toast. Any exception shows the error toast instead of the success one.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; // 字节数 文件大小
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                Toast.makeText(this, "文件保存成功！", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "文件保存出错！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_photo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.icon:
                saveImage();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }


    @Override
    public void initView() {
        setupActionBar();
        // Assumes the layout inflated in onCreate declares the PhotoFragment as its first
        // fragment; otherwise this cast fails.
        photoFragment = (PhotoFragment) getSupportFragmentManager()
                .getFragments().get(0);
    }

    @Override
    public void initData() {
        Uri localUri = getIntent().getParcelableExtra("photo");
        Uri remoteUri = getIntent().getParcelableExtra("thumbnail");

        // Without a local photo URI the fragment is never started, so nothing downloads and saving
        // keeps reporting that the download is in progress.
        if (localUri != null) {
            photoFragment.initPhoto(localUri, remoteUri,
                    new PhotoDownloadCallback(this));
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
