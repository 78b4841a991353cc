/*
 * Fetches the favorites list for display, shows a loading, empty or list view depending on the
 * response, and opens a RecipeFragment for a tapped entry. onCreateView starts
 * performFavoritesRequest on the shared spice manager from RequestSender. FavoritesRequestListener
 * stores the returned list in mFavoritesList and calls refreshUi, which builds the adapter. A row
 * tap goes through onItemClick to onButtonAddClicked, which looks the entry up again with
 * getFavoriteById. A separate bitmap spice manager is started in onStart and stopped in onStop,
 * and getFragmentStep reports MenuStep.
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

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.spicelist.okhttp.OkHttpBitmapSpiceManager;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.adapter.AccountFavoriteViewAdapter;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.model.Favorites.Favorite;
import com.vallaro.model.Favorites.FavoritesResponse;
import com.vallaro.request.FavoritesRequest;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.view.FavoriteView;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesFragment extends Fragment implements FavoriteView.ViewClickListener, AdapterView.OnItemClickListener, IStepFragment {

    public static final String FRAGMENT_NAME = "favoritesFrag";

    private ListView mFavoritesListView; //Here is our listView
    private View mLoadingView;
    private View mEmptyLayout;
    /**
     * Stays null until the first successful response and is then replaced wholesale, so refreshUi
     * and getFavoriteById rely on a response having arrived.
     */
    private ArrayList<Favorite> mFavoritesList; //Here is data from json
    /**
     * Created with the fragment and tied to its lifecycle; start in onStart must be balanced by
     * shouldStop in onStop.
     */
    private OkHttpBitmapSpiceManager spiceManagerBinary = new OkHttpBitmapSpiceManager();
    AccountFavoriteViewAdapter mFavoritesListAdapter;

    @Override
    public void onStart() {
        super.onStart();

        spiceManagerBinary.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManagerBinary.shouldStop();

        super.onStop();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        ((IFragmentActivity)getActivity()).restoreActionBar(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("favorites_title"))
        );

        mLoadingView = view.findViewById(R.id.loading_layout);
        mEmptyLayout = view.findViewById(R.id.empty_layout);

        mFavoritesListView = (ListView)view.findViewById(R.id.listview_favorites);
        // Set before any data arrives; refreshUi sets the same listener again after attaching a
        // fresh adapter.
        mFavoritesListView.setOnItemClickListener(this); //add listener

        // Runs after the three views are looked up, because showLoadingView inside it changes
        // their visibility. The listener callback comes later on the UI thread, so the labels set
        // below are in place before refreshUi runs.
        performFavoritesRequest();

        TextView progressText = (TextView)view.findViewById(R.id.progress_text);
        progressText.setText(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("loading"))
        );

        TextView titleText = (TextView)view.findViewById(R.id.newsTitle);
        titleText.setText(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("favorites_title"))
        );

        TextView infoLayout = (TextView)view.findViewById(R.id.favorites_is_empty);
        infoLayout.setText(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("favorites_is_empty"))
        );

        return view;
    }

    /**
     * Each of the three show methods makes exactly one of the loading, empty and list views
     * visible and hides the other two.
     */
    private void showLoadingView() {
        mEmptyLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mFavoritesListView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        mEmptyLayout.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mFavoritesListView.setVisibility(View.GONE);
    }

    private void showFavoritesList() {
        mEmptyLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mFavoritesListView.setVisibility(View.VISIBLE);
    }

    /**
     *  Here we create the adapter and send json array to adapter
     */
    private void refreshUi() {
        // The response can arrive after the fragment is detached; getActivity() is then null, and
        // the adapter needs it as its context.
        if (getActivity() != null) {
            if (mFavoritesList.isEmpty()) {
                showEmptyView();
            } else {
                // A new adapter is built on every refresh with a null third argument; its buttons
                // are disabled, so selection goes through the list's item click listener set
                // below.
                mFavoritesListAdapter = new AccountFavoriteViewAdapter(getActivity(), mFavoritesList, null);
                mFavoritesListAdapter.setButtonsEnabled(false);
                mFavoritesListView.setAdapter(mFavoritesListAdapter); //here the adapter is attached with data
                mFavoritesListView.setOnItemClickListener(this);
                showFavoritesList();

                mFavoritesListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void performFavoritesRequest () {
        // Execute request
        showLoadingView();
        FavoritesRequest request = new FavoritesRequest();
        // A null cache key with ALWAYS_EXPIRED means every call goes to the network instead of
        // reusing a cached response.
        RequestSender.getInstance().getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new FavoritesRequestListener());
    }

    /**
     * Request listener
     */

    private class FavoritesRequestListener implements RequestListener<FavoritesResponse> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // Only a toast is shown; no show method runs, so the loading view stays visible.
            BasketSingleton.getInstance().toastFailureRequest(e);
        }

        @Override
        public void onRequestSuccess(FavoritesResponse listFavorites) {

            // A null body and a not-OK status each produce their own toast and leave the loading
            // view up. Only an OK response while the fragment still has an activity replaces the
            // list and redraws.
            if (listFavorites == null) {
                BasketSingleton.getInstance().toastSuccessNullRequest();
            } else if (!listFavorites.isOK()) {
                BasketSingleton.getInstance().toastSuccessStatusRequest(listFavorites);
            } else if (FavoritesFragment.this.getActivity() != null) {
                mFavoritesList = listFavorites.getData();
                refreshUi();
            }
        }
    }

    /**
     * Linear scan that returns the first entry whose id equals product_id, or null when no entry
     * matches.
     */
    private Favorite getFavoriteById(String product_id) {
        Favorite fav = null;
        for (Favorite favorite : mFavoritesList) {
            if (favorite.getId().equals(product_id)) {
                fav = favorite;
                break;
            }
        }
        return fav;
    }

    @Override
    public void onButtonAddClicked(String product_id) {
        Favorite fav = getFavoriteById(product_id);
        HashMap<String, String> custom_modifier_map = fav.getCustomModifiersMap();

        // The favorite and its custom modifier map travel with the product id, so the recipe
        // screen opens in the show-favorite mode.
        Fragment recipeFragment  = RecipeFragment.newInstance(RecipeFragment.SHOW_FAVORITE_SHOW_TYPE, fav, product_id, custom_modifier_map);
        // On tablets, or when ordering is active, the title and the right drawer show the recipe.
        // Otherwise the current fragment is replaced under the tag "recipeFrag".
        if (((IFragmentActivity)getActivity()).isTabletOrOrderActivated()) {
            ((ApplicationRootActivity)getActivity()).setTitle(fav.getName());
            ((ApplicationRootActivity)getActivity()).setRightDrawerItem(recipeFragment, "recipeFrag");
        } else {
            ((IFragmentActivity)getActivity()).replaceFragment(recipeFragment, "recipeFrag");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // The row position is mapped to the adapter's item, and that item's id is resolved back to
        // a Favorite in onButtonAddClicked.
        onButtonAddClicked(mFavoritesListAdapter.getItem(position).getId());
    }

    @Override
    public OrderStep getFragmentStep() {
        return OrderStep.MenuStep  ;
    }
}
