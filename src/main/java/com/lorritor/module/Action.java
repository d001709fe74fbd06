package com.lorritor.module;

/**
 * One liveness action of the action history.
 */
public class Action {
    public int type;
    public boolean success;
    public long time;
}
