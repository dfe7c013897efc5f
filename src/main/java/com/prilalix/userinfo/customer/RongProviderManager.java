/*
 * Supplies RongIM with a location provider and a user-info provider, and holds the location
 * callback between the start of a location pick and its result. Each init call builds a new
 * instance and registers both providers. getInstance without a prior init makes a bare instance
 * with no Context and no registration. When RongIM asks for a location, the callback is stored
 * here and BaiduLocationActivity is started in "loc" mode.
 */
package com.prilalix.userinfo.customer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class RongProviderManager {
    private static RongProviderManager instance;
    public Context context;
    private RongIM.LocationProvider.LocationCallback locationCallback;

    private RongProviderManager() {
    }

    private RongProviderManager(Context context) {
        this.context = context;
        // Sets instance before the providers are registered, so getInstance already returns this
        // object.
        instance = this;
        RongIM.setLocationProvider(new LocationProviderImpl());
        RongIM.setUserInfoProvider(new RongProviderManager.ServiceUserInfoProvider(), true);
    }

    public static RongProviderManager getInstance() {
        if (instance == null) {
            instance = new RongProviderManager();
        }

        return instance;
    }

    public static void init(Context context) {
        instance = new RongProviderManager(context);
    }

    public void setLocationCallback(RongIM.LocationProvider.LocationCallback callback) {
        this.locationCallback = callback;
    }

    public RongIM.LocationProvider.LocationCallback getLocationCallback() {
        return this.locationCallback;
    }

    private class ServiceUserInfoProvider implements RongIM.UserInfoProvider {
        private ServiceUserInfoProvider() {
        }

        /**
         * Every user ID resolves to the same fixed customer-service name and avatar.
         */
        public UserInfo getUserInfo(String userId) {
            return new UserInfo("客服", "", Uri.parse("http://jdd.kefu.rongcloud.cn/image/service_80x80.png"));
        }
    }

    class LocationProviderImpl implements RongIM.LocationProvider {
        public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
            RongProviderManager.getInstance().setLocationCallback(callback);
            Intent intent = new Intent(context, BaiduLocationActivity.class);
            intent.putExtra("comtype", "loc");
            // FLAG_ACTIVITY_NEW_TASK is needed because the given Context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
