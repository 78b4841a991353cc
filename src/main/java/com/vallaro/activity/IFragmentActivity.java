package com.vallaro.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import java.util.List;

/**
 * The interface can be used for fragment changing
 */
public interface IFragmentActivity {

    void replaceFragment(Fragment fragment, String tag);

    void addFragment(Fragment fragment, String tag);

    /**
     * Adds several fragments in one transaction
     */
    void addFragments(List<Fragment> fragments, FragmentManager frgManager);

    void replaceFragment(Fragment fragment, FragmentTransaction frgTransaction);

    /**
     * Only stages the replacement in the given transaction. The caller commits it, as
     * MakeOrderActivity does.
     */
    void replaceFragment(Fragment fragment, String tag, FragmentTransaction frgTransaction);

    /**
     * Adds several fragments in one transaction
     */
    void addFragments(List<Fragment> fragments, FragmentTransaction frgTransaction);

    boolean isTabletOrOrderActivated();

    void restoreActionBar(final String title);

}
