package com.daldetix.birthday.event;

/**
 * Posted each second by LiveFragment; second is milliseconds lived, as text.
 */
public class UpdateSecondEvent {

    public String second;

    public UpdateSecondEvent(String second) {
        this.second = second;
    }

}
