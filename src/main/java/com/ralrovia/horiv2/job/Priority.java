package com.ralrovia.horiv2.job;

/**
 * Job priorities: the job manager runs higher values first.
 */
public class Priority {
    public static final int LOW = 0;
    public static final int MID = 500;
    public static final int HIGH = 1000;
}
