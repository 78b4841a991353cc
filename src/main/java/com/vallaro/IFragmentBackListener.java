package com.vallaro;

/**
 * For a fragment that must react when back navigation makes it current again.
 */
public interface IFragmentBackListener {
    /**
     * Is executed when the user returned to the previous fragment
     */
    void onReturned();
}
