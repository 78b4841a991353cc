/*
 * Shows a list of either cities or languages, chosen by an integer argument, and marks the current
 * choice with an indicator. Choosing a city updates shared state at once: it stores the city id,
 * refreshes categories, empties the basket, clears the delivery choice, requests that city's
 * restaurants and pops back. Choosing a language shows a progress overlay, stores the locale and
 * starts restaurant, category and dictionary loads. When the dictionary finishes loading, a
 * callback applies the locale to both the activity's and the application's resources, rebuilds the
 * drawer, pops back and reselects Settings.
 */
package com.vallaro.fragment;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.request.simple.SimpleTextRequest;
import com.vallaro.Common;
import com.vallaro.PHApp;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.model.Addresses.CityAddress;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that contains city and language chooser
 * In arguments must be passed integer with key CHOOSER_TYPE_KEY
 * this integer must be CITY_CHOOSER or LANG_CHOOSER
 */
public class SettingsChooserFragment extends ListFragment {
    /**
     * Both onCreateView and onListItemClick read the type under this key with CITY_CHOOSER as the
     * default, so a missing argument behaves as a city chooser.
     */
    public final static String CHOOSER_TYPE_KEY = "chooser_type";
    public final static int CITY_CHOOSER = 0;
    public final static int LANG_CHOOSER = 1;

    private View progressLayout;

    /**
     * The type is stored in the arguments Bundle rather than a field, so it is still available
     * after the framework recreates the fragment.
     */
    public static SettingsChooserFragment newInstance(int chooserType) {
        SettingsChooserFragment fragment = new SettingsChooserFragment();
        Bundle args = new Bundle();
        args.putInt(CHOOSER_TYPE_KEY, chooserType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_chooser, container, false);
        // Kept only for the language flow, which shows this overlay while the dictionary loads.
        progressLayout = view.findViewById(R.id.progress_layout);

        int chooserType = getArguments().getInt(CHOOSER_TYPE_KEY, CITY_CHOOSER);
        SettingsChooserAdapter adapter = null;
        switch (chooserType) {
            case CITY_CHOOSER:
                // Names are added in getCityList order, so a list position equals an index into
                // the city list, and onCityItemSelected relies on that.
                List<String> cityNames = new ArrayList<>();
                for (CityAddress iter_city : CitySingleton.getInstance().getCityList()) {
                    cityNames.add(iter_city.getName());
                }
                // Stays 0 when no city matches the current id, so the first row is then marked.
                // Example: ids [a, b, c] with current b gives index 1.
                Integer city_current_index = 0;
                for (CityAddress itCity : CitySingleton.getInstance().getCityList()) {
                    if (itCity.getId().equals(CitySingleton.getInstance().getCurrentCityId())) {
                        city_current_index = CitySingleton.getInstance().getCityList().indexOf(itCity);
                    }
                }
                adapter = new SettingsChooserAdapter(getActivity(), cityNames, city_current_index);
                break;
            case LANG_CHOOSER:
                // Row order must match onLanguageItemSelected, which maps position 1 to "ru" and
                // every other position to "en".
                List<String> langs = Arrays.asList(Utility.getLangFullString("en"), Utility.getLangFullString("ru"));
                int selection = 0;
                // Any locale string without "en" marks row 1. For example, "en_US" gives 0, and
                // "ru_RU" or "de" gives 1.
                if (!getResources().getConfiguration().locale.toString().contains("en")) {
                    selection = 1;
                }
                adapter = new SettingsChooserAdapter(getActivity(), langs, selection);
                break;
        }
        setListAdapter(adapter);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        int chooserType = getArguments().getInt(CHOOSER_TYPE_KEY, CITY_CHOOSER);
        switch (chooserType) {
            case CITY_CHOOSER:
                onCityItemSelected(position);
                // A city choice returns at once, while a language choice pops back only inside the
                // dictionary callback.
                getFragmentManager().popBackStack();
                break;
            case LANG_CHOOSER:
                onLanguageItemSelected(position);
                break;
        }
    }

