/*
 * Shows the restaurants as a list and as a map with one marker per restaurant, and lets the user
 * pick a takeout restaurant. onCreateView reads the arguments, builds the views and the adapter,
 * and, if the MapView returns a map, calls setupMap. setupMap adds the markers and registers this
 * fragment for marker, map, info window and location callbacks. Location updates write distances
 * into the adapter and resort it, and marker taps fill a bottom info panel. A choice goes through
 * setRestaurant or the confirmation dialog listeners, which call AddressesSingleton and then
 * navigate according to the type, IS_SHORT and destination arguments.
 */
package com.vallaro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vallaro.FragmentChainSingleton;
import com.vallaro.IFragmentChainListener;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.adapter.RestaurantsAdapter;
import com.vallaro.dialog.OkCancelDialogFragment;
import com.vallaro.model.Addresses.CityAddress;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.model.RestaurantsModel.Restaurant;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.util.Utility;
import com.vallaro.view.ActionCartBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself the listener for its map, its location updates and its fragment chain,
 * and as an IStepFragment it reports itself as the delivery step.
 */
public class RestaurantsFragment extends Fragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMyLocationChangeListener, IFragmentChainListener, GoogleMap.OnMapClickListener, IStepFragment {
    public static final String FRAGMENT_NAME = "restaurantsFrag";
    
    /**
     * newInstance writes these argument keys, and onCreateView, setRestaurant and getChainType
     * read them back.
     */
    public static final String IS_CHAINED_KEY = "is_chained";
    public static final String TYPE_KEY = "type";

    public static final String DESTINATION_NAVIGATION_KEY = "destination";
    /**
     * When true, a successful selection outside simple mode finishes the whole activity instead of
     * popping back to the order-method screen.
     */
    public static final String IS_SHORT = "isShort";
    /**
     * SIMPLE_TYPE shows list and map tabs and asks before replacing a chosen order method. Any
     * other value, such as ORDER_TYPE, uses the toggle button and the take-order button and
     * selects without asking.
     */
    public static final int SIMPLE_TYPE = 0;
    public static final int ORDER_TYPE = 1;
    /**
     * This is read from the arguments in onCreateView, and setRestaurant branches on it, so
     * setRestaurant is only correct after the view has been created.
     */
    int type;

    /**
     * Receives the answer to the change-city warning opened by ChangeCityListener; cancelling
     * leaves everything as it was.
     */
    private class CityChangeAppliedListener implements OkCancelDialogFragment.OkCancelDialogListener {
        @Override
        public void onNegativeDialogClicked() {
        }

        @Override
        public void onPositiveDialogClicked() {
            // The order-method flag is reset before going to settings, so the next screen starts
            // with no method chosen.
            AddressesSingleton.getInstance().setOrderMethodChosen(false);
            ((ApplicationRootActivity)getActivity()).selectDrawerItem(NavigationPoint.SETTINGS);
        }
    }

    /**
     * Moves the map camera to the restaurant nearest the user's last known location.
     */
    private class NearbyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // If have no info about location no actions
            if (currentPosition == null || mMarkerList.size() == 0)
                return;

            // Each marker is paired with its great-circle distance from currentPosition, and the
            // list is sorted in ascending order so that index 0 is the nearest. For example,
            // distances of 3.2, 0.8 and 5.1 km sort to 0.8 first.
            List<MarkerDistance> markerList = new ArrayList<>();
            for (Marker itMarker : mMarkerList.keySet()) {
                MarkerDistance md = new MarkerDistance();
                md.marker = itMarker;
                md.distance = distance_km(currentPosition, itMarker.getPosition());
                markerList.add(md);
            }

            Collections.sort(markerList, new Comparator<MarkerDistance>() {
                public int compare(MarkerDistance e1, MarkerDistance e2) {
                    return Double.compare(e1.distance, e2.distance);
                }
            });

