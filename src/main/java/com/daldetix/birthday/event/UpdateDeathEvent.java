package com.daldetix.birthday.event;

/**
 * Posted each second by DeathFragment; millis is milliseconds left, as text.
 */
public class UpdateDeathEvent {

    public String millis;
    public int year;

    public UpdateDeathEvent(String millis) {
        this.millis = millis;
    }
    /**
     * The one-argument form leaves year at 0.
     */
    public UpdateDeathEvent(String millis,int year) {
        this.millis = millis;
        this.year=year;
    }

}
