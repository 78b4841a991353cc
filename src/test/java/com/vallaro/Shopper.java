package com.vallaro;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.NavigationPoint;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.fragment.AddressesFragment;
import com.vallaro.fragment.BasketFragment;
import com.vallaro.fragment.CategoriesFragment;
import com.vallaro.fragment.DoOrderFragment;
import com.vallaro.fragment.HistoryOrderFragment;
import com.vallaro.fragment.OrderDeliveryFragment;
import com.vallaro.fragment.OrderMethodFragment;
import com.vallaro.fragment.ProductsMenuFragment;
import com.vallaro.model.Addresses.AddAddressResponse;
import com.vallaro.request.AddAddressPostRequest;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.RequestSender;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the order tests share: a new user, or a returning one (guest or signed in) who chose takeout from a
 * restaurant on an earlier run; a pizza put in the basket through the menu; the checkout form, the drawer,
 * dialogs and toasts.
 */
class Shopper {
    static final String PHONE = "79161234567";

    /** A guest who saw the tutorial and chose takeout from Tverskaya on an earlier run: starts on the menu in the order flow. */
    static Activity guest() throws Exception {
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1")
                .putBoolean("is_order_method_chosen", true).putBoolean("is_takeout", true)
                .putString("chosen_restaurant_id", "{\"id\":\"1\",\"name\":\"Tverskaya\","
                        + "\"address\":\"Moscow, Tverskaya St, 18\",\"latitude\":\"55.7652\",\"longitude\":\"37.6055\"}")
                .commit();
        return AppHarness.start();
    }

    /**
     * A new user on a fresh install: the tutorial's pages, Moscow, a pizza tapped on the menu, the login offer
     * (logging in, or "no account"), takeout from Tverskaya on the order method step, Next. Ends on the menu
     * in the order flow.
     */
    static Activity newUser(boolean logIn) throws Exception {
        Activity tutorial = AppHarness.start();
        for (int page = 1; page < 5; page++) {
            shown(tutorial.getWindow().getDecorView(), "Next").performClick();
            AppHarness.idle();
        }
        shown(tutorial.getWindow().getDecorView(), "Moscow").performClick();
        final Activity root = AppHarness.follow(tutorial);
        tapPizza(root);
        AppHarness.waitFor(() -> dialog(root, "loginCancelDialogFragment") != null);
        dialog(root, "loginCancelDialogFragment").findViewById(logIn ? R.id.btn_ok : R.id.btn_cancel).performClick();
        if (logIn) {
            AppHarness.idle();
            ((EditText) root.findViewById(R.id.accountPhoneField)).setText(PHONE);
            ((EditText) root.findViewById(R.id.accountPasswordField)).setText("1234");
            root.findViewById(R.id.accountBtnLogin).performClick();
        }
        final Activity order = next(root);
        AppHarness.waitFor(() -> frag(order, R.id.content_frame) instanceof OrderMethodFragment);
        order.findViewById(R.id.btnTakeAway).performClick();
        AppHarness.waitFor(() -> shown(order.findViewById(R.id.content_frame), "Tverskaya") != null);
        ((View) shown(order.findViewById(R.id.content_frame), "Tverskaya").getParent()).performClick();
        AppHarness.idle();
        order.findViewById(R.id.take_order_from_here_btn).performClick();
        AppHarness.waitFor(() -> frag(order, R.id.content_frame) instanceof OrderMethodFragment
                && order.findViewById(R.id.btn_next_step).isShown());
        order.findViewById(R.id.btn_next_step).performClick();
        AppHarness.waitFor(() -> frag(order, R.id.content_frame) instanceof CategoriesFragment);
        return order;
    }

