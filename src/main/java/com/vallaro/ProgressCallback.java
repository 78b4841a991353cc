/*
 * A Picasso load callback that hides the given progress view when an image load ends, whether it
 * succeeded or failed.
 */
package com.vallaro;

import android.os.Handler;
import android.view.View;

import com.squareup.picasso.Callback;

public class ProgressCallback implements Callback {

    View progressBar;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this callback; that thread must have a Looper.
     */
    Handler handler = new Handler();

    public ProgressCallback(View progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess() {
        hideProgress();
    }

    @Override
    public void onError() {
        hideProgress();
    }

    /**
     * Hides the view 100 ms later on the handler's thread, not at once.
     */
    private void hideProgress(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 100);
    }

}
