package com.vallaro.singletons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.PHApp;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.fragment.PaymentFragment;
import com.vallaro.model.DoOrder.DoOrderResponse;
import com.vallaro.model.DoOrder.OrderInfo;
import com.vallaro.model.StatusErrors;
import com.vallaro.request.DoOrderPostRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Checkout: keeps the entries of the order form between visits, sends the order and goes on to
 * the online payment or to the order's status page. Also sends the call-back requests.
 */
public class OrderSingleton {

    private static OrderSingleton mInstance = null;

    /**
     * Context of the order screens, for the toasts; the application context until one is set.
     */
    private Context mContext = PHApp.getContext();
    private OrderInfo mEnteredOrderInfo;
    private DoOrderPostRequest mDoOrderRequest;

    public static OrderSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new OrderSingleton();
        }
        return mInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public OrderInfo getEnteredOrderInfo() {
        return mEnteredOrderInfo;
    }

    public void setEnteredOrderInfo(OrderInfo orderInfo) {
        mEnteredOrderInfo = orderInfo;
    }

    public void setDoOrderRequest(DoOrderPostRequest doOrderRequest) {
        mDoOrderRequest = doOrderRequest;
    }

    /**
     * Sends the order set with setDoOrderRequest. The server empties the cart with the order, so the
     * basket is loaded again. An online card payment (Common.CCOL) goes on to
     * the payment page; any other payment opens the new order's status page, as PaymentFragment
     * does after a payment. Phone, e-mail and name go along for the guest registration offered
     * there.
     */
    public void performDoOrderRequest(final Activity activity, final String phone, final String email, final String firstName) {
        RequestSender.getInstance().getSpiceManager().executeWithProgress(mDoOrderRequest, new RequestListener<DoOrderResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                BasketSingleton.getInstance().toastFailureRequest(activity, spiceException, null);
            }

            @Override
            public void onRequestSuccess(DoOrderResponse response) {
                if (response == null) {
                    BasketSingleton.getInstance().toastSuccessNullRequest();
                } else if (!response.isOK()) {
                    BasketSingleton.getInstance().toastSuccessErrorsRequest(response);
                } else {
                    BasketSingleton.getInstance().updateBasket(null);
                    String orderId = response.getOrder().getId();
                    String orderHash = response.getOrder().getHash();
                    if (Common.CCOL.equals(mEnteredOrderInfo.getPaymentType())) {
                        ((IFragmentActivity) activity).replaceFragment(
                                PaymentFragment.newInstance(orderId, orderHash, firstName, email, phone),
                                PaymentFragment.FRAGMENT_NAME);
                    } else {
                        Intent intent = new Intent(activity, ApplicationRootActivity.class);
                        intent.putExtra(ApplicationRootActivity.NAVIGATION_POINT, NavigationPoint.HISTORY);
                        intent.putExtra("order_id", orderHash);
                        intent.putExtra("registration_phone", phone);
                        intent.putExtra("registration_email", email);
                        intent.putExtra("registration_name", firstName);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * Asks the server to call the phone (digits) back: POST api/callback with data[phone]. The
     * reply's message, if any, is shown. onFinished runs on the UI thread once the answer or the
     * failure has come.
     */
    public void performUrgentQuestionRequest(final String phone, final Runnable onFinished) {
        RequestSender.getInstance().getSpiceManager().execute(new SpringAndroidSpiceRequest<StatusErrors>(StatusErrors.class) {
            @Override
            public StatusErrors loadDataFromNetwork() throws Exception {
                String url = Common.ROOT_HTTP + "/" + CacheResSingleton.getInstance().getActualLocale() + "/api/callback?"
                        + Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
                        + Common.API_VERSION + "&" + Common.DEVICE_TYPE;
                MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
                map.add("data[phone]", phone);
                getRestTemplate().getMessageConverters().add(new FormHttpMessageConverter());
                HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                return getRestTemplate().postForObject(url,
                        new HttpEntity<MultiValueMap<String, String>>(map, headers), StatusErrors.class);
            }
        }, new RequestListener<StatusErrors>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                BasketSingleton.getInstance().toastFailureRequest(spiceException);
                finished();
            }

            @Override
            public void onRequestSuccess(StatusErrors response) {
                if (response == null) {
                    BasketSingleton.getInstance().toastSuccessNullRequest();
                } else if (!response.isOK()) {
                    BasketSingleton.getInstance().toastSuccessErrorsRequest(response);
                } else if (response.getMessage() != null) {
                    Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_LONG).show();
                }
                finished();
            }

            private void finished() {
                if (onFinished != null) {
                    onFinished.run();
                }
            }
        });
    }
}
