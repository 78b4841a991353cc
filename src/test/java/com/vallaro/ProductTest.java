/*
 * Robolectric tests of the product card that opens in content_frame_extra. Size and dough dialogs
 * pick a variant and its price, and the order button puts it in the basket. An unreachable server
 * shows an error dialog and leaves the button usable. The add's progress bar clears when the guest
 * opens another card or goes to log in. The card and shown helpers are also used by other tests.
 */
package com.vallaro;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.view.View;

import com.vallaro.fragment.BasketFragment;
import com.vallaro.fragment.LoginFragment;
import com.vallaro.fragment.ProductDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static com.vallaro.MenuTest.choose;
import static com.vallaro.MenuTest.frag;
import static com.vallaro.MenuTest.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A product card and its variant choosers; the chosen variant into the basket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ProductTest {

    /** Opens the card of the row in the category; with an order method chosen it comes up in the right pane. */
    static View card(final Activity a, int category, int row) throws Exception {
        openRow(a, category, row);
        // The fragment being attached is not enough: scrollDetails must also be visible before the
        // card's texts are read.
        AppHarness.waitFor(() -> frag(a, R.id.content_frame_extra) instanceof ProductDetailsFragment
                && a.findViewById(R.id.scrollDetails).getVisibility() == View.VISIBLE);
        return a.findViewById(R.id.content_frame_extra);
    }

    static List<String> shown(View card) {
        // Drops the first text. In the first test the card starts with "Tomato sauce, mozzarella,
        // pepperoni", so the list starts at "Traditional". An empty list makes subList(1, 0)
        // throw.
        List<String> texts = AppHarness.texts(card);
        return texts.subList(1, texts.size());
    }

    @Test
    public void pizzaSizeAndDoughPickTheVariantAndPrice() throws Exception {
        Activity a = MenuTest.takeoutUser();
        View card = card(a, 0, 0);
        assertEquals(View.GONE, a.findViewById(R.id.price_may_vary_text).getVisibility());
        // Pepperoni, traditional dough at 25 cm, costs 390, and the order button repeats the
        // price.
        assertEquals(Arrays.asList("Tomato sauce, mozzarella, pepperoni", "Traditional", "25 cm", "390", "₽", "Change recipe", "Order 390₽"),
                AppHarness.texts(card));

        // the size list holds the sizes of the current dough only
        card.findViewById(R.id.choose_size_layout).performClick();
        choose(a.getFragmentManager(), "sizesDialog", "30 cm");
        // Going from 25 to 30 cm raises the price from 390 to 550, and the button follows.
        assertEquals(Arrays.asList("Traditional", "30 cm", "550", "₽", "Change recipe", "Order 550₽"), shown(card));

        // switching the dough keeps the size
        card.findViewById(R.id.choose_dough_layout).performClick();
        choose(a.getFragmentManager(), "doughDialog", "Pan");
        // Traditional to pan at 30 cm: 550 becomes 590, and the size stays 30 cm.
        assertEquals(Arrays.asList("Pan", "30 cm", "590", "₽", "Change recipe", "Order 590₽"), shown(card));
    }

    @Test
    public void chosenSnackGoesToTheBasket() throws Exception {
        final Activity a = MenuTest.takeoutUser();
        // wings have one attribute group, so one chooser with their portions
        View card = card(a, 1, 2);
        assertEquals(Arrays.asList("6 pieces", "240", "₽", "Order 240₽"), shown(card));
        // The single chooser for the wings' portions sits in the dough layout and opens the
        // "doughDialog": 6 to 9 pieces takes 240 to 330.
        card.findViewById(R.id.choose_dough_layout).performClick();
        choose(a.getFragmentManager(), "doughDialog", "9 pieces");
        assertEquals(Arrays.asList("9 pieces", "330", "₽", "Order 330₽"), shown(card));

        card.findViewById(R.id.details_order_btn).performClick();
        MenuTest.withoutAccount(a);
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof BasketFragment
                && AppHarness.texts(a.findViewById(R.id.content_frame)).contains("Chicken wings"));
        // A basket row reads price x quantity = total, here 330 x 1 = 330₽.
        assertTrue(AppHarness.texts(a.findViewById(R.id.content_frame)).contains("330 x 1 = 330₽"));
        assertEquals("330", AppHarness.texts(a.findViewById(R.id.basketPrice)).get(0));
    }

    @Test
    public void failedAddIsShownAndTheButtonWorksAgain() throws Exception {
        final Activity a = MenuTest.takeoutUser();
        View card = card(a, 0, 1);
        String root = Common.ROOT_HTTP;
        // Port 1 on the loopback address refuses the connection, so the add fails. The saved root
        // is put back before the retry below.
        Common.ROOT_HTTP = "http://127.0.0.1:1";
        card.findViewById(R.id.details_order_btn).performClick();
        AppHarness.waitFor(() -> a.getFragmentManager().findFragmentByTag("okDialog") != null);
        DialogFragment error = (DialogFragment) a.getFragmentManager().findFragmentByTag("okDialog");
        // The dialog's first text carries the "Server error: " prefix.
        assertTrue(AppHarness.texts(error.getDialog().getWindow().getDecorView()).get(0).startsWith("Server error: "));
        error.dismiss();
        // Margherita's 320 must not reach the basket total after the failed add.
        assertFalse(AppHarness.texts(a.findViewById(R.id.basketPrice)).contains("320"));

        Common.ROOT_HTTP = root;
        // The same button works again once the dialog is dismissed.
        card.findViewById(R.id.details_order_btn).performClick();
        MenuTest.withoutAccount(a);
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof BasketFragment
                && AppHarness.texts(a.findViewById(R.id.content_frame)).contains("Margherita"));
        assertEquals("320", AppHarness.texts(a.findViewById(R.id.basketPrice)).get(0));
    }

    static boolean progressShown(Activity a) {
        // INVISIBLE and GONE both count as not shown.
        return a.findViewById(R.id.request_progress).getVisibility() == View.VISIBLE;
    }

    @Test
    public void addProgressEndsWhenTheGuestGoesToLogInOrHasLeftTheCard() throws Exception {
        final Activity a = MenuTest.takeoutUser();
        View card = card(a, 0, 1);
        // the user opens another pizza before the add comes back
        card.findViewById(R.id.details_order_btn).performClick();
        // Progress shows at once, before the add's reply comes back.
        assertTrue(progressShown(a));
        ListFragment products = (ListFragment) frag(a, R.id.content_frame);
        products.getListView().performItemClick(products.getListView().getChildAt(0), 0, 0);
        // Applies the card swap now instead of leaving it pending.
        a.getFragmentManager().executePendingTransactions();
        // The progress must clear even though the card that started the add is gone.
        AppHarness.waitFor(() -> !progressShown(a));

        // on the new card the first add offers login; the guest takes it
        AppHarness.waitFor(() -> a.findViewById(R.id.scrollDetails).getVisibility() == View.VISIBLE);
        // Looked up from the activity, since the new card replaced the old card's views.
        a.findViewById(R.id.details_order_btn).performClick();
        AppHarness.waitFor(() -> a.getFragmentManager().findFragmentByTag("loginCancelDialogFragment") != null);
        DialogFragment suggestion = (DialogFragment) a.getFragmentManager().findFragmentByTag("loginCancelDialogFragment");
        suggestion.getDialog().findViewById(R.id.btn_ok).performClick();
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof LoginFragment);
        // After the guest goes to log in, no progress is left showing.
        assertFalse(progressShown(a));
    }
}
