/*
 * Shows delivery terms as a single text taken from the dictionary, and sets the action bar title
 * from another dictionary label. The hosting activity must implement IFragmentActivity, because
 * getActivity is cast to it.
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

public class DeliveryTermsFragment extends Fragment {
	public final static String FRAGMENT_NAME = "deliveryTermsFrag";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without being attached; the container only supplies layout
        // parameters.
        final View view = inflater.inflate(R.layout.fragment_delivery_terms, container, false);
        ((IFragmentActivity)getActivity()).restoreActionBar(CacheResSingleton.getInstance()
    			.getDictionaryString(CacheResSingleton.buildLabelName("menu_deliveryTerms")));
        
        ((TextView)view.findViewById(R.id.deliverTermsText)).setText(CacheResSingleton.getInstance()
    			.getDictionaryString(CacheResSingleton.buildLabelName("deliverTerms")));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
       
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
