/*
 * Keeps the chosen city id and the list of cities, mirroring both into shared preferences so they
 * survive restarts. Each value is read from preferences on first access and written through on
 * every set. CitiesListener stores a fresh list from an OK server response through setCityList.
 * getCurrentCity joins the two values by matching a city's id against the current id. Request
 * errors are reported through BasketSingleton's toast helpers.
 */
package com.vallaro.singletons;

import android.content.Context;
import android.content.SharedPreferences;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.PHApp;
import com.vallaro.model.Addresses.CitiesResponse;
import com.vallaro.model.Addresses.CityAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class CitySingleton {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static CitySingleton mInstance = null;

    /**
     * Null until first read; after that it holds the stored "cityId" preference, or "" when none
     * is stored.
     */
    private String mCurrentCityId;
    /**
     * Null until readCities parses the stored list. If parsing fails it stays null, so each later
     * getCityList call tries again.
     */
    private ArrayList<CityAddress> mCityList;


    public static CitySingleton getInstance(){
        if(mInstance == null){
            mInstance = new CitySingleton();
        }
        return mInstance;
    }

    /**
     * Returns null when no city in the list has the current id, including when no city has been
     * chosen or no city list is stored.
     */
    public CityAddress getCurrentCity() {
        if (getCityList() == null) {
            return null;
        }
        for (CityAddress city : getCityList()) {
            // getCurrentCityId reads preferences only on its first call; later iterations use the
            // cached id.
            if (city.getId().equals(getCurrentCityId())) {
                return city;
            }
        }
        return null;
    }

    public String getCurrentCityId() {
        if (mCurrentCityId == null) {
            SharedPreferences settings = PHApp.getContext().getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
            mCurrentCityId = settings.getString("cityId", "");
        }
        return mCurrentCityId;
    }

    /**
     * Updates memory and commits the new id to preferences synchronously.
     */
    public void setCurrentCityId(String current_city) {
        this.mCurrentCityId = current_city;
        SharedPreferences settings = PHApp.getContext().getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("cityId", current_city);
        prefsEditor.commit();
    }

    /**
     * Every call goes through readCities, which does work only while the list is still null.
     */
    public ArrayList<CityAddress> getCityList() {
        readCities();
        return mCityList;
    }

    private void readCities() {
        if (mCityList == null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                SharedPreferences settings = PHApp.getContext().getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
                String cLists = settings.getString("city_lists", "");
                List<CityAddress> cityList = mapper.readValue(cLists, new TypeReference<List<CityAddress>>() { });
                // The parsed list is copied into an ArrayList because readValue's result type is
                // only declared as List.
                mCityList = new ArrayList<CityAddress>();
                mCityList.addAll(cityList);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Persists first, then keeps the caller's list object itself. Later changes to that object
     * show in memory but reach preferences only when setCityList runs again.
     */
    public void setCityList(ArrayList<CityAddress> cityList) {
        persistCities(cityList);
        this.mCityList = cityList;
    }

    /**
     * A serialization error is only printed; the stored copy then stays unchanged while memory
     * still takes the new list.
     */
    private void persistCities(ArrayList<CityAddress> cityList) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String cLists = mapper.writeValueAsString(cityList);
            SharedPreferences settings = PHApp.getContext().getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = settings.edit();
            prefsEditor.putString("city_lists", cLists);
            prefsEditor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On an OK response, the received cities replace both the stored and the in-memory list.
     * Failures, null responses and non-OK statuses are each shown as a toast.
     */
    public class CitiesListener implements RequestListener<CitiesResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            BasketSingleton.getInstance().toastFailureRequest(spiceException);
        }

        @Override
        public void onRequestSuccess(final CitiesResponse citiesResponse) {
            if (citiesResponse == null) {
                BasketSingleton.getInstance().toastSuccessNullRequest();
            } else {
                if (citiesResponse.isOK()) {
                    setCityList(citiesResponse.getCities());
                } else {
                    BasketSingleton.getInstance().toastSuccessStatusRequest(citiesResponse);
                }
            }
        }
    }

}
