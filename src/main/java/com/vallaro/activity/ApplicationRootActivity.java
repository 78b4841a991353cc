/*
 * Hosts a navigation drawer, a main content frame and, on tablets, an extra side pane, and
 * switches what they show for each navigation point. onCreate configures the default font, builds
 * a request manager whose start and stop callbacks show and hide a progress bar, shares that
 * manager with the request and resource singletons, requests the city's restaurants, builds the
 * drawer menu (which also decides tablet mode) and opens the first navigation point. All
 * navigation goes through startNavPoint: tablets get a left and right fragment pair for some
 * points, and every other case replaces the content frame. A back stack listener tells fragments
 * when they are returned to and unwinds or ends fragment chains. onStart and onStop start and stop
 * the request manager, and onStop also saves session flags to shared preferences.
 */
package com.vallaro.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.simple.SimpleTextRequest;
import com.vallaro.Common;
import com.vallaro.FragmentChainSingleton;
import com.vallaro.IFragmentBackListener;
import com.vallaro.IFragmentChainListener;
import com.vallaro.PHApp;
import com.vallaro.ProgressSpiceManager;
import com.vallaro.R;
import com.vallaro.adapter.DrawerMenuAdapter;
import com.vallaro.fragment.AccountFragment;
import com.vallaro.fragment.AddressesFragment;
import com.vallaro.fragment.CallbackFragment;
import com.vallaro.fragment.CategoriesFragment;
import com.vallaro.fragment.DealsOffersFragment;
import com.vallaro.fragment.DeliveryTermsFragment;
import com.vallaro.fragment.FavoritesClassicFragment;
import com.vallaro.fragment.FeedbackFragment;
import com.vallaro.fragment.HistoryFragment;
import com.vallaro.fragment.HistoryOrderFragment;
import com.vallaro.fragment.IFragmentBackPressedListener;
import com.vallaro.fragment.LoginFragment;
import com.vallaro.fragment.NewsFragment;
import com.vallaro.fragment.PaymentFragment;
import com.vallaro.fragment.RegistrationFragment;
import com.vallaro.fragment.RestaurantsFragment;
import com.vallaro.fragment.SettingsFragment;
import com.vallaro.fragment.StatusFragment;
import com.vallaro.model.AbstractDrawerMenuItem;
import com.vallaro.model.AccountDrawerMenuItem;
import com.vallaro.model.Addresses.AddressesResponse;
import com.vallaro.model.Addresses.CityAddress;
import com.vallaro.model.CustomerData;
import com.vallaro.model.DrawerMenuItem;
import com.vallaro.model.Favorites.FavoritesResponse;
import com.vallaro.model.RestaurantsModel.Restaurant;
import com.vallaro.model.RightTextDrawerMenuItem;
import com.vallaro.request.FavoritesRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.Utility;
import com.vallaro.view.ActionCartBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.temp.Ln;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the IFragmentActivity replace and add methods, all of which target the content frame
 * through repFragment or addFragment and refresh the options menu.
 */
public class ApplicationRootActivity extends Activity implements IFragmentActivity {
	/* Minimum delay for request update is 60 minutes */
	public static final long MIN_SEND_REQUEST_DELAY = 60 * 60 * 1000;

	/**
	 * Null until onCreateOptionsMenu calls setActionCartItem, which is why onPause checks it
	 * before use.
	 */
	private ActionCartBar mActionBarHandler;

	/**
	 * Rebuilt by initDrawerMenu; startNavPoint and setLeftDrawerItem read titles and back stack
	 * names from it at NavigationPoint.getIndex(), so the order of the adds decides which label
	 * each point gets.
	 */
	List<AbstractDrawerMenuItem> drawerItemList;

	/**
	 * Intent extra key read by provideMainContent; its value is cast to NavigationPoint, so a
	 * value of any other type throws ClassCastException.
	 */
	public static final String NAVIGATION_POINT = "ph:nav";
	
	protected DrawerLayout mDrawer;
	protected ListView mDrawerListView;
	/**
	 * Created only on phones, so every use of it is null-checked.
	 */
	protected CustomActionBarDrawerToggle mDrawerToggle = null;
	DrawerMenuAdapter mAdapter;
	/**
	 * Stays false until initDrawerMenu finds that the portrait_only resource is false.
	 */
	protected boolean isTablet = false;
	
	public ActionCartBar getActionCartItem() {
		return mActionBarHandler;
	}
	
	/**
	 * Returns only isTablet; no other condition is checked.
	 */
	public boolean isTabletOrOrderActivated() {
		return isTablet;
	}

	/**
	 * Created in onCreate, started in onStart and stopped in onStop; the same instance is handed
	 * to RequestSender and CacheResSingleton.
	 */
	protected ProgressSpiceManager spiceManager;

	private LinearLayout requestProgress;

