/*
 * Lists the user's favorite products, fetched fresh from the server each time the view is created,
 * and lets the user reopen or re-add them. onCreateView starts performFavoritesRequest, and
 * FavoritesRequestListener stores the result in mFavoritesList. refreshUi then shows either the
 * empty panel or the list. Tapping a row opens RecipeFragment for favorites with modifiers, or
 * else posts an add request. On success, AddRequestListener saves the item locally and shows a
 * quantity dialog that adjusts or refreshes the basket. The activity must implement
 * IFragmentActivity, and ApplicationRootActivity on the tablet paths.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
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
import com.octo.android.robospice.request.simple.SimpleTextRequest;
import com.vallaro.Common;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.adapter.FavoritesClassicAdapter;
import com.vallaro.dialog.BaseDialog;
import com.vallaro.dialog.ChoiceQntyDialogFragment;
import com.vallaro.model.AddProductResponse;
import com.vallaro.model.Favorites.Favorite;
import com.vallaro.model.Favorites.FavoritesResponse;
import com.vallaro.request.AddProductPostRequest;
import com.vallaro.request.FavoritesRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.view.FavoriteView;

import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Receives both row taps from the ListView and add-button taps from each FavoriteView.
 */
public class FavoritesClassicFragment extends Fragment implements
		FavoriteView.ViewClickListener, AdapterView.OnItemClickListener {
	public static final String FRAGMENT_NAME = "favoritesFrag";

	// views
	private View mLoadingView;
	private View mEmptyLayout;
	private ListView mFavoritesListView;
	// adapter
	FavoritesClassicAdapter mFavoritesListAdapter;

	/**
	 * Kept in a field so the listeners set below stay tied to the dialog instance that is shown.
	 */
	ChoiceQntyDialogFragment mChoiceQntyDialog;
	// data
	private ArrayList<Favorite> mFavoritesList;

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_favorites_classic,
				container, false);
		((IFragmentActivity) getActivity()).restoreActionBar(CacheResSingleton
				.getInstance().getDictionaryString(
						CacheResSingleton.buildLabelName("favorites_title")));
		mLoadingView = view.findViewById(R.id.loading_layout);
		mEmptyLayout = view.findViewById(R.id.empty_layout);
		mFavoritesListView = (ListView) view
				.findViewById(R.id.listview_favorites);
		mFavoritesListView.setOnItemClickListener(this);

		// Shows the loading panel and starts the network request; the list is filled later from
		// the request listener.
		performFavoritesRequest();

		((TextView) view.findViewById(R.id.progress_text))
				.setText(CacheResSingleton.getInstance().getDictionaryString(
						CacheResSingleton.buildLabelName("loading")));

		((TextView) view.findViewById(R.id.favorites_is_empty))
				.setText(CacheResSingleton.getInstance().getDictionaryString(
						CacheResSingleton.buildLabelName("favorites_is_empty")));
		return view;
	}

	/**
	 * The three show methods each leave exactly one of the empty panel, loading panel and list
	 * visible.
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
	 * Skips everything if the fragment is no longer attached; otherwise an empty list shows the
	 * empty panel and a non-empty list gets a newly built adapter.
	 */
	private void refreshUi() {
		if (getActivity() != null) {
			if (mFavoritesList.isEmpty()) {
				showEmptyView();
			} else {
				mFavoritesListAdapter = new FavoritesClassicAdapter(
						getActivity(), R.layout.custom_product_item,
						mFavoritesList);
				mFavoritesListView.setAdapter(mFavoritesListAdapter);
				showFavoritesList();
				mFavoritesListAdapter.notifyDataSetChanged();
			}
		}
	}

	// Request List All Favorites
	public void performSimpleFavoritesRequest() {
		// The URL is ROOT_HTTP + "/" + locale + "/api/favorite/list?" + API_VERSION, with the
		// locale taken from the cache singleton at call time.
		final String actualLocale = CacheResSingleton.getInstance()
				.getActualLocale();
		SimpleTextRequest request = new SimpleTextRequest(Common.ROOT_HTTP
				+ "/" + actualLocale + "/api/favorite/list?"
				+ Common.API_VERSION);

		RequestSender.getInstance().getSpiceManager()
				.execute(request, new RequestListener<String>() {

					@Override
					public void onRequestFailure(SpiceException e) {
						BasketSingleton.getInstance().toastFailureRequest(e);
					}

					@Override
					public void onRequestSuccess(String rest_data) {
						// Only a null body produces a toast; a failure gives the failure toast.
						if (rest_data == null) {
							BasketSingleton.getInstance()
									.toastSuccessNullRequest();
						}
					}
				});
	}

	/**
	 * Uses a null cache key and ALWAYS_EXPIRED, so every call goes to the network rather than to a
	 * cached result.
	 */
	private void performFavoritesRequest() {
		showLoadingView();
		RequestSender.getInstance()
				.getSpiceManager()
				.execute(new FavoritesRequest(), null,
						DurationInMillis.ALWAYS_EXPIRED,
						new FavoritesRequestListener());
	}

	private class FavoritesRequestListener implements
			RequestListener<FavoritesResponse> {

		@Override
		public void onRequestFailure(SpiceException e) {
			BasketSingleton.getInstance().toastFailureRequest(e);
		}

		@Override
		public void onRequestSuccess(FavoritesResponse listFavorites) {
			// There are three outcomes: a null response gives a toast, a response that is not OK
			// gives a status toast, and an OK response replaces mFavoritesList only while the
			// fragment is attached.
			if (listFavorites == null) {
				BasketSingleton.getInstance().toastSuccessNullRequest();
			} else {
				if (!listFavorites.isOK()) {
					BasketSingleton.getInstance().toastSuccessStatusRequest(
							listFavorites);
				} else { // Если метод сервера вернул data со "success"
					if (getActivity() != null) {
						mFavoritesList = listFavorites.getData();

						refreshUi();
					}
				}
			}
		}
	}

	/**
	 * Linear scan that returns the first favorite whose id equals product_id, or null when none
	 * matches.
	 */
	private Favorite getFavoriteById(String product_id) {
		Favorite result = null;
		for (Favorite favorite : mFavoritesList) {
			if (favorite.getId().equals(product_id)) {
				result = favorite;
				break;
			}
		}
		return result;
	}

	/**
	 * Unlike a row tap, the add button opens RecipeFragment for every favorite, whether or not it
	 * has modifiers. On a tablet, or when the order is activated, the recipe goes into the right
	 * drawer with the favorite's name as title; on a phone it replaces the current fragment.
	 */
	@Override
	public void onButtonAddClicked(String product_id) {
		final Favorite favorite = getFavoriteById(product_id);
		HashMap<String, String> custom_modifier_map = favorite
				.getCustomModifiersMap();

		// create the recipefragment
		Fragment recipeFragment = RecipeFragment.newInstance(RecipeFragment.SHOW_FAVORITE_SHOW_TYPE, favorite,
				product_id, custom_modifier_map);
		// go to the recipefragment
		if (((IFragmentActivity) getActivity()).isTabletOrOrderActivated()) {
			((ApplicationRootActivity) getActivity()).setTitle(favorite
					.getName());
			((ApplicationRootActivity) getActivity()).setRightDrawerItem(
					recipeFragment, "recipeFrag");
		} else // phone
		{
			// go to the recipefragment
			((IFragmentActivity) getActivity()).replaceFragment(recipeFragment,
					"recipeFrag");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		final String product_id;
		// The position indexes mFavoritesList directly, since the adapter in refreshUi is built
		// from the same list.
		Favorite favorite = mFavoritesList.get(position);
		if (favorite != null) {
			// Only the exact string "1" counts as having modifiers; any other value, such as "0",
			// takes the direct-add branch.
			boolean has_modifiers = favorite.getHas_modifiers().equals("1");
			FragmentManager frgManager = getFragmentManager();
			frgManager.beginTransaction();

			Fragment recipeFragment;
			String frg_backstack_name;
			if (has_modifiers) {
				product_id = favorite.getId();
				HashMap<String, String> custom_modifier_map = mFavoritesList
						.get(position).getCustomModifiersMap();

				recipeFragment = RecipeFragment.newInstance(RecipeFragment.SHOW_FAVORITE_SHOW_TYPE, favorite,
						product_id, custom_modifier_map);
				// The same back-stack name is used for both the drawer and the replace path.
				frg_backstack_name = "recipeFrag";

				// go to recipe fragment
				if (((IFragmentActivity) getActivity())
						.isTabletOrOrderActivated()) {
					((ApplicationRootActivity) getActivity()).setTitle(favorite
							.getName());
					((ApplicationRootActivity) getActivity())
							.setRightDrawerItem(recipeFragment,
									frg_backstack_name);
				} else {
					// go to the recipefragment
					((IFragmentActivity) getActivity()).replaceFragment(
							recipeFragment, frg_backstack_name);
				}
			} else {
				// An empty modifier map means the favorite is added with no modifiers.
				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();

				// PerformRequest in background
				AddProductPostRequest add_request = new AddProductPostRequest(
						favorite.getId(), map);

				RequestSender.getInstance().getSpiceManager()
						.execute(add_request, new AddRequestListener());
			}
		}
	}

	// add request listener
	private class AddRequestListener implements
			RequestListener<AddProductResponse> {

		@Override
		public void onRequestFailure(SpiceException e) {
			BasketSingleton.getInstance().toastFailureRequest(e);
		}

		/**
		 * A null response, a response that is not OK, and an OK response each take a separate
		 * path; only the OK path while attached saves locally and shows the dialog.
		 */
		@Override
		public void onRequestSuccess(final AddProductResponse add_response) {
			if (add_response == null) {
				BasketSingleton.getInstance().toastSuccessNullRequest();
			} else {
				if (!add_response.isOK()) {
					BasketSingleton.getInstance().toastSuccessErrorsRequest(
							add_response);
				} else // если метод API вернул результат от сервера с "success"
				{
					if (getActivity() != null) {
						// save to local basket item data
						BasketSingleton.getInstance().addProductLocally(
								add_response);

						// The dialog is given the added product's id and sum, and it reports back
						// the id and the count the user picked.
						mChoiceQntyDialog = ChoiceQntyDialogFragment
								.newInstance(add_response.getAddedProductId(),
										add_response.getAddedProductSum());
						// set listener to get the result
						mChoiceQntyDialog
								.setChoiceQntyListener(new ChoiceQntyDialogFragment.ChoiceQntyDialogListener() {
									@Override
									public void onQntyChoosenDialogClicked(
											String prod_id, int count) {
										// A count above 1 changes the product's count through the
										// basket; a count of 1 or less leaves the added item as it
										// is and only refreshes the basket.
										if (count > 1) {
											BasketSingleton
													.getInstance()
													.changeProductCount(
															prod_id,
															count,
															new AddressesSingleton.IUICallback() {

																@Override
																public void onSuccess() {
																	// The callback can arrive after the fragment is
																	// detached, so it returns early; otherwise it pulses
																	// the cart icon and reselects the favorites drawer
																	// item.
																	if (getActivity() == null)
																		return;
																	// pulse cart
																	((ApplicationRootActivity) getActivity())
																			.getActionCartItem()
																			.pulseCart();
																	((ApplicationRootActivity) getActivity())
																			.selectDrawerItem(NavigationPoint.FAVORITES);
																}
															});

										} else {
											BasketSingleton.getInstance()
													.updateBasket(
															new AddressesSingleton.IUICallback() {

																@Override
																public void onSuccess() {
																	if (getActivity() == null)
																		return;
																	// pulse cart
																	((ApplicationRootActivity) getActivity())
																			.getActionCartItem()
																			.pulseCart();
																	((ApplicationRootActivity) getActivity())
																			.selectDrawerItem(NavigationPoint.FAVORITES);
																}
															});
										}

									}
								});

						mChoiceQntyDialog
								.setOnCancelListener(new BaseDialog.OnCancelDismissListener() {

									@Override
									public void onCancelDismiss() {
										// Cancelling the dialog sets the just-added product's
										// count to 0 and passes no UI callback.
										BasketSingleton.getInstance()
												.changeProductCount(
														add_response
																.getAddedProductId(),
														0, null);
									}
								});

						mChoiceQntyDialog.show(getFragmentManager(),
								"choice_quantity");
					}
				}
			}
		}
	}
}
