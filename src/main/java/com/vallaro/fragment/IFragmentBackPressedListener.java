/*
 * Lets a fragment handle a back press and report a boolean result.
 */
package com.vallaro.fragment;

public interface IFragmentBackPressedListener {
    public boolean onBackPressed();
}
