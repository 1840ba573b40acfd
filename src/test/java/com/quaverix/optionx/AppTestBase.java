/*
 * Base for the Robolectric UI tests. It owns one backend server per test class, resets
 * LocalBroadcastManager before each test and walks the app as a user would. The helpers chain
 * together: login returns the event list, openEvent taps a card and sets up the next activity,
 * openModule goes through the drawer, and shown, page and tabs read what is on screen. Every
 * helper that clicks something then calls runServices or idle. The app's work runs in started
 * services and in main-looper tasks, which only run when the test drives them.
 */
package com.quaverix.optionx;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quaverix.optionx.activity.EventDetailActivity;
import com.quaverix.optionx.activity.EventListActivity;
import com.quaverix.optionx.activity.LoginActivity;
import com.quaverix.optionx.server.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started fresh for each test class on the
 * port of the app's server setting. Started services run as Android would run them, one after another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started on the port the app is built to call; stopping it after the class frees the port
        // for the next class.
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /**
     * LocalBroadcastManager keeps its instance in a static field, so the receivers the screens of earlier tests left
     * registered would get this test's broadcasts: each test starts with a new one, as a new process would.
     */
    @Before
    public void freshLocalBroadcasts() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the static field null, the next getInstance call builds a manager that has no
        // receivers registered.
        instance.set(null, null);
    }

    /** Runs every service the app has started, and those they start, delivering their broadcasts. */
    protected static void runServices() throws Exception {
        // Idles first so that work posted by a click has started its services before the queue is
        // read.
        idle();
        Intent intent;
        // getNextStartedService takes intents in start order. Services started while one runs are
        // queued behind it, and this same loop runs them too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().get();
            // onHandleIntent is protected, so it is called by reflection, synchronously on the
            // test thread; only IntentService subclasses can run this way.
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
            // Idles after each service so its broadcasts reach their receivers before the next
            // service runs.
            idle();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the main looper's clock and runs the tasks that fall due, which is how delayed
        // work is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in through the login screen as a user would and returns the event list it opens. */
    protected static EventListActivity login(String username, String password) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The login button starts a service, which the next line runs before the started list
        // activity is read.
        login.findViewById(R.id.login_button).performClick();
        runServices();
        // next asserts that the login screen started the event list.
        return next(login, EventListActivity.class);
    }

    /** Taps the card of the event with the given title in the list and returns the event screen. */
    protected static EventDetailActivity openEvent(EventListActivity list, String title) throws Exception {
        RecyclerView events = list.findViewById(R.id.event_list_recycle_view);
        // Only cards the RecyclerView has laid out are its children, so an event scrolled off
        // screen is not found.
        for (int i = 0; i < events.getChildCount(); i++) {
            View card = events.getChildAt(i);
            if (((TextView) card.findViewById(R.id.event_title)).getText().toString().equals(title)) {
                card.findViewById(R.id.event_cv).performClick();
                EventDetailActivity event = next(list, EventDetailActivity.class);
                // Runs the services the event screen started while being set up, so its modules
                // and ads are loaded.
                runServices();
                return event;
            }
        }
        throw new AssertionError("no event " + title);
    }

    /** Logs in as the stand-in's attendee and opens the given event. */
    protected static EventDetailActivity openEvent(String title) throws Exception {
        return openEvent(login("alice", "optionx123"), title);
    }

    /**
     * Opens the drawer with the action bar's drawer button, taps the entry with the given title, lets the drawer
     * close, runs what the tap starts and returns the module it shows.
     */
    protected static Fragment openModule(EventDetailActivity event, String title) throws Exception {
        // The drawer toggle is an ImageButton child of the action bar Toolbar, and every
        // ImageButton child is clicked.
        Toolbar bar = event.findViewById(android.support.v7.appcompat.R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        // The drawer slides open only as frames are drawn.
        drawFrames(event);
        // Reads the activity's static drawer fields to confirm that the click opened it.
        org.junit.Assert.assertTrue(EventDetailActivity.mDrawerLayout.isDrawerOpen(EventDetailActivity.mDrawerList));
        RecyclerView drawer = event.findViewById(R.id.event_detail_drawer_list);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View entry = drawer.getChildAt(i);
            if (((TextView) entry.findViewById(R.id.advertisement_menu_text_view)).getText().toString().equals(title)) {
                entry.findViewById(R.id.advertisement_menu_linear_layout).performClick();
                // Applies the fragment swap the drawer tap committed before the drawer is left to
                // close.
                event.getFragmentManager().executePendingTransactions();
                drawFrames(event);
                runServices();
                return event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Draws a second of frames of the activity's window, which moves the drawer as it slides (Robolectric draws none). */
    protected static void drawFrames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is the decor view's size, so the window must already be laid out: a zero
        // width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames at 25 ms each advance the clock by one second.
        for (int i = 0; i < 40; i++) {
            idleFor(25);
            root.draw(canvas);
        }
    }

    /** Opens the event's agenda and taps the row with the given title on the first day's tab. */
    protected static Fragment openAgenda(String eventTitle, String agendaTitle) throws Exception {
        EventDetailActivity event = openEvent(eventTitle);
        ListView day = page(openModule(event, "Agenda")).getView().findViewById(R.id.agenda_2_list_view);
        // Only the first day's tab is searched; a title on a later day ends in the AssertionError.
        for (int i = 0; i < day.getChildCount(); i++) {
            if (text(day.getChildAt(i), R.id.agenda_2_title).equals(agendaTitle)) {
                day.performItemClick(day.getChildAt(i), i, i);
                return shown(event);
            }
        }
        throw new AssertionError("no agenda " + agendaTitle);
    }

    /** The activity the given one has started, set up as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent is taken off the started list. If nothing was started it is null, and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible with the intent that
        // started it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The fragment the event screen's module container shows. */
    protected static Fragment shown(EventDetailActivity event) {
        // Applies transactions committed by a click and runs posted tasks before reading the
        // container.
        event.getFragmentManager().executePendingTransactions();
        idle();
        return event.getFragmentManager().findFragmentById(R.id.event_detail_fragment_container);
    }

    /** The page fragment a tab screen (a view_pager in its view) shows. */
    protected static Fragment page(Fragment tabScreen) {
        return page((ViewPager) tabScreen.getView().findViewById(R.id.view_pager));
    }

    /** The page fragment the pager shows. */
    protected static Fragment page(ViewPager pager) {
        // The adapter is asked for the item at the current index and the result is cast to
        // Fragment, so the pager must hand out fragments.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** The text the view with the given id under root shows. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The tabs of a tab screen (a tab_layout in its view). */
    protected static TabLayout tabs(Fragment tabScreen) {
        return tabScreen.getView().findViewById(R.id.tab_layout);
    }

    /** Taps the tab as a user would and runs what that starts. */
    protected static void tap(TabLayout.Tab tab) throws Exception {
        ((View) tab.view).performClick();
        // Runs the services the tab switch started, such as fetching a newly shown page's data.
        runServices();
    }
}
