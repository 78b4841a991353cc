/*
 * Hosts one content frame for choosing an order method and address, starting with an
 * OrderMethodFragment and then swapping or stacking further fragments into that frame. onCreate
 * sets a process-wide default font, inflates the layout given by provideRootLayout and adds the
 * first fragment only on a fresh start. Overloads that take a name record a back-stack entry, and
 * those that take a transaction leave committing to the caller. Back presses pop fragments until
 * only the first entry is left, then close the activity.
 */
package com.vallaro.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.vallaro.R;
import com.vallaro.fragment.OrderMethodFragment;
import com.vallaro.singletons.OrderSingleton;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShowAddressSelectionActivity extends Activity implements IFragmentActivity  {


    protected boolean isTablet = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default font before any layout is inflated; attachBaseContext wraps the context
        // so inflated text views use it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/RFGRegular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(provideRootLayout());
        provideMainContent();

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // True when the portrait_only resource is false; this value is what
        // isTabletOrOrderActivated returns.
        isTablet = !getResources().getBoolean(R.bool.portrait_only);

    }

    private void provideMainContent() {

        // After a recreation the fragment manager has already restored the screen and its
        // back-stack entry.
        if (getFragmentManager().findFragmentById(R.id.content_frame) == null) {
            Fragment fragment = OrderMethodFragment.newInstance(true);
            // The two-argument replace records a back-stack entry named "OrderMethodFrag", so the
            // first screen itself counts as one entry, which onBackPressed relies on.
            replaceFragment(fragment, "OrderMethodFrag");
        }
        OrderSingleton.getInstance().setContext(this);
    }

    protected int provideRootLayout(){
        return R.layout.a_address_selection_short;
    }

    @Override
    public void onBackPressed() {
        // Popping the first entry would leave the frame empty, so with one entry or none the
        // activity finishes instead.
        if (getFragmentManager().getBackStackEntryCount() > 1)
            super.onBackPressed();
        else
            finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean isTabletOrOrderActivated() {
        return isTablet;
    }

    @Override
    public void restoreActionBar(String pageTitle) {

    }

    @Override
    public void replaceFragment(Fragment fragment, String fragmentName) {
        FragmentManager frgManager = getFragmentManager();
        FragmentTransaction frgTransaction = frgManager.beginTransaction();
        replaceFragment(fragment, fragmentName, frgTransaction);

        frgTransaction.commit();
    }

    @Override
    public void addFragment(Fragment fragment, String fragmentName) {
        FragmentManager frgManager = getFragmentManager();
        FragmentTransaction frgTransaction = frgManager.beginTransaction();
        addFragment(fragment, frgTransaction);
        frgTransaction.addToBackStack(fragmentName);
        frgTransaction.commit();
    }

    @Override
    public void addFragments(List<Fragment> fragments, FragmentManager fManager) {
        FragmentTransaction transaction = fManager.beginTransaction();
        addFragments(fragments, transaction);
    }

    @Override
    public void addFragments(List<Fragment> fragments, FragmentTransaction transaction) {
        // A null list still commits an empty transaction; none of the added fragments gets a
        // back-stack entry.
        if (fragments != null)
            for (Fragment fragment : fragments) {
                addFragment(fragment, transaction);
            }
        transaction.commit();
    }

    @Override
    public void replaceFragment(Fragment fragment, String fragmentName, FragmentTransaction frgTransaction) {
        // Does not commit; the caller owns the transaction, as replaceFragment(Fragment, String)
        // does by committing right after.
        repFragment(fragment, frgTransaction);
        frgTransaction.addToBackStack(fragmentName);
    }

    @Override
    public void replaceFragment(Fragment fragment, FragmentTransaction frgTransaction) {
        repFragment(fragment, frgTransaction);
    }

    protected void repFragment(Fragment fragment, FragmentTransaction frgTransaction) {
        // Replace removes the fragments already in content_frame; addFragment below stacks on top
        // of them instead.
        frgTransaction.replace(R.id.content_frame, fragment);
    }

    protected void addFragment(Fragment fragment, FragmentTransaction frgTransaction) {
        frgTransaction.add(R.id.content_frame, fragment);
    }

}
