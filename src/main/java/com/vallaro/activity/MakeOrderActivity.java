/*
 * Drives the ordering flow, with a radio-button step bar above the content frame.
 * provideMainContent labels the step buttons from the dictionary and installs a listener that lets
 * the user jump back to an earlier step. It then opens either the basket or the order-method
 * fragment, depending on the NAVIGATE_TO_BASKET extra. Each fragment added or replaced through the
 * overridden hooks first syncs the step bar and which buttons are enabled, and hides the right
 * drawer item outside the menu step. Cart clicks and basket additions reset the back stack to a
 * fresh basket, and drawer selections hand off to ApplicationRootActivity.
 */
package com.vallaro.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.vallaro.R;
import com.vallaro.fragment.BasketFragment;
import com.vallaro.fragment.CategoriesFragment;
import com.vallaro.fragment.ComboProductsFragment;
import com.vallaro.fragment.IStepFragment;
import com.vallaro.fragment.OrderMethodFragment;
import com.vallaro.fragment.ProductDetailsFragment;
import com.vallaro.fragment.ProductsMenuFragment;
import com.vallaro.fragment.RecipeFragment;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.OrderSingleton;
import com.vallaro.view.ActionCartBar;

import java.util.Arrays;
import java.util.List;

public class MakeOrderActivity extends ApplicationRootActivity {


    /**
     * Intent extra that is read with a default of true, so when it is absent the activity opens on
     * the basket.
     */
    public static final String NAVIGATE_TO_BASKET = "navigate_to_basket";
    private RadioGroup buttonsBar;

