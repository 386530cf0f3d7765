/*
 * Stored by LitePal through DataSupport: each field is a column of the Thing table. Only selected
 * has a setter, so description, times and type come from the constructor or from rows LitePal
 * reads back. A changed selection lasts only after the object is saved again.
 */
package com.daldetix.birthday.litepal;

import org.litepal.crud.DataSupport;

/**
 * A custom countdown: something that happens `times` times per `type` (0 day, 1 week, 2 month,
 * 3 year); `selected` ones are listed on the death page.
 */
public class Thing extends DataSupport {
    private int id;
    private String description;
    private int times;
    private int type;
    private boolean selected;

    public Thing() {
    }

    public Thing(String description, int times, int type, boolean selected) {
        this.description = description;
        this.times = times;
        this.type = type;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getTimes() {
        return times;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
