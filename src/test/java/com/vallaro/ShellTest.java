/*
 * Robolectric tests of the main activity's drawer, the cart price bar, the order flow's step bar
 * and the delivery terms page. The static helpers are shared with other test classes: startIn
 * writes the start preferences and launches the app, content returns the fragment in the content
 * frame, and drawer taps a drawer row and lets the result settle. call sends raw HTTP requests to
 * the server at AppHarness.serverRoot(), so the logged-in test can create an account, addresses
 * and a favorite before the app starts and then sign in with them.
 */
package com.vallaro;

import android.app.Activity;
import android.app.Fragment;
import android.widget.ListView;

import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.fragment.AccountFragment;
import com.vallaro.fragment.BasketFragment;
import com.vallaro.fragment.CallbackFragment;
import com.vallaro.fragment.CategoriesFragment;
import com.vallaro.fragment.DeliveryTermsFragment;
import com.vallaro.fragment.FeedbackFragment;
import com.vallaro.fragment.HistoryFragment;
import com.vallaro.fragment.LoginFragment;
import com.vallaro.fragment.NewsFragment;
import com.vallaro.fragment.OrderMethodFragment;
import com.vallaro.fragment.RegistrationFragment;
import com.vallaro.fragment.RestaurantsFragment;
import com.vallaro.fragment.SettingsFragment;
import com.vallaro.model.Products.Modifier;
import com.vallaro.singletons.BasketSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer, the cart icon and the order flow's step bar, the delivery terms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ShellTest {

    static Activity startIn(String cityId) throws Exception {
        // Setting tutorial to true skips the tutorial, so the app opens directly in the given
        // city.
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", cityId).commit();
        return AppHarness.start();
    }

    static Fragment content(Activity a) {
        // Null when the content frame holds no fragment.
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void drawer(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.left_drawer);
        // Builds the row through the adapter instead of reading a drawn child, so rows that are
        // not laid out can still be tapped. The position is passed as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHarness.idle();
    }

    /** One call to the replacement server as another device would make it; returns its SESSIONID cookie if it sets one. */
    static String call(String method, String path, String form, String session) throws Exception {
        // The path always goes under "/en/api/", whatever language the app is using.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.serverRoot() + "/en/api/" + path).openConnection();
        c.setRequestMethod(method);
        // The session cookie is sent only when one is given; registration and login pass null.
        if (session != null) {
            c.setRequestProperty("Cookie", "SESSIONID=" + session);
        }
        if (form != null) {
            c.setDoOutput(true);
            // The caller must URL-encode the form, for example "Tverskaya+St" for a space. The
            // body is written as UTF-8.
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        // Any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
        String cookie = c.getHeaderField("Set-Cookie");
        // For "SESSIONID=abc; Path=/", substring(10, indexOf(';')) gives "abc", where 10 is the
        // length of "SESSIONID=". A ';' is expected after the value.
        return cookie != null && cookie.startsWith("SESSIONID=") ? cookie.substring(10, cookie.indexOf(';')) : null;
    }

    @Test
    public void guestDrawerOpensEachScreen() throws Exception {
        Activity root = startIn("1");
        assertTrue(StartTest.texts(root), StartTest.texts(root)
                .contains("My orders, Menu, Restaurants, Delivery terms, Settings, News, Feedback, Call me back, Guest, Log in, Sign up"));
        // Eleven rows: the "Guest" header (8) and "Log in" (9) both open LoginFragment, and for a
        // guest "My orders" (0) opens HistoryFragment.
        Class<?>[] screens = {HistoryFragment.class, CategoriesFragment.class, RestaurantsFragment.class,
                DeliveryTermsFragment.class, SettingsFragment.class, NewsFragment.class, FeedbackFragment.class,
                CallbackFragment.class, LoginFragment.class, LoginFragment.class, RegistrationFragment.class};
        for (int i = screens.length - 1; i >= 0; i--) {
            drawer(root, i);
            assertEquals(screens[i], content(root).getClass());
        }
    }

    @Test
    public void loggedInDrawerShowsNameAndCounts() throws Exception {
        // With no default cookie handler, HttpURLConnection neither stores nor sends cookies, so
        // only the explicit SESSIONID header carries the session.
        CookieHandler.setDefault(null);
        // The number is "79" followed by nine digits from nanoTime, zero-padded by %09d, so each
        // run registers a new number.
        final String phone = String.format("79%09d", Math.abs(System.nanoTime()) % 1000000000L);
        String account = "data[phone]=" + phone + "&data[password]=1234&data[confirm_password]=1234"
                + "&data[first_name]=Anna&data[last_name]=Smirnova";
        call("POST", "account/registration", account, null);
        String session = call("POST", "account/login", "data[login]=" + phone + "&data[password]=1234", null);
        call("POST", "address/add?cityId=1", "data[street]=Tverskaya+St&data[house]=7", session);
        call("POST", "address/add?cityId=1", "data[street]=Arbat+St&data[house]=10", session);
        call("GET", "favorite?productId=1401&name=Cola&cityId=1", null, session);

        // The stored login lets the app sign in with this phone and password when it starts.
        AppHarness.prefs().edit().putBoolean("isLoggedIn", true).putString("login", phone).putString("password", "1234").commit();
        final Activity root = startIn("1");
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StartTest.texts(root).contains("Anna Smirnova, " + phone + ", My recipes, 1, My addresses, 2");
            }
        });
        drawer(root, AccountTest.ADDRESSES);
        assertEquals(AccountFragment.class, content(root).getClass());
    }

    @Test
    public void cartShowsTotalAndOpensTheOrderFlow() throws Exception {
        final Activity root = startIn("1");
        assertFalse(root.findViewById(R.id.basketPriceLayout).isShown());
        BasketSingleton.getInstance().addProduct("1401", new ArrayList<Modifier>());
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return root.findViewById(R.id.basketPriceLayout).isShown();
            }
        });
        // The amount and the currency sign are separate text views.
        assertEquals("[90, ₽]", AppHarness.texts(root.findViewById(R.id.basketPriceLayout)).toString());

        ((android.view.View) root.findViewById(R.id.basketPriceLayout).getParent()).performClick();
        Activity order = AppHarness.follow(root);
        assertEquals(MakeOrderActivity.class, order.getClass());
        assertTrue(content(order) instanceof BasketFragment);
        assertTrue(StartTest.texts(order), StartTest.texts(order).startsWith("[Address, Menu, Checkout"));
        // Opened from the cart, only the address step can be tapped.
        assertTrue(order.findViewById(R.id.delivery_step).isEnabled());
        assertFalse(order.findViewById(R.id.menu_step).isEnabled());
        assertFalse(order.findViewById(R.id.ordering_step).isEnabled());

        order.findViewById(R.id.delivery_step).performClick();
        AppHarness.idle();
        assertTrue(content(order) instanceof OrderMethodFragment);
        // Once the flow is on the address step, that step's button is disabled.
        assertFalse(order.findViewById(R.id.delivery_step).isEnabled());

        // A drawer choice leaves the order flow for the shell.
        drawer(order, AccountTest.SETTINGS);
        Activity shell = AppHarness.follow(order);
        assertEquals(ApplicationRootActivity.class, shell.getClass());
        assertTrue(content(shell) instanceof SettingsFragment);
        assertTrue(order.isFinishing());
    }

    @Test
    public void deliveryTermsShowTheDictionaryText() throws Exception {
        Activity root = startIn("1");
        // Index 3 is "Delivery terms" in the guest drawer order.
        drawer(root, 3);
        assertEquals("DELIVERY TERMS", root.getActionBar().getTitle().toString());
        assertEquals("[We deliver from 10:00 to 23:00. Delivery is free for orders from 1000 ₽, otherwise it costs 150 ₽.]",
                AppHarness.texts(content(root).getView()).toString());
    }
}