    /**
     * The locale is applied to the given context and to the application context, so resources read
     * through either one report the new language.
     */
    public static void setAppLanguage(Context context, String language) {
        changeCurr(context, language);
        changeCurr(PHApp.getContext(), language);
    }

    /**
     * Mutates the Configuration held by these Resources and pushes it back with
     * updateConfiguration, so later resource lookups on this context use the new locale.
     */
    private static void changeCurr(Context context, String language) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language.toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    public void onLanguageItemSelected(int position) {
        // Stays visible until 200 ms after the dictionary callback has run.
        progressLayout.setVisibility(View.VISIBLE);
        String locale = "";
        switch (position) {
            case 1:
                locale = "ru";
                break;
            default:
                locale = "en";
        }
        // The locale is stored before the loads start, and the callback reads it back from here
        // rather than from the local variable.
        CacheResSingleton.getInstance().setActualLocale(locale);
        AddressesSingleton.getInstance().performRestaurantsRequest();
        CacheResSingleton.getInstance().updateCategories();
        CacheResSingleton.getInstance().loadDictionary(new Runnable() {
            @Override
            public void run() {
                // This runs once the dictionary has loaded. The locale is read back from
                // CacheResSingleton, then the drawer is rebuilt and Settings reselected so labels
                // show the new language. Nothing is done if the user has left the chooser.
                if (!isAdded()) {
                    return;
                }
                setAppLanguage(getActivity(), CacheResSingleton.getInstance().getActualLocale());
                ((ApplicationRootActivity) getActivity()).initDrawerMenu();
                getFragmentManager().popBackStack();
                ((ApplicationRootActivity) getActivity()).selectDrawerItem(NavigationPoint.SETTINGS);
                // new Handler() binds to the current thread's looper. The callback hides the
                // overlay 200 ms after the drawer has been rebuilt.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 200);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.commit();
            }
        });
    }

    public void onCityItemSelected(int position) {
        // Position indexes the city list directly, so it must follow the same order as the names
        // built in onCreateView.
        String city_id = CitySingleton.getInstance().getCityList().get(position).getId();
        CitySingleton.getInstance().setCurrentCityId(city_id);
        CacheResSingleton.getInstance().updateCategories();
        // The basket and delivery choices are cleared because they belong to the previous city.
        BasketSingleton.getInstance().resetBasket();
        AddressesSingleton.getInstance().setOrderMethodChosen(false);
        AddressesSingleton.getInstance().clearChosenDelivery();
        String actualLocale = CacheResSingleton.getInstance().getActualLocale();
        // Builds ROOT_HTTP/<locale>/api/restaurants?<CITY_ID><id>&<API_VERSION>&<DEVICE_TYPE>, and
        // the result goes to AddressesSingleton's restaurant listener.
        SimpleTextRequest request = new SimpleTextRequest(
                Common.ROOT_HTTP + "/" + actualLocale + "/api/restaurants?" + Common.CITY_ID
                        + city_id + "&" + Common.API_VERSION + "&" + Common.DEVICE_TYPE);
        RequestSender.getInstance()
                .getSpiceManager().execute(request, AddressesSingleton.getInstance().getRestaurantDataListener());
    }

    /**
     * Adapter for list of cities and languages
     * every list item is inflated from the layout constant
     */
    private class SettingsChooserAdapter extends ArrayAdapter<String> {
        private static final int layout = R.layout.fragment_settings_item;
        private LayoutInflater inflater;
        /**
         * Compared with each row's position in getView, so -1 marks no row until the constructor
         * sets the real value.
         */
        int chosenPosition = -1;

        public SettingsChooserAdapter(Context context, List<String> objects, int chosen) {
            super(context, layout, objects);
            chosenPosition = chosen;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Same as the List constructor, but takes an array.
         */
        public SettingsChooserAdapter(Context context, String[] objects, int chosen) {
            super(context, layout, objects);
            chosenPosition = chosen;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call. The text comes from getItem, and the indicator
            // is visible only on chosenPosition.
            View view = inflater.inflate(layout, parent, false);
            ((TextView) view.findViewById(R.id.item_text)).setText(getItem(position));
            view.findViewById(R.id.chosen_indicator).setVisibility(chosenPosition == position ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
