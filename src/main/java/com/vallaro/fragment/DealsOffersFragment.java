/*
 * Shows a list of promotional banners that CacheResSingleton supplies, with a loading panel in
 * place of the list. When the banner list arrives, each row's height is derived from the list
 * view's width at a fixed 1240:526 ratio. The adapter is then set, and the loading panel is
 * swapped for the list. The hosting activity must implement IFragmentActivity for the action bar
 * title.
 */
package com.vallaro.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.adapter.BannersAdapter;
import com.vallaro.model.Banners.Banner;
import com.vallaro.singletons.CacheResSingleton;
import com.squareup.picasso.Target;

import java.util.List;

public class DealsOffersFragment extends ListFragment {
    public final static String FRAGMENT_NAME = "dealsOffersFrag";

    private View mLoadingView;
    private View mBannerListView;
    private Target target;

    /**
     * The reference banner size; only the ratio DEF_H/DEF_W matters for row height.
     */
    public final static int DEF_W = 1240;
    public final static int DEF_H = 526;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_deals_offers, container, false);
        ((IFragmentActivity)getActivity()).restoreActionBar(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("deals_title")));

        mLoadingView = view.findViewById(R.id.loading_layout);
        mBannerListView = view.findViewById(android.R.id.list);

        CacheResSingleton.getInstance().performBannersCacheRequest(new CacheResSingleton.OnListLoadedCallback<Banner>() {
            @Override
            public void onListLoaded(List<Banner> list) {
                // The width is read from the list view at the moment the callback runs.
                int screenWidth = view.findViewById(android.R.id.list).getWidth();
                BannersAdapter mBannerAdapter = new BannersAdapter(getActivity(),R.layout.custom_banner_item, list);

                // Multiplying before dividing keeps the integer result precise: a width of 1080
                // gives 1080*526 = 568080, and 568080/1240 = 458 px.
                int item_h = screenWidth * DEF_H/DEF_W;
                mBannerAdapter.setItemHeight(item_h);

                setListAdapter(mBannerAdapter);

                showBannersView();
            }
        });

        ((TextView)view.findViewById(R.id.progress_text)).setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("loading")));

        return view;
    }


    private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mBannerListView.setVisibility(View.GONE);
    }

    /**
     * Hides the loading panel and shows the list; exactly one of the two is visible afterwards.
     */
    private void showBannersView() {
        mLoadingView.setVisibility(View.GONE);
        mBannerListView.setVisibility(View.VISIBLE);
    }


}
