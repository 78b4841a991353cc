/*
 * Shows the user's saved favorites as a list inside an account tab and lets each row be removed,
 * edited, ordered or opened as a recipe. loadData fetches the favorites, and its listener refills
 * the adapter, writes the item count into the parent tab title and then grows the parent pager to
 * fit the list. accountFragment must be set before loadData runs, because the listener calls back
 * into it. Removal confirms through a dialog, sends an unfavorite request and reloads on success.
 * Ordering copies the favorite into the cart, refreshes the basket and then opens the order
 * screen.
 */
package com.vallaro.fragment;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linearlistview.LinearListView;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.PHApp;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.adapter.AccountFavoriteViewAdapter;
import com.vallaro.dialog.OkCancelDialogFragment;
import com.vallaro.model.Favorites.Favorite;
import com.vallaro.model.Favorites.FavoritesResponse;
import com.vallaro.model.StatusErrors;
import com.vallaro.request.FavoriteToCartRequest;
import com.vallaro.request.FavoritesRequest;
import com.vallaro.request.UnfavoriteRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;

import java.util.ArrayList;

public class AccountFavoriteFragment extends AccountSubFragment {

    /**
     * Assigned in onCreateView; the request listener and setAdapter both depend on it being
     * non-null.
     */
    LinearListView favoriteList;


    /**
     * Rebuilt with an empty list each time the view is created, and filled only by the favorites
     * response.
     */
    AccountFavoriteViewAdapter mAdapter;

    View rootView;


    /**
     * AccountFragment builds its tabs through getConstructor() with no arguments, so this public
     * no-arg constructor is required.
     */
    public AccountFavoriteFragment() {
        super();
    }

    public static AccountFavoriteFragment newInstance() {
        AccountFavoriteFragment fragment = new AccountFavoriteFragment();
        return fragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_account_favorite, container, false);
        favoriteList = (LinearListView) rootView.findViewById(R.id.favorite_list);
        // Must run after favoriteList is found, since setAdapter attaches the new adapter to it.
        setAdapter();

