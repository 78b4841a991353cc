/*
 * Each test gets a guest activity from Shopper, adds one pizza and then works the basket screen by
 * clicking its views. Every change that depends on the server's reply is awaited with
 * AppHarness.waitFor, which idles the main looper and polls for up to 20 seconds before failing.
 * Only after that are exact strings asserted. The strings are compared literally, including the
 * two formats in use: "Checkout · N ₽" on the button and "price x count = sum₽" on each line. A
 * change to either format, or to the replacement server's prices, makes these tests fail.
 */
package com.vallaro;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.vallaro.fragment.CategoriesFragment;
import com.vallaro.singletons.BasketSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The basket's lines and total, + and -, clearing it, and the suggested drink or snack. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BasketTest {

    /** The pizza's line with dough and size; + raises the count and the server's total, - to 0 removes it. */
    @Test
    public void plusMinusChangeTheLineAndZeroRemovesIt() throws Exception {
        // Shopper.guest followed by Shopper.addPizza is the start of every test here. The
        // assertions below take it that the basket then holds a single Pepperoni line at 390.
        final Activity a = Shopper.guest();
        Shopper.addPizza(a);
        assertTrue(AppHarness.texts(a.findViewById(android.R.id.list)).containsAll(
                Arrays.asList("Pepperoni", "Traditional, 25 cm", "1", "390 x 1 = 390₽")));
        assertEquals("Checkout · 390 ₽", Shopper.text(a, R.id.confirm_order));

        a.findViewById(R.id.basketBtnPlus).performClick();
        // The plus click changes the total only once the server answers, so the text is polled
        // here. An immediate assert would still see 390. With a count of 2, the total is 390 x 2 =
        // 780.
        AppHarness.waitFor(() -> Shopper.text(a, R.id.confirm_order).equals("Checkout · 780 ₽"));
        // This is read only after the wait, by which time the line has been redrawn with the new
        // count.
        assertEquals("390 x 2 = 780₽", Shopper.text(a, R.id.price_sum));

        a.findViewById(R.id.basketBtnMinus).performClick();
        AppHarness.waitFor(() -> Shopper.text(a, R.id.confirm_order).equals("Checkout · 390 ₽"));
        // The second minus takes the count from 1 to 0. Instead of an empty basket, the content
        // frame is expected to turn into the category menu.
        a.findViewById(R.id.basketBtnMinus).performClick();
        AppHarness.waitFor(() -> Shopper.frag(a, R.id.content_frame) instanceof CategoriesFragment);
        // Swapping the fragment does not mean the menu has data. The adapter of a ListFragment
        // stays null until one is set, so this second wait covers the load.
        AppHarness.waitFor(() -> ((ListFragment) Shopper.frag(a, R.id.content_frame)).getListAdapter() != null);
    }

    /** Clear asks first; on OK the server's cart is reset and the screen goes back to the menu. */
    @Test
    public void clearAfterConfirmation() throws Exception {
        final Activity a = Shopper.guest();
        Shopper.addPizza(a);
        a.findViewById(R.id.basket_clear_button).performClick();
        // The idle runs the pending fragment transaction, so the confirmation dialog can be found
        // under its tag.
        AppHarness.idle();
        assertEquals("Remove everything from the cart?", Shopper.dialogText(a, "dialogFragment"));
        Shopper.dialog(a, "dialogFragment").findViewById(R.id.btn_ok).performClick();
        AppHarness.waitFor(() -> Shopper.frag(a, R.id.content_frame) instanceof CategoriesFragment);
        // The singleton is updated from the server's reply, not during the click. So both the zero
        // sum and the empty flag are polled rather than asserted.
        AppHarness.waitFor(() -> BasketSingleton.getInstance().getTotalSum() == 0 && BasketSingleton.getInstance().isBasketEmpty());
    }

    /** The drink and snack rows offer the suggestions; a quantity of 2 adds two, cancelling the quantity removes the item. */
    @Test
    public void suggestedDrinkWithQuantityAndCancelledSnack() throws Exception {
        final Activity a = Shopper.guest();
        Shopper.addPizza(a);
        assertEquals("Add to your order", Shopper.text(a, R.id.DontForgetText));
        assertEquals("Add for 110₽", Shopper.text(a, R.id.suggestedDrinksButton));
        assertEquals("Add for 240₽", Shopper.text(a, R.id.suggestedSnackButton));

        a.findViewById(R.id.suggestedDrinkLayout).performClick();
        // The quantity dialog is shown asynchronously. Reading it before this wait would find
        // nothing under "choice_quantity".
        AppHarness.waitFor(() -> Shopper.dialog(a, "choice_quantity") != null);
        View quantity = Shopper.dialog(a, "choice_quantity");
        quantity.findViewById(R.id.btnPlus).performClick();
        assertEquals("2", ((TextView) quantity.findViewById(R.id.itemCount)).getText().toString());
        // One press of plus from 1 gives 2, and the button shows 2 x 110 = 220.
        assertEquals("Add · 220 ₽", ((TextView) quantity.findViewById(R.id.btnAddToCart)).getText().toString());
        quantity.findViewById(R.id.btnAddToCart).performClick();
        // The new total is 390 for the pizza plus 220 for the two drinks, which makes 610.
        AppHarness.waitFor(() -> Shopper.text(a, R.id.confirm_order).equals("Checkout · 610 ₽"));
        assertTrue(AppHarness.texts(a.findViewById(android.R.id.list)).containsAll(Arrays.asList("Orange juice", "110 x 2 = 220₽")));

        a.findViewById(R.id.suggestedSnackLayout).performClick();
        AppHarness.waitFor(() -> Shopper.dialog(a, "choice_quantity") != null);
        // The adapter object is kept before cancelling. A cancel leaves the total unchanged, so a
        // new adapter on the list is the only sign that the basket was redrawn.
        final Object lines = ((LinearListView) a.findViewById(android.R.id.list)).getAdapter();
        ((DialogFragment) a.getFragmentManager().findFragmentByTag("choice_quantity")).getDialog().cancel();
        AppHarness.waitFor(() -> ((LinearListView) a.findViewById(android.R.id.list)).getAdapter() != lines);
        // The total is still 610, so the snack offered at 240 was not added.
        assertEquals("Checkout · 610 ₽", Shopper.text(a, R.id.confirm_order));
        assertFalse(AppHarness.texts(a.findViewById(android.R.id.list)).contains("Chicken wings"));
    }

    /** With delivery: below the free-delivery sum the server's delivery price is a line of its own, without buttons. */
    @Test
    public void deliveryLine() throws Exception {
        final Activity a = Shopper.guest();
        // The categories are awaited before a delivery address is set, so that Shopper.deliverTo
        // runs on the loaded menu.
        AppHarness.waitFor(() -> Shopper.frag(a, R.id.content_frame) instanceof CategoriesFragment);
        Shopper.deliverTo(a);
        Shopper.addPizza(a);
        LinearListView lines = (LinearListView) a.findViewById(android.R.id.list);
        // The second child of the list is the delivery row. It holds just a name and a price, and
        // its plus button is not shown.
        assertEquals(Arrays.asList("Delivery", "150₽"), AppHarness.texts(lines.getChildAt(1)));
        assertFalse(lines.getChildAt(1).findViewById(R.id.basketBtnPlus).isShown());
        // The total is 390 for the pizza plus 150 for delivery, which makes 540.
        assertEquals("Checkout · 540 ₽", Shopper.text(a, R.id.confirm_order));
    }
}
