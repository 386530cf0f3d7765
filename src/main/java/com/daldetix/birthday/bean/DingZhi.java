/*
 * Plain greenDAO entity for a DING_ZHI row, with id, description, times and type, read and written
 * by DingZhiDao.
 */
package com.daldetix.birthday.bean;

/**
 * A custom countdown of the older version: something that happens `times` times per `type`
 * (0 day, 1 week, 2 month, 3 year), as the newer LitePal Thing.
 */
public class DingZhi {
    /**
     * null until inserted; DingZhiDao.updateKeyAfterInsert then stores the new row id here.
     */
    private Long id;
    private String description;
    /**
     * A primitive int, so the TIMES column is NOT NULL.
     */
    private int times;
    private int type;

    /**
     * The parameter order matches the column order that DingZhiDao.readEntity reads.
     */
    public DingZhi(Long id, String description, int times, int type) {
        this.id = id;
        this.description = description;
        this.times = times;
        this.type = type;
    }

    public DingZhi() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