    /** The shown view under root with exactly this text, or null. */
    static View shown(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    /** Signed in on an earlier run: SplashScreen logs in again with the saved phone and password. */
    static Activity member() throws Exception {
        AppHarness.prefs().edit().putBoolean("isLoggedIn", true).putString("login", PHONE)
                .putString("password", "1234").commit();
        Activity a = guest();
        AppHarness.waitFor(() -> BasketSingleton.getInstance().isLogin());
        return a;
    }

    /** Waits until the activity starts another one, then creates that one (AppHarness.follow). */
    static Activity next(final Activity a) throws Exception {
        AppHarness.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppHarness.follow(a);
    }

    /**
     * Saves an address as the address form does (the app's own request) and chooses it for delivery on the
     * order flow's address step. Starts and ends on the menu in the order flow.
     */
    static void deliverTo(final Activity a) throws Exception {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.add("data[city_id]", "1");
        form.add("data[street]", "Tverskaya St");
        form.add("data[house]", "7");
        form.add("data[apartment]", "5");
        final List<Object> saved = new ArrayList<Object>();
        RequestSender.getInstance().getSpiceManager().execute(new AddAddressPostRequest(false, form), new RequestListener<AddAddressResponse>() {
            public void onRequestFailure(SpiceException e) {
                saved.add(e);
            }

            public void onRequestSuccess(AddAddressResponse response) {
                saved.add(response.getStatus());
            }
        });
        AppHarness.waitFor(() -> saved.size() > 0);
        assertEquals("OK", saved.get(0));
        a.findViewById(R.id.delivery_step).performClick();
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof OrderMethodFragment);
        a.findViewById(R.id.btnDelivery).performClick();
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof OrderDeliveryFragment && addresses(a).getCount() > 0);
        click(addresses(a), 0);
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof OrderMethodFragment && a.findViewById(R.id.btn_next_step).isShown());
        a.findViewById(R.id.btn_next_step).performClick();
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof CategoriesFragment);
    }

    private static ListView addresses(Activity a) {
        for (Fragment tab : frag(a, R.id.content_frame).getChildFragmentManager().getFragments()) {
            if (tab instanceof AddressesFragment && tab.getView() != null) {
                return ((AddressesFragment) tab).getListView();
            }
        }
        return null;
    }

    static Fragment frag(Activity a, int id) {
        return a.getFragmentManager().findFragmentById(id);
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** From the menu: Pizza, then a tap on the first pizza. */
    static void tapPizza(final Activity a) throws Exception {
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof ListFragment
                && ((ListFragment) frag(a, R.id.content_frame)).getListAdapter() != null);
        click(((ListFragment) frag(a, R.id.content_frame)).getListView(), 0);
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof ProductsMenuFragment
                && ((ListFragment) frag(a, R.id.content_frame)).getListView().isShown());
        click(((ListFragment) frag(a, R.id.content_frame)).getListView(), 0);
    }

    /** From the menu: Pizza, the first pizza, order; a guest says "no account" to the login offer. Ends on the basket. */
    static void addPizza(final Activity a) throws Exception {
        tapPizza(a);
        AppHarness.waitFor(() -> a.findViewById(R.id.details_order_btn) != null && a.findViewById(R.id.details_order_btn).isShown());
        a.findViewById(R.id.details_order_btn).performClick();
        AppHarness.waitFor(() -> dialog(a, "loginCancelDialogFragment") != null || basketShown(a));
        if (dialog(a, "loginCancelDialogFragment") != null) {
            dialog(a, "loginCancelDialogFragment").findViewById(R.id.btn_cancel).performClick();
        }
        AppHarness.waitFor(() -> basketShown(a));
    }

    static boolean basketShown(Activity a) {
        return frag(a, R.id.content_frame) instanceof BasketFragment && a.findViewById(R.id.basket_layout).isShown();
    }

    /** The basket's next button: the checkout form once its handover and payment types have come. */
    static void checkout(final Activity a) throws Exception {
        a.findViewById(R.id.confirm_order).performClick();
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof DoOrderFragment && a.findViewById(R.id.scrollOrder).isShown());
    }

    /** Places the filled form and follows OrderSingleton to the new order's status page beside the history. */
    static Activity placeOrder(Activity a) throws Exception {
        a.findViewById(R.id.confirm_order).performClick();
        return statusPage(next(a));
    }

    static Activity statusPage(final Activity root) throws Exception {
        AppHarness.waitFor(() -> frag(root, R.id.content_frame_extra) instanceof HistoryOrderFragment
                && text(root, R.id.order_status).length() > 0);
        return root;
    }

    /** The drawer's item at this index; an item that leaves the order flow restarts the main activity. */
    static Activity drawer(Activity a, int item) throws Exception {
        click((ListView) a.findViewById(R.id.left_drawer), item);
        AppHarness.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                && shadowOf(a).peekNextStartedActivity() == null ? a : next(a);
    }

    /** The drawer's menu item: with the order method chosen it opens the order flow on the (empty) basket, i.e. the menu. */
    static Activity menu(Activity a) throws Exception {
        final Activity m = drawer(a, 1);
        AppHarness.waitFor(() -> frag(m, R.id.content_frame) instanceof CategoriesFragment);
        return m;
    }

    /** The main activity opened on a point no drawer item leads to, as ApplicationRootActivity's callers open it. */
    static Activity open(NavigationPoint point) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationRootActivity.class);
        intent.putExtra(ApplicationRootActivity.NAVIGATION_POINT, point);
        return AppHarness.follow(Robolectric.buildActivity(ApplicationRootActivity.class, intent).setup().get());
    }

    /** The guest's contact fields; null leaves a field as it is. */
    static void contact(Activity a, String name, String phone, String email) {
        for (Object[] field : new Object[][]{{R.id.nameEdit, name}, {R.id.phoneEdit, phone}, {R.id.emailEdit, email}}) {
            if (field[1] != null) {
                ((EditText) a.findViewById((Integer) field[0])).setText((String) field[1]);
            }
        }
    }

    /** The root view of the dialog fragment shown under this tag, or null. */
    static View dialog(Activity a, String tag) {
        DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        return d == null || d.getDialog() == null || !d.getDialog().isShowing() ? null : d.getDialog().getWindow().getDecorView();
    }

    static String dialogText(Activity a, String tag) {
        return ((TextView) dialog(a, tag).findViewById(R.id.dialog_title)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A plain GET or POST to the replacement server, as a page in the WebView would make it. */
    static String http(String method, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