	/**
	 * Uses the focused view's window token; with no focused view nothing is hidden.
	 */
	public void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void initSpiceManager() {
		// The listener drives only the requestProgress view, so requestProgress must be found
		// before any request is issued.
		spiceManager = new ProgressSpiceManager(JacksonSpringAndroidSpiceService.class, new ProgressSpiceManager.RequestStateListener() {
			@Override
			public void onRequestStart() {
				// The layout is recomputed at each request start because setDoubleFragment shows
				// or hides the extra pane on every navigation: weight sum 2.0 with 20 dp left
				// padding while the pane is visible, 1.0 with no padding otherwise.
				if (isTablet) {
					if (findViewById(R.id.content_layout_extra).getVisibility() == View.VISIBLE) {
						requestProgress.setWeightSum(2.0f);
						requestProgress.setPadding(Utility.dpToPx(ApplicationRootActivity.this, 20), 0, 0, 0);
					} else {
						requestProgress.setWeightSum(1.0f);
						requestProgress.setPadding(0, 0, 0, 0);
					}
				}
				requestProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onRequestStop() {
				requestProgress.setVisibility(View.GONE);
			}

			// A network outage shows the progress view; in this listener only onRequestStop hides
			// it again.
			@Override
			public void onNetworkDown() {
				requestProgress.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Init default font */
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/RFGRegular.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build());
		// The default font is set before the layout is inflated, and attachBaseContext wraps the
		// context, so the inflated views pick up that font.
		setContentView(provideRootLayout());

		// Looked up before initSpiceManager, because the manager's callbacks use this view.
		requestProgress = (LinearLayout) findViewById(R.id.request_progress);

		initSpiceManager();
		// Both singletons keep this activity as their context.
		BasketSingleton.getInstance().setRootContext(this);
		AddressesSingleton.getInstance().setContext(this);
		Ln.getConfig().setLoggingLevel(Log.VERBOSE);

		RequestSender.getInstance().init(spiceManager);
		CacheResSingleton.getInstance().setSpiceManager(spiceManager);
		// Runs before the manager is started in onStart, and returns without a request when no
		// city is known.
		performRestsRequest();
		
		ActionBar actionBar = getActionBar();
		// mDrawer must be set before initDrawerMenu, which locks it open and clears its scrim on
		// tablets.
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Set the adapter for the list view
		initDrawerMenu();

		// isTablet is decided inside initDrawerMenu, so that call must come before this branch.
		if (isTablet) {
			initDrawerToggleForTablet(actionBar);
		} else {
			initDrawerToggleForPhone(actionBar);
		}
		// The back stack listener is registered before provideMainContent, so it already sees the
		// first fragment transaction and counts its entry.
		handleBackStack();
		provideMainContent();
	}
	
	
	/**
	 * Created once and reused, so onResume and onPause always add and remove the same listener
	 * object.
	 */
	private BasketControlUpdationListener basketStateLisener = null;

	@Override
	protected void onResume() {
		super.onResume();
		if (basketStateLisener == null) {
			basketStateLisener = new BasketControlUpdationListener("1", this);
		}
		// Looked up again if it is still null when the activity resumes.
		if (requestProgress == null) {
			requestProgress = (LinearLayout) findViewById(R.id.request_progress);
		}
		BasketSingleton.getInstance().addUpdateListener(basketStateLisener);

		// Runs on every resume, but sendAddressRequest sends at most one request per hour.
		sendAddressRequest();
	}

	/**
	 * Repeats the select address/take-out request for the chosen delivery type
	 * when at least 1 hour passed from the moment of the last request.
	 */
	private void sendAddressRequest() {
		// Example: last update at 10:00 and resume at 10:45 gives 45 minutes, which is below the
		// limit, so nothing is sent; a resume at 11:00 gives exactly 60 minutes, which passes the
		// >= check.
		final long lastRequestTime = AddressesSingleton.getInstance().getLastAddressUpdatedTime();
		final long currentTime = System.currentTimeMillis();

		if (currentTime - lastRequestTime >= MIN_SEND_REQUEST_DELAY) {
			// The timestamp is saved before the request is made, so a failed request still waits a
			// full hour before the next try.
			AddressesSingleton.getInstance().setLastAddressUpdatedTime(currentTime);

			// Only the ADDRESS and RESTAURANT delivery types trigger a request; any other type
			// only updates the timestamp.
			switch (AddressesSingleton.getInstance().getChosenDeliveryType()) {
			case ADDRESS:
				AddressesSingleton.getInstance().performSelectAddressRequest(AddressesSingleton.getInstance().getChosenAddress(), false, null);
				break;

			case RESTAURANT:
				Restaurant restaurant = AddressesSingleton.getInstance().getChosenRestaurant();

				AddressesSingleton.getInstance().performSelectTakeoutRequest(restaurant, false, null);
				break;

			default:
				// just don't perform request
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Refreshes the cart price only if the options menu has already been created.
		if (mActionBarHandler != null) mActionBarHandler.updateActionCartPrice();
		// Pairs with the addUpdateListener in onResume, so the basket notifies this activity only
		// while it is in the foreground.
		BasketSingleton.getInstance().removeUpdateListener(basketStateLisener);
	}

	protected void provideMainContent() {
		// CATEGORIES is used unless the launching intent names another point under
		// NAVIGATION_POINT.
		NavigationPoint initialPoint = NavigationPoint.CATEGORIES;
		Serializable navPoint = getIntent().getSerializableExtra(NAVIGATION_POINT);
		if (navPoint != null) {
			initialPoint = (NavigationPoint) navPoint;
		}
		selectDrawerItem(initialPoint);
		((TextView) findViewById(R.id.progress_text)).setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
				.buildLabelName("loading")));
	}

	/**
	 * Subclasses can supply another layout, but it must contain every id this class looks up:
	 * drawer_layout, left_drawer, request_progress, content_frame and progress_text, plus
	 * content_layout_extra and content_frame_extra on tablets.
	 */
	protected int provideRootLayout() {
		return R.layout.activity_navigation_drawer;
	}

	/* When the back stack shrinks, notifies the current fragment that it was returned to
	 * and continues or finishes the current fragment chain. */
	private void handleBackStack() {
		final FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			// Starts at 0 and holds the count from the previous callback, so only a shrinking
			// stack (a pop) runs the return and chain logic; pushes just update it.
			private int backStackSize;

			@Override
			public void onBackStackChanged() {
				hideKeyboard();

				int newBackStackSize = fragmentManager.getBackStackEntryCount();
				// Returned-to fragments are found in content_frame only; fragments in the extra
				// pane are not notified.
				if (newBackStackSize < backStackSize) {
					/* Fragment was returned from inner fragment */
					Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
					
					/* Notify that current fragment is returning from inner fragments */
					if (currentFragment instanceof IFragmentBackListener) {
						((IFragmentBackListener) currentFragment).onReturned();
					}
					
					// While a chain is active, a top fragment that belongs to the same chain is
					// popped too, which fires this listener again. The stack keeps unwinding until
					// a fragment outside the chain is on top. Then the chain's next fragment is
					// opened and the chain is cleared. Example: two chain fragments above a normal
					// one are popped one after another, and then getNextLaunchedFragment is shown.
					FragmentChainSingleton.ChainType currentChainType = FragmentChainSingleton.getInstance().getCurrentChainType();
					if (currentChainType != null) {
						/* Check that chain type matches */
						if (currentFragment instanceof IFragmentChainListener
								&& ((IFragmentChainListener) currentFragment).getChainType() == currentChainType) {
							fragmentManager.popBackStack();
						} else {
							selectDrawerItem(FragmentChainSingleton.getInstance().getNextLaunchedFragment());
							FragmentChainSingleton.getInstance().setCurrentChainType(null, null);
						}
					}
				}
				// Updated on every change, including pushes, so the next shrink is measured
				// against the latest size.
				backStackSize = newBackStackSize;
				// Makes onPrepareOptionsMenu choose the basket or edit item for the new top
				// fragment.
				invalidateOptionsMenu();
			}
		});
	}

	/**
	 * The home and up buttons are disabled because the tablet drawer is locked open and has no
	 * toggle.
	 */
	private void initDrawerToggleForTablet(ActionBar actionBar) {
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		reloadMenuItemsCountForTablet();
	}
	
	/**
	 * Does nothing on phones. On tablets the drawer is always visible, so the flag is fixed at
	 * true and the count responses redraw the list as soon as they arrive.
	 */
	public void reloadMenuItemsCountForTablet() {
		if (isTabletOrOrderActivated()) {
			boolean[] isOpened = { true };
			showMenuItemsCount(isOpened);
		}
	}
	
	private void initDrawerToggleForPhone(ActionBar actionBar) {
		// Extends the toggle subclass whose open and close handlers also invalidate the options
		// menu; each override calls super to keep that.
		mDrawerToggle = new CustomActionBarDrawerToggle(this, mDrawer) {
			// A one-element array lets showMenuItemsCount's asynchronous callbacks read the
			// current drawer state: they redraw the list only while it holds true.
			private boolean[] isOpened = { false }; /* Just a variable for resolving "final variable" problem */
			
			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				hideKeyboard();
				// The counts are requested before the flag is set, but the responses arrive later,
				// by which time the flag is true unless the drawer has started closing.
				showMenuItemsCount(isOpened);
				isOpened[0] = true;
			}

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				if (BasketSingleton.getInstance().isLogin()) {
					for (int i = 0; i < mAdapter.getCount(); ++i) {
						AbstractDrawerMenuItem item = mAdapter.getItem(i);
						if (item.getNavigationPoint() == NavigationPoint.ACCOUNT_FAVORITE) {
							RightTextDrawerMenuItem favoriteMenuItem = (RightTextDrawerMenuItem) item;
							favoriteMenuItem.setRightText(null);
						}
						if (item.getNavigationPoint() == NavigationPoint.ACCOUNT_ADDRESSES) {
							RightTextDrawerMenuItem addressesMenuItem = (RightTextDrawerMenuItem) item;
							addressesMenuItem.setRightText(null);
						}
					}
					mDrawerListView.invalidateViews();
				}
			}
			
			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
				// Settling while still fully open means the drawer has started to close, so late
				// count responses stop redrawing the list.
				if (newState == DrawerLayout.STATE_SETTLING) {
					/* Don't update values, if drawer is closing */
					if (mDrawer.isDrawerOpen(Gravity.START))
						isOpened[0] = false;
				}
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		// The toggle is the drawer's only listener, so all open, close and state callbacks above
		// go through it.
		mDrawer.setDrawerListener(mDrawerToggle);

		// Home-as-up is what makes the toggle's drawer icon appear in the action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
	}

