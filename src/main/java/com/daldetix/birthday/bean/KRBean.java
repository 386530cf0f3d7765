/*
 * greenDAO entity for a KRBEAN row, holding its id, the owning wish's id and a finished flag,
 * converted by KRBeanDao.
 */
package com.daldetix.birthday.bean;

/**
 * Entity handled by KRBeanDao: one key result of a wish, linked to it by wishid.
 */
public class KRBean {

    private Long id;
    private Long wishid;
    /**
     * Stored as 1 or 0 in IS_FINSH; false until set.
     */
    private boolean isFinsh;

    public KRBean(Long id, Long wishid, boolean isFinsh) {
        this.id = id;
        this.wishid = wishid;
        this.isFinsh = isFinsh;
    }

    /**
     * KRBeanDao.readEntity builds with this constructor and then calls the setters.
     */
    public KRBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getWishid() {
        return wishid;
    }

    public void setWishid(Long wishid) {
        this.wishid = wishid;
    }

    public boolean getIsFinsh() {
        return isFinsh;
    }

    public void setIsFinsh(boolean isFinsh) {
        this.isFinsh = isFinsh;
    }

}
