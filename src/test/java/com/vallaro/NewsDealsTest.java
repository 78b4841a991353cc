/*
 * Tests of the deals pane beside the menu and of the news list, both starting from
 * MenuTest.newUser(). The deals test waits for exactly two banners and checks that the first is
 * decoded as an animated GIF with its spinner hidden and that the second gets a picture. The news
 * test opens News from the drawer, checks each row's date and title, and taps a row to get its
 * text as a toast.
 */
package com.vallaro;

import android.app.Activity;
import android.app.ListFragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.vallaro.fragment.DealsOffersFragment;
import com.vallaro.fragment.NewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pl.droidsonroids.gif.GifDrawable;

import static com.vallaro.MenuTest.frag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The deals banners beside the menu; the news list and an item's text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class NewsDealsTest {

    @Test
    public void dealsPaneShowsTheGifAndThePictureBanner() throws Exception {
        final Activity a = MenuTest.newUser();
        // Waits until the deals fragment has exactly two banner rows laid out.
        AppHarness.waitFor(() -> frag(a, R.id.content_frame_extra) instanceof DealsOffersFragment
                && ((ListFragment) frag(a, R.id.content_frame_extra)).getListView().getChildCount() == 2);
        ListView banners = ((ListFragment) frag(a, R.id.content_frame_extra)).getListView();
        // the server's first banner is a .gif: fetched to a file and decoded from there
        assertTrue(((ImageView) banners.getChildAt(0).findViewById(R.id.bannerImage)).getDrawable() instanceof GifDrawable);
        // The spinner is hidden once the GIF has been set.
        assertFalse(banners.getChildAt(0).findViewById(R.id.progress).isShown());
        // the second one comes through Picasso
        AppHarness.waitFor(() -> ((ImageView) banners.getChildAt(1).findViewById(R.id.bannerImage)).getDrawable() != null);
    }

    @Test
    public void newsListShowsDatesAndTitlesAndAnItemsText() throws Exception {
        final Activity a = MenuTest.newUser();
        AccountTest.drawer(a, AccountTest.NEWS);
        // MenuTest.list waits until NewsFragment is in the left pane and its rows are laid out.
        ListView news = MenuTest.list(a, NewsFragment.class);
        assertEquals("NEWS", a.getActionBar().getTitle());
        // Each row shows its date first, then its title.
        assertEquals(Arrays.asList("2024-05-01", "Triple menu is back"), AppHarness.texts(news.getChildAt(0)));
        assertEquals(Arrays.asList("2024-04-15", "New restaurant on Nevsky"), AppHarness.texts(news.getChildAt(1)));
        MenuTest.click(news, 1);
        // Tapping an item shows its full text as a toast.
        assertEquals("Our restaurant at Nevsky Ave, 28 is open daily from 10:00.", ShadowToast.getTextOfLatestToast());
    }
}
