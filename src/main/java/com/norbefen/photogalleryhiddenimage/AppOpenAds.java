package com.norbefen.photogalleryhiddenimage;

import com.norbefen.photogalleryhiddenimage.utils.MyApplication;

/**
 * App-open ads. MyApplication creates it with itself; ads run on a stand-in that loads and shows
 * none.
 */
public class AppOpenAds {

    public final MyApplication myApplication;

    public AppOpenAds(MyApplication myApplication) {
        this.myApplication = myApplication;
    }
}
