package com.vallaro;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallaro.fragment.OrderMethodFragment;
import com.vallaro.fragment.RestaurantsFragment;
import com.vallaro.singletons.AddressesSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.vallaro.OrderMethodTest.click;
import static com.vallaro.OrderMethodTest.content;
import static com.vallaro.OrderMethodTest.shown;
import static com.vallaro.OrderMethodTest.tab;
import static com.vallaro.OrderMethodTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Restaurants on the list and the map (the maps stand-in), nearest first, and picking one for takeout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = FragmentBackActivity.class)
public class RestaurantsTest {

    /** Name and distance of each row of the restaurant list, in list order. */
    static List<String> rows(View restaurants) {
        ListView list = (ListView) restaurants.findViewById(android.R.id.list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.restaurantTitle)).getText() + " "
                    + ((TextView) row.findViewById(R.id.restaurantDistance)).getText());
        }
        return out;
    }

    static View panel(View restaurants) {
        return restaurants.findViewById(R.id.address_info_layout);
    }

    @Test
    public void restaurantsOnTheListAndTheMapNearestFirst() throws Exception {
        // The device knows where it is: near Arbat St, 2 km from Tverskaya.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7500);
        here.setLongitude(37.5930);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppHarness.prefs().edit().putBoolean("tutorial", true).putString("cityId", "1").commit();
        final Activity a = AppHarness.start();
        click((ListView) a.findViewById(R.id.left_drawer), 2);
        AppHarness.waitFor(() -> content(a) instanceof RestaurantsFragment && rows(content(a).getView()).size() == 2);
        View rests = content(a).getView();
        // Kursky Station is an express restaurant: neither on the list nor on the map.
        assertEquals(Arrays.asList("Arbat 0.1 km", "Tverskaya 1.9 km"), rows(rests));
        View map = rests.findViewById(R.id.mapview);
        assertNull(shown(map, "Kursky Station"));

        // Until a marker is tapped the map offers the maps app for the city.
        View larger = rests.findViewById(R.id.view_larger_map);
        assertTrue(larger.isShown());
        click(larger);
        String geo = shadowOf(a).getNextStartedActivity().getDataString();
        assertTrue(geo, geo.startsWith("geo:0,0?q=") && geo.endsWith("Moscow"));

        click(shown(map, "Tverskaya"));
        assertTrue(panel(rests).isShown());
        assertFalse(larger.isShown());
        assertEquals(Arrays.asList("Tverskaya", "Tverskaya St, 18", "10:00 - 23:00"), texts(panel(rests)));
        // Here the panel only informs: picking a restaurant is for the order flow.
        assertFalse(rests.findViewById(R.id.take_order_from_here_btn).isShown());

        // "Closest restaurant" brings the nearest marker to the middle of the map.
        click(rests.findViewById(R.id.btnClosestRests));
        View arbat = shown(map, "Arbat");
        assertEquals(map.getWidth() / 2f, arbat.getTranslationX() + arbat.getWidth() / 2f, 1);
    }

    @Test
    public void pickTakeoutFromAMarkerInTheOrderFlow() throws Exception {
        final Activity a = OrderMethodTest.orderFlow();
        click(a.findViewById(R.id.btnTakeAway));
        final View rests = tab(a, RestaurantsFragment.class).getView();
        AppHarness.waitFor(() -> rows(rests).size() == 2);
        // With no location known, the server's order and no distances.
        assertEquals(Arrays.asList("Tverskaya -", "Arbat -"), rows(rests));

        click(shown(rests.findViewById(R.id.mapview), "Tverskaya"));
        assertEquals(Arrays.asList("Tverskaya", "Tverskaya St, 18", "10:00 - 23:00", "Pick up here"), texts(panel(rests)));
        click(rests.findViewById(R.id.take_order_from_here_btn));
        AppHarness.waitFor(() -> content(a) instanceof OrderMethodFragment);
        assertTrue(texts(content(a).getView()).containsAll(Arrays.asList("Takeout restaurant chosen", "Tverskaya",
                "Moscow, Tverskaya St, 18", "10:00 — 23:00")));
        assertEquals("1", AddressesSingleton.getInstance().getChosenRestaurant().getId());
        assertEquals(AddressesSingleton.getInstance().getChosenRestaurant().getName(),
                ((TextView) content(a).getView().findViewById(R.id.address_shop_name)).getText());
        assertTrue(AddressesSingleton.getInstance().isOrderMethodChosen());
    }
}
