package com.vallaro.fragment;

import android.app.Fragment;

/**
 * Fragment to be embedded in profile fragment tabs.
 */
public abstract class AccountSubFragment extends Fragment {

    /**
     * Set by AccountFragment right after construction and before loadData. It is null if the
     * fragment is created any other way.
     */
    AccountFragment accountFragment;

    public void setAccountFragment(AccountFragment accountFragment) {
        this.accountFragment = accountFragment;
    }

    /**
     * Loads data of the tab; called when the account fragment creates this fragment.
     */
    public void loadData() {}

}
