/*
 * Callback that receives the position of the page just selected.
 */
package com.daldetix.birthday.interf;

public interface OnPageSelectListener {
    void select(int position);
}