        return rootView;
    }

    @Override
    public void loadData() {
        // With a null cache key and ALWAYS_EXPIRED, every call goes to the network instead of
        // returning a cached list.
        RequestSender.getInstance().getSpiceManager().execute(new FavoritesRequest(), null, DurationInMillis.ALWAYS_EXPIRED, new FavoritesRequestListener());
    }

    private class FavoritesRequestListener implements RequestListener<FavoritesResponse> {

        @Override
        public void onRequestFailure(SpiceException e) {
            BasketSingleton.getInstance().toastFailureRequest(e);
        }

        @Override
        public void onRequestSuccess(final FavoritesResponse listFavorites) {
            // A null body, a non-OK status and a transport failure each show a different toast,
            // and none of them changes the current list.
            if (listFavorites == null) {
                BasketSingleton.getInstance().toastSuccessNullRequest();
            } else {
                if (listFavorites.isOK()) {
                    // A detached fragment has no activity, and the getResources call below would
                    // then throw, so the response is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    ArrayList<Favorite> mFavoritesList = listFavorites.getData();

                    // Clearing first makes a reload replace the rows instead of appending
                    // duplicates.
                    mAdapter.clear();
                    mAdapter.addAll(mFavoritesList);

                    // The parent formats the tab label from its template, so for example three
                    // favorites yield the tab title combined with the count 3.
                    accountFragment.setTabItemCount(AccountFavoriteFragment.this, mFavoritesList.size());
                    final int buttonsLayoutHeight = getResources().getDimensionPixelSize(R.dimen.buttons_layout_height);
                    // Posting defers the height read until after the list has been laid out with
                    // its new rows, because reading it now would give the old height.
                    favoriteList.post(new Runnable() {
                        @Override
                        public void run() {
                            // The parent keeps the larger of the old and new pager heights; a
                            // 600px list plus 120px of buttons requests 720px, and removing rows
                            // never shrinks the pager.
                            accountFragment.setFragmentHeight(AccountFavoriteFragment.this,
                                    favoriteList.getHeight() + buttonsLayoutHeight);
                        }
                    });
                } else {
                    BasketSingleton.getInstance().toastSuccessStatusRequest(listFavorites);
                }
            }
        }

    }

    /**
     * Static so any caller can reuse it with its own FragmentManager; successCallback may be null
     * and runs only after the server confirms the removal.
     */
    public static void removeFavorite(final String favoriteId, String favoriteTitle, FragmentManager fragManager,
                                      final Runnable successCallback) {
        OkCancelDialogFragment fragment = OkCancelDialogFragment.newInstance(favoriteTitle);
        fragment.setMessage(CacheResSingleton.getInstance().
                getDictionaryString(CacheResSingleton.buildLabelName("favorite_delete_are_you_sure_message")));
        fragment.setOkButtonText(CacheResSingleton.getInstance().
                getDictionaryString(CacheResSingleton.buildLabelName("delete_favorite_ok_button")));
        fragment.setCancelButtonText(CacheResSingleton.getInstance().
                getDictionaryString(CacheResSingleton.buildLabelName("delete_favorite_cancel_button")));
        // Only the positive button sends a request; cancelling leaves the favorite untouched.
        fragment.setOkCancelListener(new OkCancelDialogFragment.OkCancelDialogListener() {
            @Override
            public void onPositiveDialogClicked() {
                UnfavoriteRequest request = new UnfavoriteRequest(favoriteId);
                // Runs with a progress indicator and without caching, so a repeated delete always
                // reaches the server.
                RequestSender.getInstance().getSpiceManager().executeWithProgress(request, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<StatusErrors>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        BasketSingleton.getInstance().toastFailureRequest(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(StatusErrors status) {
                        if(status == null) {
                            BasketSingleton.getInstance().toastSuccessNullRequest();
                        } else if(!status.isOK()) {
                            BasketSingleton.getInstance().toastSuccessErrorsRequest(status);
                        } else {
                            // Called only on a non-null OK status; the null and error branches
                            // above just show a toast.
                            if(successCallback != null) {
                                successCallback.run();
                            }
                        }
                    }
                });
            }

            @Override
            public void onNegativeDialogClicked() {
            }
        });
        fragment.show(fragManager, "OkCancelDialogFragment");
    }

    /**
     * Builds the adapter with the row click handlers; the rows themselves arrive later from
     * FavoritesRequestListener.
     */
    private void setAdapter() {

        mAdapter = new AccountFavoriteViewAdapter(getActivity(), new ArrayList<Favorite>(),
                new AccountFavoriteViewAdapter.FavoriteClickListener() {

                    @Override
                    public void onRemoveClicked(Favorite favorite) {
                        removeFavorite(favorite.getId(), favorite.getName(), getFragmentManager(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The server reply can arrive after the fragment has been
                                        // detached, and both the reload and the activity cast need
                                        // an attached activity.
                                        if(getActivity() != null) {
                                            // Reloads from the server instead of removing the row
                                            // locally, so the list and the tab count match the
                                            // server state.
                                            loadData();
                                            ((ApplicationRootActivity)getActivity()).reloadMenuItemsCountForTablet();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onEditClicked(Favorite item) {
                        // Opens the recipe screen in edit mode, passing the favorite and its
                        // custom modifiers so the changes can be saved back to this favorite.
                        RecipeFragment fragment =
                                RecipeFragment.newInstance(RecipeFragment.EDIT_FAVORITE_SHOW_TYPE, item, item.getId(), item.getCustomModifiersMap());
                        ((IFragmentActivity)getActivity()).replaceFragment(fragment, "recipeFrag");
                    }

                    @Override
                    public void onOrderClicked(Favorite favorite) {
                        // Asks the server to put the favorite into the cart; the basket is
                        // refreshed locally only after an OK status.
                        RequestSender.getInstance().getSpiceManager().executeWithProgress(new FavoriteToCartRequest(favorite.getId()), null,
                                DurationInMillis.ALWAYS_EXPIRED, new RequestListener<StatusErrors>() {
                            @Override
                            public void onRequestFailure(SpiceException e) {
                                BasketSingleton.getInstance().toastFailureRequest(e);
                            }

                            @Override
                            public void onRequestSuccess(StatusErrors status) {
                                if(status == null) {
                                    BasketSingleton.getInstance().toastSuccessNullRequest();
                                } else if(!status.isOK()) {
                                    BasketSingleton.getInstance().toastSuccessErrorsRequest(status);
                                } else if(getActivity() != null) {
                                    // The cart pulse and navigation wait until the basket has been
                                    // refreshed, so the order screen opens on the updated cart.
                                    BasketSingleton.getInstance().updateBasket(new AddressesSingleton.IUICallback() {
                                        @Override
                                        public void onSuccess() {
                                            // The basket reply can come after the user has left
                                            // the screen.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            ((ApplicationRootActivity)getActivity()).getActionCartItem().pulseCart();
                                            Intent intent = new Intent(PHApp.getContext(), MakeOrderActivity.class);
                                            AddressesSingleton aS = AddressesSingleton.getInstance();
                                            // Without a chosen order method, NAVIGATE_TO_BASKET is
                                            // set to false; otherwise the extra is left out.
                                            if(!aS.isOrderMethodChosen()) {
                                                intent.putExtra(MakeOrderActivity.NAVIGATE_TO_BASKET, false);
                                            }
                                            // CLEAR_TOP brings an existing MakeOrderActivity to
                                            // the front and closes the activities above it.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            getActivity().overridePendingTransition(-1, -1);
                                            ((ApplicationRootActivity)getActivity()).startActivity(intent);
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onRecipeClicked(Favorite favorite) {
                        // Same as editing but in show mode, so the recipe is displayed for
                        // viewing.
                        RecipeFragment fragment = RecipeFragment.newInstance(RecipeFragment.SHOW_FAVORITE_SHOW_TYPE, favorite, favorite.getId(),
                                favorite.getCustomModifiersMap());
                        ((IFragmentActivity)getActivity()).replaceFragment(fragment, "recipeFrag");
                    }

                });

        // Must follow adapter creation; the list stays empty until loadData's response fills
        // mAdapter.
        favoriteList.setAdapter(mAdapter);

    }




}
