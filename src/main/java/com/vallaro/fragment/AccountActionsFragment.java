package com.vallaro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vallaro.R;
import com.vallaro.adapter.BannersAdapter;
import com.vallaro.model.Banners.Banner;
import com.vallaro.singletons.CacheResSingleton;

import java.util.List;

/**
 * Account tab that lists the banners supplied by CacheResSingleton.
 */
public class AccountActionsFragment extends AccountSubFragment {

    public static AccountActionsFragment newInstance() {
        AccountActionsFragment fragment = new AccountActionsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_account_actions,container,false);

        // The list is filled when the callback fires. The adapter uses the activity at that
        // moment, and the ListView is looked up from the captured root view; a reply that comes
        // after the fragment has left its activity is dropped.
        CacheResSingleton.getInstance().performBannersCacheRequest(new CacheResSingleton.OnListLoadedCallback<Banner>() {
            @Override
            public void onListLoaded(List<Banner> list) {
                if (getActivity() == null) {
                    return;
                }
                BannersAdapter mBannerAdapter = new BannersAdapter(getActivity(),R.layout.custom_banner_item,list);
                ((ListView)view.findViewById(android.R.id.list)).setAdapter(mBannerAdapter);
            }
        });

        return view;
    }
}
