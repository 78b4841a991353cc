/*
 * Robolectric tests that drive the app's saved-address screens against a live server reached
 * through AppHarness: the delivery tab of the order flow, the address form with server
 * suggestions, the account's addresses tab, deletion, the ADDRESSES navigation point and a
 * recreated selection activity. The static helpers register a fresh user, save addresses with the
 * app's own request, preset the takeout choice and drive autocomplete fields and dialogs, and
 * OrderMethodTest reuses several of them. State is shared through stored preferences and the
 * AddressesSingleton and BasketSingleton instances. Preferences must be committed before
 * AppHarness.start, because the app reads them at launch.
 */
package com.vallaro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.activity.ShowAddressSelectionActivity;
import com.vallaro.fragment.AccountAddressesFragment;
import com.vallaro.fragment.AccountFragment;
import com.vallaro.fragment.AddressDetailsFragment;
import com.vallaro.fragment.AddressesFragment;
import com.vallaro.fragment.CategoriesFragment;
import com.vallaro.fragment.OrderDeliveryFragment;
import com.vallaro.fragment.OrderMethodFragment;
import com.vallaro.model.Addresses.AddAddressResponse;
import com.vallaro.model.ChosenDeliveryType;
import com.vallaro.model.StatusErrors;
import com.vallaro.request.AddAddressPostRequest;
import com.vallaro.request.DeleteAddressRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.RequestSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.vallaro.OrderMethodTest.click;
import static com.vallaro.OrderMethodTest.content;
import static com.vallaro.OrderMethodTest.shown;
import static com.vallaro.OrderMethodTest.tab;
import static com.vallaro.OrderMethodTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved addresses in the order flow and the account, the address form, deleting; the ADDRESSES point. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = {WorkerThreadFilter.class, FragmentBackActivity.class})
public class AddressesTest {

    // Restaurant record stored as a JSON string under chosen_restaurant_id by choseTakeout, so the
    // app starts with this restaurant as the takeout choice.
    static final String TAKEOUT_ARBAT = "{\"id\":\"2\",\"name\":\"Arbat\",\"description\":\"Arbat St, 24\","
            + "\"latitude\":\"55.7505\",\"longitude\":\"37.5918\",\"type\":\"restaurant\",\"prevent_order\":\"0\"}";
    // Counts member() calls, so two registrations in the same microsecond still produce different
    // phone numbers.
    private static int accounts;

    /** A user who signed up on an earlier run (on the server) and whom SplashScreen logs in again. */
    static Activity member() throws Exception {
        // The modulo keeps the suffix in 1000000..9999999, so it is always seven digits; for
        // example 12345678 % 9000000 = 3345678, plus 1000000 gives the suffix 4345678.
        String phone = "7955" + (1000000 + (System.nanoTime() / 1000 + ++accounts) % 9000000);
        // Registers the user directly over HTTP. The %5B and %5D in the body are percent-encoded
        // square brackets, so the server receives fields named data[phone], data[password] and so
        // on.
        HttpURLConnection http = (HttpURLConnection) new URL(AppHarness.serverRoot() + "/en/api/account/registration").openConnection();
        // Requesting output makes HttpURLConnection send the body as a POST.
        http.setDoOutput(true);
        OutputStream out = http.getOutputStream();
        out.write(("data%5Bphone%5D=" + phone + "&data%5Bpassword%5D=1234&data%5Bconfirm_password%5D=1234"
                + "&data%5Bfirst_name%5D=Olga").getBytes("UTF-8"));
        out.close();
        // getResponseCode sends the request and waits for the reply; any status other than 200
        // fails the test before the app is started.
        assertEquals(200, http.getResponseCode());
        // commit writes synchronously, so the login, city and finished tutorial are already stored
        // when AppHarness.start launches the app and it logs in with them.
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1").putBoolean("isLoggedIn", true)
                .putString("login", phone).putString("password", "1234").commit();
        Activity a = AppHarness.start();
        // Returns only after the app's own login has finished, so later requests run as this user.
        AppHarness.waitFor(() -> BasketSingleton.getInstance().isLogin());
        return a;
    }

