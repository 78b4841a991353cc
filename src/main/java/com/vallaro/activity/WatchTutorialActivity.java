/*
 * Shows a vertical pager of tutorial pages, one per entry in the tutorial image array, followed by
 * one final city-choice page. Each image page pairs the image at its position with the dictionary
 * text at the same index. The next button scrolls forward one page. The close button writes the
 * tutorial flag to preferences, opens the root activity at the categories screen and closes this
 * one.
 */
package com.vallaro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.vallaro.R;
import com.vallaro.fragment.TutorialChooseCityFragment;
import com.vallaro.fragment.TutorialItemFragment;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.view.VerticalViewPagerV2;

public class WatchTutorialActivity extends FragmentActivity {
	private VerticalViewPagerV2 _pager;
	TypedArray imgs;

    

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial1);
        _pager = (VerticalViewPagerV2) this.findViewById(R.id.tutorialPager);

        // Four dictionary texts, read by pager position in step with the image array.
        final String texts[] = {CacheResSingleton.getInstance().getDictionaryString("pizzahut.application.help1"),CacheResSingleton.getInstance().getDictionaryString("pizzahut.application.help2"), CacheResSingleton.getInstance().getDictionaryString("pizzahut.application.help3"), CacheResSingleton.getInstance().getDictionaryString("pizzahut.application.help4")};

        // The image array is kept as a field because getItem reads it whenever the pager builds a
        // page, and it is recycled in onDestroy.
        imgs = getResources().obtainTypedArray(R.array.tutorial_images_array);
        _pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {

                Fragment f;
                // Positions below the image count get an image page, and the single extra position
                // gets the city chooser. With four images, positions 0 to 3 are image pages and 4
                // is the chooser.
                if(position < imgs.length())
                    f = TutorialItemFragment.newInstance( imgs.getResourceId(position,-1),texts[position]);
                else
                    f = new TutorialChooseCityFragment();

                return f;
			}

			@Override
			public int getCount() {
				// One page more than the image count, to make room for the trailing city chooser.
				return imgs.length()+1;
			}
		});
	}

    protected void onDestroy() {
        super.onDestroy();
        // Releases the typed array once the activity is gone, since pages are no longer built
        // after that.
        imgs.recycle();
    }

	public void nextButtonClick(View sender) {
		// Smooth-scrolls to the page after the current one.
		_pager.setCurrentItem(_pager.getCurrentItem() + 1, true);

	}
	
	public void closeButtonClick(View sender){
		SharedPreferences settings = getSharedPreferences("pizzahutPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// clear() drops every key in this preferences file, so after apply() only the tutorial
		// flag remains.
		editor.clear();
		editor.putBoolean("tutorial", true);
		editor.apply();
		
		Intent i = new Intent(WatchTutorialActivity.this, ApplicationRootActivity.class);
		// The extra tells the root activity which screen to open first.
		i.putExtra("ph:nav", NavigationPoint.CATEGORIES);
		startActivity(i);
		
		// Finishing removes the tutorial from the back stack, so Back does not return to it.
		finish();
	}
}
