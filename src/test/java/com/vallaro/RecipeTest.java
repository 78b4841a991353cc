package com.vallaro;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaro.fragment.BasketFragment;
import com.vallaro.fragment.RecipeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.vallaro.MenuTest.frag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A pizza's recipe: toppings with the live price, the five-modifier limit, clear all, dough, add to basket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RecipeTest {

    /** Pepperoni, traditional 25 cm, 390: its card's recipe button. */
    static View recipe(final Activity a) throws Exception {
        ProductTest.card(a, 0, 0).findViewById(R.id.recipe_order_btn).performClick();
        AppHarness.waitFor(() -> frag(a, R.id.content_frame_extra) instanceof RecipeFragment
                && a.findViewById(R.id.scrollRecipe).getVisibility() == View.VISIBLE);
        return a.findViewById(R.id.content_frame_extra);
    }

    /** Taps + or - on the modifier row with this title; returns the row's count. */
    static String tap(View recipe, String title, int button) {
        ViewGroup rows = (ViewGroup) recipe.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppHarness.texts(rows.getChildAt(i)).get(0).equals(title) && rows.getChildAt(i).findViewById(button) != null) {
                rows.getChildAt(i).findViewById(button).performClick();
                AppHarness.idle();
                return ((TextView) ((ViewGroup) recipe.findViewById(android.R.id.list)).getChildAt(i)
                        .findViewById(R.id.modifierCount)).getText().toString();
            }
        }
        throw new AssertionError(title);
    }

    static String orderButton(View recipe) {
        List<String> texts = AppHarness.texts(recipe);
        return texts.get(texts.size() - 1);
    }

    @Test
    public void toppingsChangeThePriceAndGoToTheBasket() throws Exception {
        final Activity a = MenuTest.takeoutUser();
        View recipe = recipe(a);
        assertEquals("Order 390₽", orderButton(recipe));
        // a second mozzarella is its linked extra at 60; mushrooms 50; removing the sauce costs nothing
        assertEquals("2", tap(recipe, "Mozzarella", R.id.btnModPlus));
        assertEquals("Order 450₽", orderButton(recipe));
        assertEquals("1", tap(recipe, "Mushrooms", R.id.btnModPlus));
        assertEquals("0", tap(recipe, "Tomato sauce", R.id.btnModMinus));
        assertEquals("Order 500₽", orderButton(recipe));

        recipe.findViewById(R.id.recipeOrderBtn).performClick();
        MenuTest.withoutAccount(a);
        AppHarness.waitFor(() -> frag(a, R.id.content_frame) instanceof BasketFragment
                && AppHarness.texts(a.findViewById(R.id.content_frame)).contains("Pepperoni"));
        // the server priced the same modifiers the same way
        assertTrue(AppHarness.texts(a.findViewById(R.id.content_frame)).contains("500 x 1 = 500₽"));
        assertEquals("500", AppHarness.texts(a.findViewById(R.id.basketPrice)).get(0));
    }

    @Test
    public void fiveAddedModifiersAtMostThenClearAllAndDough() throws Exception {
        Activity a = MenuTest.takeoutUser();
        View recipe = recipe(a);
        for (int i = 0; i < 3; i++) {
            tap(recipe, "Mushrooms", R.id.btnModPlus);
        }
        tap(recipe, "Olives", R.id.btnModPlus);
        assertEquals("2", tap(recipe, "Olives", R.id.btnModPlus));
        assertEquals("Order 620₽", orderButton(recipe));
        // five added: neither a new topping nor a second mozzarella is taken
        assertEquals("0", tap(recipe, "Bacon", R.id.btnModPlus));
        assertEquals("1", tap(recipe, "Mozzarella", R.id.btnModPlus));
        assertEquals("Order 620₽", orderButton(recipe));
        // one removed makes room again
        tap(recipe, "Olives", R.id.btnModMinus);
        assertEquals("1", tap(recipe, "Bacon", R.id.btnModPlus));
        assertEquals("Order 650₽", orderButton(recipe));

        recipe.findViewById(R.id.recipeModifiersReset).performClick();
        AppHarness.idle();
        assertEquals("Order 390₽", orderButton(recipe));
        assertEquals("1", tap(recipe, "Mushrooms", R.id.btnModPlus));

        // the pan dough is another product: its recipe loads with its own price
        recipe.findViewById(R.id.layoutDough).performClick();
        MenuTest.choose(a.getFragmentManager(), "chooseDoughDialog", "Pan");
        AppHarness.waitFor(() -> "Order 420₽".equals(orderButton(a.findViewById(R.id.content_frame_extra))));
        assertEquals("Pan", ((TextView) a.findViewById(R.id.recipeDoughButton)).getText().toString());
    }
}
