/*
 * Describes one downloadable wallpaper item. Only liked, like_count and img_type can be changed
 * after the object is built; every other field has no setter here, so it is read-only to the rest
 * of the app.
 */
package com.jaltano.wallpaper.entity;

import java.io.Serializable;

/**
 * 一张壁纸（静态图、动态壁纸或头像），来自列表接口的 content.images[]，也存入"我的下载"。
 */
public class Imges implements Serializable {
    private String id;
    /**
     * kind is a string, so compare it with equals rather than ==.
     */
    private String kind;// "1" 动态壁纸, "2" 静态壁纸, "3" 头像
    private String url;// 原图或视频文件
    private String url_small;// 缩略图
    private int width;
    private int height;
    private String uname;// 上传用户
    private boolean liked;
    private int like_count;
    /**
     * An int, unlike kind, so test secret == 1 rather than comparing strings.
     */
    private int secret;// 1 需要开通会员
    private boolean download;
    /**
     * Set locally to "live" or "img" before a download; picks the download folder.
     */
    private String img_type;

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_small() {
        return url_small;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUname() {
        return uname;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Only the local flag changes; the like count is kept separately through setLike_count.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getSecret() {
        return secret;
    }

    public boolean isDownload() {
        return download;
    }

    public String getImg_type() {
        return img_type;
    }

    public void setImg_type(String img_type) {
        this.img_type = img_type;
    }
}
