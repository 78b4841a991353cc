/*
 * Extends RoboSpice's SpiceManager so that each request started through executeWithProgress
 * reports start and stop to an optional RequestStateListener. Each call sends onRequestStart
 * before execution and wraps the caller's listener in MyRequestListener. The wrapper forwards the
 * result first and only then sends onRequestStop. On failure it also sends onNetworkDown when
 * Utility.isOnline reports no connection. Plain execute calls skip all of these signals. Starts
 * and stops are not counted, so overlapping requests each send their own pair.
 */
package com.vallaro;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.util.Utility;

public class ProgressSpiceManager extends SpiceManager {
    
    public interface RequestStateListener {
        public void onRequestStart();
        public void onRequestStop();
        
        public void onNetworkDown();
    }
    
    /**
     * May be null; every signal checks it before calling.
     */
    private RequestStateListener requestStateListener;
    
    public ProgressSpiceManager(Class<? extends SpiceService> spiceServiceClass, RequestStateListener requestStateListener) {
        super(spiceServiceClass);
        
        this.requestStateListener = requestStateListener;
    }
    
    public <T> void executeWithProgress(SpiceRequest<T> request, RequestListener<T> requestListener) {
        MyRequestListener<T> myRequestListener = new MyRequestListener<T>(requestListener); 
        showProgress(true);
        super.execute(request, myRequestListener);
    }
    
    /**
     * Cached variant: it passes the cache key and expiry duration to SpiceManager unchanged and
     * adds the same progress signalling as the other variant.
     */
    public <T> void executeWithProgress(SpiceRequest<T> request, Object requestCacheKey, long cacheExpiryDuration, RequestListener<T> requestListener) {
        MyRequestListener<T> myRequestListener = new MyRequestListener<T>(requestListener); 
        showProgress(true);
        super.execute(request, requestCacheKey, cacheExpiryDuration, myRequestListener);
    }

    public void showProgress(boolean show) {
        if (requestStateListener != null) {
            if (show) {
                requestStateListener.onRequestStart();
            } else {
                requestStateListener.onRequestStop();
            }
        }
    }
    
    /**
     * An inner, non-static class, so it can call the enclosing manager's showProgress and read its
     * requestStateListener.
     */
    class MyRequestListener<T> implements RequestListener<T> {
        
        private RequestListener<T> listener;
        
        public MyRequestListener(RequestListener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The caller's listener runs before the stop signal, so its handling finishes while
            // progress is still shown. The wrapped listener must not be null.
            listener.onRequestFailure(spiceException);
            showProgress(false);
            
            // Connectivity is checked only after a failure; the caller's listener has already been
            // told about the failure, and progress has already stopped.
            if (requestStateListener != null && !Utility.isOnline()) {
                requestStateListener.onNetworkDown();
            }
        }

        @Override
        public void onRequestSuccess(T t) {
            listener.onRequestSuccess(t);
            showProgress(false);
        }
    }

}
