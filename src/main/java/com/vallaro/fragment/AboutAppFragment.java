/*
 * Builds the about-app page. It inflates a shared text layout, sets the action bar title from a
 * dictionary label, and fills the text view from CacheResSingleton when the view is created.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.singletons.CacheResSingleton;

/**
 * Static page opened from the settings. Shows the dictionary text under ABOUT_APP_KEY in the
 * delivery terms layout.
 */
public class AboutAppFragment extends Fragment {

    /**
     * The host activity must implement IFragmentActivity, or the cast below throws
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery_terms, container, false);
        ((IFragmentActivity) getActivity()).restoreActionBar(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("settings_about_app")));

        ((TextView) view.findViewById(R.id.deliverTermsText)).setText(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.ABOUT_APP_KEY));
        return view;
    }
}
