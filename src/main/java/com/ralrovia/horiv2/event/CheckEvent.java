/*
 * Carries an integer check result; the no-argument constructor leaves it at 0.
 */
package com.ralrovia.horiv2.event;

/**
 * Catalog Check Event
 */
public class CheckEvent {
    public int mResult = 0;

    public CheckEvent() {
    }

    public CheckEvent(int result) {
        mResult = result;
    }
}
