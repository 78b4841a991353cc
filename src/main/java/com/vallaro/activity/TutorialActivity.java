/*
 * Walks the user through four tutorial images, each paired with a dictionary text, moving forward
 * on a button press with slide animations. The activity is the ImageSwitcher's view factory, and
 * mPosition indexes both the image and text arrays. Pressing the button on the last image stores
 * the "tutorial" flag that SplashScreen reads to skip the tutorial on later launches, then opens
 * the root activity.
 */
package com.vallaro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;

@Deprecated
public class TutorialActivity extends Activity implements ViewSwitcher.ViewFactory {

	/**
	 * Zero-based index into mImageIds and texts; it runs from 0 to 3 while the screen is shown.
	 */
	int mPosition = 0;
	private Integer[] mImageIds = { R.drawable.img_tutorial_screen0,
        R.drawable.img_tutorial_screen1, R.drawable.img_tutorial_screen2, R.drawable.img_tutorial_screen3};

    private String[] texts;
	ImageSwitcher mImageSwitcher;
	TextView mTutorialText;
    Button mTutorialButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/RFGRegular.ttf");
		mImageSwitcher =  (ImageSwitcher) findViewById(R.id.tutorial_switcher);
		mTutorialText = (TextView) findViewById (R.id.tutor_text);
        mTutorialText.setTypeface(tf);

        mTutorialButton = (Button) findViewById(R.id.tutor_next_button);
        mTutorialButton.setTypeface(tf);

		// The factory is set before the first setImageResource because the switcher builds its
		// image views through makeView.
		mImageSwitcher.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(this,R.anim.slide_in_right);
        Animation out = AnimationUtils.loadAnimation(this,R.anim.slide_out_left);
        mImageSwitcher.setInAnimation(in);
        mImageSwitcher.setOutAnimation(out);
		mImageSwitcher.setImageResource(mImageIds[mPosition]);
		// Texts are read from the dictionary once, in the same order as the images.
		texts = new String[] {
				CacheResSingleton.getInstance().getDictionaryString("pizzahut.application.help1"),
				CacheResSingleton.getInstance().getDictionaryString("pizzahut.application.help2"),
				CacheResSingleton.getInstance().getDictionaryString("pizzahut.application.help3"),
				CacheResSingleton.getInstance().getDictionaryString("pizzahut.application.help4"),
				CacheResSingleton.getInstance().getDictionaryString("pizzahut.application.help4")
		};
		mTutorialText.setText ( texts[mPosition]);
        mTutorialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setPositionNext();
            }
        });
        initLabels();
	}

    private void initLabels(){
        mTutorialButton.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("arrow_right")));
    }
	
	public void setPositionNext()
	{
		mPosition++;
		
		// Pressing on the last image (index 3) makes mPosition 4, which is past the four images,
		// so the tutorial ends.
		if (mPosition > mImageIds.length - 1)
		{
			SharedPreferences settings = getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// clear() removes every other value in this preferences file, such as the saved city,
			// login and order method, before the flag is written; apply saves in the background.
			editor.clear();
			editor.putBoolean("tutorial", true);
			editor.apply();
			Intent i = new Intent(this, ApplicationRootActivity.class);
            startActivity(i);
			finish();
		}
		else
        {
		    mTutorialText.setText ( texts[mPosition]);
		    mImageSwitcher.setImageResource(mImageIds[mPosition]);
		    // On the last image the button label changes to the dictionary "ok" text.
		    if(mPosition == mImageIds.length - 1)
		    	mTutorialButton.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ok")));
		}
	}
	
	public void setPositionPrev()
	{
		mPosition--;
		// Clamps at the first image; the button label is not changed back.
		if (mPosition < 0)
			mPosition = 0;
		
		mTutorialText.setText ( texts[mPosition]);
		mImageSwitcher.setImageResource(mImageIds[mPosition]);
	}
	
	@Override
	public View makeView() {
		// The ImageSwitcher calls this for each of its child views; each view fits its image
		// centered in a full-size frame on a black background.
		ImageView imgview = new ImageView (this);
		imgview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgview.setLayoutParams (new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		imgview.setBackgroundColor (Color.BLACK);
		return imgview;
	}
}
