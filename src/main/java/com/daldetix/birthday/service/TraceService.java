/*
 * A single static flag shared by the whole process; it is not persisted, so it is false again
 * after the process restarts.
 */
package com.daldetix.birthday.service;

/**
 * Keep-alive state of the lock service. A screen that stops LockService on purpose sets
 * shouldStop first, so that the service is not started again.
 */
public class TraceService {
    public static boolean shouldStop;
}
