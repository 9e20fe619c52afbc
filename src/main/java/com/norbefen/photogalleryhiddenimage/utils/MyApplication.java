/*
 * Application subclass that runs once at process start, setting up the FastSave store and the
 * mobile ad SDKs before creating the app-open ad manager. It keeps references to itself in public
 * fields, as both application and context.
 */
package com.norbefen.photogalleryhiddenimage.utils;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.norbefen.photogalleryhiddenimage.AppOpenAds;

public class MyApplication extends MultiDexApplication {

    public AppOpenAds appOpenManager;
    public static final String TAG = MyApplication.class
            .getSimpleName();

    public MyApplication application;
    public Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        context = this;
        application = this;

        // initialize the library
        FastSave.init(getApplicationContext());

        AudienceNetworkAds.isInitialized(this);

        // The completion callback is empty, so startup goes on without waiting for ad
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Created last, after ad initialization has been requested, and given this application
        // instance.
        appOpenManager = new AppOpenAds(this);
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
