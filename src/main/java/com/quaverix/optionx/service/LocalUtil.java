/*
 * Stateless static helpers; every method takes its Context or View from the caller and keeps
 * nothing between calls.
 */
package com.quaverix.optionx.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers shared by the screens: network check, hiding the soft keyboard and joining a
 * person's name parts.
 */
public class LocalUtil {

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the lack of an active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(View view, Context context) {
        // A null view is ignored; otherwise its window token names the window whose keyboard is
        // hidden, with flags 0.
        if (view == null) return;
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Joins the parts with single spaces, leaving out null, empty and "null" parts. */
    public static String getFullName(String salutation, String firstName, String middleName, String lastName) {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{salutation, firstName, middleName, lastName}) {
            // Each part is trimmed before it is tested and added, so (" Dr ", "Ann", "null",
            // "Lee") gives "Dr Ann Lee", and four skipped parts give an empty string.
            if (part != null && !part.trim().isEmpty() && !part.trim().equals("null")) {
                if (name.length() > 0) name.append(' ');
                name.append(part.trim());
            }
        }
        return name.toString();
    }
}
