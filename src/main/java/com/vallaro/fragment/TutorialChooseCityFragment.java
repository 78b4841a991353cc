/*
 * Lists every city from CitySingleton as a styled button. Tapping one makes it the current city,
 * records in shared preferences that the tutorial is done, starts ApplicationRootActivity and
 * finishes the host activity.
 */
package com.vallaro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.model.Addresses.CityAddress;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.util.Utility;

public class TutorialChooseCityFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tutorial_choose_city_layout, container, false);
		final LinearLayout citiesLayout = (LinearLayout) view
				.findViewById(R.id.cities_layout);
		TextView choosenCity = (TextView) view.findViewById(R.id.choose_city);
		choosenCity.setText(CacheResSingleton
				.getInstance()
				.getDictionaryString(
						CacheResSingleton.buildLabelName("choose_city")));
		// 8 dp converted to pixels, used both as the button's inner padding and as the top margin
		// between buttons.
		final int padding = Utility.dpToPx(getActivity(), 8);
		for (final CityAddress cityAddress : CitySingleton.getInstance().getCityList()) {
			// The activity is wrapped in ButtonRedRoundedStyle, and 0 is passed as defStyleAttr,
			// so the button takes its look from that style rather than from the theme's default
			// button style.
			final Button button = new Button(new ContextThemeWrapper(
					getActivity(), R.style.ButtonRedRoundedStyle), null, 0);
			button.setPadding(padding, padding, padding, padding);
			// An anonymous LayoutParams subclass sets topMargin in its initializer: full width,
			// content height, one padding of space above.
			button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {{
				this.topMargin = padding;
			}
			});
			button.setText(cityAddress.getName());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The city is set before the root activity starts, so it opens with the chosen
					// city.
					CitySingleton.getInstance().setCurrentCityId(cityAddress.getId());
					// apply() writes the "tutorial" flag asynchronously and does not block the
					// click.
					SharedPreferences settings = getActivity().getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("tutorial", true);
					editor.apply();
					Intent intent = new Intent(getActivity(), ApplicationRootActivity.class);
					startActivity(intent);
					// Finishing the host means Back does not return to the city choice.
					getActivity().finish();
				}
			});
			citiesLayout.addView(button);
		}
		return view;
	}
}