	/* Show amount of favorite and addresses items in the drawer menu */
	private void showMenuItemsCount(final boolean[] isOpened) {
		// The favorites and addresses items are added only for a logged-in user, so nothing is
		// requested otherwise.
		if (BasketSingleton.getInstance().isLogin()) {
			
			RightTextDrawerMenuItem favoriteMenuItem = null;
			RightTextDrawerMenuItem addressesMenuItem = null;
			
			// Scans the whole adapter; if a point occurred twice, the last matching item would be
			// kept.
			for (int i = 0; i < mAdapter.getCount(); ++i) {
				AbstractDrawerMenuItem item = mAdapter.getItem(i);
				if (item.getNavigationPoint() == NavigationPoint.ACCOUNT_FAVORITE) {
					favoriteMenuItem = (RightTextDrawerMenuItem) item;
				}
				if (item.getNavigationPoint() == NavigationPoint.ACCOUNT_ADDRESSES) {
					addressesMenuItem = (RightTextDrawerMenuItem) item;
				}
			}

			final RightTextDrawerMenuItem finalFavoriteMenuItem = favoriteMenuItem;
			final RightTextDrawerMenuItem finalAddressesMenuItem = addressesMenuItem;
			
			if (finalFavoriteMenuItem != null) {
				// ALWAYS_EXPIRED with a null cache key means the count always comes from the
				// network; on failure the item keeps its previous text.
				RequestSender.getInstance().getSpiceManager().execute(new FavoritesRequest(), null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<FavoritesResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
	
					}
	
					@Override
					public void onRequestSuccess(FavoritesResponse favoritesResponse) {
						// The right text is the size of the returned list; for example, 3
						// favorites show "3".
						finalFavoriteMenuItem.setRightText(String.valueOf(favoritesResponse.getData().size()));
						if (isOpened[0]) {
							mDrawerListView.invalidateViews();
						}
					}
				});
			}
			
