/*
 * Holds one topic as a plain mutable bean: every field has a setter and most have a getter, and
 * nothing is checked or derived. Being Serializable lets the whole topic, image list included, be
 * put in a Bundle or Intent extra, provided the List placed in image_list_url is itself
 * serializable.
 */
package com.jaltano.wallpaper.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 专题：首页轮播、热门专题列表的一项，或专题页的头部信息。
 */
public class BannerEntity implements Serializable {
    /**
     * Numeric fields default to 0 and object fields to null until set, so an unfilled topic has id
     * 0 and a null title.
     */
    private int id;
    private String title;
    private String words;// 描述
    private int view_count;
    private int like_count;
    /**
     * liked and like_count are independent: setting liked does not change the count, so a like
     * toggle has to update both.
     */
    private boolean liked;
    private String img_url;// 封面
    private String background_url;
    private String angle_url;
    /**
     * Stays null when never set, so check it before iterating.
     */
    private List<String> image_list_url;// 预览图
    private String video_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getBackground_url() {
        return background_url;
    }

    public void setBackground_url(String background_url) {
        this.background_url = background_url;
    }

    public String getAngle_url() {
        return angle_url;
    }

    public void setAngle_url(String angle_url) {
        this.angle_url = angle_url;
    }

    public List<String> getImage_list_url() {
        return image_list_url;
    }

    public void setImage_list_url(List<String> image_list_url) {
        this.image_list_url = image_list_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