    @Override
    protected void provideMainContent() {
        buttonsBar = (RadioGroup) findViewById(R.id.buttons);
        // The dictionary's text for a missing entry. Each step label first tries the raw server
        // key and falls back to a built label name when the lookup returns null or this text.
        String notFound = CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("not_found_label"));
        /*set delivery_step_text*/
        String fStepString = CacheResSingleton.getInstance().getDictionaryString("shop.order.step.address");
        if (fStepString == null || fStepString.equals(notFound)) {
            fStepString = CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("delivery_step_text"));
        }
        /*set menu_step_text*/
        String sStepString = CacheResSingleton.getInstance().getDictionaryString("shop.order.step.menu");
        if (sStepString == null || sStepString.equals(notFound)) {
            sStepString = CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("menu_step_text"));
        }
        /*set ordering_step_text*/
        String tStepString = CacheResSingleton.getInstance().getDictionaryString("shop.order.step.checkout");
        if (tStepString == null || tStepString.equals(notFound)) {
            tStepString = CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ordering_step_text"));
        }
        ((RadioButton) buttonsBar.findViewById(R.id.delivery_step)).setText(fStepString);
        ((RadioButton) buttonsBar.findViewById(R.id.menu_step)).setText(sStepString);
        ((RadioButton) buttonsBar.findViewById(R.id.ordering_step)).setText(tStepString);
        // Acts only on moves to an earlier step than the one shown in content_frame. Forward
        // presses are ignored here, and checkEditability limits them by disabling buttons.
        buttonsBar
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Turns the checked radio button id into its OrderStep.
                        OrderStep step = OrderStep.getByButton(checkedId);
                        /* Check, by the current fragment (content_frame), for the steps before*/
                        Fragment fr = getFragmentManager().findFragmentById(R.id.content_frame);
                        // If the current content is not a step fragment, the click changes
                        // nothing.
                        if (fr instanceof IStepFragment) {
                            OrderStep currentStep = ((IStepFragment) fr).getFragmentStep();
                            /*Only going back to an earlier step is handled here*/
                            if (step.getIndex() < currentStep.getIndex()) {
                                Fragment fragment = null;
                                String fragmentName = null;
                                // Only step indices 2 (basket) and 1 (order method) have a
                                // fragment to return to; any other earlier step leaves fragment
                                // null and is skipped.
                                if (step.getIndex() == 2) {
                                    fragment = BasketFragment.newInstance(BasketFragment.SuggestionVisibility.SHOW);
                                    fragmentName = "basketFrag";
                                } else {
                                    if (step.getIndex() == 1) {
                                        fragment = OrderMethodFragment.newInstance();
                                        fragmentName = "OrderMethodFrag";
                                    }
                                }
                                /*Process the back navigation*/
                                if (fragment != null) {
                                    FragmentManager frgManager = getFragmentManager();
                                    // If the tag is on the stack, pop up to and including it;
                                    // otherwise clear the whole stack. The pop is queued before
                                    // the commit, so it runs first.
                                    if (
                                            frgManager.findFragmentByTag(fragmentName) != null) {
                                        frgManager.popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    } else {
                                        frgManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                    // update the main content by replacing fragments
                                    FragmentTransaction frgTransaction = frgManager.beginTransaction();
                                    replaceFragment(fragment, fragmentName, frgTransaction);
                                    frgTransaction.commit();
                                    // Re-enables the buttons for the step just returned to,
                                    // without waiting for the new fragment to call initStep.
                                    checkEditability(step);
                                }
                            }
                        }

                    }
                });
        hideKeyboard();
        Fragment fragment;
        String fragmentName;
        OrderStep step;
        // With the default true, an intent without the extra opens the basket.
        boolean isNavigateToBasket = getIntent().getBooleanExtra(NAVIGATE_TO_BASKET, true);
        if (isNavigateToBasket) {
            fragment = BasketFragment.newInstance(BasketFragment.SuggestionVisibility.SHOW);
            fragmentName = "basketFrag";
            // Both branches cast to IStepFragment to get the step that checkEditability needs at
            // the end of this method.
            step = ((IStepFragment) fragment).getFragmentStep();
        } else {

            fragment = OrderMethodFragment.newInstance();
            fragmentName = "OrderMethodFrag";
            step = ((IStepFragment) fragment).getFragmentStep();
        }
        setUpFragment(fragment, fragmentName, NavigationPoint.CATEGORIES);
        // Gives OrderSingleton this activity as its context.
        OrderSingleton.getInstance().setContext(this);
        checkEditability(step);
    }

    @Override
    protected boolean interceptCategoriesClick() {
        return false;
    }

    /**
     * On phones an open drawer is closed first; in every other case the default back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        if (!isTablet && mDrawer.isDrawerOpen(mDrawerListView)) {
            mDrawer.closeDrawer(mDrawerListView);
        } else {
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                super.onBackPressed();
            } else {
                super.onBackPressed();

            }
        }
    }

    /**
     * Replaces the content with a new basket fragment and clears the back stack. The pop is queued
     * before the commit, so it runs first and the basket lands on an empty stack. The image and
     * description arguments are not read.
     */
    @Override
    public void onItemAddedOnBasket(String image, String description) {
        FragmentManager frgManager = getFragmentManager();
        // update the main content by replacing fragments
        FragmentTransaction frgTransaction = frgManager.beginTransaction();
        Fragment fragment = BasketFragment.newInstance(BasketFragment.SuggestionVisibility.SHOW);
        replaceFragment(fragment, "basketFrag", frgTransaction);
        frgManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        frgTransaction.commit();

    }

    @Override
    public void setActionCartItem(MenuItem actionItem) {
        super.setActionCartItem(actionItem);
        getActionCartItem().setClickCallback(new ActionCartBar.IClickCallback() {

            @Override
            public void onClick() {
                // Navigates only from menu-browsing screens: products menu, categories, product
                // details, recipe and combo. Elsewhere, such as on the basket or order method
                // screen, the click does nothing.
                Fragment f = getFragmentManager().findFragmentById(R.id.content_frame);
                if (f != null && (f instanceof ProductsMenuFragment || f instanceof CategoriesFragment
                        || f instanceof ProductDetailsFragment || f instanceof RecipeFragment
                        || f instanceof ComboProductsFragment)) {
                    FragmentManager frgManager = getFragmentManager();
                    FragmentTransaction frgTransaction = frgManager.beginTransaction();
                    Fragment fragment = BasketFragment.newInstance(BasketFragment.SuggestionVisibility.SHOW);
                    replaceFragment(fragment, "basketFrag", frgTransaction);
                    frgManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    frgTransaction.commit();
                }
            }
        });
    }

    @Override
    protected int provideRootLayout() {
        return R.layout.activity_make_order;
    }

    /**
     * Syncs the step bar before the parent class performs the replace.
     */
    @Override
    protected void repFragment(Fragment fragment, FragmentTransaction frgTransaction) {
        initStep(fragment);
        boolean needToHide = false;
        // Hides the item for any step fragment whose step is not MenuStep, and for BasketFragment
        // whatever step it reports. Other fragments leave the drawer item as it is, and nothing
        // here shows it again.
        if (fragment instanceof IStepFragment) {
            OrderStep fragmentStep = ((IStepFragment) fragment).getFragmentStep();
            if (fragmentStep != OrderStep.MenuStep) {
                needToHide = true;
            }
            if (fragment instanceof BasketFragment) {
                needToHide = true;
            }
        }
        /*The right drawer item is hidden outside the menu step*/
        if (needToHide) {
            hideRightDrawerItem();
        }
        super.repFragment(fragment, frgTransaction);
    }

    /**
     * Checking the button runs the step bar's change listener, which reacts only when the chosen
     * step is earlier than the fragment currently in content_frame. Fragments that are not step
     * fragments leave the bar untouched.
     */
    private void initStep(Fragment fragment) {
        if (fragment instanceof IStepFragment) {
            OrderStep step = ((IStepFragment) fragment).getFragmentStep();

            buttonsBar.check(step.getStep());
            checkEditability(step);
        }
    }

    /**
     * Disables every step that getNextSteps returns and enables all the others. For example, if it
     * returns one later step, that button is disabled and the remaining ones are enabled. Every
     * OrderStep must have a button inside buttonsBar, because the result of findViewById is used
     * without a null check.
     */
    private void checkEditability(OrderStep step) {
        OrderStep[] nextSteps = OrderStep.getNextSteps(step);
        List<OrderStep> elems = Arrays.asList(nextSteps);
        for (OrderStep st : OrderStep.values()) {
            boolean enabled = !elems.contains(st);
            int id = st.getStep();
            View button = buttonsBar.findViewById(id);
            button.setEnabled(enabled);
        }
    }

    /**
     * Follows the same steps as repFragment: it syncs the step bar, hides the drawer item if
     * needed, and then lets the parent class add the fragment.
     */
    @Override
    protected void addFragment(Fragment fragment, FragmentTransaction frgTransaction) {

        initStep(fragment);
        boolean needToHide = false;
        if (fragment instanceof IStepFragment) {
            OrderStep fragmentStep = ((IStepFragment) fragment).getFragmentStep();
            if (fragmentStep != OrderStep.MenuStep) {
                needToHide = true;
            }
            if (fragment instanceof BasketFragment) {
                needToHide = true;
            }
        }
        /*The right drawer item is hidden outside the menu step*/
        if (needToHide) {
            hideRightDrawerItem();
        }
        super.addFragment(fragment, frgTransaction);
    }

    /**
     * Always leaves this activity: it starts ApplicationRootActivity with CLEAR_TOP, passes the
     * chosen point under "ph:nav", finishes itself and reports the selection as handled.
     */
    @Override
    public boolean selectDrawerItem(NavigationPoint nav_point) {
        Intent intent = new Intent(MakeOrderActivity.this, ApplicationRootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ph:nav", nav_point);
        overridePendingTransition(-1, -1);
        startActivity(intent);
        finish();
        return true;
    }

}
