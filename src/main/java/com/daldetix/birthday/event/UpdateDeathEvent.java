package com.daldetix.birthday.event;

/**
 * Posted each second by DeathFragment; second is milliseconds left, as text.
 */
public class UpdateDeathEvent {

    public String second;
    public int year;

    public UpdateDeathEvent(String second) {
        this.second = second;
    }
    /**
     * The one-argument form leaves year at 0.
     */
    public UpdateDeathEvent(String second,int year) {
        this.second = second;
        this.year=year;
    }

}
