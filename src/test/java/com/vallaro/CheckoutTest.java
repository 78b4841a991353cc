/*
 * The tests walk an order from the basket through the checkout form to the screen
 * Shopper.placeOrder returns. A signed-in account is asserted on the member path. Each form check
 * is shown as a toast, and Shopper.toast reads back the latest one. checksKeepTheOrderBack relies
 * on the order of those checks. Each step fixes only the error just shown, so the next one can
 * come up, and the e-mail step goes on to the server. Fields set through Shopper.contact keep
 * their values across later calls that pass null for them.
 */
package com.vallaro;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.fragment.DoOrderFragment;
import com.vallaro.fragment.HistoryOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The checkout form for a guest and a signed-in user, its checks, payment types and delivery time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckoutTest {

    /** For a guest: contact fields, payment radios from the server with cash first chosen, cash order to its status page. */
    @Test
    public void guestPaysCash() throws Exception {
        Activity a = Shopper.guest();
        Shopper.addPizza(a);
        Shopper.checkout(a);
        assertTrue(a.findViewById(R.id.no_account_user_data_layout).isShown());
        assertFalse(a.findViewById(R.id.has_account_user_data_layout).isShown());
        List<String> form = AppHarness.texts(a.findViewById(R.id.scrollOrder));
        // The sublist runs from the pickup point to the last payment radio. This pins the order of
        // the time options and payment options, whatever texts come before or after them.
        assertEquals(Arrays.asList("Tverskaya", "Moscow, Tverskaya St, 18", "As soon as possible", "At a set time",
                "Payment", "Card online", "Card to the courier", "Cash"), form.subList(form.indexOf("Tverskaya"), form.indexOf("Cash") + 1));
        assertTrue(((RadioButton) a.findViewById(R.id.asapRadioButton)).isChecked());
        assertTrue(((RadioButton) a.findViewById(R.id.cashRadioButton)).isChecked());
        assertTrue(a.findViewById(R.id.cashbackEdit).isShown());
        // The name and phone are filled in, and the e-mail is passed as null.
        Shopper.contact(a, "Anna", "+79161112233", null);
        // The phone field reformats the typed digits into the spaced, bracketed mask.
        assertEquals("+7 (916) 111-22-33", Shopper.text(a, R.id.phoneEdit));
        ((EditText) a.findViewById(R.id.cashbackEdit)).setText("500");

        // From here on, assertions use the activity that placeOrder returns, not the checkout
        // activity.
        final Activity root = Shopper.placeOrder(a);
        // After a guest order, the registration form is prefilled with the name and the phone. The
        // phone appears as bare digits, without the mask or the plus sign. The e-mail is empty
        // because none was entered.
        assertEquals(Arrays.asList("Anna", "79161112233", ""), Arrays.asList(Shopper.text(root, R.id.registration_name),
                Shopper.text(root, R.id.registration_phone), Shopper.text(root, R.id.registration_email)));
        // The status page reads "1 items for 390 ₽", which is the single Pepperoni from addPizza.
        assertTrue(AppHarness.texts(root.findViewById(R.id.content_frame_extra)).containsAll(Arrays.asList(
                "We are preparing your order", "Tverskaya", "1 items for 390 ₽", "Pepperoni", "Call the kitchen")));
        // The basket price bar hides only after the emptied basket is applied, so it is polled.
        AppHarness.waitFor(() -> !root.findViewById(R.id.basketPriceLayout).isShown());
    }

    /** Signed in: the account's name, phone and e-mail instead of the fields; paying by card to the courier. */
    @Test
    public void memberOrdersWithTheAccount() throws Exception {
        Activity a = Shopper.member();
        Shopper.addPizza(a);
        Shopper.checkout(a);
        assertFalse(a.findViewById(R.id.no_account_user_data_layout).isShown());
        // The member path shows the account's stored values in text views instead of editable
        // fields.
        assertEquals(Arrays.asList("Ivan", Shopper.PHONE, "ivan@example.com"), Arrays.asList(Shopper.text(a, R.id.nameAccountText),
                Shopper.text(a, R.id.phoneAccountText), Shopper.text(a, R.id.emailAccountText)));
        a.findViewById(R.id.cardRadioButton).performClick();
        // Choosing this radio hides the cash field, which is shown while the cash radio is chosen.
        assertFalse(a.findViewById(R.id.cashbackEdit).isShown());

        Activity root = Shopper.placeOrder(a);
        // A signed-in user has no register button on the status page.
        assertFalse(root.findViewById(R.id.register_button).isShown());
        assertTrue(AppHarness.texts(root.findViewById(R.id.content_frame_extra)).contains("We are preparing your order"));
    }

    /**
     * The app's own checks, in their order: cash below the total, no name, no phone, online payment without e-mail;
     * then the server's own refusal of a bad e-mail, shown with its errors.
     */
    @Test
    public void checksKeepTheOrderBack() throws Exception {
        final Activity a = Shopper.guest();
        Shopper.addPizza(a);
        Shopper.checkout(a);
        ((EditText) a.findViewById(R.id.cashbackEdit)).setText("100");
        // 100 is below the 390 total, so the cash check fails first.
        a.findViewById(R.id.confirm_order).performClick();
        assertEquals("Your cash is less then order total price", Shopper.toast());
        ((EditText) a.findViewById(R.id.cashbackEdit)).setText("390");
        a.findViewById(R.id.confirm_order).performClick();
        // 390 equals the total and passes the cash check, so the check refuses only smaller
        // amounts. The missing name comes next.
        assertEquals("You did not enter a name", Shopper.toast());
        Shopper.contact(a, "Anna", null, null);
        a.findViewById(R.id.confirm_order).performClick();
        assertEquals("You did not enter a phone", Shopper.toast());
        // The name set above is kept, and now the phone is added.
        Shopper.contact(a, null, "+79161112233", null);
        // Online card payment needs an e-mail, while the cash and courier options do not.
        a.findViewById(R.id.cardOnlineRadioButton).performClick();
        a.findViewById(R.id.confirm_order).performClick();
        assertEquals("Enter e-mail or change payment type", Shopper.toast());
        // "anna@" gets past the app's own checks. The refusal then comes from the server and
        // arrives in a dialog, not a toast.
        Shopper.contact(a, null, null, "anna@");
        a.findViewById(R.id.confirm_order).performClick();
        AppHarness.waitFor(() -> Shopper.dialog(a, "okDialog") != null);
        assertEquals("Enter a valid e-mail", Shopper.dialogText(a, "okDialog").trim());
        Shopper.dialog(a, "okDialog").findViewById(R.id.btn_ok).performClick();
        // Closing the error dialog leaves the user on the form, with the entries kept.
        assertTrue(Shopper.frag(a, R.id.content_frame) instanceof DoOrderFragment);

        // The bad e-mail is emptied and payment goes back to cash. With no e-mail needed, the
        // order goes through.
        Shopper.contact(a, null, null, "");
        a.findViewById(R.id.cashRadioButton).performClick();
        assertTrue(Shopper.placeOrder(a) instanceof ApplicationRootActivity);
    }

    /** An exact time comes from the date and time dialog and stays when the form is opened again from the basket; the server takes the order only with a valid time ahead, and places it for that time. */
    @Test
    public void exactTimeFromTheDialog() throws Exception {
        final Activity a = Shopper.guest();
        Shopper.addPizza(a);
        Shopper.checkout(a);
        Shopper.contact(a, "Anna", "+79161112233", null);
        // Tomorrow is used so that 23:00 always lies ahead of the current time. A time already
        // past today could be refused by the server.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        pickTime(a, tomorrow, 23);
        // %tF formats the calendar's date as year-month-day, with the hour appended. The toast and
        // the radio label must both match this.
        String label = String.format("%tF 23:00", tomorrow);
        assertEquals(label, Shopper.toast());
        assertEquals(label, Shopper.text(a, R.id.exactTimeRadioButton));
        assertTrue(((RadioButton) a.findViewById(R.id.exactTimeRadioButton)).isChecked());

        // The test leaves for the basket and reopens checkout. The exact-time choice has to
        // survive that round trip.
        a.findViewById(R.id.menu_step).performClick();
        AppHarness.waitFor(() -> Shopper.basketShown(a));
        Shopper.checkout(a);
        assertTrue(((RadioButton) a.findViewById(R.id.exactTimeRadioButton)).isChecked());

        Activity root = Shopper.placeOrder(a);
        assertTrue(root instanceof ApplicationRootActivity);
        // The status page's order hash is used to ask the server directly how the order was
        // stored.
        String hash = ((HistoryOrderFragment) Shopper.frag(root, R.id.content_frame_extra)).historyOrder.getHash();
        String info = Shopper.http("GET", AppHarness.serverRoot() + "/en/api/order/" + hash + "/info");
        assertTrue(info, info.contains("\"delivery_date_type\":\"exact_time\""));
    }

    private static void pickTime(Activity a, Calendar day, int hour) {
        // The radio gets a raw ACTION_UP touch event rather than a click, and the dialog this
        // opens is then looked up. The event's position and time are all zero.
        a.findViewById(R.id.exactTimeRadioButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHarness.idle();
        // The idle above has committed the dialog fragment, so it can now be found by its tag.
        View dialog = Shopper.dialog(a, "dateTimePicker");
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(0);
        // OK applies the picked day and hour. The idle after it lets the label and the toast
        // update.
        dialog.findViewById(R.id.btn_ok).performClick();
        AppHarness.idle();
    }
}
