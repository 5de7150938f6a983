package com.ralrovia.horiv2;

import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

/**
 * Date rules of the lists and the share intent of the manage screen.
 */
public class Utils {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * True when date lies within the last 24 hours.
     */
    public static boolean isIn24Hour(Date date) {
        return date.getTime() > System.currentTimeMillis() - DAY_MS;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = calendar(date1);
        Calendar c2 = calendar(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(Date date1, Date date2) {
        return calendar(date1).get(Calendar.YEAR) == calendar(date2).get(Calendar.YEAR);
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * A text to share that names the app and where to get it.
     */
    public static Intent createAppShareIntent() {
        Application app = Application.getInstance();
        String name = app.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, name + ": https://play.google.com/store/apps/details?id=" + app.getPackageName());
        return Intent.createChooser(intent, name);
    }
}
