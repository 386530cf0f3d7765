package com.daldetix.birthday.event;

/**
 * Carries its value as text in millis; receivers parse it.
 */
public class UpdateCalucateTimeEvent {

    public String millis;

    public UpdateCalucateTimeEvent(String millis) {
        this.millis = millis;
    }

}
