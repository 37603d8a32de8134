/*
 * Receives the result of loading the home banners: either the banner entity list or an error
 * message.
 */
package com.jaltano.wallpaper.iapi;

import com.jaltano.wallpaper.entity.BannerEntity;

import java.util.ArrayList;

public interface HomeCallBack {

    void loadBannerData(ArrayList<BannerEntity> content);

    void loadBannerFail(String errorMessag);

}
