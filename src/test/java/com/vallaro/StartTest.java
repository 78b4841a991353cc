/*
 * Drives the app's start-up under Robolectric in a landscape tablet configuration. Each test seeds
 * shared preferences, the stubserver.minAndroidVersion system property or the server address, then
 * launches through AppHarness and asserts on the screens, dialogs, toasts, saved preferences and
 * singletons that result. The static helpers support these checks: they wait for a dialog by
 * fragment tag, gather a window's visible texts, pick a shown view by exact text and read the next
 * activity the application started. Two tests point http_root at their own address: one at a port
 * that was just closed, one at a local HttpServer that answers with a status other than OK.
 */
package com.vallaro;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.activity.SplashScreen;
import com.vallaro.activity.WatchTutorialActivity;
import com.vallaro.fragment.CategoriesFragment;
import com.vallaro.fragment.OrderMethodFragment;
import com.vallaro.model.ChosenDeliveryType;
import com.vallaro.model.RestaurantsModel.Restaurant;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SplashScreen's loading and routing, the version gate, silent login, the delivery choice, the tutorial, push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartTest {

    /**
     * JSON of a restaurant with id 2, stored as the chosen restaurant.
     * restaurantTheServerRefusesIsDropped turns it into id 3 by plain string replacement, which
     * relies on the exact text "id":"2" appearing in it.
     */
    static final String ARBAT = "{\"id\":\"2\",\"name\":\"Arbat\",\"description\":\"Arbat St, 24\",\"type\":\"restaurant\","
            + "\"prevent_order\":\"0\",\"working_hour_from\":\"10:00\",\"working_hour_to\":\"23:00\"}";

    /**
     * Runs after every test, pass or fail. System properties live for the whole JVM, so a minimum
     * version set by one test would otherwise still gate the tests that follow it.
     */
    @After
    public void serverDefaults() {
        System.clearProperty("stubserver.minAndroidVersion");
    }

    /** SplashScreen created as the launcher creates it, not followed further. */
    static SplashScreen splash() throws Exception {
        AppHarness.coldStart();
        AppHarness.host();
        // setup() runs create, start, postCreate, resume and visible, so the splash has already
        // begun its work when this returns; nothing here waits for that work to finish.
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    /**
     * The assertions expect the list form of AppHarness.texts, in brackets with items joined by a
     * comma and a space, so substrings such as "Guest, Log in, Sign up" test both the texts and
     * their order.
     */
    static String texts(Activity a) {
        return AppHarness.texts(a.getWindow().getDecorView()).toString();
    }

    /** The first visible view under root showing exactly this text. */
    static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches case-insensitively and by substring. For example, "Next" would
        // also match a view reading "Next step". The loop below therefore keeps only a shown view
        // whose text is exactly equal.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                return v;
            }
        }
        // Failing here names the missing text, instead of a null click failing later with no
        // context.
        throw new AssertionError("no view shows " + text);
    }

    /**
     * Waits until a fragment with this tag is in the activity's fragment manager, then casts it. A
     * fragment of another type under the same tag fails with ClassCastException.
     */
    static DialogFragment dialog(final Activity a, final String tag) throws Exception {
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.getFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * A dialog is its own window, so its views are not under the activity's decor view and must be
     * read from the dialog's window.
     */
    static String texts(DialogFragment d) {
        return AppHarness.texts(d.getDialog().getWindow().getDecorView()).toString();
    }

    /**
     * Each call removes one intent from the application's queue of started activities and returns
     * it, or null when the queue is empty. Repeated calls therefore walk the queue, which
     * versionRuleForApp232 uses to empty it.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * No preferences are seeded here, so the tutorial flag is unset. The returning-user test sets
     * that flag to true and lands on the root activity instead of the tutorial.
     */
    @Test
    public void firstStartLoadsCitiesAndDictionaryThenOpensTutorial() throws Exception {
        SplashScreen splash = splash();
        assertEquals("Loading…", ((TextView) splash.findViewById(R.id.loading_text)).getText().toString());
        Activity next = AppHarness.follow(splash);
        assertTrue(next instanceof WatchTutorialActivity);
        assertTrue(AppHarness.prefs().getString("city_lists", "").contains("Saint Petersburg"));
        assertTrue(AppHarness.prefs().getString("dictionary_cache_mapp", "").contains("Choose your pizza"));
    }

    @Test
    public void returningUserGetsMenuAndRestaurantsOfTheCity() throws Exception {
        // commit writes synchronously, so the tutorial flag and cityId 2 are stored before the
        // start reads them.
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "2").commit();
        Activity root = AppHarness.start();
        assertEquals(ApplicationRootActivity.class, root.getClass());
        assertTrue(root.getFragmentManager().findFragmentById(R.id.content_frame) instanceof CategoriesFragment);
        // The restaurants are only filled in after the root activity is up, so the test polls the
        // singleton instead of reading it at once.
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AddressesSingleton.getInstance().getRestaurants() != null;
            }
        });
        List<String> names = new ArrayList<String>();
        for (Restaurant r : AddressesSingleton.getInstance().getRestaurants()) {
            names.add(r.getName());
        }
        // Moskovsky takes no orders, so the app drops it.
        assertEquals("[Nevsky, Sennaya]", names.toString());
    }

    @Test
    public void citiesFailureShowsServerErrorAndClosesTheApp() throws Exception {
        AppHarness.coldStart();
        AppHarness.host();
        // Binding to port 0 gets a free port from the OS. Closing it straight away leaves a port
        // nothing listens on, so the splash's request is refused rather than answered.
        ServerSocket socket = new ServerSocket(0);
        int deadPort = socket.getLocalPort();
        socket.close();
        // Written after coldStart and host but before the splash is built; the test relies on the
        // splash's first request using this address.
        AppHarness.prefs().edit().putString("http_root", "http://127.0.0.1:" + deadPort).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        DialogFragment error = dialog(splash, "okDialog");
        assertTrue(texts(error), texts(error).contains("Server error: "));
        // While the error dialog is up the splash stays open. Only pressing OK finishes it, and no
        // other activity is started afterwards.
        assertFalse(splash.isFinishing());
        error.getDialog().findViewById(R.id.btn_ok).performClick();
        AppHarness.idle();
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    /** A cities reply that is not OK: its status is shown and the app closes, as after a failed request. */
    @Test
    public void citiesRefusedByTheServerShowsItsStatusAndClosesTheApp() throws Exception {
        AppHarness.coldStart();
        AppHarness.host();
        // Port 0 on the loopback address lets the OS choose a free port, which is read back below
        // through getAddress().
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        refusing.createContext("/", exchange -> {
            // Every path gets a JSON body with a status. /api/cities gets CITIES_UNAVAILABLE and
            // any other path gets MAINTENANCE. A toast reading CITIES_UNAVAILABLE therefore proves
            // the status came from the cities reply.
            byte[] body = ("{\"status\":\"" + (exchange.getRequestURI().getPath().endsWith("/api/cities")
                    ? "CITIES_UNAVAILABLE" : "MAINTENANCE") + "\"}").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Passing the exact body length sends a fixed-length response. With this JDK server, 0
            // would mean chunked and -1 would mean no body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            AppHarness.prefs().edit().putString("http_root", "http://127.0.0.1:" + refusing.getAddress().getPort()).commit();
            final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            AppHarness.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.showedToast("CITIES_UNAVAILABLE");
                }
            });
            // No dialog is involved in this case: by the time the toast is seen, the splash is
            // already finishing and has opened nothing.
            assertTrue(splash.isFinishing());
            assertNull(nextStarted());
        } finally {
            // stop(0) closes the server without waiting for open exchanges. It sits in finally so
            // a failed assertion does not leave the port bound.
            refusing.stop(0);
        }
    }

    @Test
    public void outdatedAppIsSentToTheStore() throws Exception {
        // The minimum is 2.4, above the app's own version (2.3.2, per versionRuleForApp232), so
        // the update gate must open.
        System.setProperty("stubserver.minAndroidVersion", "2.4");
        SplashScreen splash = splash();
        DialogFragment gate = dialog(splash, "OkCancelDialogFragment");
        assertEquals("[Error, This version of the app is out of date. Please update it., Exit, Update]", texts(gate));
        find(gate.getDialog().getWindow().getDecorView(), "Update").performClick();
        AppHarness.idle();
        assertEquals("market://details?id=com.vallaro", nextStarted().getDataString());
        assertTrue(splash.isFinishing());
    }

    /** Parts are compared one by one as numbers, so a one-digit part is below a two-digit one. */
    @Test
    public void versionRuleForApp232() throws Exception {
        // Worked cases against 2.3.2. Equal parts let the app go on. For 2.3.19 the third parts
        // compare as 19 against 2, and 19 is larger, so it gates, even though as text "2.3.19"
        // sorts below "2.3.2". For 3 the first part alone, 3 against 2, gates.
        String[][] cases = {{"2.3.2", "on"}, {"2.2.9", "on"}, {"1.9", "on"}, {"2.3.19", "gate"},
                {"2.3.3", "gate"}, {"2.3.21", "gate"}, {"3", "gate"}};
        for (String[] c : cases) {
            System.setProperty("stubserver.minAndroidVersion", c[0]);
            final SplashScreen splash = splash();
            AppHarness.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Waits for either outcome: a finishing splash counts as passing the version
                    // check, and a dialog under this tag counts as gated.
                    return splash.isFinishing() || splash.getFragmentManager().findFragmentByTag("OkCancelDialogFragment") != null;
                }
            });
            // The version string is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], splash.isFinishing() ? "on" : "gate");
            if (!splash.isFinishing()) {
                DialogFragment gate = (DialogFragment) splash.getFragmentManager().findFragmentByTag("OkCancelDialogFragment");
                // Exit must also finish the splash, so each gated case ends with the splash
                // closed, like an allowed one.
                find(gate.getDialog().getWindow().getDecorView(), "Exit").performClick();
                AppHarness.idle();
                assertTrue(splash.isFinishing());
            }
            // Drains every intent this case queued so the next case reads nextStarted from an
            // empty queue.
            while (nextStarted() != null) {
                // forget the activities this start opened
            }
        }
    }

    @Test
    public void savedPhoneAndPasswordLogInSilently() throws Exception {
        // isLoggedIn together with a saved login and password is the state that makes the start
        // log in without asking.
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1").putBoolean("isLoggedIn", true)
                .putString("login", "79161234567").putString("password", "1234").commit();
        Activity root = AppHarness.start();
        assertTrue(BasketSingleton.getInstance().isLogin());
        // The menu header shows the account's name and phone followed by My recipes, where a guest
        // sees the entries checked in refusedLoginTurnsTheUserIntoAGuest.
        assertTrue(texts(root), texts(root).contains("Ivan Petrov, 79161234567, My recipes"));
    }

    @Test
    public void refusedLoginTurnsTheUserIntoAGuest() throws Exception {
        // Same account as the silent-login test, but with a password the server refuses.
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1").putBoolean("isLoggedIn", true)
                .putString("login", "79161234567").putString("password", "changed").commit();
        Activity root = AppHarness.start();
        assertFalse(BasketSingleton.getInstance().isLogin());
        // The default of true makes this pass only if the key is present and set to false; a
        // removed key would read as true.
        assertFalse(AppHarness.prefs().getBoolean("isLoggedIn", true));
        // The default null means a removed key would fail; the password must be overwritten with
        // an empty string.
        assertEquals("", AppHarness.prefs().getString("password", null));
        assertTrue(texts(root), texts(root).contains("Guest, Log in, Sign up"));
    }

    @Test
    public void chosenRestaurantIsRestoredAndRefreshedAfterAnHour() throws Exception {
        // One minute older than MIN_SEND_REQUEST_DELAY, so the stored update time is old enough to
        // be refreshed at start.
        long hourAgo = System.currentTimeMillis() - ApplicationRootActivity.MIN_SEND_REQUEST_DELAY - 60000;
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1")
                .putBoolean("is_order_method_chosen", true).putString("chosen_restaurant_id", ARBAT)
                .putLong("last_address_updated_time", hourAgo).commit();
        // Because an order method is stored as chosen, the start ends on MakeOrderActivity rather
        // than the root activity.
        Activity order = AppHarness.start();
        assertEquals(MakeOrderActivity.class, order.getClass());
        assertEquals(ChosenDeliveryType.RESTAURANT, AddressesSingleton.getInstance().getChosenDeliveryType());
        long refreshed = AppHarness.prefs().getLong("last_address_updated_time", 0);
        assertTrue(refreshed > hourAgo);
        // The delivery step reopens the order-method screen, which must show the restored
        // restaurant by name.
        order.findViewById(R.id.delivery_step).performClick();
        AppHarness.idle();
        assertTrue(order.getFragmentManager().findFragmentById(R.id.content_frame) instanceof OrderMethodFragment);
        assertTrue(texts(order), texts(order).contains("Arbat"));

        // Started again within the hour: the choice is restored but not sent again from the shell.
        AppHarness.start();
        // An unchanged time shows that the second start, within MIN_SEND_REQUEST_DELAY of the
        // refresh, sent nothing.
        assertEquals(refreshed, AppHarness.prefs().getLong("last_address_updated_time", 0));
    }

    @Test
    public void restaurantTheServerRefusesIsDropped() throws Exception {
        // Same restaurant but with id 3. The server answers RESTAURANT_NOT_FOUND, so the choice is
        // cleared and the start stays on the root activity.
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1").putBoolean("is_order_method_chosen", true)
                .putString("chosen_restaurant_id", ARBAT.replace("\"id\":\"2\"", "\"id\":\"3\"")).commit();
        Activity root = AppHarness.start();
        assertTrue(ShadowToast.showedToast("RESTAURANT_NOT_FOUND"));
        assertEquals(ApplicationRootActivity.class, root.getClass());
        assertFalse(AddressesSingleton.getInstance().isOrderMethodChosen());
    }

    @Test
    public void tutorialPagesThenCityChoice() throws Exception {
        Activity tutorial = AppHarness.start();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(texts(tutorial), texts(tutorial).contains("Choose your pizza, Pull to continue"));
        // Each Next click moves one page. After four clicks the pager is on index 4, the last of
        // the five pages, which holds the city choice.
        for (int page = 1; page < 5; page++) {
            find(tutorial.getWindow().getDecorView(), "Next").performClick();
            AppHarness.idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertTrue(texts(tutorial), texts(tutorial).contains("Choose your city, Moscow, Saint Petersburg"));
        // Searches only under the pager, so a matching text elsewhere in the window is not picked
        // up.
        find(pager, "Saint Petersburg").performClick();
        Activity root = AppHarness.follow(tutorial);
        assertEquals(ApplicationRootActivity.class, root.getClass());
        // Picking Saint Petersburg stores cityId 2 and sets the tutorial flag, the same values
        // returningUserGetsMenuAndRestaurantsOfTheCity seeds by hand.
        assertEquals("2", AppHarness.prefs().getString("cityId", null));
        assertTrue(AppHarness.prefs().getBoolean("tutorial", false));
    }

    @Test
    public void closeSkipsTheTutorialAndClearsTheStoredData() throws Exception {
        Activity tutorial = AppHarness.start();
        find(tutorial.getWindow().getDecorView(), "Close").performClick();
        Activity root = AppHarness.follow(tutorial);
        assertEquals(ApplicationRootActivity.class, root.getClass());
        assertTrue(root.getFragmentManager().findFragmentById(R.id.content_frame) instanceof CategoriesFragment);
        assertTrue(AppHarness.prefs().getBoolean("tutorial", false));
        // Unlike the first-start path, Close removes the cached cities and dictionary keys
        // entirely instead of leaving them filled.
        assertFalse(AppHarness.prefs().contains("city_lists"));
        assertFalse(AppHarness.prefs().contains("dictionary_cache_mapp"));
    }

    @Test
    public void pushTokenFromTheStandInIsUploaded() throws Exception {
        AppHarness.start();
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent() != null;
            }
        });
        // The GCM stub keeps its id in the gcm_stand_in preferences, so this reads the same id the
        // app registered.
        String regId = RuntimeEnvironment.getApplication().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE)
                .getString("registration_id", null);
        // The first GCM log line must carry the id. Index 0 also fails the test if nothing was
        // logged under the tag.
        assertTrue(ShadowLog.getLogsForTag("GCM").get(0).msg.contains(regId));
        assertTrue(sent(), sent().contains("\"status\":\"OK\""));
    }

    /**
     * Returns the first GCM log message starting with Token_sent, or null while none exists; the
     * upload test polls on this.
     */
    private static String sent() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCM")) {
            if (item.msg.startsWith("Token_sent")) {
                return item.msg;
            }
        }
        return null;
    }
}
