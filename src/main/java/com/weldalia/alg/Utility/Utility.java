/*
 * Static helpers over the default shared preferences, plus a routine that turns a bitmap upright
 * by its file's EXIF orientation. Each setter commits before returning, so a value written on one
 * screen is readable at once on another, as the wallet amount and contest flags are.
 */
package com.weldalia.alg.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;

public class Utility {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** the stored text, or "" when nothing is stored under that key */
    public static String getSharedPreferences(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setSharedPreference(Context context, String key, String value) {
        // commit writes before returning, and its success result is dropped.
        preferences(context).edit().putString(key, value).commit();
    }

    public static boolean getSharedPreferencesBoolean(Context context, String key) {
        // Returns false when the key was never written.
        return preferences(context).getBoolean(key, false);
    }

    public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    public static void setIntegerSharedPreference(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).commit();
    }

    /** turns a picture upright, as the EXIF orientation of its file says */
    public static Bitmap rotateImage(Bitmap bitmap, File file) throws IOException {
        int degrees;
        switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                // Normal, undefined and mirrored orientations return the same bitmap object, not a
                // copy.
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Produces a new bitmap, with width and height swapped for 90 and 270 degrees, so
        // 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
