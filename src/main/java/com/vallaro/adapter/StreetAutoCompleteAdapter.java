/*
 * Supplies street suggestions for an auto-complete field by querying the server's street search
 * for the typed text within the current city id. Filtering runs on the Filter's worker thread,
 * which blocks on a latch until the RoboSpice request reports success or failure. The streets
 * found are then published on the UI thread into the list that getCount, getItem and getView read.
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
import com.vallaro.model.Addresses.Street;
import com.vallaro.model.Addresses.StreetSearchResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class StreetAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    private List<Street> mResults;
    private int layoutResourceID;
    private String mCityId;

    public StreetAutoCompleteAdapter(Context context, int layoutResourceID) {

        mContext = context;
        this.layoutResourceID = layoutResourceID;
        mResults = new ArrayList<Street>();
        // Starts empty and is sent as is until setCityId is called, so the city should be set
        // before filtering begins.
        mCityId = "";
    }
    public void setCityId(String city_id){
        mCityId = city_id;
    }
    @Override
    public int getCount() {
        return mResults.size();
    }

    @Override
    public Street getItem(int index) {
        return mResults.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(layoutResourceID, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.cityText)).setText(getItem(position).getStreet_name());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter, so loc_streets is never shared between filters.
        return new StreetFilter();
    }
    public class StreetFilter extends Filter {
        List<Street> loc_streets = new ArrayList<>();
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A null constraint returns empty results with a count of 0.
            if (charSequence != null) {
                final String streetTitle = charSequence.toString();
                // The latch lets the worker thread wait for the asynchronous request, which counts
                // it down in both the success and failure callbacks.
                final CountDownLatch latch = new CountDownLatch(1);
                // Each query starts empty, so a failed one cannot publish the previous streets.
                loc_streets = new ArrayList<>();
                RequestSender requestSend = RequestSender.getInstance();
                // No cache key and ALWAYS_EXPIRED, so every keystroke makes a fresh network
                // request.
                requestSend.getSpiceManager().execute (new SpringAndroidSpiceRequest<StreetSearchResponse>(StreetSearchResponse.class) {
                    @Override
                    public StreetSearchResponse loadDataFromNetwork() throws Exception {
                        String actualLocale = CacheResSingleton.getInstance().getActualLocale();
                        // RestTemplate fills the {q} placeholder with the typed text as a URI
                        // variable, so typing "Len" sends q=Len with the text encoded.
                        String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/address/search/street?q={q}" + "&" + Common.CITY_ID + mCityId + "&" + Common.API_VERSION;
                        return getRestTemplate().getForObject(url, StreetSearchResponse.class, streetTitle);
                    }
                }, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<StreetSearchResponse>() {
                                        @Override
                                        public void onRequestFailure(SpiceException spiceException) {
                                            latch.countDown();
                                            Toast.makeText(mContext, "Error during request: " + spiceException.getLocalizedMessage(),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                        @Override
                                        public void onRequestSuccess(StreetSearchResponse stSearchResponse) {
                                            // A missing or non-OK response leaves loc_streets
                                            // empty.
                                            if ((stSearchResponse != null) && stSearchResponse.isOK()) {
                                                loc_streets = stSearchResponse.getStreets();
                                            }
                                            latch.countDown();
                                        }
                                    }
                );
                try {
                    // Blocks until a callback counts down. An interrupt returns the empty results.
                    latch.await();
                } catch (InterruptedException e) {
                    Toast.makeText(mContext, "latch Interrupted: " + e.getLocalizedMessage(),
                            Toast.LENGTH_LONG).show();
                    return filterResults;
                }
                // Assign the data to the FilterResults
                filterResults.values = loc_streets;
                filterResults.count = loc_streets.size();
            }
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Non-empty results replace the list and redraw. Zero or missing results only
            // invalidate the view and leave mResults as it was.
            if (filterResults != null && filterResults.count > 0) {
                mResults = (List<Street>) filterResults.values;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
