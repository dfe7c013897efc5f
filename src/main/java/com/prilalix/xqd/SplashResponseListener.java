/*
 * Volley listener that refreshes MainActivity's splash images. It stores the JSON reply under the
 * preference key given at construction, then rebuilds the SplashItem list from that stored text.
 * For each item it checks <filesDir>/<id>.png. An existing file whose MD5 matches the item's md5,
 * ignoring case, is kept; anything else goes to startSplashDownload with the item's download URL.
 */
package com.prilalix.xqd;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Md5Util;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.model.SplashItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

class SplashResponseListener implements Response.Listener {
    final MainActivity activity;
    /**
     * Preference key under which the raw splash JSON is kept between launches.
     */
    final String prefKey;

    SplashResponseListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.prefKey = str;
    }

    public void handleResponse(String str) {
        CommonUtils.logMessage("闪屏——response：" + str);
        if (str != null) {
            try {
                // Images live directly in the app's files directory; for example, item id "a"
                // gives <filesDir>/a.png.
                String path = this.activity.getFilesDir() + "/";
                JSONObject jsonObject = new JSONObject(str);
                // The old stored list goes through loadSplashList first, with its return value
                // ignored, before the new reply replaces it. A null here means no earlier list was
                // stored.
                String stringPref = PrefsUtils.getStringPref(this.activity, this.prefKey, null);
                CommonUtils.loadSplashList(this.activity, stringPref);
                PrefsUtils.putStringPref(this.activity, this.prefKey, jsonObject.toString());
                // Items come from re-reading the stored preference rather than from jsonObject
                // directly, so they match exactly what was saved.
                String newPref = PrefsUtils.getStringPref(this.activity, this.prefKey, null);
                for (SplashItem splashItem : CommonUtils.loadSplashList(this.activity, newPref)) {
                    String imagePath = path + splashItem.getId() + ".png";
                    CommonUtils.logMessage("splashscreenpath:" + imagePath);
                    // An item whose canonical path falls outside filesDir, for example id "../x",
                    // is skipped and never downloaded.
                    if (!isInsideDir(this.activity.getFilesDir(), new File(imagePath))) {
                        continue;
                    }
                    try {
                        File file = new File(imagePath);
                        if (file.exists()) {
                            FileInputStream fileInputStream = new FileInputStream(imagePath);
                            CommonUtils.logMessage("InputStream" + fileInputStream);
                            String digestStream = Md5Util.digestStream(fileInputStream);
                            CommonUtils.logMessage("MD5" + digestStream);
                            // the local image is up to date, no download needed
                            if (digestStream.equalsIgnoreCase(splashItem.getMd5())) {
                                continue;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    this.activity.startSplashDownload(splashItem.getDownloadUrl(), imagePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Canonical paths are compared with a trailing separator, so a sibling directory such as
     * "files2" does not count as inside "files". An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }
}
