/*
 * Declares one callback that takes the last listed feed data as a string.
 */
package com.quaverix.optionx.activity;

public interface ActivityFeedMICEInterface {
    void activityFeedLoadMoreIntent(String lastListFeedData);
}
