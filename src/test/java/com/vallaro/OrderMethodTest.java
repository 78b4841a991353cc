/*
 * Robolectric tests of the order method screen in MakeOrderActivity, on a landscape tablet
 * configuration, plus static helpers other tests call. orderFlow seeds preferences and builds the
 * activity, content and tab find the fragments on screen, and shown, click and pickFromList drive
 * the views through AppHarness. The test taps Takeout, picks the Arbat restaurant on the
 * restaurants tab and comes back to the method screen. It then checks the screen's texts and
 * AddressesSingleton's state, and that Next moves the step bar on to the menu.
 */
package com.vallaro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.fragment.AddressesFragment;
import com.vallaro.fragment.CategoriesFragment;
import com.vallaro.fragment.OrderDeliveryFragment;
import com.vallaro.fragment.OrderMethodFragment;
import com.vallaro.fragment.RestaurantsFragment;
import com.vallaro.singletons.AddressesSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The order method screen, the choice it shows and Next. Helpers for the address and restaurant tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = FragmentBackActivity.class)
public class OrderMethodTest {

    /** The order flow as a product tap with no method chosen opens it (navigate_to_basket=false). */
    static Activity orderFlow() throws Exception {
        // commit() writes synchronously, so tutorial and cityId are stored before AppHarness.start
        // and before the activity is built.
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1").commit();
        AppHarness.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeOrderActivity.class);
        intent.putExtra(MakeOrderActivity.NAVIGATE_TO_BASKET, false);
        // setup() takes the activity through create, start and resume, so its views and the
        // content fragment exist when the caller looks them up.
        return Robolectric.buildActivity(MakeOrderActivity.class, intent).setup().get();
    }

    static Fragment content(Activity a) {
        // Null when nothing is attached to content_frame, and then tab and the tests fail on the
        // result.
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The newest tab of this class in the screen's tabs (delivery screen, account). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(Activity a, Class<T> type) {
        T found = null;
        // The loop never breaks: with several fragments of the type, the one later in
        // getFragments() wins, and null comes back if none match.
        for (Fragment f : content(a).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = (T) f;
            }
        }
        return found;
    }

    /** The visible view under root showing exactly this text (or with this content description), or null. */
    static View shown(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches ignoring case and also inside longer text, so "Arbat" also
        // finds "Moscow, Arbat St, 24"; the loop below keeps only exact matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : found) {
            // isShown needs the view and all its ancestors to be visible, so views on a hidden tab
            // are skipped.
            if (v.isShown() && (text.equals(v.getContentDescription())
                    || v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
                return v;
            }
        }
        return null;
    }

    static void click(View v) {
        // A null from shown fails here as an assertion instead of a NullPointerException inside
        // performClick.
        assertNotNull(v);
        v.performClick();
        AppHarness.idle();
    }

    static void click(ListView list, int position) {
        // The position is passed as both position and id; getChildAt indexes laid-out children, so
        // this matches the adapter position only while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, position);
        AppHarness.idle();
    }

    static List<String> texts(View v) {
        return AppHarness.texts(v);
    }

    /** On the takeout tab: a restaurant's row, its marker in the panel, then the panel's pick button. */
    static void pickFromList(final Activity a, String name) throws Exception {
        View rests = tab(a, RestaurantsFragment.class).getView();
        // The match is the row's text view; the click goes to its parent, the row holding it.
        click((View) shown(rests.findViewById(android.R.id.list), name).getParent());
        // The panel must name the same restaurant before its pick button is pressed.
        assertEquals(name, ((TextView) rests.findViewById(R.id.address_info_layout).findViewById(R.id.restaurantTitle)).getText().toString());
        click(rests.findViewById(R.id.take_order_from_here_btn));
        AppHarness.waitFor(() -> content(a) instanceof OrderMethodFragment);
    }

    @Test
    public void takeoutChosenIsShownAndNextGoesOnToTheBasket() throws Exception {
        final Activity a = orderFlow();
        View method = content(a).getView();
        // Before any method is chosen, both Next and the chosen address are hidden, and the
        // delivery step is the checked one.
        assertFalse(a.findViewById(R.id.btn_next_step).isShown());
        assertFalse(a.findViewById(R.id.chosen_address_text).isShown());
        RadioGroup steps = (RadioGroup) a.findViewById(R.id.buttons);
        assertEquals(R.id.delivery_step, steps.getCheckedRadioButtonId());

        click(shown(method, "Takeout"));
        assertTrue(content(a) instanceof OrderDeliveryFragment);
        assertTrue(((RadioButton) a.findViewById(R.id.restaurantButton)).isChecked());
        assertTrue(tab(a, RestaurantsFragment.class).isVisible());
        assertFalse(tab(a, AddressesFragment.class).isVisible());

        pickFromList(a, "Arbat");
        method = content(a).getView();
        // containsAll ignores order and any other texts on the screen.
        assertTrue(texts(method).containsAll(Arrays.asList("Takeout restaurant chosen", "Arbat",
                "Moscow, Arbat St, 24", "10:00 — 23:00", "Next")));
        assertTrue(AddressesSingleton.getInstance().isOrderMethodChosen());
        assertTrue(AddressesSingleton.getInstance().isTakeout());
        assertEquals(1, a.getFragmentManager().getBackStackEntryCount());

        // Choosing cleared the cart on the server, so the basket hands on to the menu, the next step.
        click(a.findViewById(R.id.btn_next_step));
        AppHarness.waitFor(() -> content(a) instanceof CategoriesFragment);
        // The step bar moves to the menu step, while the delivery step stays enabled.
        assertEquals(R.id.menu_step, steps.getCheckedRadioButtonId());
        assertTrue(a.findViewById(R.id.delivery_step).isEnabled());
    }
}
