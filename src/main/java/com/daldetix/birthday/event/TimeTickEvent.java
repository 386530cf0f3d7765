package com.daldetix.birthday.event;

/** Posted when the time has moved on, so that screens showing days left count them again. */
public class TimeTickEvent {
}