			if (finalAddressesMenuItem != null) {
				AddressesSingleton.getInstance().performAddressesRequest(new RequestListener<AddressesResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {

					}

					@Override
					public void onRequestSuccess(AddressesResponse addressesResponse) {
						// Same as favorites: the address count as text, with a redraw only while
						// the drawer is open.
						finalAddressesMenuItem.setRightText(String.valueOf(addressesResponse.getAddresses().size()));
						if (isOpened[0]) {
							mDrawerListView.invalidateViews();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with shouldStop in onStop, so requests run only while the activity is started.
		spiceManager.start(this);
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onStop() {
		// The manager is stopped first, then the session state is saved before super.onStop.
		spiceManager.shouldStop();
		/* Needed for storing "first start" flag and some other info */
		SharedPreferences settings = getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The tutorial flag is written as true on every stop, whatever the session state.
		editor.putBoolean("tutorial", true);
		editor.putBoolean("isLoggedIn", BasketSingleton.getInstance().isLogin());
		editor.putString("language", CacheResSingleton.getInstance().getActualLocale());
		editor.putBoolean("is_order_method_chosen", AddressesSingleton.getInstance().isOrderMethodChosen());
		editor.putBoolean("is_takeout", AddressesSingleton.getInstance().isTakeout());
		// commit writes synchronously, so the values are stored before the activity stops.
		editor.commit();
		super.onStop();
	}

	public void performRestsRequest() {
		// With no current city, the first entry of the city list is used. If the list is null or
		// empty, no request is made.
		String cityId = CitySingleton.getInstance().getCurrentCityId();
		if (cityId == null) {
			ArrayList<CityAddress> cities = CitySingleton.getInstance().getCityList();
			if (cities != null && cities.size() != 0) {
				cityId = cities.get(0).getId();
			} else {
				return;
			}
		}
		String actualLocale = CacheResSingleton.getInstance().getActualLocale();
		// The URL is the root, the locale, the restaurants path and then the Common query
		// constants joined with "&", with cityId placed right after CITY_ID. The response goes to
		// the listener supplied by AddressesSingleton.
		SimpleTextRequest request = new SimpleTextRequest(Common.ROOT_HTTP + "/" + actualLocale + "/api/restaurants?" + Common.CITY_ID +
				cityId + "&" + Common.API_VERSION + "&" + Common.DEVICE_TYPE);
		spiceManager.execute(request, AddressesSingleton.getInstance().getRestaurantDataListener());
	}

	/**
	 * Adds eight fixed items at indices 0 to 7, then three account items at 8 to 10. For a
	 * logged-out user, both the title row and the login row navigate to ACCOUNT, and the last row
	 * goes to REGISTER. Also picks the screen orientation and tablet mode.
	 */
	public void initDrawerMenu() {
		drawerItemList = new ArrayList<AbstractDrawerMenuItem>();
		drawerItemList.add(new DrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
				.buildLabelName("menu_orderHistory")), R.drawable.ic_order_history, NavigationPoint.HISTORY));
		
		drawerItemList.add(new DrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
				.buildLabelName("menu_menu")), R.drawable.ic_menu, NavigationPoint.CATEGORIES));
		drawerItemList.add(new DrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
				.buildLabelName("menu_restaurants")), R.drawable.ic_restaurants, NavigationPoint.RESTAURANTS));
		drawerItemList.add(new DrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
				.buildLabelName("menu_deliveryTerms")), R.drawable.ic_delivery_terms, NavigationPoint.DELIVERY_TERMS));
		drawerItemList.add(new DrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
				.buildLabelName("menu_settings")), R.drawable.ic_settings, NavigationPoint.SETTINGS));
		drawerItemList.add(new DrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
				.buildLabelName("news_title")), R.drawable.ic_news, NavigationPoint.NEWS));
		drawerItemList.add(new DrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
				.buildLabelName("feed_title")), R.drawable.ic_feedback, NavigationPoint.FEEDBACK));
		drawerItemList.add(new DrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
				.buildLabelName("menu_callback")), R.drawable.ic_callback, NavigationPoint.CALLBACK));

		if (BasketSingleton.getInstance().isLogin()) {
			CustomerData customerData = BasketSingleton.getInstance().getCustomerData();
			drawerItemList.add(new AccountDrawerMenuItem(customerData.getFullName(), customerData, NavigationPoint.ACCOUNT));
			
			// Right text starts as null and is filled in by showMenuItemsCount with the favorites
			// and addresses counts.
			drawerItemList.add(new RightTextDrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
					.buildLabelName("menu_account_favorite")), null, NavigationPoint.ACCOUNT_FAVORITE));
			drawerItemList.add(new RightTextDrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
					.buildLabelName("menu_account_addresses")), null, NavigationPoint.ACCOUNT_ADDRESSES));
		} else {
			drawerItemList.add(new AccountDrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
					.buildLabelName("menu_account_not_logged_title")), null, NavigationPoint.ACCOUNT));
			// The logged-out rows get an empty string as right text instead of null.
			drawerItemList.add(new RightTextDrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
					.buildLabelName("menu_account_login")), "", NavigationPoint.ACCOUNT));
			drawerItemList.add(new RightTextDrawerMenuItem(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
					.buildLabelName("menu_account_register")), "", NavigationPoint.REGISTER));
		}
		mAdapter = new DrawerMenuAdapter(this, drawerItemList);
		mDrawerListView = (ListView) findViewById(R.id.left_drawer);
		if (mDrawerListView != null) {
			mDrawerListView.setAdapter(mAdapter);
		}

		// Set the list's click listener
		mDrawerListView.setOnItemClickListener(new DrawerItemClickListener());
		// portrait_only decides the mode. If it is true, the screen is locked to portrait and the
		// phone drawer is used. If it is false, the screen is landscape, the drawer is locked open
		// with no scrim, and isTablet is set.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
			mDrawer.setScrimColor(Color.TRANSPARENT);
			isTablet = true;
		}
	}

	/**
	 * Walks the back stack from the top entry down and returns true at the first entry whose name
	 * equals tag; tag must not be null.
	 */
	public boolean containsInBackStack(String tag) {
		List<String> backStackList = new ArrayList<String>();
		final int backStackSize = getFragmentManager().getBackStackEntryCount();
		for (int i = backStackSize - 1; i >= 0; --i) {
			backStackList.add(getFragmentManager().getBackStackEntryAt(i).getName());
			if (tag.equals(getFragmentManager().getBackStackEntryAt(i).getName())) {
				return true;
			}
		}
		return false;
	}

	public void onItemAddedOnBasket(String image) {
		this.onItemAddedOnBasket(image, null);
	}

	/**
	 * Opens MakeOrderActivity with FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the task, the
	 * activities above it are closed.
	 */
	public void onItemAddedOnBasket(String image, String description) {
		Intent intent = new Intent(this, MakeOrderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		overridePendingTransition(-1, -1);
		startActivity(intent);
	}

	/**
	 * Returns false only for points that startNavPoint does not handle, which makes the drawer
	 * click show a toast.
	 */
	public boolean selectDrawerItem(NavigationPoint nav_point) {
		return startNavPoint(nav_point);
	}
	
	/* Intercept Menu click - if order method chosen, call Make Order activity */
	protected boolean interceptCategoriesClick() {
		boolean intercepted = true;
		final boolean orderMethodChosen = AddressesSingleton.getInstance().isOrderMethodChosen();
		if (orderMethodChosen) {
			Intent intent = new Intent(PHApp.getContext(), MakeOrderActivity.class);
			intent.putExtra("navigate_to_basket", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			overridePendingTransition(-1, -1);
			startActivity(intent);
			finish();
		} else {
			intercepted = false;
		}
		return intercepted;
	}

	private NavigationPoint currentNavigationPoint;

	/**
	 * Either fills the tablet's two panes and returns early, or builds one fragment for the
	 * content frame. In the second case it then sets the title from the drawer list and closes the
	 * phone drawer.
	 */
	public boolean startNavPoint(NavigationPoint nav_point) {
		boolean handled = false;
		currentNavigationPoint = nav_point;
		hideKeyboard();
		
		Fragment fragment;
		// The extra pane is hidden first; only the branches that call setLeftDrawerItem or
		// setRightDrawerItem with a fragment show it again.
		if (isTabletOrOrderActivated()) {
			setDoubleFragment(false);
		}
		switch (nav_point) {
		case CATEGORIES:
			if (!interceptCategoriesClick()) {
				if (isTabletOrOrderActivated()) {
					setLeftDrawerItem(new CategoriesFragment(), nav_point.getIndex());
					setRightDrawerItem(new DealsOffersFragment(), null);
					return true;
				} else {
					fragment = new CategoriesFragment();
				}
			} else {
				// An intercepted click has already left this activity, so no fragment is set up.
				return true;
			}
			break;
		case DEALS:
			fragment = new DealsOffersFragment();
			break;
		case NEWS:
			fragment = new NewsFragment();
			break;
		case RESTAURANTS:
			fragment = RestaurantsFragment.newInstance(NavigationPoint.CATEGORIES, 0, false);
			break;
		case HISTORY:
			// order_id is removed after it is read, so only the first HISTORY selection opens that
			// order. Example: launched with an order id, the order details open; the next HISTORY
			// selection shows the plain history list.
			Intent intent = getIntent();
			String id = intent.getStringExtra("order_id");
			intent.removeExtra("order_id");
			if (id != null) {
				fragment = HistoryOrderFragment.newInstance(id, intent.getStringExtra("registration_phone"),
						intent.getStringExtra("registration_name"), intent.getStringExtra("registration_email"));
				// On tablets the history list goes on the left and the order details on the right,
				// under the back stack name "HistoryOrderFragment".
				if (isTabletOrOrderActivated()) {
					setLeftDrawerItem(new HistoryFragment(), nav_point.getIndex());
					setRightDrawerItem(fragment, "HistoryOrderFragment");
					return true;
				}
			} else {
				if (isTabletOrOrderActivated()) {
					setLeftDrawerItem(new HistoryFragment(), nav_point.getIndex());
					setRightDrawerItem(null, null);
					return true;
				} else {
					fragment = new HistoryFragment();
				}
			}
			break;
		case ACCOUNT:
			// The same point opens the account screen when logged in and the login screen
			// otherwise.
			if (BasketSingleton.getInstance().isLogin()) {
				fragment = AccountFragment.newInstance();
			} else {
				fragment = LoginFragment.newInstance(LoginFragment.AccountVisibility.SHOW);
			}
			break;
		case ACCOUNT_COUPONS:
		case ACCOUNT_ACTIONS:
		case ACCOUNT_BONUS:
		case ACCOUNT_FAVORITE:
		case ACCOUNT_ADDRESSES:
			// These account sub-points share one fragment, which gets the point so it can choose
			// its section.
			fragment = AccountFragment.newInstance(nav_point);
			break;
		case REGISTER:
			fragment = RegistrationFragment.newInstance(false);
			break;
		case CALLBACK:
			fragment = new CallbackFragment();
			break;
		case FAVORITES:
			if (isTabletOrOrderActivated()) {
				setLeftDrawerItem(new FavoritesClassicFragment(), nav_point.getIndex());
				setRightDrawerItem(null, null);
				return true;
			} else {
				fragment = new FavoritesClassicFragment();
			}
			break;
		case DELIVERY_TERMS:
			fragment = new DeliveryTermsFragment();
			break;
		case STATUS:
			fragment = StatusFragment.newInstance(null);
			break;
		case FEEDBACK:
			fragment = new FeedbackFragment();
			break;
		case SETTINGS:
			fragment = new SettingsFragment();
			break;
		case ADDRESSES:
			fragment = AddressesFragment.newInstance(NavigationPoint.CATEGORIES, AddressesFragment.SIMPLE_TYPE);
			break;
		case TEST:
			fragment = PaymentFragment.newInstance("185500", "YOUR_PAYMENT_TOKEN", "null", "null", "null");
			break;
		default:
			// handled is still false here, so unknown points return false and no fragment is
			// shown.
			return handled;
		}
		setUpFragment(fragment, nav_point);
		int index = nav_point.getIndex();
		// Points whose index is outside the drawer list, including negative ones, leave the title
		// unchanged.
		if (index < drawerItemList.size() && index >= 0) {
			setTitle(drawerItemList.get(index).getItemName());
		}
		// Closing comes after setUpFragment, which has already seen the drawer open and delayed
		// the replacement by 300 ms.
		if (!isTablet)
			mDrawer.closeDrawer(mDrawerListView);
		return true;
	}

	protected void setUpFragment(final Fragment fragment, final NavigationPoint nav_point) {
		// The back stack entry added by replaceFragment gets a null name.
		setUpFragment(fragment, null, nav_point);
	}

	protected void setUpFragment(final Fragment fragment, final String fragmentName, final NavigationPoint nav_point) {
		Runnable startFragmentRunnable = new Runnable() {
			@Override
			public void run() {
				replaceFragment(fragment, fragmentName);

				int index = nav_point.getIndex();
				// A point with a negative index has no drawer row, so the currently checked row is
				// unchecked instead.
				if (index >= 0) {
					mDrawerListView.setItemChecked(index, true);
				} else {
					mDrawerListView.setItemChecked(mDrawerListView.getCheckedItemPosition(), false);
				}
			}
		};

		// On a phone with the drawer open, the replacement runs 300 ms later on the main thread.
		// In every other case it runs at once.
		if (mDrawer.isDrawerOpen(Gravity.START) && !isTablet) {
			new Handler().postDelayed(startFragmentRunnable, 300);
		} else {
			startFragmentRunnable.run();
		}
	}

	/**
	 * Shows the extra pane and replaces content_frame. Only a non-zero menu_pointer adds a back
	 * stack entry named after that drawer item and checks its row. Returns the commit id.
	 */
	public int setLeftDrawerItem(Fragment fragment, int menu_pointer) {
		setDoubleFragment(true);
		FragmentManager frgManager = getFragmentManager();
		FragmentTransaction frgTransaction = frgManager.beginTransaction();
		replaceFragment(fragment, frgTransaction);
		if (menu_pointer != 0) {
			frgTransaction.addToBackStack(drawerItemList.get(menu_pointer).getItemName());
			mDrawerListView.setItemChecked(menu_pointer, true);
		}
		return frgTransaction.commit();
	}
	
	/**
	 * Does nothing on phones or when the layout has no extra pane.
	 */
	private void setDoubleFragment(boolean isDoubleFragment) {
		View extraView = findViewById(R.id.content_layout_extra);
		if (isTablet && extraView != null) {
			extraView.setVisibility(isDoubleFragment ? View.VISIBLE : View.GONE);
		}
	}

	public int setRightDrawerItem(Fragment fragment, String backstack_name) {
		int result = 0;
		// A null fragment clears the extra frame's views directly, without a fragment transaction,
		// and returns 0.
		if (fragment == null) {
			((FrameLayout) findViewById(R.id.content_frame_extra)).removeAllViews();
			result = 0;
		} else {
			setDoubleFragment(true);
			FragmentManager frgManager = getFragmentManager();
			FragmentTransaction frgTransaction = frgManager.beginTransaction();
			frgTransaction.replace(R.id.content_frame_extra, fragment);
			// Without a name, the right pane change is not added to the back stack.
			if (backstack_name != null)
				frgTransaction.addToBackStack(backstack_name);
			result = frgTransaction.commit();
		}
		return result;
	}

	/**
	 * Only hides the pane; the fragment placed there by setRightDrawerItem is not removed.
	 */
	public void hideRightDrawerItem() {
		setDoubleFragment(false);
	}

	/**
	 * title must not be null, because toUpperCase is called on it.
	 */
	public void restoreActionBar(String title) {
		if (getActionBar() != null) {
			ActionBar actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(title.toUpperCase());
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open phone drawer, then lets the content fragment handle it, then
		// pops the back stack. With one entry or none, the activity finishes instead of popping to
		// an empty frame.
		if (!isTablet && mDrawer.isDrawerOpen(mDrawerListView)) {
			mDrawer.closeDrawer(mDrawerListView);
		} else {
			Fragment frag = getFragmentManager().findFragmentById(R.id.content_frame);
			boolean backWasHandled = false;
			if (frag != null && frag instanceof IFragmentBackPressedListener) {
				backWasHandled = ((IFragmentBackPressedListener) frag).onBackPressed();
			}

			if (!backWasHandled) {
				if (getFragmentManager().getBackStackEntryCount() > 1) {
					super.onBackPressed();
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) {
			// Only the phone toggle needs syncing; on tablets it is null.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) {
			// Pass any configuration change to the drawer toggles
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_basket, menu);
		final MenuItem basketItem = menu.findItem(R.id.basket_item);
		// The basket item uses a custom action view, which setActionCartItem wires to
		// ActionCartBar.
		basketItem.setActionView(R.layout.action_basket_layout);
		// edit button:
		MenuItem editItem = menu.findItem(R.id.edit_item);
		editItem.setActionView(R.layout.action_edit_layout);
		editItem.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistrationFragment fragment = RegistrationFragment.newInstance(true);
				// The edit button adds RegistrationFragment with the edit flag on top of the
				// current content, under back stack name "registrationFrag".
				addFragment(fragment, "registrationFrag");
			}
		});
		setActionCartItem(basketItem);
		return super.onCreateOptionsMenu(menu);
	}

	public void setActionCartItem(MenuItem actionItem) {
		// A new ActionCartBar is created each time the menu is built, replacing the previous
		// handler.
		mActionBarHandler = new ActionCartBar(this, actionItem);
		mActionBarHandler.updateActionCartPrice();
		mActionBarHandler.setClickCallback(new ActionCartBar.IClickCallback() {
			@Override
			public void onClick() {
				Intent intent = new Intent(PHApp.getContext(), MakeOrderActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(-1, -1);
			}
		});
	}

	/*
	 * Called whenever we call invalidateOptionsMenu()
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Fragment f = getFragmentManager().findFragmentById(R.id.content_frame);
		// With AccountFragment on top, only the edit button shows. Otherwise the basket shows
		// always on tablets, and on phones only while the drawer is closed.
		if (f instanceof AccountFragment) {
			menu.findItem(R.id.basket_item).setVisible(false);
			MenuItem editItem = menu.findItem(R.id.edit_item);
			editItem.setVisible(true);
		} else {
			menu.findItem(R.id.edit_item).setVisible(false);
			boolean drawerOpen = mDrawer.isDrawerOpen(mDrawerListView);
			MenuItem basketItem = menu.findItem(R.id.basket_item);
			if (isTabletOrOrderActivated()) {
				basketItem.setVisible(true);
			} else {
				basketItem.setVisible(!drawerOpen);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void replaceFragment(Fragment fragment, String fragmentName) {
		FragmentManager frgManager = getFragmentManager();
		FragmentTransaction frgTransaction = frgManager.beginTransaction();

		replaceFragment(fragment, fragmentName, frgTransaction);
		// commitAllowingStateLoss lets this run after the state is saved, as the delayed runnable
		// in setUpFragment may; such a transaction is not kept if the activity is later restored.
		frgTransaction.commitAllowingStateLoss();
	}

	/**
	 * Adds the fragment on top instead of replacing it, and uses commit(), so it must be called
	 * before the activity state is saved.
	 */
	public void addFragment(Fragment fragment, String fragmentName) {
		FragmentManager frgManager = getFragmentManager();
		FragmentTransaction frgTransaction = frgManager.beginTransaction();

		addFragment(fragment, frgTransaction);
		frgTransaction.addToBackStack(fragmentName);
		frgTransaction.commit();
	}

	@Override
	public void addFragments(List<Fragment> fragments, FragmentManager fManager) {
		FragmentTransaction transaction = fManager.beginTransaction();
		addFragments(fragments, transaction);
	}

	@Override
	public void addFragments(List<Fragment> fragments, FragmentTransaction transaction) {
		// A null list still commits an empty transaction.
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				addFragment(fragment, transaction);
			}
		}
		transaction.commit();
	}

	@Override
	public void replaceFragment(Fragment fragment, String fragmentName, FragmentTransaction frgTransaction) {
		// Every replace with a name also adds a back stack entry, so the back stack listener sees
		// each navigation done this way.
		repFragment(fragment, frgTransaction);
		frgTransaction.addToBackStack(fragmentName);
	}

	@Override
	public void replaceFragment(Fragment fragment, FragmentTransaction frgTransaction) {
		repFragment(fragment, frgTransaction);
	}

	/**
	 * Replaces the fragment in the content frame.
	 */
	protected void repFragment(Fragment fragment, FragmentTransaction frgTransaction) {
		frgTransaction.replace(R.id.content_frame, fragment);
		invalidateOptionsMenu();
	}

	/**
	 * Adds the fragment to the content frame.
	 */
	protected void addFragment(Fragment fragment, FragmentTransaction frgTransaction) {
		frgTransaction.add(R.id.content_frame, fragment);
		invalidateOptionsMenu();
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Navigates by the item's navigation point, not by its position, so two rows can lead
			// to the same point.
			AbstractDrawerMenuItem item = mAdapter.getItem(position);
			if (!selectDrawerItem(item.getNavigationPoint())) {
				/* give feedback: menu item not implemented */
				String text = "menu click... should be implemented";
				Toast.makeText(ApplicationRootActivity.this, text, Toast.LENGTH_SHORT).show();
			}

			// The clicked row is checked even when the point was not handled.
			mDrawerListView.setItemChecked(position, true);
			if (!isTablet)
				mDrawer.closeDrawer(mDrawerListView);
		}
	}

	/**
	 * Invalidates the options menu when the drawer opens or closes, so onPrepareOptionsMenu can
	 * hide or show the basket on phones.
	 */
	private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {
		public CustomActionBarDrawerToggle(Activity mActivity, DrawerLayout mDrawerLayout) {
			super(mActivity, mDrawerLayout, R.drawable.ic_menu_draw_lines, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		}

		/** Called when a drawer has settled in a completely closed state. */
		public void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
			invalidateOptionsMenu();
		}

		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			invalidateOptionsMenu();
		}
	}
}
