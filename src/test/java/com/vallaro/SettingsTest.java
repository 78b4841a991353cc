/*
 * Robolectric tests that drive the settings page, its city and language choosers, the About page
 * and the support-phone dialog, then check shown texts, stored preferences and singleton state.
 * Every test except the last reaches the page through settings(), which starts the app in city "1"
 * and picks the settings row from the drawer. choose() opens a chooser and reads its rows, and
 * pick() taps one; both read the ListFragment that ShellTest.content finds in the content frame,
 * so choose must run before pick. The tests share the preferences from AppHarness.prefs() and
 * static singletons (basket, addresses, dictionary cache), so any preference a test needs is
 * written before the app starts.
 */
package com.vallaro;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.fragment.AboutAppFragment;
import com.vallaro.fragment.SettingsFragment;
import com.vallaro.model.Products.Modifier;
import com.vallaro.model.RestaurantsModel.Restaurant;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings page, city and language choice, About, the support phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsTest {

    /** The app started in Moscow, on the settings page. */
    static Activity settings() throws Exception {
        Activity root = ShellTest.startIn("1");
        ShellTest.drawer(root, AccountTest.SETTINGS);
        // Fails here, not in later lookups, if the drawer index AccountTest.SETTINGS stops leading
        // to the settings page.
        assertTrue(ShellTest.content(root) instanceof SettingsFragment);
        return root;
    }

    static String text(Activity a, int id) {
        // Throws if the id is missing from the current view tree or is not a TextView.
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a chooser row and returns its rows, the chosen one marked with a star. */
    static List<String> choose(Activity a, int row) {
        a.findViewById(row).performClick();
        AppHarness.idle();
        ListView list = ((ListFragment) ShellTest.content(a)).getListView();
        List<String> rows = new ArrayList<String>();
        // Reads the adapter rather than the laid-out children, so rows that are not drawn yet are
        // counted too. With Moscow chosen out of two cities this gives "*Moscow" and "Saint
        // Petersburg", printed as "[*Moscow, Saint Petersburg]".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            // Only VISIBLE marks a row as chosen, so INVISIBLE and GONE both count as unchosen.
            // The row's label is the first text under item_text.
            rows.add((item.findViewById(R.id.chosen_indicator).getVisibility() == View.VISIBLE ? "*" : "")
                    + AppHarness.texts(item.findViewById(R.id.item_text)).get(0));
        }
        return rows;
    }

    static void pick(Activity a, int position) {
        ListView list = ((ListFragment) ShellTest.content(a)).getListView();
        // Builds a fresh row view for the tapped position and passes the position as the id as
        // well, as choose does.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHarness.idle();
    }

    @Test
    public void settingsPageShowsCityLanguageVersionAndAbout() throws Exception {
        Activity root = settings();
        assertEquals("Moscow", text(root, R.id.city_text));
        assertEquals("English", text(root, R.id.language_text));
        assertEquals("Version 2.3.2", text(root, R.id.versionText));
        assertEquals("© Pizza delivery", text(root, R.id.copyWrite));
        assertFalse(root.findViewById(R.id.logout_layout).isShown());
        assertFalse(root.findViewById(R.id.serverSwitcher).isShown());

        root.findViewById(R.id.about_app_layout).performClick();
        AppHarness.idle();
        assertTrue(ShellTest.content(root) instanceof AboutAppFragment);
        assertEquals("ABOUT THE APP", root.getActionBar().getTitle().toString());
        assertEquals("Order pizza for delivery or takeout.", text(root, R.id.deliverTermsText));
    }

    @Test
    public void changingTheCityResetsTheCartAndReloadsRestaurants() throws Exception {
        final Activity root = settings();
        BasketSingleton.getInstance().addProduct("1401", new ArrayList<Modifier>());
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !BasketSingleton.getInstance().isBasketEmpty();
            }
        });
        assertEquals("[*Moscow, Saint Petersburg]", choose(root, R.id.city_layout).toString());
        pick(root, 1);
        assertTrue(ShellTest.content(root) instanceof SettingsFragment);
        assertEquals("Saint Petersburg", text(root, R.id.city_text));
        assertEquals("2", AppHarness.prefs().getString("cityId", null));
        // The restaurant list and the emptied basket both come asynchronously, so a single wait
        // covers both. The names are compared through List.toString, in the form "[a, b]".
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> names = new ArrayList<String>();
                for (Restaurant r : AddressesSingleton.getInstance().getRestaurants()) {
                    names.add(r.getName());
                }
                return names.toString().equals("[Nevsky, Sennaya]") && BasketSingleton.getInstance().isBasketEmpty();
            }
        });
        assertFalse(root.findViewById(R.id.basketPriceLayout).isShown());
        assertFalse(AddressesSingleton.getInstance().isOrderMethodChosen());
        assertEquals("[Moscow, *Saint Petersburg]", choose(root, R.id.city_layout).toString());
    }

    @Test
    public void languageToRussianAndBack() throws Exception {
        final Activity root = settings();
        assertEquals("[*English, Русский]", choose(root, R.id.language_layout).toString());
        pick(root, 1);
        // Reloading the dictionary changes the drawer labels, and this substring of
        // StartTest.texts shows that the Russian labels have arrived.
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StartTest.texts(root).contains("Мои заказы, Меню, Рестораны, Условия доставки, Настройки, Новости, Обратная связь, Перезвоните мне, Гость");
            }
        });
        assertTrue(ShellTest.content(root) instanceof SettingsFragment);
        assertEquals("Русский", text(root, R.id.language_text));
        assertEquals("ru", AppHarness.prefs().getString("language", null));

        assertEquals("[English, *Русский]", choose(root, R.id.language_layout).toString());
        pick(root, 0);
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StartTest.texts(root).contains("My orders, Menu, Restaurants, Delivery terms, Settings, News, Feedback, Call me back, Guest");
            }
        });
        assertEquals("English", text(root, R.id.language_text));
        assertEquals("en", AppHarness.prefs().getString("language", null));
    }

    /** Back pressed on the language chooser before the new dictionary has come: the settings page stays. */
    @Test
    @Config(shadows = FragmentBackActivity.class)
    public void leavingTheChooserBeforeTheDictionaryComes() throws Exception {
        final Activity root = settings();
        // Unlike choose and pick, the item click is not followed by an idle step, so back is
        // pressed while the new dictionary is still on its way.
        choose(root, R.id.language_layout);
        ListView list = ((ListFragment) ShellTest.content(root)).getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        root.onBackPressed();
        // Waiting for the Russian label of menu_settings shows that the dictionary still arrived
        // after the chooser was left.
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Настройки".equals(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("menu_settings")));
            }
        });
        AppHarness.idle();
        assertTrue(ShellTest.content(root) instanceof SettingsFragment);
        assertEquals("ru", AppHarness.prefs().getString("language", null));
    }

    @Test
    public void storedRussianIsUsedFromTheNextStart() throws Exception {
        // Written before settings() starts the app, so this stored value is what the start reads.
        AppHarness.prefs().edit().putString("language", "ru").commit();
        Activity root = settings();
        assertTrue(StartTest.texts(root), StartTest.texts(root).contains("Мои заказы, Меню, Рестораны, Условия доставки, Настройки"));
        // The city name is shown in Russian as well.
        assertEquals("Москва", text(root, R.id.city_text));
        assertEquals("Русский", text(root, R.id.language_text));
    }

    @Test
    public void supportPhoneStartsTheCall() throws Exception {
        Activity root = settings();
        root.findViewById(R.id.feedback_layout).performClick();
        AppHarness.idle();
        DialogFragment contact = StartTest.dialog(root, "feedbackDialogFragment");
        assertEquals("[+7 495 000-00-00, Close]", StartTest.texts(contact));
        contact.getDialog().findViewById(R.id.btn_phone).performClick();
        Intent call = StartTest.nextStarted();
        // The dialed number keeps the plus and the digits but drops the spaces and dashes shown on
        // the button.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+74950000000", call.getDataString());
    }

    /** The screen is recreated (e.g. rotated) while the contact dialog is open; its phone button must not crash the app. */
    @Test
    public void supportPhoneAfterTheScreenIsRecreated() throws Exception {
        // Writes the start preferences and starts the app once. A second activity is then built
        // directly with the SETTINGS navigation point.
        ShellTest.startIn("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationRootActivity.class);
        intent.putExtra(ApplicationRootActivity.NAVIGATION_POINT, NavigationPoint.SETTINGS);
        ActivityController<ApplicationRootActivity> controller = Robolectric.buildActivity(ApplicationRootActivity.class, intent).setup();
        controller.get().findViewById(R.id.feedback_layout).performClick();
        AppHarness.idle();
        StartTest.dialog(controller.get(), "feedbackDialogFragment");
        controller.recreate();
        AppHarness.idle();
        DialogFragment contact = StartTest.dialog(controller.get(), "feedbackDialogFragment");
        assertEquals("[+7 495 000-00-00, Close]", StartTest.texts(contact));
        contact.getDialog().findViewById(R.id.btn_phone).performClick();
        AppHarness.idle();
        assertTrue(contact.getDialog().isShowing());
    }
}
