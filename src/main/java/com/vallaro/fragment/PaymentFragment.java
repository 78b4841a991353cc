/*
 * Shows the online payment form for a placed order in a WebView and handles how the payment ends.
 * newInstance packs the order id, order hash and registration details into the arguments.
 * onCreateView reads the id and hash into fields, builds the form URL from locale, hash and device
 * type, and loads it, while AssistWebClient switches among the loading, error and page views. The
 * page reports its outcome through JSInterface: success opens order history, rejection opens the
 * cancel dialog, and so does the back button. The dialog's two choices send different cancel
 * requests using the stored id and hash: one cancels the online payment and then opens history,
 * the other cancels the whole order and returns to categories.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.FragmentChainSingleton;
import com.vallaro.IFragmentChainListener;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.dialog.PaymentCancelDialogFragment;
import com.vallaro.model.StatusErrors;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.RequestSender;

public class PaymentFragment extends Fragment implements IFragmentChainListener, IFragmentBackPressedListener {
    public static final String FRAGMENT_NAME = "paymentFrag";

    /**
     * Stored with putSerializable but read back with getString, which works because both values
     * are Strings.
     */
    private static final String ORDER_HASH_KEY = "order_hash_key";
    private static final String ORDER_ID_KEY = "order_id_key";

    /**
     * deviceType query values; the tablet one is chosen when the activity reports tablet or order
     * mode.
     */
    private static final String ANDROID_DEVICE_TYPE = "android";
    private static final String ANDROID_TABLET_DEVICE_TYPE = "android_tablet";

    /**
     * Exactly one of these three views is visible after each switch in this class: loading,
     * unavailable message, or the payment page.
     */
    private View mLoadingView;
    private View mEmptyLayout;
    private WebView mWebView;

    private String mUrl;
    /**
     * Filled in onCreateView from the arguments and used by every cancel request and by
     * showHistoryFragment.
     */
    private String orderHash;
    private String orderId;

    public static PaymentFragment newInstance(String order_id, String order_hash, String name, String email , String phone) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ORDER_HASH_KEY, order_hash);
        bundle.putSerializable(ORDER_ID_KEY, order_id);
        bundle.putString("registration_phone", phone);
        bundle.putString("registration_name", name);
        bundle.putString("registration_email", email);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_form, container, false);

        TextView tv = (TextView)view.findViewById(R.id.payment_is_unavailable);

        tv.setText(
                CacheResSingleton.getInstance().getDictionaryString(
                        CacheResSingleton.buildLabelName("payment_is_unavailable")));

        mLoadingView = view.findViewById(R.id.loading_layout);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mWebView = (WebView) view.findViewById(R.id.webPage);

        // Default state is the payment-unavailable message; it is replaced only when the arguments
        // carry an order hash.
        mWebView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);

        ((TextView)view.findViewById(R.id.progress_text)).setText(
                CacheResSingleton.getInstance().getDictionaryString(
                        CacheResSingleton.buildLabelName("loading")));

        if (getArguments() != null && getArguments().containsKey(ORDER_HASH_KEY)) {
            mWebView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            // The loading view stays up until AssistWebClient reports an error or a finished page.
            mLoadingView.setVisibility(View.VISIBLE);

            orderHash = getArguments().getString(ORDER_HASH_KEY);
            orderId = getArguments().getString(ORDER_ID_KEY);

            String actualLocale = CacheResSingleton.getInstance().getActualLocale();
            // Built from the current locale, the order hash and the device type.
            mUrl = Common.ROOT_HTTP + "/" + actualLocale + "/shop/payment/form?" +
                    "&hash=" + orderHash +
                    "&deviceType=" + (((IFragmentActivity)getActivity()).isTabletOrOrderActivated()
                        ? ANDROID_TABLET_DEVICE_TYPE : ANDROID_DEVICE_TYPE) +
                    "&applicationVersion=2.0";

            // JavaScript must be on for the page to call the bridge, which it reaches under the
            // global name JSInterface.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.addJavascriptInterface(new JSInterface(), "JSInterface");
            mWebView.setWebViewClient(new AssistWebClient());

            mWebView.loadUrl(mUrl);
        }

        return view;
    }

    /**
     * Always returns true and opens the cancel dialog, so back never leaves the payment screen
     * directly.
     */
    @Override
    public boolean onBackPressed() {
        showCancelDialog(true);
        return true;
    }

    private class AssistWebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mWebView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link and redirect itself, so the whole
            // payment flow stays inside it.
            return false;
        }
    }

    /**
     * isCancelable goes to the dialog; both callers here pass true.
     */
    private void showCancelDialog(boolean isCancelable) {
        PaymentCancelDialogFragment fragment = PaymentCancelDialogFragment.newInstance(isCancelable);
        fragment.setPaymentCancelListener(new PaymentCancelDialogFragment.PaymentCancelListener() {
            @Override
            public void payCash() {
                // Cancels only the online payment of this order, with the stored id and hash plus
                // city id, API version and device type.
                RequestSender.getInstance().getSpiceManager().executeWithProgress(
                        new SpringAndroidSpiceRequest<StatusErrors>(StatusErrors.class) {

                            @Override
                            public StatusErrors loadDataFromNetwork() throws Exception {

                                String actualLocale = CacheResSingleton.getInstance().getActualLocale();

                                String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/order/payment/online/cancel?" +
                                        "orderId=" + orderId + "&orderHash=" + orderHash + "&" +
                                        Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" +
                                        Common.API_VERSION + "&" + Common.DEVICE_TYPE;

                                StatusErrors response = this.getRestTemplate().getForObject(url, StatusErrors.class);

                                return response;
                            }
                        },
                        new RequestListener<StatusErrors>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                // Failure or success both end on order history, but only while the
                                // fragment is still attached to an activity.
                                BasketSingleton.getInstance().toastFailureRequest(spiceException);
                                if (getActivity() != null) {
                                    showHistoryFragment();
                                }
                            }

                            @Override
                            public void onRequestSuccess(StatusErrors status) {
                                // A null body or a non-OK status only shows a toast; the flow
                                // still continues to history.
                                if (status == null) {
                                    BasketSingleton.getInstance().toastSuccessNullRequest();
                                } else if (!status.isOK()) {
                                    BasketSingleton.getInstance().toastSuccessErrorsRequest(status);
                                }
                                if (getActivity() != null) {
                                    showHistoryFragment();
                                }
                            }
                        }
                );
            }

            @Override
            public void cancelOrder() {
                // Cancels the whole order using the same query parameters as the payment cancel.
                RequestSender.getInstance().getSpiceManager().executeWithProgress(
                        new SpringAndroidSpiceRequest<StatusErrors>(StatusErrors.class) {

                            @Override
                            public StatusErrors loadDataFromNetwork() throws Exception {

                                String actualLocale = CacheResSingleton.getInstance().getActualLocale();

                                String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/order/cancel?" +
                                        "orderId=" + orderId + "&orderHash=" + orderHash + "&" +
                                        Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" +
                                        Common.API_VERSION + "&" + Common.DEVICE_TYPE;

                                StatusErrors response = this.getRestTemplate().getForObject(url, StatusErrors.class);

                                return response;
                            }
                        },
                        new RequestListener<StatusErrors>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                // On failure only a toast is shown and the user stays on the
                                // payment screen.
                                BasketSingleton.getInstance().toastFailureRequest(spiceException);
                            }

                            @Override
                            public void onRequestSuccess(StatusErrors status) {
                                if (status == null) {
                                    BasketSingleton.getInstance().toastSuccessNullRequest();
                                } else if (!status.isOK()) {
                                    BasketSingleton.getInstance().toastSuccessErrorsRequest(status);
                                }
                                if (getActivity() != null) {
                                    // Pops this screen, then switches the root activity's drawer
                                    // to categories; this assumes the host is
                                    // ApplicationRootActivity.
                                    getFragmentManager().popBackStack();
                                    ((ApplicationRootActivity)getActivity()).selectDrawerItem(NavigationPoint.CATEGORIES);
                                }
                            }
                        }
                );
            }
        });

        fragment.show(getFragmentManager(), "PaymentCancelDialogFragment");
    }


    /**
     * Inner class so the bridge methods can reach the WebView and the fragment's navigation.
     */
    private class JSInterface {
        public JSInterface(){
        }
        // The page calls these on the WebView's bridge thread; the work runs on the UI thread.
        @JavascriptInterface
        public void paymentSuccess(){
            // post runs the block on the thread that owns the WebView, where the toast and the
            // fragment navigation have to run.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Payment SUCCESS", Toast.LENGTH_LONG).show();
                    showHistoryFragment();
                }
            });
        }

        @JavascriptInterface
        public void paymentReject(){
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Payment REJECT", Toast.LENGTH_LONG).show();
                    // A rejected payment leads to the same cancel dialog as the back button.
                    showCancelDialog(true);
                }
            });
        }
    }

    /**
     * Starts ApplicationRootActivity on the history screen and finishes the current activity.
     */
    private void showHistoryFragment() {
        Intent intent = new Intent(getActivity(), ApplicationRootActivity.class);
        intent.putExtra("ph:nav", NavigationPoint.HISTORY);

        // The "order_id" extra carries the order hash, not orderId.
        intent.putExtra("order_id", orderHash);

        // Registration details come from the arguments packed by newInstance.
        intent.putExtra("registration_phone", getArguments().getString("registration_phone"));
        intent.putExtra("registration_email", getArguments().getString("registration_email"));
        intent.putExtra("registration_name", getArguments().getString("registration_name"));

        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Chain this screen belongs to.
     */
    @Override
    public FragmentChainSingleton.ChainType getChainType() {
        return FragmentChainSingleton.ChainType.MAKE_ORDER;
    }
}
