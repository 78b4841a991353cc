/*
 * The tests work the triple menu, which is built as step fragments inside the fragment in the
 * extra frame. The helpers do the common parts. combo opens the menu and waits until the first
 * step's button exists. steps gives the child fragment manager where the step dialogs are looked
 * up. row picks a product row by its child index within a step. button reads a step's running
 * total from its next button after idling. Totals are checked by exact string at each step and
 * again in the basket after the last step's add.
 */
package com.vallaro;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.linearlistview.LinearListView;
import com.vallaro.fragment.BasketFragment;
import com.vallaro.fragment.ComboProductsFragment;
import com.vallaro.fragment.LoginFragment;
import com.vallaro.singletons.BasketSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static com.vallaro.MenuTest.choose;
import static com.vallaro.MenuTest.frag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The triple menu: pizza slots with dough, snacks, sauces within their bounds, the running total, add. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ComboTest {

    /** The triple menu (base 100) opens beside the pizza list with two Pepperoni 299, wedges 99, wings 149, ketchup 29. */
    static View combo(final Activity a) throws Exception {
        MenuTest.openRow(a, 0, 2);
        // The wait needs both the fragment and its next button. The fragment can be attached
        // before its step views exist.
        AppHarness.waitFor(() -> frag(a, R.id.content_frame_extra) instanceof ComboProductsFragment
                && a.findViewById(R.id.next_step_button) != null);
        // the steps write their totals on their buttons 200 ms after they resume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The extra frame's view holds every step layout, so all later lookups start from it.
        return a.findViewById(R.id.content_frame_extra);
    }

    static String button(View combo, int step) {
        // Idling first lets pending click handling rewrite the button text before it is read.
        AppHarness.idle();
        return ((TextView) combo.findViewById(step).findViewById(R.id.next_step_button)).getText().toString();
    }

    static View row(View combo, int step, int index) {
        return ((LinearListView) combo.findViewById(step).findViewById(R.id.products_list)).getChildAt(index);
    }

    static FragmentManager steps(Activity a) {
        // The step dialogs are shown through this child manager. choose has to search here, not in
        // the activity's manager.
        return frag(a, R.id.content_frame_extra).getChildFragmentManager();
    }

    @Test
    public void stepsKeepARunningTotalAndTheComboGoesToTheBasket() throws Exception {
        final Activity a = MenuTest.takeoutUser();
        View combo = combo(a);
        // The default total is 100 + 299 + 299 + 99 + 149 + 29, which makes 975.
        assertEquals("Next · 975 ₽", button(combo, R.id.pizza_step_layout));
        row(combo, R.id.pizza_step_layout, 1).findViewById(R.id.pizza_info_layout).performClick();
        choose(steps(a), "ChooseComboProductDialog", "Margherita");
        row(combo, R.id.pizza_step_layout, 0).findViewById(R.id.choose_dough_layout).performClick();
        choose(steps(a), "DoughChooseComboAttributeDialog", "Pan");
        // 100 + Pepperoni pan 329 + Margherita 249 + 99 + 149 + 29
        assertEquals("Next · 955 ₽", button(combo, R.id.pizza_step_layout));
        // The first three texts of the row come before the price. Elements 3 to 7 are the price,
        // the currency sign, the arrow, the dough and the size.
        assertEquals(Arrays.asList("329", "₽", ">", "Pan", "25 cm"), AppHarness.texts(row(combo, R.id.pizza_step_layout, 0)).subList(3, 8));

        combo.findViewById(R.id.pizza_step_layout).findViewById(R.id.next_step_button).performClick();
        LinearListView snacks = (LinearListView) combo.findViewById(R.id.snacks_step_layout).findViewById(R.id.products_list);
        snacks.performItemClick(snacks.getChildAt(0), 0, 0);
        choose(steps(a), "ChooseComboProductDialog", "Caesar salad");
        // Picking the salad raises the running total by 30, from 955 to 985.
        assertEquals("Next · 985 ₽", button(combo, R.id.snacks_step_layout));

        combo.findViewById(R.id.snacks_step_layout).findViewById(R.id.next_step_button).performClick();
        assertEquals(View.VISIBLE, combo.findViewById(R.id.sauces_step_layout).getVisibility());
        row(combo, R.id.sauces_step_layout, 1).findViewById(R.id.btnModPlus).performClick();
        // One more of the second sauce adds 29, so 985 + 29 = 1014.
        assertEquals("Add to cart · 1014 ₽", button(combo, R.id.sauces_step_layout));

        combo.findViewById(R.id.sauces_step_layout).findViewById(R.id.next_step_button).performClick();
        // withoutAccount is called after the add, and the wait below then expects the basket in
        // the content frame.
        MenuTest.withoutAccount(a);
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof BasketFragment
                && AppHarness.texts(a.findViewById(R.id.content_frame)).contains("Triple menu"));
        // the server summed the same picks from the merged steps
        assertTrue(AppHarness.texts(a.findViewById(R.id.content_frame)).contains("1014 x 1 = 1014₽"));
        // The price bar shows the same 1014 as the basket line.
        assertEquals("1014", AppHarness.texts(a.findViewById(R.id.basketPrice)).get(0));
    }

    @Test
    public void saucesStayWithinTheirMinimumAndMaximum() throws Exception {
        final Activity a = MenuTest.takeoutUser();
        View combo = combo(a);
        // This jumps straight to the sauces step, leaving the defaults unchanged, so the total is
        // still 975.
        combo.findViewById(R.id.sauces_step).performClick();
        assertEquals("Add to cart · 975 ₽", button(combo, R.id.sauces_step_layout));

        row(combo, R.id.sauces_step_layout, 0).findViewById(R.id.btnModMinus).performClick();
        combo.findViewById(R.id.sauces_step_layout).findViewById(R.id.next_step_button).performClick();
        AppHarness.idle();
        // Taking the first sauce below its minimum blocks the add. There is a toast, and no login
        // suggestion appears, so nothing was sent.
        assertEquals("Choose at least 1 sauces", ShadowToast.getTextOfLatestToast());
        assertNull(a.getFragmentManager().findFragmentByTag("loginCancelDialogFragment"));
        // The minus still took off one sauce: 975 - 29 = 946.
        assertEquals("Add to cart · 946 ₽", button(combo, R.id.sauces_step_layout));

        for (int i = 0; i < 3; i++) {
            row(combo, R.id.sauces_step_layout, 1).findViewById(R.id.btnModPlus).performClick();
        }
        row(combo, R.id.sauces_step_layout, 2).findViewById(R.id.btnModPlus).performClick();
        // A plus on the third sauce leaves its count at 0. With the second sauce raised three
        // times, the maximum is reached.
        assertEquals("0", AppHarness.texts(row(combo, R.id.sauces_step_layout, 2)).get(3));
        // Three more of the second sauce add 3 x 29 = 87, so 946 + 87 = 1033.
        assertEquals("Add to cart · 1033 ₽", button(combo, R.id.sauces_step_layout));

        // the two default pizzas are one pick twice: the server adds them up to the same total
        combo.findViewById(R.id.sauces_step_layout).findViewById(R.id.next_step_button).performClick();
        MenuTest.withoutAccount(a);
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof BasketFragment
                && AppHarness.texts(a.findViewById(R.id.content_frame)).contains("1033 x 1 = 1033₽"));
    }

    @Test
    public void picksMadeAfterTheScreenResumesGoToTheBasket() throws Exception {
        final Activity a = MenuTest.takeoutUser();
        View combo = combo(a);
        // the user leaves the app for a moment and comes back: the steps are built anew
        Fragment pizzas = steps(a).findFragmentById(R.id.pizza_step_layout);
        // The pause goes through the instrumentation. The resume is called on the activity by
        // reflection, with the boolean and reason arguments it takes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, true),
                ReflectionHelpers.ClassParameter.from(String.class, "resume"));
        // The wait is over only when a different pizza step fragment is in place and has resumed.
        // Until then, clicks could reach the old steps.
        AppHarness.waitFor(() -> steps(a).findFragmentById(R.id.pizza_step_layout) != pizzas
                && steps(a).findFragmentById(R.id.pizza_step_layout).isResumed());
        // The new steps write their totals on their buttons 200 ms after resuming, so the clock is
        // advanced by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotSame(pizzas, steps(a).findFragmentById(R.id.pizza_step_layout));

        row(combo, R.id.pizza_step_layout, 1).findViewById(R.id.pizza_info_layout).performClick();
        choose(steps(a), "ChooseComboProductDialog", "Margherita");
        // 100 + Pepperoni 299 + Margherita 249 + 99 + 149 + 29
        assertEquals("Next · 925 ₽", button(combo, R.id.pizza_step_layout));
        // Each step is passed with its defaults, which leaves the total at 925.
        combo.findViewById(R.id.pizza_step_layout).findViewById(R.id.next_step_button).performClick();
        combo.findViewById(R.id.snacks_step_layout).findViewById(R.id.next_step_button).performClick();
        combo.findViewById(R.id.sauces_step_layout).findViewById(R.id.next_step_button).performClick();

        // the guest takes the login suggestion: the add's progress ends
        AppHarness.waitFor(() -> a.getFragmentManager().findFragmentByTag("loginCancelDialogFragment") != null);
        DialogFragment suggestion = (DialogFragment) a.getFragmentManager().findFragmentByTag("loginCancelDialogFragment");
        // OK on the suggestion leads to the login screen instead of the basket.
        suggestion.getDialog().findViewById(R.id.btn_ok).performClick();
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof LoginFragment);
        // Leaving for login must not leave the add's progress indicator on screen.
        assertFalse(ProductTest.progressShown(a));
        // the basket holds the combo as it was picked
        assertEquals(925, BasketSingleton.getInstance().getTotalSum());
    }
}
