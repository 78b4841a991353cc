package com.vallaro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.fragment.CategoriesFragment;
import com.vallaro.fragment.HistoryFragment;
import com.vallaro.fragment.StatusFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Past orders, one order's live status, repeating it, the status map, and the call-back request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OrderHistoryTest {

    /** The status screen a test opened. Its Timer polls until the screen pauses, so it is left as a user leaves it. */
    private Fragment statusScreen;

    @After
    public void leaveTheMap() {
        if (statusScreen != null && statusScreen.isAdded()) {
            statusScreen.getFragmentManager().beginTransaction().remove(statusScreen).commitNowAllowingStateLoss();
        }
    }

    /** The history list (HistoryFragment, left of the status page). */
    static View list(Activity a) {
        return Shopper.frag(a, R.id.content_frame).getView().findViewById(android.R.id.list);
    }

    /** The rows' texts of the history list, newest first. */
    static List<String> rows(Activity a) {
        return AppHarness.texts(list(a));
    }

    /** From the menu: one order paid in cash and one paid online; returns the second status page. */
    static Activity cashThenOnline(Activity menu) throws Exception {
        Shopper.addPizza(menu);
        Shopper.checkout(menu);
        Shopper.contact(menu, "Anna", "+79161112233", "anna@example.com");
        Activity first = Shopper.placeOrder(menu);
        AppHarness.waitFor(() -> list(first).isShown());
        String cashOrder = rows(first).get(0);
        Activity next = Shopper.menu(first);
        Activity second = PaymentTest.pay(next, PaymentTest.payOnline(next));
        AppHarness.waitFor(() -> list(second).isShown());
        List<String> rows = rows(second);
        assertEquals(cashOrder, rows.get(4));
        assertEquals(Arrays.asList("We are preparing your order", "Pepperoni", "390₽"), rows.subList(1, 4));
        assertEquals(Arrays.asList("We are preparing your order", "Pepperoni", "390₽"), rows.subList(5, 8));
        assertFalse(cashOrder.equals(rows.get(0)));
        return second;
    }

    /** Past orders of a new guest: no orders at first; then the cash and the online order, newest first, with their status. */
    @Test
    public void newGuestSeesBothOrders() throws Exception {
        final Activity history = Shopper.drawer(Shopper.newUser(false), 0);
        AppHarness.waitFor(() -> Shopper.frag(history, R.id.content_frame) instanceof HistoryFragment
                && Shopper.frag(history, R.id.content_frame).getView().findViewById(R.id.empty_layout).isShown());
        assertEquals("You have no orders yet", Shopper.text(history, R.id.history_is_empty));
        cashThenOnline(Shopper.menu(history));
    }

    /** Past orders of a new user who logs in at the login offer: the two orders go to the account's history. */
    @Test
    public void newMemberSeesBothOrders() throws Exception {
        Activity second = cashThenOnline(Shopper.newUser(true));
        assertFalse(second.findViewById(R.id.register_button).isShown());
    }

    /** The open order polls its status until it is ready; repeating it fills a new basket with its lines. */
    @Test
    public void readyOrderIsRepeated() throws Exception {
        System.setProperty("stubserver.minuteMillis", "300");
        try {
            Activity a = Shopper.guest();
            Shopper.addPizza(a);
            Shopper.checkout(a);
            Shopper.contact(a, "Anna", "+79161112233", null);
            final Activity page = Shopper.placeOrder(a);
            assertEquals("Call the kitchen", Shopper.text(page, R.id.call_kitchen_button));
            AppHarness.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                return Shopper.text(page, R.id.order_status).equals("Ready");
            });
            assertEquals("Your order is ready", Shopper.text(page, R.id.order_bottom_status));
            assertEquals("Repeat order", Shopper.text(page, R.id.call_kitchen_button));

            page.findViewById(R.id.call_kitchen_button).performClick();
            final Activity basket = Shopper.next(page);
            assertTrue(basket instanceof MakeOrderActivity);
            AppHarness.waitFor(() -> Shopper.basketShown(basket));
            assertTrue(AppHarness.texts(basket.findViewById(android.R.id.list)).containsAll(Arrays.asList("Pepperoni", "390 x 1 = 390₽")));
        } finally {
            System.clearProperty("stubserver.minuteMillis");
        }
    }

    /** A delivered order goes on the way; its courier is shown with the customer's address on the map. */
    @Test
    public void courierOnTheWay() throws Exception {
        System.setProperty("stubserver.minuteMillis", "400");
        try {
            final Activity a = Shopper.guest();
            AppHarness.waitFor(() -> Shopper.frag(a, R.id.content_frame) instanceof CategoriesFragment);
            Shopper.deliverTo(a);
            Shopper.addPizza(a);
            Shopper.checkout(a);
            Shopper.contact(a, "Anna", "+79161112233", null);
            final Activity page = Shopper.placeOrder(a);
            assertEquals("Delivery address", Shopper.text(page, R.id.delivery_type));
            assertEquals("Tverskaya St, 7, apt 5", Shopper.text(page, R.id.delivery_address));
            AppHarness.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
                return Shopper.text(page, R.id.order_status).equals("On the way");
            });
            assertEquals("Show the courier", Shopper.text(page, R.id.call_kitchen_button));
            page.findViewById(R.id.call_kitchen_button).performClick();
            AppHarness.waitFor(() -> Shopper.frag(page, R.id.content_frame_extra) instanceof StatusFragment
                    && Shopper.text(page, R.id.courierTitle).startsWith("Your courier: "));
            statusScreen = Shopper.frag(page, R.id.content_frame_extra);
            String courier = Shopper.text(page, R.id.courierTitle).substring(14);
            assertEquals("On the way", Shopper.text(page, R.id.statusFieldValue));
            ViewGroup map = (ViewGroup) page.findViewById(R.id.mapview);
            assertEquals(Arrays.asList("Tverskaya St, 7, apt 5", courier), Arrays.asList(
                    map.getChildAt(0).getContentDescription(), map.getChildAt(1).getContentDescription()));
            map.getChildAt(1).performClick();
            assertTrue(AppHarness.texts(map).contains(courier));
        } finally {
            System.clearProperty("stubserver.minuteMillis");
        }
    }

    /** A guest's takeout order for a pizza, placed as the app's checkout places it. */
    private static void placeGuestOrder() throws Exception {
        Activity a = Shopper.guest();
        Shopper.addPizza(a);
        Shopper.checkout(a);
        Shopper.contact(a, "Anna", "+79161112233", null);
        Shopper.placeOrder(a);
    }

    /** The latest order's status with the restaurant on the map; its call-back button asks the server to call. */
    @Test
    public void statusOfTheLatestOrderAndCallBack() throws Exception {
        placeGuestOrder();

        final Activity status = Shopper.open(NavigationPoint.STATUS);
        statusScreen = Shopper.frag(status, R.id.content_frame);
        AppHarness.waitFor(() -> Shopper.text(status, R.id.statusFieldValue).length() > 0);
        assertEquals("Accepted", Shopper.text(status, R.id.statusFieldValue));
        ViewGroup map = (ViewGroup) status.findViewById(R.id.mapview);
        assertEquals(2, map.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("Tverskaya", map.getChildAt(i).getContentDescription());
        }
        map.getChildAt(0).performClick();
        assertTrue(AppHarness.texts(map).contains("Tverskaya"));
        callBack(Shopper.frag(status, R.id.content_frame).getView(), R.id.btn_urgent_question);
    }

    /** Back from another screen: the status screen's new view shows the status and the restaurant on its new map. */
    @Test
    public void statusScreenAgainAfterAnotherScreen() throws Exception {
        placeGuestOrder();

        final Activity status = Shopper.open(NavigationPoint.STATUS);
        AppHarness.waitFor(() -> Shopper.text(status, R.id.statusFieldValue).length() > 0);
        Shopper.drawer(status, AccountTest.CALL_BACK);
        assertFalse(Shopper.frag(status, R.id.content_frame) instanceof StatusFragment);
        // Back, as Android handles it: the back stack gives the status screen a new view.
        status.getFragmentManager().popBackStackImmediate();
        statusScreen = Shopper.frag(status, R.id.content_frame);
        assertTrue(statusScreen instanceof StatusFragment);
        AppHarness.waitFor(() -> Shopper.text(status, R.id.statusFieldValue).length() > 0);
        assertEquals("Accepted", Shopper.text(status, R.id.statusFieldValue));
        ViewGroup map = (ViewGroup) status.findViewById(R.id.mapview);
        assertEquals(2, map.getChildCount());
        assertEquals("Tverskaya", map.getChildAt(0).getContentDescription());
    }

    /** After leaving the app for a while: back in it, the status screen asks again and finds the order closed. */
    @Test
    public void statusRefreshedAfterLeavingTheApp() throws Exception {
        placeGuestOrder();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationRootActivity.class);
        intent.putExtra(ApplicationRootActivity.NAVIGATION_POINT, NavigationPoint.STATUS);
        ActivityController<ApplicationRootActivity> app = Robolectric.buildActivity(ApplicationRootActivity.class, intent).setup();
        final Activity status = AppHarness.follow(app.get());
        statusScreen = Shopper.frag(status, R.id.content_frame);
        AppHarness.waitFor(() -> Shopper.text(status, R.id.statusFieldValue).equals("Accepted"));
        assertTrue(status.findViewById(R.id.btn_urgent_question).isShown());
        app.pause().stop();
        // The kitchen finishes the takeout order while the user is away.
        System.setProperty("stubserver.minuteMillis", "1");
        try {
            app.restart().resume();
            // A closed order takes the call-back button away.
            AppHarness.waitFor(() -> !status.findViewById(R.id.btn_urgent_question).isShown());
        } finally {
            System.clearProperty("stubserver.minuteMillis");
        }
    }

    /** The call-back request from the order page once its phone is known, and from the call-back screen with the typed phone. */
    @Test
    public void callBackFromTheOrderAndTheCallbackScreen() throws Exception {
        Activity a = Shopper.guest();
        Shopper.addPizza(a);
        Shopper.checkout(a);
        Shopper.contact(a, "Anna", "+79161112233", null);
        final Activity page = Shopper.placeOrder(a);
        AppHarness.waitFor(() -> page.findViewById(R.id.call_kitchen_button).isEnabled());
        callBack(Shopper.frag(page, R.id.content_frame_extra).getView(), R.id.call_kitchen_button);

        final Activity screen = Shopper.drawer(page, AccountTest.CALL_BACK);
        assertEquals("Enter your phone number", Shopper.text(screen, R.id.acc_phone_valid));
        EditText phone = (EditText) screen.findViewById(R.id.callbackFieldValue);
        phone.requestFocus();
        assertEquals("+7", phone.getText().toString());
        phone.append("916");
        screen.findViewById(R.id.btn_urgent_question).performClick();
        AppHarness.waitFor(() -> Shopper.dialog(screen, "okDialog") != null);
        assertEquals("Enter a valid phone number", Shopper.dialogText(screen, "okDialog").trim());
        Shopper.dialog(screen, "okDialog").findViewById(R.id.btn_ok).performClick();
        phone.append("1112233");
        assertEquals("+7 (916) 111-22-33", phone.getText().toString());
        screen.findViewById(R.id.btn_urgent_question).performClick();
        AppHarness.waitFor(() -> "We will call you back shortly".equals(Shopper.toast()));
    }

    /** Call back: the button is disabled with a spinner until the server's answer, which is shown. */
    static void callBack(final View page, final int button) throws Exception {
        page.findViewById(button).performClick();
        assertFalse(page.findViewById(button).isEnabled());
        assertTrue(page.findViewById(R.id.progress).isShown());
        AppHarness.waitFor(() -> page.findViewById(button).isEnabled());
        assertEquals("We will call you back shortly", Shopper.toast());
        assertFalse(page.findViewById(R.id.progress).isShown());
    }
}
