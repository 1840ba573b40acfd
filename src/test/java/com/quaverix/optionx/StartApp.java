/*
 * Drives the app's launch path inside one Robolectric run, one stage at a time. Each stage runs
 * the services and idles the clock so the previous screen's work finishes before next() is asked
 * for the activity it started. The optionx.reach property decides how far the walk goes.
 */
package com.quaverix.optionx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.EventListActivity;
import com.quaverix.optionx.activity.LoginActivity;
import com.quaverix.optionx.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: launches the app from its launcher screen against the backend stand-in and writes
 * a PNG of each screen it reaches under target/screens. -Doptionx.reach=events logs in as the stand-in's
 * attendee; -Doptionx.reach=event also opens the first event.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // An empty value, which is the default, stops after the login screen. Any value other than
        // "event" stops after the event list.
        String reach = System.getProperty("optionx.reach", "");
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        save(splash, "splash");
        // The splash only moves on after the services have run and 10 seconds of idle time have
        // passed. Only then is a LoginActivity expected to have been started.
        runServices();
        idleFor(10000);
        LoginActivity login = next(splash, LoginActivity.class);
        save(login, "login");
        if (reach.isEmpty()) return;

        ((EditText) login.findViewById(R.id.login_username)).setText("alice");
        ((EditText) login.findViewById(R.id.login_password)).setText("optionx123");
        // The click sends the typed credentials. runServices must follow so the login request is
        // answered before the event list is looked for.
        login.findViewById(R.id.login_button).performClick();
        runServices();
        EventListActivity events = next(login, EventListActivity.class);
        idleFor(1000);
        save(events, "events");
        if (!reach.equals("event")) return;

        EventDetailActivity event = openEvent(events, "Optionx Expo 2027");
        idleFor(1000);
        save(event, "event");
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because its width and height size the bitmap
        // and createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it is missing. A file with the same name is overwritten by the
        // stream below.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored by the compressor.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written: " + file);
    }
}