    /** Saves an address with the app's own request, as the address form would. */
    static void saveAddress(String name, String street, String house, String apartment) throws Exception {
        // A linked map keeps the fields in the order they are added.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.add("data[city_id]", "1");
        form.add("data[street]", street);
        form.add("data[house]", house);
        form.add("data[apartment]", apartment);
        // With a null name the field is left out; the order-flow tests save addresses this way and
        // identify rows by their full address.
        if (name != null) {
            form.add("data[name]", name);
        }
        // Receives exactly one entry from whichever callback runs. A failure is stored as its
        // text, so the assertion below prints the exception instead of just failing.
        final List<String> saved = new ArrayList<String>();
        RequestSender.getInstance().getSpiceManager().execute(new AddAddressPostRequest(false, form), new RequestListener<AddAddressResponse>() {
            public void onRequestFailure(SpiceException e) {
                saved.add(e.toString());
            }

            public void onRequestSuccess(AddAddressResponse response) {
                saved.add(response.getStatus());
            }
        });
        // The request completes on another thread; waiting for the entry keeps the next step from
        // running before the address exists on the server.
        AppHarness.waitFor(() -> saved.size() > 0);
        assertEquals("OK", saved.get(0));
    }

    /** A returning user whose last choice was takeout from Arbat. */
    static void choseTakeout() {
        // Must run before the app is started, since the takeout choice is read from these
        // preferences at launch.
        AppHarness.prefs().edit().putBoolean("is_order_method_chosen", true).putBoolean("is_takeout", true)
                .putString("chosen_restaurant_id", TAKEOUT_ARBAT).commit();
    }

    /** Types into an autocomplete field, lets its 500 ms delay pass and waits for the server's suggestions. */
    static ListView suggest(final AutoCompleteTextView field, String typed) throws Exception {
        field.requestFocus();
        field.setText(typed);
        // Advances the main looper's clock by the field's 500 ms delay so the query is actually
        // sent; the second wait then covers the server's reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppHarness.waitFor(() -> field.getAdapter().getCount() > 0);
        // Android opens the list once the filter completes in a window that is shown; Robolectric's window never is.
        field.showDropDown();
        // The popup is a private field of AutoCompleteTextView, so reflection is used to get the
        // list whose rows the tests click.
        return ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
    }

