package com.vallaro;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.fragment.CategoriesFragment;
import com.vallaro.fragment.DealsOffersFragment;
import com.vallaro.fragment.FavoritesFragment;
import com.vallaro.fragment.OrderMethodFragment;
import com.vallaro.fragment.ProductsMenuFragment;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.RequestSender;

import com.octo.android.robospice.SpiceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Categories and a category's products; the steps here are shared by the product, recipe and combo tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MenuTest {

    /** A new user who has seen the tutorial: no city and no order method yet. */
    static Activity newUser() throws Exception {
        AppHarness.prefs().edit().putBoolean("tutorial", true).commit();
        return AppHarness.start();
    }

    /** A user who chose takeout from a Moscow restaurant on an earlier run; the empty basket sends them to the menu. */
    static Activity takeoutUser() throws Exception {
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1")
                .putBoolean("is_order_method_chosen", true).putBoolean("is_takeout", true)
                .putString("chosen_restaurant_id", "{\"id\":\"1\",\"name\":\"Tverskaya\"}").commit();
        return AppHarness.start();
    }

    static Fragment frag(Activity a, int frame) {
        return a.getFragmentManager().findFragmentById(frame);
    }

    /** The list of the ListFragment of this class in the left pane, once its rows are laid out. */
    static ListView list(final Activity a, final Class<? extends ListFragment> cls) throws Exception {
        AppHarness.waitFor(() -> cls.isInstance(frag(a, R.id.content_frame))
                && ((ListFragment) frag(a, R.id.content_frame)).getListAdapter() != null
                && ((ListFragment) frag(a, R.id.content_frame)).getListView().getChildCount() > 0);
        return ((ListFragment) frag(a, R.id.content_frame)).getListView();
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        AppHarness.idle();
    }

    /** Menu → category → row; returns the product list. */
    static ListView openRow(Activity a, int category, int row) throws Exception {
        click(list(a, CategoriesFragment.class), category);
        ListView products = list(a, ProductsMenuFragment.class);
        click(products, row);
        return products;
    }

    /** Taps the entry with this title in the chooser dialog shown under the tag. */
    static void choose(FragmentManager fm, String tag, String title) {
        AppHarness.idle();
        ListView list = (ListView) ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.texts(list.getChildAt(i)).get(0).equals(title)) {
                click(list, i);
                return;
            }
        }
        throw new AssertionError(title + " not in " + AppHarness.texts(list));
    }

    /** A guest answers the login suggestion with "Continue without an account". */
    static void withoutAccount(final Activity a) throws Exception {
        AppHarness.waitFor(() -> a.getFragmentManager().findFragmentByTag("loginCancelDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) a.getFragmentManager().findFragmentByTag("loginCancelDialogFragment");
        assertEquals("Continue without an account", AppHarness.texts(dialog.getDialog().findViewById(R.id.btn_cancel)).get(0));
        dialog.getDialog().findViewById(R.id.btn_cancel).performClick();
        AppHarness.idle();
    }

    /** The row's texts, trimmed (descriptions come as HTML paragraphs). */
    static List<String> row(View row) {
        List<String> out = AppHarness.texts(row);
        for (int i = 0; i < out.size(); i++) {
            out.set(i, out.get(i).trim());
        }
        return out;
    }

    static List<String> titles(ListView list) {
        String[] out = new String[list.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = AppHarness.texts(list.getChildAt(i)).get(0);
        }
        return Arrays.asList(out);
    }

    @Test
    public void categoriesSortedByPositionBesideDeals() throws Exception {
        Activity a = newUser();
        // the server lists Sauces first and Pizza at position 100: highest position first, compared as numbers
        assertEquals(Arrays.asList("Pizza", "Snacks and salads", "Drinks", "Sauces"), titles(list(a, CategoriesFragment.class)));
        assertTrue(frag(a, R.id.content_frame_extra) instanceof DealsOffersFragment);
        assertEquals("MENU", a.getActionBar().getTitle());
    }

    @Test
    public void signedInUserGetsFavouritesRow() throws Exception {
        AppHarness.prefs().edit().putBoolean("isLoggedIn", true).putString("login", "79161234567")
                .putString("password", "1234").commit();
        final Activity a = newUser();
        AppHarness.waitFor(() -> BasketSingleton.getInstance().isLogin());
        // the drawer's Menu item builds the list again, now for the signed-in user
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        click(drawer, 1);
        ListView categories = list(a, CategoriesFragment.class);
        AppHarness.waitFor(() -> categories.getChildCount() == 5);
        assertEquals(Arrays.asList("Pizza", "Snacks and salads", "Drinks", "Sauces", "My recipes"), titles(categories));
        click(categories, 4);
        assertTrue(frag(a, R.id.content_frame) instanceof FavoritesFragment);
    }

    @Test
    public void categoryListsProductsAndComboThenRoutesToOrderMethod() throws Exception {
        Activity a = newUser();
        click(list(a, CategoriesFragment.class), 0);
        ListView products = list(a, ProductsMenuFragment.class);
        assertEquals("PIZZA", a.getActionBar().getTitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.price_may_vary_text).getVisibility());
        // plain products show their first variant's price; the combo its base plus the default picks
        assertEquals(Arrays.asList("Pepperoni", "Tomato sauce, mozzarella, pepperoni", "390", "₽"), row(products.getChildAt(0)));
        assertEquals(Arrays.asList("Margherita", "Tomato sauce, mozzarella, basil", "320", "₽"), row(products.getChildAt(1)));
        assertEquals(Arrays.asList("Triple menu", "Two pizzas, two snacks and sauces", "from 975", "₽"), row(products.getChildAt(2)));

        // no order method yet: a guest is offered to log in, then sent to choose delivery or takeout
        click(products, 0);
        withoutAccount(a);
        Activity order = AppHarness.follow(a);
        assertTrue(order instanceof MakeOrderActivity);
        AppHarness.waitFor(() -> frag(order, R.id.content_frame) instanceof OrderMethodFragment);
    }

    @Test
    public void failedComboRequestStillShowsTheProducts() throws Exception {
        Activity a = newUser();
        // from here on the product lists are answered, every other request fails
        final String root = Common.ROOT_HTTP;
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        front.createContext("/", ex -> {
            byte[] body = new byte[0];
            if (ex.getRequestURI().getPath().contains("/api/synteticMenu/")) {
                try (InputStream in = new URL(root + ex.getRequestURI()).openStream()) {
                    body = in.readAllBytes();
                }
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(body.length > 0 ? 200 : 500, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        front.start();
        try {
            Common.ROOT_HTTP = "http://127.0.0.1:" + front.getAddress().getPort();
            click(list(a, CategoriesFragment.class), 0);
            ListView products = list(a, ProductsMenuFragment.class);
            assertEquals(Arrays.asList("Pepperoni", "Margherita"), titles(products));
            assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
        } finally {
            Common.ROOT_HTTP = root;
            front.stop(0);
        }
    }

    @Test
    public void overlappingLoadsShowEachComboOnce() throws Exception {
        Activity first = newUser();
        // the menu screen again, now with its lifecycle in the test's hands
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(first.getClass(), first.getIntent()).setup();
        Activity a = controller.get();
        click(list(a, CategoriesFragment.class), 0);
        // the screen is paused and resumed while the list is still loading: a second load starts
        controller.pause().resume();
        ListView products = list(a, ProductsMenuFragment.class);
        SpiceManager spice = RequestSender.getInstance().getSpiceManager();
        AppHarness.waitFor(() -> products.getCount() >= 3 && spice.getRequestToLaunchCount() == 0 && spice.getPendingRequestCount() == 0);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            AppHarness.idle();
        }
        assertEquals(Arrays.asList("Pepperoni", "Margherita", "Triple menu"), titles(products));
    }
}
