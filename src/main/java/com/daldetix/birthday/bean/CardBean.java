/*
 * Holds an option's id and the label the picker wheel shows; getPickerViewText returns that label.
 */
package com.daldetix.birthday.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/** One option of an OptionsPickerView: an id and the text the wheel shows. */
public class CardBean implements IPickerViewData {
    private int id;
    private String cardNo;

    public CardBean(int id, String cardNo) {
        this.id = id;
        this.cardNo = cardNo;
    }

    @Override
    public String getPickerViewText() {
        return cardNo;
    }
}
