/*
 * Static helpers that read screen size and density from the Context passed in, convert between
 * pixels and density-independent units, turn a last-update time into a localized countdown to a
 * three-day mark, decide from a stored preference timestamp whether ads may show, and format epoch
 * millis as date text. The methods keep no state between calls. The image size fields are the only
 * shared values, and all but the two thumbnail ones are not final, so any code may reassign them.
 */
package io.desarrollar.basebuilder.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.persistance.PreferenceBackend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DisplayUtils {

    public static final int IMAGE_WIDTH_THUMB = 360;
    public static final int IMAGE_HEIGHT_THUMB = 360;
    public static int OWN_IMAGE_WIDTH = 1280;
    public static int OWN_IMAGE_HEIGHT = 1280;
    public static int IMAGE_WIDTH = 1024;
    public static int IMAGE_HEIGHT = 1024;

    public static int getDeviceScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics come from the default display, so the result is in that display's physical
        // pixels.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getDeviceScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative input to the nearest whole number:
        // 45px at density 2.0 gives 22.5 + 0.5 = 23dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same half-up rounding in the other direction: 11dp at density 1.5 gives 16.5 + 0.5,
        // which is cast to 17px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static String getDate(final Context context, long updatedAtInMillis) {
        long daysInMillis = TimeUnit.DAYS.toMillis(3);
        // This is the time left until three days after updatedAtInMillis, and it goes negative
        // once that mark has passed.
        long justTheDifference = updatedAtInMillis + daysInMillis - System.currentTimeMillis();

        long differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(justTheDifference);

        // The remaining seconds are split into day, hour, minute and second parts: 93,900s gives 1
        // day, 2 hours and 5 minutes, which picks the full string below.
        int seconds = Math.round(differenceInSeconds % 60);
        long totalMinutes = differenceInSeconds / 60;
        int minutes = Math.round(totalMinutes % 60);
        long totalHours = totalMinutes / 60;
        int hours = Math.round(totalHours % 24);
        int days = Math.round(totalHours / 24);

        // Every branch needs each part it shows to be above zero. An exact 2 days 0 hours 0
        // minutes, or a passed deadline, falls through to the empty string.
        if (days > 0 && hours > 0 && minutes > 0) {
            return context.getResources().getString(R.string.cbd_datetime_remains_full, days, hours, minutes);
        } else if (days <= 0 && hours > 0 && minutes > 0) {
            return context.getResources().getString(R.string.cbd_datetime_remains_hours, hours, minutes);
        } else if (days <= 0 && hours <= 0 && minutes > 0) {
            return context.getResources().getString(R.string.cbd_datetime_remains_minutes, minutes);
        }
        return "";
    }

    public static boolean allowAds(final Context context) {
        Log.e("allowAds", "allowAds : called");

        //get timestamp of ads shown, 0L as default for first time
        long adsTimestamp = PreferenceBackend
                .getLongValueOf(context, "ads_timestamp", 0L);
        long currentTimestamp = System.currentTimeMillis();

        Log.d("allowAds", "adsTimestamp : " + adsTimestamp
                + " currentTimestamp : " + currentTimestamp);

        // With the default 0L the difference is the whole epoch time, far above three days, so the
        // first call returns true. Nothing here stores a new timestamp.
        long adsTimestampInSeconds = (currentTimestamp - adsTimestamp) / 1000;
        // toDays truncates toward zero, so a stored time less than a day ahead gives 0 days and
        // false. Only a full day or more ahead makes the value negative.
        long daysDifference = TimeUnit.SECONDS.toDays(adsTimestampInSeconds);

        Log.d("allowAds", "difference : " + adsTimestampInSeconds
                + " days : " + daysDifference);

        //show ads if at least 3 days passed since the stored timestamp,
        //or if the stored timestamp lies in the future
        if (daysDifference >= 3 || daysDifference < 0) {
            Log.d("allowAds", "allowAds : TRUE");
            return true;
        } else {
            Log.d("allowAds", "allowAds : FALSE");
            return false;
        }
    }

    public static String getCreatedTime(long millis) {
        java.util.Date date = new java.util.Date(millis);
        // Two quote marks print one literal apostrophe before the two-digit year, and the
        // formatter uses the default locale and time zone.
        return new SimpleDateFormat("d MMM, ''yy h:mm a").format(date);
    }

    public static String getJoinTime(long millis) {
        java.util.Date date = new java.util.Date(millis);
        // This prints the day, short month name and four-digit year with no time part, in the
        // default locale and time zone.
        return new SimpleDateFormat("d MMM, yyyy").format(date);
    }
}
