/*
 * Backs an auto-complete dropdown with buildings fetched from a remote search service for the text
 * typed so far. The filter's performFiltering runs on the Filter worker thread. It sends a
 * RoboSpice request built from the typed text plus the city id and street name given earlier
 * through setCityId and setStreetName, then blocks on a latch until the success or failure
 * callback fires. publishResults then swaps the adapter's list and notifies the view, and getView
 * renders each building as its description text.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.R;
import com.vallaro.model.Addresses.HouseBuilding;
import com.vallaro.model.Addresses.HouseBuildingSearchResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * HouseBuildingAutoCompleteAdapter
 * custom Adapter for autocomplete building in address search
 */

public class HouseBuildingAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    /**
     * Replaced wholesale by publishResults with the filter's list, and stays empty until the first
     * query with a non-zero count.
     */
    private List<HouseBuilding> mResults;
    private int layoutResourceID;
    /**
     * Both start as empty strings, so a query sent before the setters are called carries empty
     * city and street parameters.
     */
    private String mCityId;
    private String mStreetName;

    public HouseBuildingAutoCompleteAdapter(Context context, final int resource) {
        mContext = context;
        layoutResourceID = resource;
        mResults = new ArrayList<>();
        mCityId = "";
        mStreetName="";
    }

    public void setCityId(final String city_id) {
        mCityId = city_id;
    }

    public void setStreetName(final String street_name) {
        mStreetName = street_name;
    }

    @Override
    public int getCount() {
        return mResults.size();
    }

    @Override
    public HouseBuilding getItem(int index) {
        return mResults.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different building after each result
        // swap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, and otherwise inflates the layout resource
        // passed to the constructor.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(layoutResourceID, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.cityText)).setText(getItem(position).getDescription());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new filter per call; each filter holds its own building list.
        return new HouseBuildingFilter();
    }

    public class HouseBuildingFilter extends Filter {
        /**
         * Written by the request listener callback and read after latch.await, so the latch is the
         * only handoff between the callback and the filtering thread.
         */
        List<HouseBuilding> loc_house_building = new ArrayList<>();

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            if (charSequence != null) {
                final String houseBuildingTitle = charSequence.toString();
                // A count of one means the first of success or failure releases the wait below.
                final CountDownLatch latch = new CountDownLatch(1);
                // Each query starts empty, so a failed one cannot publish the previous buildings.
                loc_house_building = new ArrayList<>();
                // With a null cache key and ALWAYS_EXPIRED, the response comes from the network
                // and not from a cached copy.
                RequestSender.getInstance().getSpiceManager().execute(new SpringAndroidSpiceRequest<HouseBuildingSearchResponse>(HouseBuildingSearchResponse.class) {
                    @Override
                    public HouseBuildingSearchResponse loadDataFromNetwork() throws Exception {

                        String actualLocale = CacheResSingleton.getInstance().getActualLocale();
                        // Built by plain concatenation: typing "12" with street "Main" gives
                        // ...building?q=12&street_name=Main&, followed by CITY_ID, the city id and
                        // API_VERSION as Common defines them.
                        String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/address/search/building?q=" + houseBuildingTitle + "&street_name=" + mStreetName + "&"+Common.CITY_ID + mCityId + "&" + Common.API_VERSION;
                        return getRestTemplate().getForObject(url, HouseBuildingSearchResponse.class);
                    }
                }, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<HouseBuildingSearchResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        // Releases the waiting filter thread; loc_house_building is still the
                        // fresh empty list, so the filter reports zero results.
                        latch.countDown();
                        Toast.makeText(mContext, "Error during request: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestSuccess(HouseBuildingSearchResponse search_response) {
                        // On a null or non-OK response loc_house_building stays empty.
                        if (search_response != null && search_response.isOK()) {
                            loc_house_building = search_response.getBuildings();
                        }
                        latch.countDown();
                    }
                });
                try {
                    // Keeps performFiltering synchronous, because Filter takes its result on
                    // return, so the network reply must arrive before the results are filled in.
                    latch.await();
                } catch (InterruptedException e) {
                    Toast.makeText(mContext, "latch Interrupted: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    // Returns results with count 0 and no values, which publishResults handles as
                    // no match.
                    return filterResults;
                }
                filterResults.values = loc_house_building;
                filterResults.count = loc_house_building.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // A zero count, including one from a failed or interrupted query, leaves mResults as
            // it was and only invalidates the view.
            if (filterResults != null && filterResults.count > 0) {
                // The unchecked cast holds because values is only ever set to loc_house_building,
                // a List<HouseBuilding>.
                mResults = (List<HouseBuilding>) filterResults.values;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
