package com.ralrovia.horiv2;

/**
 * App-wide switches.
 */
public class Strings {
    /**
     * Debug switch: guards the logs and debug toasts. Off in the shipped app.
     */
    public static final boolean D = false;
}
