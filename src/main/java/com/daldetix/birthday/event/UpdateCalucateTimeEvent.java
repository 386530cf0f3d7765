package com.daldetix.birthday.event;

/**
 * Carries its value as text in second; receivers parse it.
 */
public class UpdateCalucateTimeEvent {

    public String second;

    public UpdateCalucateTimeEvent(String second) {
        this.second = second;
    }

}
