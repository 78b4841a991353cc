/*
 * Drives the app's account screens under Robolectric: logging in, password recovery, and sign-up
 * from the drawer, from the login screen and from a guest's order page. It also covers profile
 * editing, the account page tabs and logging out. Each test starts the app through AppHarness and
 * moves through drawer rows and buttons. It waits with AppHarness.waitFor for server answers
 * before asserting on fragments, toasts, dialogs, drawer texts and the stored preferences. New
 * accounts get a fresh phone from newPhone so repeated runs do not meet an already registered
 * number.
 */
package com.vallaro;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.fragment.AccountFragment;
import com.vallaro.fragment.LoginFragment;
import com.vallaro.fragment.LoginResendPasswordFragment;
import com.vallaro.fragment.OrderMethodFragment;
import com.vallaro.fragment.RegistrationFragment;
import com.vallaro.fragment.SettingsFragment;
import com.vallaro.singletons.BasketSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, recover a password, register, edit the profile, the account page, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AccountTest {
    /**
     * Drawer row positions. The guest drawer shows Log in and Sign up at 9 and 10, where a
     * logged-in drawer shows the recipes and addresses items, so LOG_IN and FAVORITES share a
     * number, as do SIGN_UP and ADDRESSES; use the constant for the drawer that is showing.
     */
    static final int SETTINGS = 4, NEWS = 5, FEEDBACK = 6, CALL_BACK = 7, ACCOUNT = 8, LOG_IN = 9, SIGN_UP = 10,
            FAVORITES = 9, ADDRESSES = 10;

    /**
     * Runs before each test: the tutorial flag and city id "1" are committed to the preferences,
     * so each test starts as a returning guest with a city already set.
     */
    @Before
    public void returningGuest() {
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1").commit();
    }

    /**
     * The fragment in the main content frame; most checks read views from it.
     */
    static Fragment content(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static View view(Activity a, int id) {
        return content(a).getView().findViewById(id);
    }

    /**
     * Clicks the drawer row at position by handing a row view from the adapter to
     * performItemClick, then idles so the click's work has run before the caller looks.
     */
    static void drawer(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.left_drawer);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHarness.idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /**
     * Idles after the click so that what the click posted has run before the next assertion.
     */
    static void click(View v) {
        v.performClick();
        AppHarness.idle();
    }

    /** Lets posted delays (the account page picks its tab 200 ms after it opens) run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Only a dialog that is still showing counts, so a dismissed earlier one does not satisfy
     * awaitDialog.
     */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Returns the dialog's texts joined with "|", e.g. "Welcome!|You are registered and logged
     * in|Close".
     */
    static String awaitDialog() throws Exception {
        AppHarness.waitFor(() -> dialog() != null);
        return String.join("|", AppHarness.texts(dialog().getWindow().getDecorView()));
    }

    static String drawerTexts(Activity a) {
        return String.join("|", AppHarness.texts(a.findViewById(R.id.left_drawer)));
    }

    /**
     * Eleven digits: "7903" followed by the nanosecond clock's last seven digits, zero-padded, so
     * a reading ending in 0001234 gives "79030001234"; a fresh number each run keeps sign-ups
     * clear of an already registered phone.
     */
    static String newPhone() {
        return String.format("7903%07d", System.nanoTime() % 10000000);
    }

    static void fillRegistration(Activity a, String name, String phone, String password) {
        type(a, R.id.regNameEdit, name);
        type(a, R.id.regPhoneEdit, phone);
        type(a, R.id.regEmailEdit, name.toLowerCase() + "@example.com");
        type(a, R.id.regPasswordEdit, password);
        click(view(a, R.id.regBtnDone));
    }

    /** A new user signs up from the drawer and closes the welcome dialog. */
    static String newAccount(Activity a, String name) throws Exception {
        // The phone is returned so the test can log in with it or look for it in the drawer and
        // settings.
        String phone = newPhone();
        drawer(a, SIGN_UP);
        fillRegistration(a, name, phone, "secret");
        awaitDialog();
        click(dialog().findViewById(R.id.btn_ok));
        return phone;
    }

    static void logIn(Activity a, String phone, String password) {
        type(a, R.id.accountPhoneField, phone);
        type(a, R.id.accountPasswordField, password);
        click(view(a, R.id.accountBtnLogin));
    }

    /** The guest drawer's log-in item; the formatted phone is sent as digits; the account page and drawer follow. */
    @Test
    public void logInFromDrawer() throws Exception {
        Activity a = AppHarness.start();
        drawer(a, LOG_IN);
        assertTrue(content(a) instanceof LoginFragment);
        // Typed in its formatted form; the prefs check below shows that only the digits are kept.
        logIn(a, "+7 (916) 123-45-67", "1234");
        AppHarness.waitFor(() -> content(a) instanceof AccountFragment);
        assertEquals("Ivan Petrov", ((TextView) view(a, R.id.user_name)).getText().toString());
        // Once logged in, the drawer lists the name and phone, then the recipes and addresses
        // items.
        assertTrue(drawerTexts(a).contains("Ivan Petrov|79161234567|My recipes|My addresses"));
        assertTrue(AppHarness.prefs().getBoolean("isLoggedIn", false));
        assertEquals("79161234567", AppHarness.prefs().getString("login", ""));
    }

    /** Log in from the login offer a guest gets on tapping a product: after logging in the order-method step opens. */
    @Test
    public void logInFromTheLoginOfferGoesOnToTheOrder() throws Exception {
        Activity a = AppHarness.start();
        // Tapping the first pizza as a guest brings up the login offer instead of the order.
        FavoritesTest.tap(FavoritesTest.pizzas(a), 0);
        assertTrue(awaitDialog().startsWith("Log in?"));
        click(dialog().findViewById(R.id.btn_ok));
        assertTrue(content(a) instanceof LoginFragment);
        logIn(a, "79161234567", "1234");
        AppHarness.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The extra's default here is true, so this passes only if the intent carries
        // navigate_to_basket set to false.
        assertFalse(shadowOf(a).peekNextStartedActivity().getBooleanExtra("navigate_to_basket", true));
        Activity order = AppHarness.follow(a);
        assertTrue(order instanceof MakeOrderActivity);
        assertTrue(content(order) instanceof OrderMethodFragment);
        assertTrue(drawerTexts(order).contains("Ivan Petrov|79161234567"));
    }

    /** Log-in rules: an empty phone, an empty password, then the server's first error for a wrong password. */
    @Test
    public void logInNeedsPhoneAndPasswordAndRejectsAWrongOne() throws Exception {
        Activity a = AppHarness.start();
        drawer(a, LOG_IN);
        logIn(a, "", "1234");
        assertEquals("Enter your phone number", ShadowToast.getTextOfLatestToast());
        logIn(a, "79161234567", "");
        assertEquals("Enter your password", ShadowToast.getTextOfLatestToast());
        logIn(a, "79161234567", "4321");
        TextView title = (TextView) view(a, R.id.accountTitle);
        // Waits until the phone row is visible before reading the title, which then holds the
        // server's error.
        AppHarness.waitFor(() -> view(a, R.id.layoutPhone).getVisibility() == View.VISIBLE);
        assertEquals("Wrong phone number or password", title.getText().toString());
        assertFalse(BasketSingleton.getInstance().isLogin());
        assertTrue(content(a) instanceof LoginFragment);
    }

    /** Password recovery: an unknown phone gets the raw status; a known one the sent dialog, which returns to the login screen. */
    @Test
    public void recoverPassword() throws Exception {
        Activity a = AppHarness.start();
        drawer(a, LOG_IN);
        type(a, R.id.accountPhoneField, "79031234567");
        click(view(a, R.id.accountBtnForgetPassword));
        assertTrue(content(a) instanceof LoginResendPasswordFragment);
        click(view(a, R.id.accountBtnSendPassword));
        // waitFor is needed because the toast only appears once the server has answered.
        AppHarness.waitFor(() -> "PHONE_NOT_FOUND".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.accountPhoneField, "79161234567");
        click(view(a, R.id.accountBtnSendPassword));
        // The dialog shows the phone formatted again, although digits were typed.
        assertEquals("Password sent|We have sent your password by SMS|+7 (916) 123-45-67|Back to login", awaitDialog());
        click(dialog().findViewById(R.id.btn_ok));
        assertTrue(content(a) instanceof LoginFragment);
    }

    /** Sign-up from the login screen: registered, logged in, welcomed, then on the account page. */
    @Test
    public void registerFromLoginScreen() throws Exception {
        Activity a = AppHarness.start();
        drawer(a, LOG_IN);
        click(view(a, R.id.accountBtnRegistration));
        assertTrue(content(a) instanceof RegistrationFragment);
        String phone = newPhone();
        fillRegistration(a, "Anna", phone, "secret");
        // The welcome text is checked before OK closes the dialog; only after that is the account
        // page in the content frame.
        assertEquals("Welcome!|You are registered and logged in|Close", awaitDialog());
        click(dialog().findViewById(R.id.btn_ok));
        assertTrue(content(a) instanceof AccountFragment);
        assertTrue(drawerTexts(a).contains("Anna|" + phone));
        assertEquals(phone, AppHarness.prefs().getString("login", ""));
    }

    /** Sign-up from a guest's order page: name, phone and e-mail come from the checkout, the password is asked for. */
    @Test
    public void registerFromAGuestsOrderPage() throws Exception {
        Activity a = Shopper.guest();
        Shopper.addPizza(a);
        Shopper.checkout(a);
        String phone = newPhone();
        // The phone is entered with a leading "+", yet the registration form below shows plain
        // digits.
        Shopper.contact(a, "Lena", "+" + phone, "lena@example.com");
        Activity root = Shopper.placeOrder(a);
        // The order page lies in the second frame, content_frame_extra, not in content_frame.
        View page = root.getFragmentManager().findFragmentById(R.id.content_frame_extra).getView();
        click(page.findViewById(R.id.register_button));
        assertEquals(Arrays.asList("Lena", phone, "lena@example.com"), Arrays.asList(Shopper.text(root, R.id.registration_name),
                Shopper.text(root, R.id.registration_phone), Shopper.text(root, R.id.registration_email)));
        click(page.findViewById(R.id.regBtnDone));
        assertEquals("The password needs at least 4 characters", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.regPasswordEdit)).setText("secret");
        click(page.findViewById(R.id.regBtnDone));
        assertEquals("Welcome!|You are registered and logged in|Close", awaitDialog());
        click(dialog().findViewById(R.id.btn_ok));
        assertTrue(BasketSingleton.getInstance().isLogin());
        assertEquals("Lena", BasketSingleton.getInstance().getCustomerData().getFirst_name());
        assertEquals(phone, AppHarness.prefs().getString("login", ""));
    }

    /** Sign-up rules: empty phone, empty password, then the server's errors (short password, phone taken) in one dialog. */
    @Test
    public void registrationNeedsPhoneAndPasswordAndShowsServerErrors() throws Exception {
        Activity a = AppHarness.start();
        drawer(a, SIGN_UP);
        // The first two tries fail on toasts; the third, with a taken phone and a two-character
        // password, gets both server errors in one dialog.
        fillRegistration(a, "Boris", "", "secret");
        assertEquals("Enter a valid phone number", ShadowToast.getTextOfLatestToast());
        fillRegistration(a, "Boris", "79031234567", "");
        assertEquals("The password needs at least 4 characters", ShadowToast.getTextOfLatestToast());
        fillRegistration(a, "Boris", "79161234567", "12");
        String errors = awaitDialog();
        assertTrue(errors, errors.contains("The password needs at least 4 characters"));
        assertTrue(errors, errors.contains("This phone number is already registered"));
        // Neither failure logs the user in.
        assertFalse(BasketSingleton.getInstance().isLogin());
    }

    /** The account page's edit item; the changed name and password are saved and the user logged in again. */
    @Test
    public void editProfile() throws Exception {
        Activity a = AppHarness.start();
        String phone = newAccount(a, "Vera");
        drawer(a, ACCOUNT);
        assertTrue(content(a) instanceof AccountFragment);
        // The edit item is a menu action view, so the test clicks its view rather than the menu
        // item.
        click(shadowOf(a).getOptionsMenu().findItem(R.id.edit_item).getActionView());
        assertEquals("Vera", ((EditText) view(a, R.id.regNameEdit)).getText().toString());
        type(a, R.id.regNameEdit, "Vera Ivanova");
        type(a, R.id.regPasswordEdit, "secret2");
        click(view(a, R.id.regBtnDone));
        AppHarness.waitFor(() -> "Your profile has been updated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(drawerTexts(a).contains("Vera Ivanova|" + phone));
        // The new password is stored in the preferences.
        assertEquals("secret2", AppHarness.prefs().getString("password", ""));
        drawer(a, ACCOUNT);
        assertEquals("Vera Ivanova", ((TextView) view(a, R.id.user_name)).getText().toString());
    }

    /** The drawer's favourites item opens the account page on that tab, with counts; the other tab switches the pager. */
    @Test
    public void accountPageShowsFavouritesAndAddressesTabs() throws Exception {
        Activity a = AppHarness.start();
        drawer(a, LOG_IN);
        logIn(a, "79161234567", "1234");
        AppHarness.waitFor(() -> content(a) instanceof AccountFragment);
        drawer(a, FAVORITES);
        // Lets the page's delayed tab choice run before the tabs are read.
        settle();
        RadioButton favorites = (RadioButton) view(a, R.id.favorites_account_tab);
        RadioButton addresses = (RadioButton) view(a, R.id.addresses_account_tab);
        ViewPager pager = (ViewPager) view(a, R.id.pager);
        // Tab texts start with two spaces and end with a count, e.g. "  My recipes (3)"; waitFor
        // allows for the counts arriving later.
        AppHarness.waitFor(() -> favorites.getText().toString().matches("  My recipes \\(\\d+\\)")
                && addresses.getText().toString().matches("  My addresses \\(\\d+\\)"));
        assertTrue(favorites.isChecked());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("79161234567", ((TextView) view(a, R.id.user_phone)).getText().toString());
        click(addresses);
        // Checking the addresses tab moves the pager to page 1, and the title follows.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("My addresses", ((TextView) view(a, R.id.tab_title)).getText().toString());
    }

    /** Log out from the settings after confirming, then log in again with the new account. */
    @Test
    public void logOutFromSettings() throws Exception {
        Activity a = AppHarness.start();
        String phone = newAccount(a, "Gleb");
        drawer(a, SETTINGS);
        assertTrue(content(a) instanceof SettingsFragment);
        assertEquals(phone, ((TextView) view(a, R.id.user_phone)).getText().toString());
        click(view(a, R.id.logout_layout));
        // Logging out asks first; the dialog's text begins "Exit the app?".
        assertTrue(awaitDialog().startsWith("Exit the app?"));
        click(dialog().findViewById(R.id.btn_ok));
        AppHarness.waitFor(() -> !BasketSingleton.getInstance().isLogin());
        // Once the user is a guest again, the logout row is hidden and isLoggedIn is cleared.
        assertEquals(View.GONE, view(a, R.id.logout_layout).getVisibility());
        assertTrue(drawerTexts(a).contains("Guest|Log in|Sign up"));
        assertFalse(AppHarness.prefs().getBoolean("isLoggedIn", true));
        drawer(a, LOG_IN);
        // Logs back in with the phone and the password that newAccount registered.
        logIn(a, phone, "secret");
        AppHarness.waitFor(() -> content(a) instanceof AccountFragment);
    }
}
