/*
 * Loads the order history for the current city and lists it, switching between loading, empty and
 * list views. onCreateView wires the list click and starts performHistoryRequest. That method runs
 * an inline SpringAndroidSpiceRequest that builds the URL from the current locale, city id, API
 * version and device type. HistoryRequestListener stores the orders and calls refreshUi, which
 * builds a HistoryAdapter. Tapping a row opens a HistoryOrderFragment for that order, either in
 * the right drawer or in place of the current fragment.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.adapter.HistoryAdapter;
import com.vallaro.model.History.HistoryOrder;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.RequestSender;

import java.util.List;

public class HistoryFragment extends Fragment {

    public static final String FRAGMENT_NAME = "historyFrag";
    private ListView mHistoryListView; //Here is our listView
    private View mLoadingView;
    private View mEmptyLayout;
    /**
     * Null until a successful response arrives; refreshUi reads it only after the listener has
     * assigned it.
     */
    private List<HistoryOrder> mHistoryOrderList;
    HistoryAdapter mHistoryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        ((IFragmentActivity)getActivity()).restoreActionBar(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("history_title"))
        );

        TextView infoLayout = (TextView)view.findViewById(R.id.history_is_empty);
        infoLayout.setText(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("history_is_empty"))
        );

        mLoadingView = view.findViewById(R.id.loading_layout);
        mEmptyLayout = view.findViewById(R.id.empty_layout);

        // Looked up by the platform id android.R.id.list rather than an app-specific id.
        mHistoryListView = (ListView) view.findViewById(android.R.id.list);
        //add listener
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter that refreshUi attached, so rows exist only after a
                // non-empty response.
                HistoryOrder order = mHistoryAdapter.getItem(position);
                HistoryOrderFragment ordersFragment = HistoryOrderFragment.newInstance(order);
                // On tablets, or when ordering is active, the order goes to the right drawer.
                // Otherwise it replaces the current fragment; both use the tag
                // "HistoryOrderFragment".
                if (((IFragmentActivity)getActivity()).isTabletOrOrderActivated()) {
                    ((ApplicationRootActivity)getActivity()).setRightDrawerItem(ordersFragment, "HistoryOrderFragment");
                } else {
                    ((IFragmentActivity)getActivity()).replaceFragment(ordersFragment, "HistoryOrderFragment");
                }
            }
        });

        TextView progressText = (TextView)view.findViewById(R.id.progress_text);
        progressText.setText(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("loading"))
        );

        performHistoryRequest();

        return view;
    }

    private void showLoadingView() {
        mEmptyLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mHistoryListView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mHistoryListView.setVisibility(View.GONE);
    }

    private void showHistoryView() {
        mEmptyLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mHistoryListView.setVisibility(View.VISIBLE);
    }

    /**
     * Has no attachment check of its own; the listener calls it only while the fragment is added
     * and has an activity.
     */
    private void refreshUi() {
        if (mHistoryOrderList.isEmpty()) {
            showEmptyView();
        } else {
            mHistoryAdapter = new HistoryAdapter(getActivity(), mHistoryOrderList);
            mHistoryListView.setAdapter(mHistoryAdapter); //here the adapter is attached with data
            showHistoryView();
        }
    }

    private void performHistoryRequest() {

        // Execute request
        showLoadingView();

        RequestSender.getInstance().getSpiceManager().execute(
                new SpringAndroidSpiceRequest<HistoryOrder.List>(HistoryOrder.List.class) {

                    @Override
                    public HistoryOrder.List loadDataFromNetwork() throws Exception {
                        String actualLocale = CacheResSingleton.getInstance().getActualLocale();
                        // Common.CITY_ID is followed directly by the city id with no separator
                        // added here, and the API version and device type constants are appended
                        // as they stand.
                        String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/order/history?" + Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" + Common.API_VERSION + "&" + Common.DEVICE_TYPE;
                        return getRestTemplate().getForObject(url, HistoryOrder.List.class);
                    }

                },
                null, // no cache key
                5000L, // cache duration in ms
                new HistoryRequestListener()
        );
    }

    public class HistoryRequestListener implements RequestListener<HistoryOrder.List> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // Only a toast is shown; the loading view stays visible.
            BasketSingleton.getInstance().toastFailureRequest(e);
        }

        @Override
        public void onRequestSuccess(HistoryOrder.List history) {

            // A null body and a not-OK status each toast and leave the loading view up. Only an OK
            // response while attached stores the orders.
            if (history == null) {

                BasketSingleton.getInstance().toastSuccessNullRequest();
            } else if (!history.isOK()) {

                BasketSingleton.getInstance().toastSuccessStatusRequest(history);
            } else if (HistoryFragment.this.getActivity() != null) {

                mHistoryOrderList = history.getOrders();

                // isAdded is checked as well, so the views are redrawn only while the fragment is
                // still attached to its activity.
                if (HistoryFragment.this.isAdded() && HistoryFragment.this.getActivity() != null) {
                    refreshUi();
                }
            }
        }

    }
}
