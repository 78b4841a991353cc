/*
 * Robolectric tests that drive the app's screens as a newly signed-up user who saves customised
 * pizzas as named recipes, then lists, opens, orders, edits and deletes them. The static helpers
 * build on each other: menu() opens the drawer's Menu entry, pizzas() opens its first category,
 * recipe() taps a pizza and follows the product card to its recipe view, and save() names and
 * saves that view. Each test starts the app through AppHarness, creates an account through
 * AccountTest, and checks the visible views, the started activities and BasketSingleton's totals.
 * The view helpers click, content, dialog and drawer come from AccountTest.
 */
package com.vallaro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.fragment.AccountFavoriteFragment;
import com.vallaro.fragment.AccountFragment;
import com.vallaro.fragment.FavoritesFragment;
import com.vallaro.fragment.ProductDetailsFragment;
import com.vallaro.fragment.ProductsMenuFragment;
import com.vallaro.fragment.RecipeFragment;
import com.vallaro.singletons.BasketSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.vallaro.AccountTest.click;
import static com.vallaro.AccountTest.content;
import static com.vallaro.AccountTest.dialog;
import static com.vallaro.AccountTest.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved recipes (favourites) of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FavoritesTest {
    /**
     * MENU is the drawer position handed to drawer(); PEPPERONI and MARGHERITA are positions in
     * the Pizza category's product list, as tapped by recipe().
     */
    static final int MENU = 1, PEPPERONI = 0, MARGHERITA = 1;

    /**
     * Runs before each test, and so before AppHarness.start(), so the app starts with the tutorial
     * flag and city id already stored and no order method, which is why recipe() expects the
     * order-method screen.
     */
    @Before
    public void returningGuest() {
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1").commit();
    }

    /**
     * The fragment in the right-hand extra frame, or null when that frame is empty; waits re-read
     * it on each poll because fragments there are replaced.
     */
    static Fragment extra(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.content_frame_extra);
    }

    /**
     * The row is built fresh from the adapter instead of taken from the laid-out children, so a
     * position that is not on screen can still be tapped; the position doubles as the row id.
     */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHarness.idle();
    }

    /** The child of a modifier or favourite list whose title reads so. */
    static View row(View list, int titleId, String title) {
        // Only rows currently laid out are searched, and the first whose title text matches
        // exactly wins; rows without a view of that id are skipped.
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView t = (TextView) group.getChildAt(i).findViewById(titleId);
            if (t != null && title.equals(t.getText().toString())) {
                return group.getChildAt(i);
            }
        }
        // The message lists every text in the list, so a failing lookup shows what was actually on
        // screen.
        throw new AssertionError(title + " not in " + AppHarness.texts(list));
    }

    /**
     * Menu, Pizza, a pizza, its recipe button. With no order method chosen the app also opens the order-method
     * screen; the user comes back from it to the product card beside the menu.
     */
    static View recipe(Activity a, int pizza) throws Exception {
        tap(pizzas(a), pizza);
        // getNextStartedActivity consumes the recorded intent, so each recipe() call checks the
        // start caused by its own tap; it fails if no activity was started.
        assertEquals(MakeOrderActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // isShown() also needs every ancestor visible, so this waits for the product card to be
        // actually on screen, not just attached.
        AppHarness.waitFor(() -> extra(a) instanceof ProductDetailsFragment
                && extra(a).getView().findViewById(R.id.recipe_order_btn).isShown());
        click(extra(a).getView().findViewById(R.id.recipe_order_btn));
        AppHarness.waitFor(() -> extra(a) instanceof RecipeFragment
                && extra(a).getView().findViewById(R.id.recipeOrderBtn).isShown());
        // The recipe fragment's root view; callers look up its modifier list, name field and
        // buttons inside it.
        return extra(a).getView();
    }

    static ListView menu(Activity a) throws Exception {
        drawer(a, MENU);
        ListView categories = (ListView) content(a).getView().findViewById(android.R.id.list);
        // The list reference is taken before the wait, so the wait only watches for this list's
        // adapter to be set and to have at least one row.
        AppHarness.waitFor(() -> categories.getAdapter() != null && categories.getCount() > 0);
        return categories;
    }

    static ListView pizzas(Activity a) throws Exception {
        // Position 0 of the categories is the category whose products pizzas() returns.
        tap(menu(a), 0);
        AppHarness.waitFor(() -> content(a) instanceof ProductsMenuFragment
                && content(a).getView().findViewById(android.R.id.list).isShown());
        return (ListView) content(a).getView().findViewById(android.R.id.list);
    }

    static void addTopping(View recipe, String topping) {
        // One click adds one portion of the topping; calling it twice gives a count of 2, as
        // viewOrderAndChangeASavedRecipe shows.
        click(row(recipe.findViewById(android.R.id.list), R.id.modifierTitle, topping).findViewById(R.id.btnModPlus));
    }

    static void save(View recipe, String name) throws Exception {
        ((EditText) recipe.findViewById(R.id.favorite_name)).setText(name);
        // Clears earlier toasts, otherwise a "Recipe saved" toast from a previous save would
        // satisfy the wait at once.
        ShadowToast.reset();
        click(recipe.findViewById(R.id.save_favorite_button));
        AppHarness.waitFor(() -> ShadowToast.showedToast("Recipe saved"));
    }

    /** The favourites tab of the account page, once its list has come. */
    static View accountFavorites(Activity a, int count) throws Exception {
        drawer(a, AccountTest.FAVORITES);
        AccountTest.settle();
        RadioButton tab = (RadioButton) content(a).getView().findViewById(R.id.favorites_account_tab);
        // The tab title ends with the count in brackets once the list has loaded; for count 2 the
        // wait looks for a title ending in "(2)".
        AppHarness.waitFor(() -> tab.getText().toString().endsWith("(" + count + ")"));
        for (Fragment page : content(a).getChildFragmentManager().getFragments()) {
            if (page instanceof AccountFavoriteFragment) {
                // The page's list view; findViewById on it returns the first matching descendant,
                // so callers clicking a button through it hit the first row.
                return page.getView().findViewById(R.id.favorite_list);
            }
        }
        throw new AssertionError("no favourites page");
    }

    /** A customised pizza saved under a name; an empty name is refused first. */
    @Test
    public void saveCustomisedRecipeUnderAName() throws Exception {
        Activity a = AppHarness.start();
        AccountTest.newAccount(a, "Dina");
        View recipe = recipe(a, PEPPERONI);
        addTopping(recipe, "Mushrooms");
        // With Pepperoni at 390 in the other tests, one portion of Mushrooms brings the order
        // button to 440.
        assertEquals("Order 440₽", ((TextView) recipe.findViewById(R.id.recipeOrderBtn)).getText().toString());
        // Saved with the name field still empty, which shows a dialog instead of saving.
        click(recipe.findViewById(R.id.save_favorite_button));
        assertTrue(AccountTest.awaitDialog().startsWith("Enter a name for the recipe"));
        click(dialog().findViewById(R.id.btn_ok));
        save(recipe, "Dina's pepperoni");
        // The drawer's My recipes entry shows the number of saved recipes, 1 here.
        AppHarness.waitFor(() -> AccountTest.drawerTexts(a).contains("My recipes|1"));
    }

    /** The menu's "My recipes" row lists the saved recipes (or says there are none); a row opens its recipe. */
    @Test
    public void listRecipesFromTheMenu() throws Exception {
        Activity a = AppHarness.start();
        AccountTest.newAccount(a, "Egor");
        // Position 4 is the My recipes row of the categories list for a signed-in user.
        tap(menu(a), 4);
        assertTrue(content(a) instanceof FavoritesFragment);
        AppHarness.waitFor(() -> content(a).getView().findViewById(R.id.empty_layout).isShown());
        assertTrue(AppHarness.texts(content(a).getView()).contains("You have no saved recipes yet"));
        // Each recipe() call goes back through the menu, so both saves start from a fresh recipe
        // view.
        save(recipe(a, PEPPERONI), "Hot");
        save(recipe(a, MARGHERITA), "Mild");
        tap(menu(a), 4);
        ListView list = (ListView) content(a).getView().findViewById(R.id.listview_favorites);
        AppHarness.waitFor(() -> list.isShown());
        // Recipes are listed in the order they were saved.
        assertEquals("Hot", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.favorite_title)).getText());
        assertEquals("Mild", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.favorite_title)).getText());
        tap(list, 1);
        // A row opens its recipe in the extra pane, beside the list.
        AppHarness.waitFor(() -> extra(a) instanceof RecipeFragment && extra(a).getView().findViewById(R.id.recipeOrderBtn).isShown());
        assertEquals("Mild", ((TextView) extra(a).getView().findViewById(R.id.recipeTitle)).getText().toString());
    }

    /** The account tab's recipe button shows the saved toppings read-only; order puts it in the basket; change edits it. */
    @Test
    public void viewOrderAndChangeASavedRecipe() throws Exception {
        Activity a = AppHarness.start();
        AccountTest.newAccount(a, "Fedor");
        View recipe = recipe(a, PEPPERONI);
        addTopping(recipe, "Olives");
        addTopping(recipe, "Olives");
        save(recipe, "Olive pepperoni");
        // Opened from the account page, the recipe shows in the main content pane instead.
        click(accountFavorites(a, 1).findViewById(R.id.recipe_button));
        AppHarness.waitFor(() -> content(a) instanceof RecipeFragment
                && content(a).getView().findViewById(R.id.recipeOrderBtn).isShown());
        View shown = content(a).getView();
        assertEquals("Olive pepperoni", ((TextView) shown.findViewById(R.id.recipeTitle)).getText().toString());
        View olives = row(shown.findViewById(android.R.id.list), R.id.modifierTitle, "Olives");
        assertEquals("2", ((TextView) olives.findViewById(R.id.modifierCount)).getText().toString());
        // The read-only view has no plus button on its modifier rows.
        assertEquals(null, olives.findViewById(R.id.btnModPlus));
        // 390 for the pizza plus two Olives gives 470, so each portion costs 40.
        assertEquals("Order 470₽", ((TextView) shown.findViewById(R.id.recipeOrderBtn)).getText().toString());

        click(shown.findViewById(R.id.recipeOrderBtn));
        AppHarness.waitFor(() -> shadowOf(a).getNextStartedActivity() != null);
        // The basket total equals the recipe's price shown on its order button.
        assertEquals(470, BasketSingleton.getInstance().getTotalSum());

        click(shown.findViewById(R.id.buttonnEdit));
        // Waiting for a different root view tells the edit screen apart from the read-only one it
        // replaces.
        AppHarness.waitFor(() -> content(a).getView() != shown && content(a).getView().findViewById(R.id.recipeOrderBtn).isShown());
        View edit = content(a).getView();
        assertEquals("Olive pepperoni", ((EditText) edit.findViewById(R.id.favorite_name)).getText().toString());
        assertEquals("2", ((TextView) row(edit.findViewById(android.R.id.list), R.id.modifierTitle, "Olives")
                .findViewById(R.id.modifierCount)).getText().toString());
        addTopping(edit, "Bacon");
        // Saving an edited recipe under its old name ends with the same toast as a first save.
        save(edit, "Olive pepperoni");
    }

    /** The account tab's order button puts the recipe in the basket and opens the order flow. */
    @Test
    public void putARecipeIntoTheBasket() throws Exception {
        Activity a = AppHarness.start();
        AccountTest.newAccount(a, "Galina");
        save(recipe(a, MARGHERITA), "Plain");
        View list = accountFavorites(a, 1);
        click(list.findViewById(R.id.order_button));
        // peek leaves the intent in place so the next line can read it.
        AppHarness.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).peekNextStartedActivity();
        assertEquals(MakeOrderActivity.class.getName(), next.getComponent().getClassName());
        // The default given is true, so this passes only if the extra is present and set to false.
        assertFalse(next.getBooleanExtra("navigate_to_basket", true));
        assertEquals(1, BasketSingleton.getInstance().getProductsCount());
    }

    /** Remove on the account tab after a confirmation, and delete from the recipe view. */
    @Test
    public void deleteRecipes() throws Exception {
        Activity a = AppHarness.start();
        AccountTest.newAccount(a, "Ilya");
        save(recipe(a, PEPPERONI), "First");
        save(recipe(a, MARGHERITA), "Second");
        View list = accountFavorites(a, 2);
        // A row's buttons stay hidden until its text area is tapped.
        assertFalse(row(list, R.id.favorite_title, "First").findViewById(R.id.buttons_layout).isShown());
        click(row(list, R.id.favorite_title, "First").findViewById(R.id.text_layout));
        click(row(list, R.id.favorite_title, "First").findViewById(R.id.remove_button));
        // The dialog's texts in order: recipe name, question, then the Keep and Delete buttons;
        // btn_ok below confirms the delete.
        assertEquals("First|Delete this recipe?|Keep|Delete", AccountTest.awaitDialog());
        click(dialog().findViewById(R.id.btn_ok));
        RadioButton tab = (RadioButton) content(a).getView().findViewById(R.id.favorites_account_tab);
        AppHarness.waitFor(() -> tab.getText().toString().endsWith("(1)"));
        // The same list view object now shows Second first, so the rows are updated in place.
        assertEquals("Second", ((TextView) list.findViewById(R.id.favorite_title)).getText().toString());

        click(list.findViewById(R.id.recipe_button));
        AppHarness.waitFor(() -> content(a) instanceof RecipeFragment);
        click(content(a).getView().findViewById(R.id.buttonnDelete));
        assertEquals("Second|Delete this recipe?|Keep|Delete", AccountTest.awaitDialog());
        click(dialog().findViewById(R.id.btn_ok));
        // Deleting from the recipe view returns to the account page, whose tab count drops to 0.
        AppHarness.waitFor(() -> content(a) instanceof AccountFragment
                && ((TextView) AccountTest.view(a, R.id.favorites_account_tab)).getText().toString().endsWith("(0)"));
    }

    /** A user who leaves the account page while the basket is reloaded stays where they went back to. */
    @Test
    public void leavingBeforeTheBasketIsReloadedStaysOnThePreviousScreen() throws Exception {
        Activity a = AppHarness.start();
        AccountTest.newAccount(a, "Kira");
        save(recipe(a, MARGHERITA), "Plain");
        View list = accountFavorites(a, 1);
        View progress = a.findViewById(R.id.request_progress);
        // The main looper is then stepped by hand, so the test can act while the progress view is
        // still visible.
        list.findViewById(R.id.order_button).performClick();
        // The replies are handled one at a time until the recipe is in the cart and the basket is asked for.
        org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        // A 20-second limit stops the loop even if the progress view never hides.
        long end = System.currentTimeMillis() + 20000;
        while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                // While the looper has nothing queued, a short sleep lets replies from other
                // threads arrive.
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        // Back, which Android answers by popping the account page off the back stack.
        assertTrue(a.getFragmentManager().popBackStackImmediate());
        // The recipe still reaches the basket after the user has left.
        AppHarness.waitFor(() -> BasketSingleton.getInstance().getProductsCount() == 1);
        // Back on the pizza list the user came from, which loads again.
        AppHarness.waitFor(() -> content(a) instanceof ProductsMenuFragment
                && content(a).getView().findViewById(android.R.id.list).isShown());
    }
}
