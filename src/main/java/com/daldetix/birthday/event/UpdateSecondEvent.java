package com.daldetix.birthday.event;

/**
 * Posted each second by LiveFragment; millis is milliseconds lived, as text.
 */
public class UpdateSecondEvent {

    public String millis;

    public UpdateSecondEvent(String millis) {
        this.millis = millis;
    }

}