    // Reads only rows that are laid out as child views, not the adapter's full count, so callers
    // idle or wait first. Each row must contain an addressTitle view.
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.addressTitle)).getText().toString());
        }
        return out;
    }

    // Returns the content of the latest dialog only while it is showing, and null otherwise; tests
    // use null to assert that no dialog appeared.
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** The drawer's "My addresses"; from the order flow it restarts the main activity, which is returned. */
    static Activity myAddresses(Activity a) throws Exception {
        // Opening the screen from the order flow starts a new activity, and follow returns it;
        // otherwise the screen opens in the same activity.
        OrderMethodTest.click((ListView) a.findViewById(R.id.left_drawer), AccountTest.ADDRESSES);
        return shadowOf(a).peekNextStartedActivity() == null ? a : AppHarness.follow(a);
    }

    /** The rows of the account's addresses tab, once loaded. */
    static ViewGroup accountAddresses(final Activity a) throws Exception {
        // The tab fragment and its view are created after the account screen, so the wait checks
        // each step before the list is read.
        AppHarness.waitFor(() -> content(a) instanceof AccountFragment && tab(a, AccountAddressesFragment.class) != null
                && tab(a, AccountAddressesFragment.class).getView() != null);
        final ViewGroup list = (ViewGroup) tab(a, AccountAddressesFragment.class).getView().findViewById(R.id.address_list);
        // The rows come from a server request, so an empty list only means they have not arrived
        // yet.
        AppHarness.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    // Builds an address with street and house suggestions from an empty delivery tab, then chooses
    // it for delivery.
    @Test
    public void addAddressWithStreetAndHouseSuggestionsThenDeliverThere() throws Exception {
        final Activity a = OrderMethodTest.orderFlow();
        click(a.findViewById(R.id.btnDelivery));
        // The address tab is the default on the delivery screen.
        assertTrue(((RadioButton) a.findViewById(R.id.addressButton)).isChecked());
        AppHarness.waitFor(() -> shown(a.getWindow().getDecorView(), "You have no saved addresses yet") != null);
        click(shown(a.getWindow().getDecorView(), "Add address"));
        assertTrue(content(a) instanceof AddressDetailsFragment);
        assertEquals("Moscow", ((TextView) ((Spinner) a.findViewById(R.id.addressCitySpinner)).getSelectedView()).getText());
        assertFalse(a.findViewById(R.id.layoutAddressName).isShown());
        assertEquals("Add address", ((TextView) a.findViewById(R.id.btnSaveAddress)).getText().toString());

        AutoCompleteTextView street = (AutoCompleteTextView) a.findViewById(R.id.addressStreetEdit);
        ListView streets = suggest(street, "tver");
        assertEquals(1, streets.getAdapter().getCount());
        streets.performItemClick(streets.getAdapter().getView(0, null, streets), 0, 0);
        assertEquals("Tverskaya St", street.getText().toString());
        AutoCompleteTextView house = (AutoCompleteTextView) a.findViewById(R.id.addressHouseEdit);
        ListView houses = suggest(house, "1");
        assertEquals(5, houses.getAdapter().getCount());
        // Picks the third of the five house suggestions by position, so the expected text depends
        // on the server's order.
        houses.performItemClick(houses.getAdapter().getView(2, null, houses), 2, 2);
        assertEquals("12 bld 2", house.getText().toString());
        ((EditText) a.findViewById(R.id.addressApartmentEdit)).setText("5");
        click(a.findViewById(R.id.btnSaveAddress));

        // Back on the address tab, reloaded with the server's address.
        AppHarness.waitFor(() -> content(a) instanceof OrderDeliveryFragment && tab(a, AddressesFragment.class).getListAdapter() != null
                && !rows(tab(a, AddressesFragment.class).getListView()).isEmpty());
        ListView list = tab(a, AddressesFragment.class).getListView();
        assertEquals(Arrays.asList("Tverskaya St, 12 bld 2, apt 5"), rows(list));
        // The address and takeout tabs, not a second pair added on the way back.
        assertEquals(2, content(a).getChildFragmentManager().getFragments().size());

        // Tapping a row chooses it for delivery and returns to the order method screen, which
        // shows the choice.
        click(list, 0);
        AppHarness.waitFor(() -> content(a) instanceof OrderMethodFragment);
        assertTrue(texts(content(a).getView()).containsAll(Arrays.asList("Delivery address chosen",
                "Tverskaya St, 12 bld 2, apt 5", "Next")));
        // The choice is stored as an address delivery rather than takeout.
        assertEquals(ChosenDeliveryType.ADDRESS, AddressesSingleton.getInstance().getChosenDeliveryType());
        assertTrue(AddressesSingleton.getInstance().isOrderMethodChosen());
        assertFalse(AddressesSingleton.getInstance().isTakeout());
    }

    // Shows server validation errors in a dialog and keeps the user on the form afterwards.
    @Test
    public void serverErrorsOnTheFormAreShownAndTheFormStays() throws Exception {
        final Activity a = OrderMethodTest.orderFlow();
        click(a.findViewById(R.id.btnDelivery));
        AppHarness.waitFor(() -> shown(a.getWindow().getDecorView(), "Add address") != null);
        click(shown(a.getWindow().getDecorView(), "Add address"));
        // A street typed but not picked, and a house typed without a suggestion: only picked houses are sent.
        ((EditText) a.findViewById(R.id.addressStreetEdit)).setText("Baker St");
        ((EditText) a.findViewById(R.id.addressHouseEdit)).setText("221");
        click(a.findViewById(R.id.btnSaveAddress));
        // The errors arrive asynchronously from the server, so the test waits for the dialog.
        AppHarness.waitFor(() -> dialog() != null);
        String errors = ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString();
        assertTrue(errors, errors.contains("Choose a street from the list") && errors.contains("Choose a house from the list"));
        click(dialog().findViewById(R.id.btn_ok));
        // Closing the dialog leaves the form in place with its main layout visible.
        assertTrue(content(a) instanceof AddressDetailsFragment);
        assertTrue(a.findViewById(R.id.detailsMainLayout).isShown());
    }

    @Test
    public void choosingAnAddressRemovedMeanwhileShowsTheServerStatus() throws Exception {
        final Activity a = OrderMethodTest.orderFlow();
        // Saved before the delivery tab opens, so the first load of the list already contains it.
        saveAddress(null, "Tverskaya St", "7", "5");
        click(a.findViewById(R.id.btnDelivery));
        AppHarness.waitFor(() -> tab(a, AddressesFragment.class).getListAdapter() != null);
        // Removed from another screen while this list still shows it.
        final List<String> status = new ArrayList<String>();
        // AddressesSingleton is filled by the tab's load, which is why the wait above comes first;
        // its first address is deleted behind the list's back.
        RequestSender.getInstance().getSpiceManager().execute(new DeleteAddressRequest(AddressesSingleton.getInstance()
                .getAddresses().get(0).getAddress_id()), new RequestListener<StatusErrors>() {
            public void onRequestFailure(SpiceException e) {
            }

            public void onRequestSuccess(StatusErrors response) {
                status.add(response.getStatus());
            }
        });
        AppHarness.waitFor(() -> status.size() > 0);
        click(tab(a, AddressesFragment.class).getListView(), 0);
        // The server's status code is shown as a toast instead of a chosen address.
        AppHarness.waitFor(() -> "ADDRESS_NOT_FOUND".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(content(a) instanceof OrderDeliveryFragment);
        // A failed choice leaves no order method chosen.
        assertFalse(AddressesSingleton.getInstance().isOrderMethodChosen());
        assertEquals(ChosenDeliveryType.NONE, AddressesSingleton.getInstance().getChosenDeliveryType());
    }

    @Test
    public void chooseFromTheAccountAsksBeforeChangingTheChoice() throws Exception {
        // Must come before member(), which starts the app.
        choseTakeout();
        Activity start = member();
        saveAddress("Home", "Tverskaya St", "7", "5");
        saveAddress("Work", "Arbat St", "24", "");
        final Activity a = myAddresses(start);
        ViewGroup list = accountAddresses(a);
        assertEquals(2, list.getChildCount());
        View work = list.getChildAt(1);
        assertFalse(work.findViewById(R.id.buttons_layout).isShown());
        // Tapping the row's text expands it to show its buttons. The row is then read from the
        // list again rather than reusing the earlier reference.
        click(work.findViewById(R.id.text_layout));
        work = list.getChildAt(1);
        assertTrue(work.findViewById(R.id.buttons_layout).isShown());
        assertEquals("Order to this address", ((TextView) work.findViewById(R.id.order_to_address_button)).getText());

        click(work.findViewById(R.id.order_to_address_button));
        assertEquals("Changing the address will clear your cart. Continue?",
                ((TextView) dialog().findViewById(R.id.dialog_title)).getText());
        // Cancelling leaves the takeout choice unchanged.
        click(dialog().findViewById(R.id.btn_cancel));
        assertEquals(ChosenDeliveryType.RESTAURANT, AddressesSingleton.getInstance().getChosenDeliveryType());

        click(list.getChildAt(1).findViewById(R.id.order_to_address_button));
        click(dialog().findViewById(R.id.btn_ok));
        // Confirming starts the order activity; follow switches the test to it.
        AppHarness.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        final Activity order = AppHarness.follow(a);
        assertTrue(order instanceof MakeOrderActivity);
        assertEquals("Work", AddressesSingleton.getInstance().getChosenAddress().getName());
        assertTrue(AddressesSingleton.getInstance().isOrderMethodChosen());
        // The basket, empty after the change, hands on to the menu.
        AppHarness.waitFor(() -> content(order) instanceof CategoriesFragment);
    }

    // Loads a saved address into the edit form and checks that the change is saved to the same
    // address.
    @Test
    public void editAddressLoadsItIntoTheFormAndSavesTheChange() throws Exception {
        final Activity a = member();
        saveAddress("Home", "Tverskaya St", "18", "5");
        ViewGroup list = accountAddresses(myAddresses(a));
        // A single address is expanded from the start.
        click(list.getChildAt(0).findViewById(R.id.edit_button));
        assertTrue(content(a) instanceof AddressDetailsFragment);
        final EditText apartment = (EditText) a.findViewById(R.id.addressApartmentEdit);
        // The form is filled asynchronously after the address loads, so the test waits for the
        // apartment field.
        AppHarness.waitFor(() -> apartment.length() > 0);
        assertEquals("Tverskaya St", ((EditText) a.findViewById(R.id.addressStreetEdit)).getText().toString());
        assertEquals("18", ((EditText) a.findViewById(R.id.addressHouseEdit)).getText().toString());
        assertEquals("5", apartment.getText().toString());
        assertEquals("Home", ((EditText) a.findViewById(R.id.addressNameEdit)).getText().toString());
        assertEquals("Edit", ((TextView) a.findViewById(R.id.btnSaveAddress)).getText().toString());
        apartment.setText("9");
        ((EditText) a.findViewById(R.id.addressNameEdit)).setText("Flat");
        click(a.findViewById(R.id.btnSaveAddress));
        AppHarness.waitFor(() -> content(a) instanceof AccountFragment);
        final ViewGroup reloaded = accountAddresses(a);
        // The address is changed in place, not saved as a second one.
        assertEquals(Arrays.asList("Flat", "Tverskaya St, 18, apt 9"), texts(reloaded).subList(0, 2));
        // One row after saving shows the edit replaced the address rather than adding one.
        assertEquals(1, reloaded.getChildCount());
    }

    // Deletes an address only after the user confirms in a dialog.
    @Test
    public void deleteAddressOnlyAfterConfirmation() throws Exception {
        final Activity a = member();
        saveAddress("Home", "Tverskaya St", "7", "5");
        saveAddress("Work", "Arbat St", "24", "");
        final ViewGroup list = accountAddresses(myAddresses(a));
        // The second row must be expanded before its remove button is reachable.
        click(list.getChildAt(1).findViewById(R.id.text_layout));
        click(list.getChildAt(1).findViewById(R.id.remove_button));
        assertEquals(Arrays.asList("Work", "Delete this address?", "Keep", "Delete"), texts(dialog()));
        click(dialog().findViewById(R.id.btn_cancel));
        // Cancelling deletes nothing.
        assertEquals(2, list.getChildCount());

        click(list.getChildAt(1).findViewById(R.id.remove_button));
        click(dialog().findViewById(R.id.btn_ok));
        // The list shrinks only once the server confirms the deletion.
        AppHarness.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.addressName)).getText());
        // The screen title shows the count of remaining addresses.
        assertTrue(texts(content(a).getView()).toString(), texts(content(a).getView()).toString().contains("My addresses (1)"));
    }

    // Opens the ADDRESSES navigation point and chooses the tapped address after the user confirms.
    @Test
    public void addressesPointListsTheAddressesAndSelectsTheTappedOne() throws Exception {
        choseTakeout();
        // No login preferences are set here, so the app starts without a signed-in user.
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1").commit();
        AppHarness.start();
        saveAddress(null, "Tverskaya St", "7", "5");
        saveAddress(null, "Arbat St", "24", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationRootActivity.class);
        intent.putExtra(ApplicationRootActivity.NAVIGATION_POINT, NavigationPoint.ADDRESSES);
        // The navigation point is passed as an intent extra; follow moves on to any activity it
        // starts.
        final Activity a = AppHarness.follow(Robolectric.buildActivity(ApplicationRootActivity.class, intent).setup().get());
        AppHarness.waitFor(() -> content(a) instanceof AddressesFragment && ((AddressesFragment) content(a)).getListAdapter() != null);
        ListView list = ((AddressesFragment) content(a)).getListView();
        // Lets the list lay out its rows so that rows() sees them.
        AppHarness.idle();
        assertEquals(Arrays.asList("Tverskaya St, 7, apt 5", "Arbat St, 24"), rows(list));

        // With takeout chosen, the user confirms the change first; then the tapped address is chosen.
        click(list, 1);
        // Confirms replacing the takeout choice, as the comment above describes.
        click(dialog().findViewById(R.id.btn_ok));
        AppHarness.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ChosenDeliveryType.ADDRESS, AddressesSingleton.getInstance().getChosenDeliveryType());
        assertEquals("Arbat St, 24", AddressesSingleton.getInstance().getChosenAddress().getFull_address());
        assertTrue(AppHarness.follow(a) instanceof MakeOrderActivity);
    }

    // Drops server errors that arrive after the user has left the address form.
    @Test
    public void serverErrorsForAFormTheUserHasLeftAreDropped() throws Exception {
        final Activity a = OrderMethodTest.orderFlow();
        click(a.findViewById(R.id.btnDelivery));
        AppHarness.waitFor(() -> shown(a.getWindow().getDecorView(), "Add address") != null);
        click(shown(a.getWindow().getDecorView(), "Add address"));
        // Captured while the form is still the content, since content(a) changes once the user
        // goes back.
        final View loading = content(a).getView().findViewById(R.id.loading_layout);
        ((EditText) a.findViewById(R.id.addressStreetEdit)).setText("Baker St");
        // Save, then back to the list before the server's errors come.
        a.findViewById(R.id.btnSaveAddress).performClick();
        a.onBackPressed();
        // The loading view is hidden once the reply has been handled.
        AppHarness.waitFor(() -> loading.getVisibility() == View.GONE);
        assertTrue(content(a) instanceof OrderDeliveryFragment);
        // No error dialog is shown for the form that was left.
        assertEquals(null, dialog());
        // The list the user went back to, reloaded.
        AppHarness.waitFor(() -> shown(a.getWindow().getDecorView(), "You have no saved addresses yet") != null);
    }

    // Checks that going back before an account address choice is confirmed keeps the previous
    // screen and still applies the choice.
    @Test
    public void leavingTheAccountBeforeTheChosenAddressIsConfirmedStaysOnThePreviousScreen() throws Exception {
        final Activity a = member();
        saveAddress("Home", "Tverskaya St", "7", "5");
        ViewGroup list = accountAddresses(myAddresses(a));
        // Nothing is chosen before the tap.
        assertFalse(AddressesSingleton.getInstance().isOrderMethodChosen());
        // The single address is expanded; the user orders to it and goes back at once.
        list.getChildAt(0).findViewById(R.id.order_to_address_button).performClick();
        // The user goes back at once, while the choice is still being confirmed.
        a.onBackPressed();
        // Checked straight after the back press: the account screen is already gone.
        assertFalse(content(a) instanceof AccountFragment);
        // The choice still completes in the background.
        AppHarness.waitFor(() -> AddressesSingleton.getInstance().isOrderMethodChosen());
        assertEquals("Home", AddressesSingleton.getInstance().getChosenAddress().getName());
        // The menu the user went back to, reloaded.
        AppHarness.waitFor(() -> content(a) instanceof CategoriesFragment
                && content(a).getView().findViewById(R.id.top_scroll).isShown());
    }

    // Checks that recreating the address selection activity keeps one screen and that back closes
    // it.
    @Test
    public void shortAddressSelectionRecreatedKeepsOneScreenAndBackCloses() throws Exception {
        // Starts the app first so the shared app state exists before the activity is built.
        AppHarness.start();
        ActivityController<ShowAddressSelectionActivity> controller =
                Robolectric.buildActivity(ShowAddressSelectionActivity.class).setup();
        // A rotation recreates the activity from its saved state.
        Activity a = controller.recreate().get();
        AppHarness.idle();
        assertTrue(content(a) instanceof OrderMethodFragment);
        // Recreation restores the single back stack entry and does not add a second one.
        assertEquals(1, a.getFragmentManager().getBackStackEntryCount());
        a.onBackPressed();
        // Back on that one entry closes the activity instead of leaving it empty.
        assertTrue(a.isFinishing());
    }
}
