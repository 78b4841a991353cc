/*
 * Shows one tutorial page: an image and a text passed through newInstance arguments, the text
 * drawn in a font loaded from assets, and a dictionary-driven label below them.
 */
package com.vallaro.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;

public class TutorialItemFragment extends Fragment {

    public static final String IMAGE_ID_KEY = "imageId";
    public static final String TEXT_KEY = "text";
    
    /**
     * Stores the drawable id and the text as arguments; onCreateView reads both, so pages must be
     * made through this method.
     */
    public static Fragment newInstance(int mImageId, String text)
    {
        TutorialItemFragment fragment = new TutorialItemFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGE_ID_KEY, mImageId);
        args.putString(TEXT_KEY, text);
        fragment.setArguments(args);
        return fragment;
    }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     {
          View v = inflater.inflate(R.layout.tutorial_item, container, false);
          ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
          TextView textView = (TextView) v.findViewById(android.R.id.text1);
          // The font is loaded from assets each time the view is created; a missing asset makes
          // createFromAsset throw.
          Typeface tf = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/RFGMedium.ttf");
          textView.setTypeface(tf);
          textView.setText(getArguments().getString(TEXT_KEY));
          // The stored int is used directly as a drawable resource id.
          imageView.setImageResource(getArguments().getInt(IMAGE_ID_KEY));
          ((TextView)v.findViewById(R.id.pull_to_continue)).setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("pull_to_continue")));
          return v;
     } 
}
