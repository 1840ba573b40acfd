/*
 * Starts the splash screen under Robolectric with and without a network, and checks the splash row
 * it stores and when it opens the login screen. A stored row gives the time-out to use when
 * offline. Online, the refresh reply replaces the row's image and time-out, and the wait then
 * follows the new value. Time is moved on with idleFor, and opensLoginAfter checks the login start
 * just before and just after the expected moment.
 */
package com.quaverix.optionx;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.quaverix.optionx.activity.LoginActivity;
import com.quaverix.optionx.activity.SplashScreenActivity;
import com.quaverix.optionx.storage.EventDBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen's server refresh and its time-outs, online and offline. */
public class SplashTest extends AppTestBase {

    /**
     * Opens the event adapter on the app context; the caller must close it.
     */
    private static EventDBAdapter splashTable() {
        EventDBAdapter db = new EventDBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    private static void storeSplash(int timeOut) {
        EventDBAdapter db = splashTable();
        // Branding id 14 with an old image and the given time-out, which the splash screen reads
        // back.
        db.insertSplashRow("14", "http://localhost:8089/images/old.png", timeOut);
        db.close();
    }

    /**
     * Sees no login screen shortly before the time-out, then sees it opened shortly after (the clock moves a few
     * milliseconds while a screen is set up).
     */
    private static void opensLoginAfter(SplashScreenActivity splash, long timeOut) {
        // For a 3000 ms time-out this idles 2900 ms with no start, then 200 ms more up to 3100 ms,
        // by which time login must have started.
        idleFor(timeOut - 100);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(200);
        next(splash, LoginActivity.class);
    }

    @Test
    public void storesTheServersImageAndTimeOutAndOpensLoginAfterIt() throws Exception {
        storeSplash(9000);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        runServices();

        EventDBAdapter db = splashTable();
        Cursor row = db.getSplashByBrandingId("14");
        assertEquals(1, row.getCount());
        assertEquals("http://localhost:8089/images/splash_14.png", row.getString(2));
        // The server's time-out of 3000 replaces the stored 9000, and login then opens after 3000
        // ms.
        assertEquals(3000, row.getInt(3));
        row.close();
        db.close();
        opensLoginAfter(splash, 3000);
    }

    @Test
    public void offlineOpensLoginAfterTheDefaultTimeOutWithoutARequest() {
        goOffline();
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Offline, no refresh service starts at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // With no stored row, the wait is 2000 ms.
        opensLoginAfter(splash, 2000);
    }

    @Test
    public void offlineOpensLoginAfterTheStoredTimeOut() {
        goOffline();
        storeSplash(5000);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        opensLoginAfter(splash, 5000);
    }

    /** The first splash screen, once closed, no longer answers the second one's reply. */
    @Test
    public void aSecondLaunchOpensLoginOnce() throws Exception {
        ActivityController<SplashScreenActivity> first = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        runServices();
        // The first launch gets its reply and opens login once.
        opensLoginAfter(first.get(), 3000);
        // The first screen is destroyed before the second launch, so the second launch's reply
        // must not make it open login again.
        first.pause().stop().destroy();
        SplashScreenActivity second = Robolectric.setupActivity(SplashScreenActivity.class);
        runServices();
        opensLoginAfter(second, 3000);
        // No further login start follows the second screen's own one.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    private static void goOffline() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
