/*
 * Shows restaurants as rows with name, address, working hours and distance, and reports a tapped
 * row's name to an OnSelectListener. The list given to the constructor is also the list the
 * superclass holds, so the two sort methods reorder it in place. distance_km gives the
 * great-circle distance in kilometres from a position to a restaurant's coordinates.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.vallaro.R;
import com.vallaro.model.RestaurantsModel.Restaurant;
import com.vallaro.singletons.CacheResSingleton;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RestaurantsAdapter extends ArrayAdapter<Restaurant> {

    List<Restaurant> restaurantItemList;
    private Context mContext;
    private LayoutInflater mInflater;
    private static final int layoutResourceID = R.layout.custom_restaurant_item;
    LatLng mCurrentPosition;

    /**
     * Read in getView at bind time, so it must be set before rows are built for taps to be
     * reported.
     */
    OnSelectListener selectListener ;
    public interface OnSelectListener {
        void onItemRestClick(String restName);
    }
    public void setButtonClickListener(OnSelectListener selectListener){
        this.selectListener = selectListener;
    }

    public RestaurantsAdapter(Context context, List<Restaurant> listItems) {
        super(context, layoutResourceID, listItems);
        mContext = context;
        restaurantItemList = listItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setCurrentPosition(LatLng current_position) {
        mCurrentPosition = current_position;
    }

    /**
     * Sorts in place and does not notify the adapter. Case is ignored, so "apple" sorts before
     * "Banana". Collections.sort is stable, so names that compare equal keep their earlier order.
     */
    public void sortAlphabet() {
        if (restaurantItemList != null) {
            Collections.sort(restaurantItemList, new Comparator<Restaurant>() {
                public int compare(Restaurant rest1, Restaurant rest2) {
                    return rest1.getName().compareToIgnoreCase(rest2.getName());
                }
            });
        }
    }

    /**
     * Orders by ascending real distance. Double.compare gives a total order that also covers NaN
     * values.
     */
    public void sortDistance() {
        if (restaurantItemList != null) {
            Collections.sort(restaurantItemList, new Comparator<Restaurant>() {
                public int compare(Restaurant rest1, Restaurant rest2) {

                    return Double.compare(rest1.getRealDistance(), rest2.getRealDistance());
                }
            });
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RestaurantItemHolder restHolder;
        // New rows look up their views once and keep them in a holder stored in the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_restaurant_item, parent, false);
            restHolder = new RestaurantItemHolder();
            restHolder.RestInfo = convertView.findViewById(R.id.layoutRestInfo);
            restHolder.RestTitle = (TextView) convertView.findViewById(R.id.restaurantTitle);
            restHolder.RestAddress = (TextView) convertView.findViewById(R.id.restaurantAddress);
            restHolder.RestTime = (TextView) convertView.findViewById(R.id.restaurantTime);
            restHolder.RestDistance = (TextView) convertView.findViewById(R.id.restaurantDistance);

            convertView.setTag(restHolder);
        } else {
            restHolder = (RestaurantItemHolder) convertView.getTag();
        }

        Restaurant item = getItem(position);

        restHolder.RestTitle.setText(item.getName());
        restHolder.RestAddress.setText(item.getDescription());
        // The two hour values are joined with " - ", so "10:00" and "22:00" show as "10:00 -
        // 22:00".
        String worktime = item.getWorking_hour_from()+ " - " + item.getWorking_hour_to();
        restHolder.RestTime.setText(worktime);
        // A distance of exactly 0 is shown as "-". Any other value is passed as a double to the
        // dictionary's distance template.
        if (item.getRealDistance() != 0){
            restHolder.RestDistance.setText( String.format(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("rest_distance_template")), item.getRealDistance()) );
        } else {
            restHolder.RestDistance.setText( "-");
        }
        // The name is stored in the title's tag so the click handler reads it when tapped, not
        // when bound.
        restHolder.RestTitle.setTag(item.getName());

        if (selectListener != null){
            final RestaurantItemHolder holder = restHolder;
            // The listener is set on the info area, not on the whole row.
            restHolder.RestInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectListener.onItemRestClick( (String) holder.RestTitle.getTag() );
                }
            });
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return restaurantItemList.size();
    }

    @Override
    public Restaurant getItem(int position) {
        return restaurantItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class RestaurantItemHolder {
        View RestInfo;
        TextView RestDistance;
        TextView RestTitle;
        TextView RestAddress;
        TextView RestTime;
    }

    /**
     * Haversine formula with an earth radius of 6366 km. The restaurant's latitude and longitude
     * are strings and must parse as decimals, or parseDouble throws. Two points one degree of
     * latitude apart on the same meridian give dLat ≈ 0.017453 rad and a ≈ 7.615e-5, so c ≈
     * 0.017453 and the distance ≈ 111.1 km.
     */
    public static double distance_km(LatLng current_position, Restaurant restData) {
        double lat_current = current_position.latitude;
        double lng_current = current_position.longitude;
        double lat_rest = Double.parseDouble(restData.getLatitude());
        double lng_rest = Double.parseDouble(restData.getLongitude());
        double dLat = Math.toRadians(lat_rest - lat_current);
        double dLon = Math.toRadians(lng_rest - lng_current);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat_current)) * Math.cos(Math.toRadians(lat_rest)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double R = 6366; //km
        double distance = R * c;

        return distance;
    }

}
