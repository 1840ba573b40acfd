/*
 * Besides being an empty page, offers only a static name joiner that needs no fragment instance.
 */
package com.quaverix.optionx.activity;

import android.app.Fragment;

/**
 * The main social matching list, opened from the appointment screen's spinner; an empty page
 * that also builds the attendee names the appointments show.
 */
public class SocialMatchingFragment extends Fragment {

    /**
     * Joins the parts that are not null, empty or "null" with single spaces, e.g.
     * ("Ann", "null", "Lee") gives "Ann Lee".
     */
    public static String getFullName(String first, String middle, String last) {
        StringBuilder fullName = new StringBuilder();
        for (String part : new String[]{first, middle, last}) {
            if (part == null) {
                continue;
            }
            // Trimming first means " null " and blank parts are skipped too, and kept parts carry
            // no outer spaces.
            part = part.trim();
            if (part.isEmpty() || part.equals("null")) {
                continue;
            }
            // A space goes only between kept parts, so three skipped parts give an empty string.
            if (fullName.length() > 0) {
                fullName.append(' ');
            }
            fullName.append(part);
        }
        return fullName.toString();
    }
}
