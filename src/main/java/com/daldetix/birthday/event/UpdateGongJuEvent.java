/*
 * A package-private event whose constructor drops its argument and keeps no state.
 */
package com.daldetix.birthday.event;

class UpdateGongJuEvent {

    public UpdateGongJuEvent(String second) {
    }

}
