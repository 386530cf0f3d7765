/*
 * Holds one wish record: its id, text, string-typed times, an isWish flag, and the background and
 * writer fields, each read and written through plain getters and setters. Its KRBean children are
 * not stored in the object; getKrBeanList fetches them through the shared session in
 * MyApplication.
 */
package com.daldetix.birthday.bean;

import com.daldetix.birthday.MyApplication.MyApplication;

import java.util.List;

public class Wish {

    private Long id;
    private String content;
    private String wishTime;
    private String createTime;
    private String wish_finish_time;
    private boolean isWish;
    private String bg_index;
    private String writer_name;
    private String bg_type;

    /**
     * Parameter order differs from field order: isWish comes before createTime, so callers must
     * pass arguments in this order rather than declaration order.
     */
    public Wish(Long id, String content,String wishTime, boolean isWish, String createTime, String wish_finish_time, String bg_index, String writer_name, String bg_type) {
        this.id = id;
        this.content = content;
        this.wishTime = wishTime;
        this.isWish = isWish;
        this.createTime = createTime;
        this.wish_finish_time = wish_finish_time;
        this.bg_index = bg_index;
        this.writer_name = writer_name;
        this.bg_type = bg_type;
    }

    public Wish() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWishTime() {
        return wishTime;
    }

    public void setWishTime(String wishTime) {
        this.wishTime = wishTime;
    }

    /**
     * Getter is named getIsWish, not isIsWish, so the accessor name matches the isWish field.
     */
    public boolean getIsWish() {
        return isWish;
    }

    public void setIsWish(boolean isWish) {
        this.isWish = isWish;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getWish_finish_time() {
        return wish_finish_time;
    }

    public void setWish_finish_time(String wish_finish_time) {
        this.wish_finish_time = wish_finish_time;
    }

    public String getBg_index() {
        return bg_index;
    }

    public void setBg_index(String bg_index) {
        this.bg_index = bg_index;
    }

    public String getWriter_name() {
        return writer_name;
    }

    public void setWriter_name(String writer_name) {
        this.writer_name = writer_name;
    }

    public String getBg_type() {
        return bg_type;
    }

    public void setBg_type(String bg_type) {
        this.bg_type = bg_type;
    }

    /**
     * The wish's KRBean rows, read by id on each call; it needs no attached entity, so it works on a
     * wish parsed from JSON, and it adds no field to the JSON.
     */
    public List<KRBean> getKrBeanList() {
        // A new query runs on each call, so the list reflects the database at that moment.
        // MyApplication.daoSession must already be set up before this runs.
        return MyApplication.daoSession.getKRBeanDao().queryBuilder().where(KRBeanDao.Properties.Wishid.eq(id)).build().list();
    }

}