            // animate to the closest restaurant
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerList.get(0).marker.getPosition(), ZOOM), 1000,
                    null);
        }
    }
    // We need a wrapper class for 'distance' information
    private static class MarkerDistance {
        Marker marker;
        double distance;
    }

    /**
     * Shows a warning dialog from the action bar's change-city control. The city only changes if
     * the user confirms, in CityChangeAppliedListener.
     */
    private class ChangeCityListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            OkCancelDialogFragment changeAddressDialog = OkCancelDialogFragment.newInstance(CacheResSingleton
                    .getInstance().getDictionaryString(CacheResSingleton.buildLabelName("msg_change_city_warn")));
            changeAddressDialog.setOkCancelListener(new CityChangeAppliedListener());
            changeAddressDialog.show(getFragmentManager(), "changeCityDialog");
        }
    }

    /**
     * Runs when the user agrees to replace an already chosen order method with mChosenRestaurant.
     * That field must be set before the dialog is shown, as setRestaurant and onInfoWindowClick
     * both do.
     */
    private class AddressChangeAppliedListener implements OkCancelDialogFragment.OkCancelDialogListener {
        @Override
        public void onNegativeDialogClicked() {
        }

        @Override
        public void onPositiveDialogClicked() {
            AddressesSingleton.getInstance().setOrderMethodChosen(false);
            // Navigation to the categories screen happens only in the success callback, so a
            // failed selection leaves the user on this screen.
            AddressesSingleton.getInstance().selectTakeoutRestaurantByName(mChosenRestaurant,
                    true, new AddressesSingleton.IUICallback() {
                        @Override
                        public void onSuccess() {
                            ((ApplicationRootActivity)getActivity()).selectDrawerItem(NavigationPoint.CATEGORIES);
                        }
                    });
        }
    }

    /**
     * Switches between the list and the map when a tab is checked. It is registered only on phones
     * in simple mode.
     */
    private class TabsRadioListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            selectListOrMap(checkedId == R.id.listRadioButton);
        }
    }

    /**
     * Zoom level used whenever the camera centres on a single restaurant.
     */
    public static final float ZOOM = 12f;    
    /**
     * The restaurant behind the last tapped marker. The take-order button orders from its name,
     * and a tap on empty map clears it.
     */
    private AddressesSingleton.RestMarker chosenRestMarker;

    /**
     * Holds the view references found in onCreateView. Several are used without null checks, so
     * the layout must contain them.
     */
    private class RestUiHolder {
        Button btnSortRests;
        Button btnClosestRests;
        Button btnChangeShowType;
        TextView cityTitle;
        RadioButton tabList;
        RadioButton tabMap;
        RadioGroup tabs;
        ListView restList;
        View layoutList;
        View layoutMap;
        
        // Layout for bottom info with button to order from here
        View addressInfoLayout;
        Button takeOrderFromHereBtn;
        
        TextView restaurantTitle;
        TextView restaurantAddress;
        TextView restaurantTime;
        
        View viewLargerMapButton;
    }
    /**
     * Links each Marker created in setupMap to its restaurant data for lookups on tap. onDestroy
     * removes the markers and empties the map.
     */
    Map<Marker, AddressesSingleton.RestMarker> mMarkerList = new HashMap<>();
    private GoogleMap mMap;
    private MapView mMapView;
    ArrayAdapter<Restaurant> mRestAdapter;
    private RestUiHolder mRestHolder;
    /**
     * The restaurant name waiting for confirmation in AddressChangeAppliedListener.
     */
    private String mChosenRestaurant;
    /**
     * Only DISTANCE causes the adapter to be resorted when the location changes.
     */
    public enum SortType {
        ALPHABET,
        DISTANCE
    };
    
    /**
     * Shorter form that passes false for isShort.
     */
    public static RestaurantsFragment newInstance(NavigationPoint destination, int type, boolean isChained) {
        return newInstance(destination, type, isChained, false);
    }

    /**
     * All four values go into the arguments bundle, which the fragment reads back after being
     * recreated.
     */
    public static RestaurantsFragment newInstance(NavigationPoint destination, int type, boolean isChained, boolean isShort) {
        RestaurantsFragment fragment = new RestaurantsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DESTINATION_NAVIGATION_KEY, destination);
        bundle.putBoolean(IS_CHAINED_KEY,isChained);
        bundle.putInt(TYPE_KEY, type);
        bundle.putBoolean(IS_SHORT, isShort);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public OrderStep getFragmentStep() {
        return OrderStep.DeliveryStep;
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // The MapView needs the host's lifecycle calls forwarded to it. mMapView is created in
        // onCreateView, which runs before onResume.
        mMapView.onResume();
        final Activity activity = getActivity();
        if (activity instanceof ApplicationRootActivity) {
            final ActionCartBar actionCartItem = ((ApplicationRootActivity) activity).getActionCartItem();
            if (actionCartItem != null) {
                // While this screen is visible, the action bar offers a change-city control;
                // onStop switches it back to the basket bar.
                actionCartItem.switchToChangeCityActionBar(new ChangeCityListener());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        final Activity activity = getActivity();
        if (activity instanceof ApplicationRootActivity) {
            final ActionCartBar actionCartItem = ((ApplicationRootActivity) activity).getActionCartItem();
            if (actionCartItem != null) {
                actionCartItem.switchToBasketActionBar();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Markers are removed and the location layer turned off while the map still exists,
        // before MapView.onDestroy.
        for (Marker marker:mMarkerList.keySet()) {
            marker.remove();
        }
        mMarkerList.clear();
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
        }
        mMapView.onDestroy();
        super.onDestroy();
    }
    
    private Bundle mBundle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is kept so that onCreateView can pass it to MapView.onCreate.
        mBundle = savedInstanceState;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restaurants, container, false);

        // If the type argument is missing, SIMPLE_TYPE is used.
        type = getArguments().getInt(TYPE_KEY, SIMPLE_TYPE);
        // Restore Action Bar title
        ((IFragmentActivity) getActivity()).restoreActionBar(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("rest_title")));

        mRestHolder = new RestUiHolder();
        mRestHolder.tabList = (RadioButton) rootView.findViewById(R.id.listRadioButton);
        if (mRestHolder.tabList != null)
            mRestHolder.tabList.setText(CacheResSingleton.getInstance().getDictionaryString(
                    CacheResSingleton.buildLabelName("rest_list_tab_title")));
        mRestHolder.tabMap = (RadioButton) rootView.findViewById(R.id.mapRadioButton);
        if (mRestHolder.tabMap != null)
            mRestHolder.tabMap.setText(CacheResSingleton.getInstance().getDictionaryString(
                    CacheResSingleton.buildLabelName("rest_map_tab_title")));
        mRestHolder.tabs = (RadioGroup) rootView.findViewById(R.id.tabGroup);
        mRestHolder.restList = (ListView) rootView.findViewById(android.R.id.list);
        mRestHolder.layoutList = rootView.findViewById(R.id.tabList);
        mRestHolder.layoutMap = rootView.findViewById(R.id.tabMap);
        
        mRestHolder.cityTitle = (TextView)rootView.findViewById(R.id.cityText);
        mRestHolder.btnSortRests = (Button) rootView.findViewById(R.id.btnSortRests);
        mRestHolder.btnClosestRests = (Button) rootView.findViewById(R.id.btnClosestRests);
        if (mRestHolder.btnClosestRests != null)
            mRestHolder.btnClosestRests.setText(CacheResSingleton.getInstance().getDictionaryString(
                    CacheResSingleton.buildLabelName("rest_closest")));
        mRestHolder.btnChangeShowType = (Button) rootView.findViewById(R.id.btnChangeShowType);
        if (mRestHolder.btnChangeShowType != null) {
            mRestHolder.btnChangeShowType.setText(CacheResSingleton.getInstance().getDictionaryString(
                    CacheResSingleton.buildLabelName("show_addresses_list")));
        }

        // fill the list
        ArrayList<Restaurant> restList = getRestaurants();

        // When no restaurants are cached yet, the list starts empty and the request callback adds
        // the loaded restaurants to the adapter later.
        if (restList == null) {
            AddressesSingleton.getInstance().performRestaurantsRequest(new Runnable() {
                @Override
                public void run() {
                    mRestAdapter.addAll(getRestaurants());
                }
            });
            restList = new ArrayList<>();
        }
        
        int type = getArguments().getInt(TYPE_KEY, SIMPLE_TYPE);
        mRestAdapter = new RestaurantsAdapter(getActivity(), restList);
        // On tablets, or when ordering is active, the list and the map are shown together. Tapping
        // a list item centres the map on the matching marker and opens its info panel.
        if (((IFragmentActivity)getActivity()).isTabletOrOrderActivated()) {
            ((RestaurantsAdapter)mRestAdapter).setButtonClickListener(new RestaurantsAdapter.OnSelectListener() {
                @Override
                public void onItemRestClick(String rest_name) {
                    for (Marker itMarker:mMarkerList.keySet()) {
                        // Matching uses contains, so every marker whose title includes the tapped
                        // name is handled. The last match is the one left in the info panel.
                        if (itMarker.getTitle().contains(rest_name)) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(itMarker.getPosition(), ZOOM), 1000,
                                    null);
                            onMarkerClick(itMarker);
                        }
                    }
                }
            });
            mRestHolder.layoutList.setVisibility(View.VISIBLE);
            mRestHolder.layoutMap.setVisibility(View.VISIBLE);
        } else {
            // On phones in simple mode the tabs switch views. Otherwise the tabs are hidden, one
            // button toggles between list and map, and choosing from the list selects the
            // restaurant.
            if (type == SIMPLE_TYPE) {
                mRestHolder.tabs.setOnCheckedChangeListener(new TabsRadioListener());
            } else {
                mRestHolder.tabs.setVisibility(View.GONE);
                mRestHolder.btnChangeShowType.setVisibility(View.VISIBLE);
                
                // Add 64dp space for bottom buttons in Restaurant ViewList
                final View footer = new View(getActivity());
                // A spacer row 64 dp high, converted to pixels for the device's density, keeps the
                // last list item clear of the bottom buttons.
                footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utility.dpToPx(getActivity(), 64)));
                footer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true swallows touches on the spacer, so it does not act as a
                        // list row.
                        return true;
                    }
                });
                mRestHolder.restList.addFooterView(footer);

                mRestHolder.btnChangeShowType.setOnClickListener(new View.OnClickListener() {
                    // Starts as false because the map is shown first. The first click shows the
                    // list and changes the label to offer the map again.
                    boolean isListShown = false;
                    @Override
                    public void onClick(View v) {
                        isListShown = !isListShown;
                        selectListOrMap(isListShown);
                        mRestHolder.btnChangeShowType.setText(isListShown ? CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("show_addresses_on_map")) :
                            CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("show_addresses_list")));
                    }
                });
                // The closest-restaurant button is hidden outside simple mode.
                mRestHolder.btnClosestRests.setVisibility(View.GONE);
                
                ((RestaurantsAdapter)mRestAdapter).setButtonClickListener(new RestaurantsAdapter.OnSelectListener() {
                    @Override
                    public void onItemRestClick(String rest_name) {
                        setRestaurant(rest_name);
                    }
                });
            }
            
            // On phones the map is the first view shown in both modes.
            mRestHolder.tabList.setVisibility(View.VISIBLE);
            mRestHolder.layoutList.setVisibility(View.GONE);
            mRestHolder.layoutMap.setVisibility(View.VISIBLE);
        }

        mRestHolder.restList.setAdapter(mRestAdapter);

        // fill button texts
        mRestHolder.btnSortRests.setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("rest_distance")));

        // Set layouts for Info
        mRestHolder.btnClosestRests.setOnClickListener(new NearbyClickListener());

        mRestHolder.addressInfoLayout = rootView.findViewById(R.id.address_info_layout);
        mRestHolder.takeOrderFromHereBtn = (Button)rootView.findViewById(R.id.take_order_from_here_btn);
        mRestHolder.takeOrderFromHereBtn.setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("take_order_from_here_btn")));
        // Only outside simple mode can the info panel order from the tapped restaurant; in simple
        // mode the button is hidden.
        if (type != SIMPLE_TYPE) {
            mRestHolder.takeOrderFromHereBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chosenRestMarker != null) {
                        setRestaurant(chosenRestMarker.getName());
                    }
                }
            });
        } else {
            mRestHolder.takeOrderFromHereBtn.setVisibility(View.GONE);
        }
        
        mRestHolder.restaurantTitle = (TextView)rootView.findViewById(R.id.restaurantTitle);
        mRestHolder.restaurantAddress = (TextView)rootView.findViewById(R.id.restaurantAddress);
        mRestHolder.restaurantTime = (TextView)rootView.findViewById(R.id.restaurantTime);
        
        mRestHolder.viewLargerMapButton = rootView.findViewById(R.id.view_larger_map);
        ((TextView)mRestHolder.viewLargerMapButton).setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("view_larger_map")));
        // Opens a Google Maps search for a fixed term plus the current city's name. If no city
        // matches the current id, an empty name is used.
        mRestHolder.viewLargerMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // get city to launch google maps
                    CityAddress city = null;
                    for (CityAddress itCity:CitySingleton.getInstance().getCityList()) {
                        if (itCity.getId().equals(CitySingleton.getInstance().getCurrentCityId())) {
                            city = itCity;
                            break;
                        }
                    }

                    // Create a Uri from an intent string. Use the result to create an Intent.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q="+Uri.encode("Pizza Hut " + (city==null ? "" : city.getName())));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Setting the package restricts the intent to the Maps app. If that app is
                    // missing, startActivity throws ActivityNotFoundException, and the catch opens
                    // the app's store page instead.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                } catch (ActivityNotFoundException ex) {
                    Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.apps.maps"));
                    startActivity(unrestrictedIntent);
                }
            }
        });
        
        // Maps is initialised before the MapView is created and before the camera and icon
        // factories are used in setupMap.
        MapsInitializer.initialize(this.getActivity());

        // create the map
        mMapView = (MapView) rootView.findViewById(R.id.mapview);
        // mBundle is the state saved in onCreate, and it is null on the first creation.
        mMapView.onCreate(mBundle);

        // Set up map provide and markers when map is ready
        if (mMap == null) {
            // Try to obtain the map from the MapView.
            mMap = mMapView.getMap();
            // If no map is returned, setupMap is skipped, and the map gets no markers, listeners
            // or location updates.
            if (mMap != null) {
                setupMap();
            }
        }

        // Refreshes the list after it has been attached to the adapter.
        mRestAdapter.notifyDataSetChanged();
        return rootView;
    }

    private ArrayList<Restaurant> getRestaurants() {
        final ArrayList<Restaurant> restaurants = AddressesSingleton.getInstance().getRestaurants();
        return restaurants;
    }

    /**
     * Writes each adapter item's distance from currentPosition. Nothing happens until a location
     * has been received.
     */
    private void setRestaurantDistances() {
        if (currentPosition != null) {
            for (int i = 0; i < mRestAdapter.getCount(); i++) {
                Restaurant restaurant = mRestAdapter.getItem(i);
                restaurant.setRealDistance(this.distance_km(currentPosition, restaurant.getLatLng()));
            }
        }
    }

    /**
     * In simple mode, an already chosen order method must first be replaced through a confirmation
     * dialog. Otherwise the restaurant is selected at once, and on success the address-choose
     * chain starts toward the destination argument. Outside simple mode the selection is always
     * made directly, and on success the activity either finishes or returns to the order-method
     * screen.
     */
    void setRestaurant(String rest_name) {
        if (type == SIMPLE_TYPE) {
            mChosenRestaurant = rest_name;
            if (AddressesSingleton.getInstance().isOrderMethodChosen()) {
                final OkCancelDialogFragment changeAddressDialog = OkCancelDialogFragment.newInstance(CacheResSingleton.getInstance()
                                .getDictionaryString(CacheResSingleton.buildLabelName("msg_change_address_warn")));
                changeAddressDialog.setOkCancelListener(new AddressChangeAppliedListener());
                changeAddressDialog.show(getFragmentManager(), "changeAddressDialog");
            } else {
                AddressesSingleton.getInstance().setOrderMethodChosen(false);
                AddressesSingleton.getInstance().selectTakeoutRestaurantByName(rest_name, true, new AddressesSingleton.IUICallback() {
                    @Override
                    public void onSuccess() {
                        FragmentChainSingleton.getInstance().setCurrentChainType(FragmentChainSingleton.ChainType.ADDRESS_CHOOSE,
                                (NavigationPoint) getArguments().getSerializable(DESTINATION_NAVIGATION_KEY));
                    }
                });
            }
        } else {
            AddressesSingleton.getInstance().setOrderMethodChosen(false);
            AddressesSingleton.getInstance().selectTakeoutRestaurantByName(rest_name, true, new AddressesSingleton.IUICallback() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment has left its activity, so the
                    // activity is checked before navigating.
                    if (getActivity() != null) {
                        if (getArguments().getBoolean(IS_SHORT)) {
                            getActivity().finish();
                        } else {
                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            if (fragmentManager != null) {
                                // Flag 0 pops the entries above the one named OrderMethodFrag and
                                // leaves that entry on top.
                                fragmentManager.popBackStack("OrderMethodFrag", 0);
                            }
                        }
                    }
                }
            });
        }
    }
    
    private void setupMap() {
        // enable current location
        mMap.setMyLocationEnabled(true);
        // Location updates feed onMyLocationChange, which keeps the distances and sort order
        // current.
        mMap.setOnMyLocationChangeListener(this);

        // The bounds grow to include every restaurant, so the camera can frame them all at once.
        final LatLngBounds.Builder bounds = LatLngBounds.builder();

        for (AddressesSingleton.RestMarker itMarker : AddressesSingleton.getInstance().getRestMarkerList()) {
            // add the markers
            bounds.include(itMarker.getLatLng());
            final Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(itMarker.getLatLng())
                    .title(itMarker.getName())
                    .snippet(itMarker.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_restaurant)));
            mMarkerList.put(marker, itMarker);
        }

        
        // The camera move waits 500 ms to give the map time for layout. newLatLngBounds throws
        // IllegalStateException before layout, and build throws it when no restaurant was
        // included. Both cases are logged instead of crashing.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    // The bounds get 100 px of padding on each side, and the animation lasts 1000
                    // ms.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100),
                            1000, null);
                } catch (java.lang.IllegalStateException ex) {
                    Log.i("GoogleMaps", ex.toString());
                }
            }
        }, 500);
        
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
    }

    /**
     * After each call exactly one of the list and map layouts is visible.
     */
    private void selectListOrMap(boolean isList) {
        if (isList) {
            mRestHolder.layoutList.setVisibility(View.VISIBLE);
            mRestHolder.layoutMap.setVisibility(View.GONE);
        } else {
            mRestHolder.layoutList.setVisibility(View.GONE);
            mRestHolder.layoutMap.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Distance sorting is the default.
     */
    private SortType mSortType = SortType.DISTANCE;
    /**
     * Stays null until the first location fix. While it is null, NearbyClickListener and
     * setRestaurantDistances do nothing.
     */
    private LatLng currentPosition = null;

    // Call when the user's location will change
    public void onMyLocationChange(Location location) {
        // Updates that arrive before the adapter exists or after the fragment has left its
        // activity are ignored.
        if (mRestAdapter != null && getActivity() != null) {
            // Set the actual location
            currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
            // Compute the distance
            setRestaurantDistances();
            // Set the actual location
            ((RestaurantsAdapter)mRestAdapter).setCurrentPosition(currentPosition);
            // Sort
            if (mSortType == SortType.DISTANCE) {
                ((RestaurantsAdapter)mRestAdapter).sortDistance();
            }
            // notify
            mRestAdapter.notifyDataSetChanged();
        }
    }

    // Call when the user clicking on marker
    @Override
    public boolean onMarkerClick(final Marker marker) {
        // The fragment's own info panel replaces the default info window, and the larger-map
        // button is hidden while a restaurant is shown.
        AddressesSingleton.RestMarker restMarker = mMarkerList.get(marker);
        chosenRestMarker = restMarker;

        mRestHolder.restaurantTitle.setText(restMarker.getName());
        mRestHolder.restaurantAddress.setText(restMarker.getAddress());
        mRestHolder.restaurantTime.setText(restMarker.getTime());

        mRestHolder.addressInfoLayout.setVisibility(View.VISIBLE);
        mRestHolder.viewLargerMapButton.setVisibility(View.GONE);

        // We return true to indicate that we have consumed the event and that we
        // do not wish for the default behavior to occur (which is for the camera
        // to move such that the marker is centered and for the marker's info
        // window to open, if it has one).
        return true;
    }

    @Override
    public void onMapClick (LatLng latLng) {
        // A tap on empty map closes the panel and forgets the marker, so the take-order button has
        // nothing to order.
        chosenRestMarker = null;
        mRestHolder.addressInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Follows the same confirm-or-select rule as setRestaurant in simple mode, but on success it
     * always navigates to the categories screen.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        //show popup : "do you want to change restaurant?"
        mChosenRestaurant = marker.getTitle();
        if (AddressesSingleton.getInstance().isOrderMethodChosen()) {
            final OkCancelDialogFragment changeAddressDialog = OkCancelDialogFragment.newInstance(CacheResSingleton.getInstance()
                            .getDictionaryString(CacheResSingleton.buildLabelName("msg_change_address_warn")));
            changeAddressDialog.setOkCancelListener(new AddressChangeAppliedListener());
            changeAddressDialog.show(getFragmentManager(), "changeAddressDialog");
        } else {
            AddressesSingleton.getInstance().setOrderMethodChosen(false);
            AddressesSingleton.getInstance().selectTakeoutRestaurantByName(mChosenRestaurant,
                    true, new AddressesSingleton.IUICallback() {
                        @Override
                        public void onSuccess() {
                            ((ApplicationRootActivity)getActivity())
                                    .selectDrawerItem(NavigationPoint.CATEGORIES);
                        }
                    });
        }
    }

    /**
     * Great-circle distance by the haversine formula on a sphere of radius 6366 km. For example,
     * two points one degree of latitude apart on the same meridian give dLat ≈ 0.017453 rad, a ≈
     * 7.615e-5 and c ≈ 0.017453, so the result is about 111.1 km.
     */
    private double distance_km(LatLng current_position, LatLng restMarker) {

        double lat_current = current_position.latitude;
        double lng_current = current_position.longitude;
        double lat_rest = restMarker.latitude;
        double lng_rest = restMarker.longitude;

        double earthRadius = 6366; //kilometers

        double dLat = Math.toRadians(lat_rest - lat_current);
        double dLon = Math.toRadians(lng_rest - lng_current);

        // The latitudes are converted for the cosine terms; the differences were already converted
        // above.
        lat_current = Math.toRadians(lat_current);
        lat_rest = Math.toRadians(lat_rest);

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(lat_current) * Math.cos(lat_rest) * Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return earthRadius * c;
    }

    @Override
    public FragmentChainSingleton.ChainType getChainType() {
        // Only a fragment created with isChained set to true takes part in the address-choose
        // chain; otherwise this returns null.
        if (getArguments().getBoolean(IS_CHAINED_KEY)) {
            return FragmentChainSingleton.ChainType.ADDRESS_CHOOSE;
        }
        return null;
    }
}
