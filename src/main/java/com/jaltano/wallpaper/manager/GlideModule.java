/*
 * App-wide Glide setup: a disk cache in a "glide" directory that prefers external cache storage,
 * with manifest module parsing turned off.
 */
package com.jaltano.wallpaper.manager;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends AppGlideModule {
    public static final String DIR_NAME = "glide";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 * 1024 * 500 = 524,288,000 bytes (500 MB), which still fits in an int.
        int diskCacheSizeBytes = 1024 * 1024 * 500;
        builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context, DIR_NAME, diskCacheSizeBytes));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
