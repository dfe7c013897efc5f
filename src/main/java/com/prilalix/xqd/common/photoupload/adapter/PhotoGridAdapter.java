/*
 * Binds UploadPackage items to photo grid cells, showing each package's image and its upload
 * state. getView fills a cell from the package's path and status and records the cell in viewMap
 * under the package's task sign. showUploadError, updateStatus and updateProgress later look a
 * cell up by that sign and change it in place, without rebinding the whole grid. A sign with no
 * recorded cell is ignored. mode and listener are only stored and returned here.
 */
package com.prilalix.xqd.common.photoupload.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.xqd.common.photoupload.state.UploadFile;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;

import java.util.Hashtable;

public class PhotoGridAdapter extends BaseListAdapter<UploadPackage> {

    /**
     * Only stored and returned; nothing in this class calls it.
     */
    private UploadFile listener;
    private int mode = 0;
    /**
     * Maps a task sign to the cell view last recorded for it in getView; the update methods act
     * only on signs present here.
     */
    public Hashtable<String, View> viewMap = new Hashtable<String, View>();


    public PhotoGridAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Wraps the bitmap without a Resources object.
     */
    public Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(UploadFile listener) {
        this.listener = listener;
    }

    /**
     * Shows the error icon on the recorded cell and hides its status text and progress bar.
     */
    public void showUploadError(String taskSign) {
        if (viewMap.containsKey(taskSign)) {
            View view = viewMap.get(taskSign);
            ((ImageView) view.findViewById(R.id.upload_status)).setBackgroundResource(R.drawable.upload_error);
            ((ImageView) view.findViewById(R.id.upload_status)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.TextViewStatus)).setVisibility(View.INVISIBLE);
            ((ProgressBar) view.findViewById(R.id.bar)).setVisibility(View.GONE);
            view.invalidate();
        }
    }

    public void updateStatus(String taskSign, int status) {
        if (viewMap.containsKey(taskSign)) {
            View view = viewMap.get(taskSign);
            // Only status 2 shows the success icon. Any other value shows the waiting text with
            // the icon gone and leaves the progress bar as it was.
            if (status == 2) {
                ((ImageView) view.findViewById(R.id.upload_status)).setBackgroundResource(R.drawable.upload_suc);
                ((ImageView) view.findViewById(R.id.upload_status)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.TextViewStatus)).setVisibility(View.INVISIBLE);
                ((ProgressBar) view.findViewById(R.id.bar)).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.TextViewStatus)).setText("等待中");
                ((TextView) view.findViewById(R.id.TextViewStatus)).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.upload_status)).setVisibility(View.GONE);
            }
            view.invalidate();
        }
    }

    public void updateProgress(String taskSign, int current, int size) {
        if (viewMap.containsKey(taskSign)) {
            View view = viewMap.get(taskSign);
            ((ImageView) view.findViewById(R.id.upload_status)).setVisibility(View.GONE);
            // Integer percentage: current 150 of size 600 gives 150 * 100 / 600 = 25. A size of 0
            // yields 0 instead of dividing by zero.
            int percent = size == 0 ? 0 : current * 100 / size;

            ((ProgressBar) view.findViewById(R.id.bar)).setProgress(percent);
            ((ProgressBar) view.findViewById(R.id.bar)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.TextViewStatus)).setText(percent + "%");
            ((TextView) view.findViewById(R.id.TextViewStatus)).setVisibility(View.VISIBLE);
            // Only exactly 100 swaps the bar and text for the success icon.
            if (percent == 100) {
                ((ImageView) view.findViewById(R.id.upload_status)).setBackgroundResource(R.drawable.upload_suc);
                ((ImageView) view.findViewById(R.id.upload_status)).setVisibility(View.VISIBLE);
                ((ProgressBar) view.findViewById(R.id.bar)).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.TextViewStatus)).setVisibility(View.INVISIBLE);
            }
            view.invalidate();
        }
    }

    public int getMode() {
        return mode;
    }

    public UploadFile getListener() {
        return listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final UploadPackage pack = items.get(position);
        ViewHolder viewHolder = null;
        // A new cell is inflated and its child views cached in a ViewHolder on its tag; a recycled
        // cell reuses that holder. Because of this reuse, each branch below must set every view it
        // relies on.
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.photo_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView_add);
            viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.upload_status);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.TextViewStatus);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.bar);
            viewHolder.progressBar.setProgress(0);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A package with a non-empty path shows its photo; otherwise the cell shows the camera
        // placeholder.
        if (pack.getPath() != null && !"".equals(pack.getPath())) {

            String imgRealName = pack.getPath();
            // The real path is used when it is set; otherwise the path itself is decoded. For
            // example, path "a.jpg" with an empty real path decodes "a.jpg".
            String imageRealPath = pack.getRealPath() == null || "".equals(pack.getRealPath()) ? imgRealName : pack.getRealPath();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 4 decodes at a quarter of the width and height, so one sixteenth of
            // the pixels.
            opts.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(imageRealPath, opts);
            viewHolder.imageView.setBackgroundDrawable(toDrawable(bitmap));
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.statusText.setVisibility(View.INVISIBLE);
            // Upload status 2 shows the success icon, 0 shows the text 未上传, and 1 hides the icon.
            // Any other value shows the error icon.
            if (pack.getUploadStatus() == 2) {
                viewHolder.statusIcon.setBackgroundResource(R.drawable.upload_suc);
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
            } else if (pack.getUploadStatus() == 0) {
                viewHolder.statusIcon.setVisibility(View.GONE);
                viewHolder.statusText.setText("未上传");
                viewHolder.statusText.setVisibility(View.VISIBLE);
            } else if (pack.getUploadStatus() == 1) {
                viewHolder.statusIcon.setVisibility(View.GONE);
            } else {
                viewHolder.statusIcon.setBackgroundResource(R.drawable.upload_error);
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.imageView.setBackgroundResource(R.drawable.camera);
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.statusText.setVisibility(View.INVISIBLE);

        }
        // The cell is recorded only when the parent holds exactly position children, for example
        // position 3 with three children attached. Other calls leave viewMap unchanged.
        if (parent.getChildCount() == position) {
            // viewMap is public and may have been set to null, so it is re-created before use.
            if (viewMap == null) {
                viewMap = new Hashtable<String, View>();
            }
            viewMap.put(pack.getTaskSign(), convertView);
        }
        return convertView;
    }

    /**
     * Holds the four child views found once per inflated cell, so rebinding a recycled cell needs
     * no findViewById.
     */
    static class ViewHolder {
        public ImageView imageView; // 照片
        public ImageView statusIcon; // 上传状态
        public ProgressBar progressBar; // 进度状态
        public TextView statusText; // 等待状态
    }
}
