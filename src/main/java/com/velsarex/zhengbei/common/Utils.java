/*
 * Static helpers with no shared state. The two time helpers share parse, which accepts yyyy-MM-dd
 * HH:mm:ss text with either dashes or slashes and returns null for anything else, so each caller
 * picks its own fallback.
 */
package com.velsarex.zhengbei.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.TypedValue;

import com.velsarex.zhengbei.ImageBrowserActivity;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utils {
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The date part of a server time such as "2016-05-12 10:20:00"; text of another form is shown as it is. */
    public static String getTimeShortStr(String time) {
        Date date = parse(time);
        return date == null ? (time == null ? "" : time) : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** Whole days from a server time until now; an unreadable time counts as far in the past. */
    public static long getDayNUM(String time) {
        Date date = parse(time);
        if (date == null) return Long.MAX_VALUE;
        // Integer division drops partial days: a time 36 hours ago gives 1, and a time in the
        // future gives 0 or a negative count.
        return (System.currentTimeMillis() - date.getTime()) / (24L * 60 * 60 * 1000);
    }

    static Date parse(String time) {
        if (time == null) return null;
        try {
            // A new SimpleDateFormat is made on each call because instances are not thread-safe.
            // Slashes become dashes so both separators parse, text with no time part fails and
            // gives null, and any text after the seconds is ignored.
            return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time.replace('/', '-'));
        } catch (ParseException e) {
            return null;
        }
    }

    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 when the package manager cannot find this package.
            return -1;
        }
    }

    /** Opens the image browser on all the given addresses, starting at position. */
    public static void imageBrower(Context context, int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putStringArrayListExtra(ImageBrowserActivity.EXTRA_IMAGE_URLS, urls);
        intent.putExtra(ImageBrowserActivity.EXTRA_IMAGE_INDEX, position);
        context.startActivity(intent);
    }

    public static String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 80, and NO_WRAP keeps the Base64 text free of line breaks.
        bit.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    public static float dp2px(Context context, float dp) {
        // Unlike DensityUtil.dip2px this keeps the fraction: 3 dp at density 1.5 gives 4.5.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
