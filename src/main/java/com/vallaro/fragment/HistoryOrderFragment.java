/*
 * Shows one past order: its products, delivery details, an animated status indicator and an action
 * button whose job follows the order's status. The order comes either as JSON in the fragment
 * arguments or as a hash that is matched against the city's order history fetched from the server.
 * Once the view is filled, a main-thread handler polls the order-info endpoint every thirty
 * seconds and redraws the status until it reaches a terminal state. Guests can also register from
 * the same screen; success is followed by an automatic login, a basket reset and a dialog that
 * leads back to the categories screen.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.dialog.BaseDialog;
import com.vallaro.dialog.OkDialogFragment;
import com.vallaro.model.Account.CustomerResponse;
import com.vallaro.model.Account.LoginPost;
import com.vallaro.model.Account.RegistrationPost;
import com.vallaro.model.AddProductResponse;
import com.vallaro.model.Addresses.Address;
import com.vallaro.model.History.HistoryOrder;
import com.vallaro.model.History.HistoryProduct;
import com.vallaro.model.HistoryOrderStatus;
import com.vallaro.model.Products.Modifier;
import com.vallaro.model.RestaurantsModel.Restaurant;
import com.vallaro.model.Status;
import com.vallaro.request.AddProductPostRequest;
import com.vallaro.request.LoginPostRequest;
import com.vallaro.request.OrderInfoRequest;
import com.vallaro.request.RegistrationPostRequest;
import com.vallaro.request.ResetCartRequest;
import com.vallaro.request.SelectAddressRequest;
import com.vallaro.request.SelectRestaurantRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.OrderSingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.LoginPhoneFormattingTextWatcher;
import com.vallaro.util.ScreenUtils;
import com.vallaro.util.Utility;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Shared state sits in fields: initContent stores the loaded order in historyOrder, polling fills
 * phone_number, and both the repeat-order and call-kitchen actions read those fields later from
 * click handlers.
 */
public class HistoryOrderFragment extends Fragment {

    public static final String FRAGMENT_NAME = "HistoryOrderFragment";
    /**
     * Argument key for the whole order serialized as a JSON string by the second newInstance
     * overload.
     */
    public static final String ORDER_KEY = "order";
    /**
     * Argument key for the order hash used by the first newInstance overload when only the hash is
     * known.
     */
    public static final String ORDER_KEY_HASH = "order_id";
    /**
     * The three registration keys are optional; initContent switches the form to read-only labels
     * only when all three are present.
     */
    public static final String REGISTRATION_NAME_KEY = "registration_name";
    public static final String REGISTRATION_PHONE_KEY = "registration_phone";
    public static final String REGISTRATION_EMAIL_KEY = "registration_email";

    /**
     * Delay in milliseconds between status polls, so 30000 means one order-info request every 30
     * seconds after the first.
     */
    private static final long REQUEST_DELAY = 30000;

    private View rootView;

    private ListView productsList;
    private TextView orderStatus;
    private TextView callKitchenButton;
    private ViewPager statusPagerIndicator;
    private TextView timeText;
    private TextView orderBottomStatus;
    private View registerButton;
    private View registerLayout;
    private TextView registrationPhoneView;
    private TextView registrationNameView;
    private TextView registrationEmailView;
    private View registrationPhoneLayout;
    private View registrationNameLayout;
    private View registrationEmailLayout;
    private EditText registrationPhoneEditText;
    private EditText registrationNameEditText;
    private EditText registrationEmailEditText;
    private EditText regPasswordEdit;
    private TextView deliveryAddress;
    private TextView deliveryType;
    private TextView productsSummary;

    /**
     * Registration payload built up over time: initContent prefills name, phone and email from the
     * arguments, and provideRegistrationData adds the password and, when the form is editable, the
     * typed values.
     */
    private RegistrationPost mRegistrationPost = new RegistrationPost();

    /**
     * Set only by initContent; repeatOrder and the terminal-status branch of initStatus
     * dereference it, so they rely on initContent having run first.
     */
    public HistoryOrder historyOrder;
    /**
     * Taken from the arguments at first, then replaced by the parsed order's own hash when a full
     * order was passed.
     */
    private String historyOrderHash;

    /**
     * Stays null until the first order-info response arrives; while it is null the call-kitchen
     * button in initStatus stays disabled.
     */
    private String phone_number;
    /**
     * Becomes true after the first poll is scheduled and nothing in this class clears it, so every
     * later schedule, including one from a recreated view, uses REQUEST_DELAY.
     */
    private boolean statusRequested;
    /**
     * Bound to the looper of the thread that creates the fragment; the poll runnables are posted
     * here so UI updates in initStatus run on that thread.
     */
    private Handler handler = new Handler();


    /**
     * Builds the fragment for an order known only by hash; onCreateView will fetch the history
     * list and search it for this hash.
     */
    public static HistoryOrderFragment newInstance(String hOrderId, String phone, String name, String email) {
        HistoryOrderFragment fragment = new HistoryOrderFragment();
        Bundle args = new Bundle();
        args.putString(ORDER_KEY_HASH, hOrderId);
        // Null values are simply left out, so getString returns null later and initContent falls
        // back to the editable registration form.
        if (phone != null)
            args.putString(REGISTRATION_PHONE_KEY, phone);
        if (email != null)
            args.putString(REGISTRATION_EMAIL_KEY, email);
        if (name != null)
            args.putString(REGISTRATION_NAME_KEY, name);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the fragment for an order already in memory by storing it as JSON, since the Bundle
     * only carries plain values here.
     */
    public static HistoryOrderFragment newInstance(HistoryOrder order) {
        HistoryOrderFragment fragment = new HistoryOrderFragment();
        Bundle args = new Bundle();
        try {
            args.putString(ORDER_KEY, new ObjectMapper().writeValueAsString(order));
        } catch (IOException e) {
            // If serialization fails, the arguments hold neither the order nor a hash, and
            // onCreateView ends up with an empty screen.
            e.printStackTrace();
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view lookup below needs this inflated layout, and rootView is kept for the
        // progress bar lookup inside the call-kitchen click handler.
        rootView = inflater.inflate(R.layout.fragment_history_order, container, false);

        productsList = (ListView) rootView.findViewById(R.id.products_list);
        orderStatus = (TextView) rootView.findViewById(R.id.order_status);
        callKitchenButton = (TextView) rootView.findViewById(R.id.call_kitchen_button);
        // Button and label texts come from the server-side dictionary in CacheResSingleton through
        // buildLabelName, not from Android string resources.
        callKitchenButton.setText(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("call_kitchen")));
        statusPagerIndicator = (ViewPager) rootView.findViewById(R.id.status_pager_indicator);
        timeText = (TextView) rootView.findViewById(R.id.time_text);
        orderBottomStatus = (TextView) rootView.findViewById(R.id.order_bottom_status);

        registerButton = rootView.findViewById(R.id.register_button);

        registerLayout = rootView.findViewById(R.id.registration_layout);
        registrationNameView = (TextView) rootView.findViewById(R.id.registration_name);
        registrationPhoneView = (TextView) rootView.findViewById(R.id.registration_phone);
        registrationEmailView = (TextView) rootView.findViewById(R.id.registration_email);

        TextView regNameF = (TextView) rootView.findViewById(R.id.regNameField);
        regNameF.setText(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("reg_name")));

        TextView phone = (TextView)rootView.findViewById(R.id.reg_phone);
        phone.setText(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("reg_phone")));

        TextView reg_gender = (TextView)rootView.findViewById(R.id.reg_gender);
        reg_gender.setText(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("reg_gender")));

        TextView reg_email = (TextView)rootView.findViewById(R.id.reg_email);
        reg_email.setText(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("reg_email")));

        TextView reg_password = (TextView)rootView.findViewById(R.id.reg_password);
        reg_password.setText(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("reg_password")));

        TextView createAccount = (TextView)rootView.findViewById(R.id.create_account_button);
        createAccount.setText(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("create_account_button")));

        registrationNameLayout = rootView.findViewById(R.id.regNameLayout);
        registrationPhoneLayout = rootView.findViewById(R.id.regPhoneLayout);
        registrationEmailLayout = rootView.findViewById(R.id.regEmailLayout);

        registrationNameEditText = (EditText) rootView.findViewById(R.id.regNameEdit);
        registrationPhoneEditText = (EditText) rootView.findViewById(R.id.regPhoneEdit);
        registrationEmailEditText = (EditText) rootView.findViewById(R.id.regEmailEdit);
        regPasswordEdit = (EditText) rootView.findViewById(R.id.regPasswordEdit);

        TextView completeRegistrationButton = (TextView) rootView.findViewById(R.id.regBtnDone);
        completeRegistrationButton.setText(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("reg_btn_register")));

        deliveryType = (TextView) rootView.findViewById(R.id.delivery_type);
        deliveryAddress = (TextView) rootView.findViewById(R.id.delivery_address);

        productsSummary = (TextView) rootView.findViewById(R.id.products_summary);

        // Logged-in users never see the registration entry point, so none of the registration
        // listeners below are attached for them.
        if (BasketSingleton.getInstance().isLogin()) {
            registerButton.setVisibility(View.GONE);
        } else {
            registerButton.setVisibility(View.VISIBLE);
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap only swaps the button for the registration form; the actual
                    // request is sent from the form's own done button.
                    registerButton.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.VISIBLE);
                }
            });

            completeRegistrationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // provideRegistrationData shows a toast and returns false when input is
                    // missing, so no request is sent then.
                    if (provideRegistrationData()) {
                        RegistrationPostRequest regRequest =
                                new RegistrationPostRequest(mRegistrationPost.getPostRequestMap(), false);


                        // ALWAYS_EXPIRED keeps RoboSpice from serving a cached answer, so each tap
                        // really registers against the server.
                        RequestSender.getInstance().getSpiceManager().executeWithProgress(regRequest, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<CustomerResponse>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                BasketSingleton.getInstance().toastFailureRequest(spiceException);
                            }

                            @Override
                            public void onRequestSuccess(CustomerResponse customer_response) {
                                if (customer_response == null) {
                                    BasketSingleton.getInstance().toastString(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("msg_register_error")));
                                } else if (!customer_response.isOK()) {
                                    BasketSingleton.getInstance().toastSuccessErrorsRequest(customer_response);
                                } else {

                                    // Registration does not sign the user in by itself; the
                                    // follow-up login reuses the phone and password just stored in
                                    // mRegistrationPost.
                                    if (getActivity() != null)
                                        sendLoginRequest();

                                }
                            }
                        });

                    }

                }
            });
        }

        // Read first as a fallback; it is overwritten below when a full order was passed.
        historyOrderHash = getArguments().getString(ORDER_KEY_HASH);
        try {
            // This local variable shadows the field; initContent is what assigns the field.
            HistoryOrder historyOrder = new ObjectMapper().readValue(getArguments().getString(ORDER_KEY), HistoryOrder.class);
            if (historyOrder != null) {
                historyOrderHash = historyOrder.getHash();
                initContent(historyOrder);
                // With a full order there is no network fetch, and the status poll started inside
                // initContent is the first request.
                return rootView;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached when reading the JSON failed or yielded null, including the case where only a
        // hash was passed; the order is then looked up remotely.
        if (historyOrderHash != null) {
            initHistoryOrder(historyOrderHash);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The status polling ends with the view; a new view starts it again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches the whole order history for the current city and shows the entry whose hash matches
     * historyOrderId; if none matches, the screen stays unfilled and no error is shown.
     */
    private void initHistoryOrder(final String historyOrderId) {

        SpringAndroidSpiceRequest<HistoryOrder.List> historyOrderRequest =
                new SpringAndroidSpiceRequest<HistoryOrder.List>(HistoryOrder.List.class) {

                    @Override
                    public HistoryOrder.List loadDataFromNetwork() throws Exception {
                        String actualLocale = CacheResSingleton.getInstance()
                                .getActualLocale();
                        // Locale and city id are taken at request time from their singletons, so
                        // the list follows whatever city is currently selected.
                        String url = Common.ROOT_HTTP +
                                "/" + actualLocale +
                                "/api/order/history?" +
                                Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() +
                                "&" + Common.API_VERSION +
                                "&" + Common.DEVICE_TYPE;
                        RestTemplate restTemplate = getRestTemplate();
                        return restTemplate.getForObject(url, HistoryOrder.List.class);
                    }

                };

        // Unlike the other requests here, this one passes 5000 ms as the cache duration instead of
        // ALWAYS_EXPIRED.
        RequestSender.getInstance().getSpiceManager().executeWithProgress(historyOrderRequest, null, 5000, new RequestListener<HistoryOrder.List>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                BasketSingleton.getInstance().toastFailureRequest(spiceException);
            }

            @Override
            public void onRequestSuccess(HistoryOrder.List list) {
                if (list == null) {
                    BasketSingleton.getInstance().toastSuccessNullRequest();
                } else if (!list.isOK()) {
                    BasketSingleton.getInstance().toastSuccessStatusRequest(list);
                } else {
                    // The response can arrive after the fragment has been detached; without an
                    // activity, initContent would fail on its casts and view setup.
                    if (getActivity() != null) {
                        ArrayList<HistoryOrder> orders = list.getOrders();
                        if (orders != null) {
                            for (HistoryOrder order : orders) {
                                // The hash comparison ignores letter case, and the first match
                                // wins.
                                if (historyOrderId.equalsIgnoreCase(order.getHash())) {
                                    initContent(order);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills every part of the screen from one order and then starts status polling through
     * initStatus; callers must run it on the UI thread after onCreateView has bound the views.
     */
    private void initContent(HistoryOrder historyOrder) {

        this.historyOrder = historyOrder;

        // The dictionary template takes the product count and the total sum in that order, for
        // example 3 products and a total of 1250.
        productsSummary.setText(String.format(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("products_history_count_template")),
                historyOrder.getProducts().size(), historyOrder.getTotal_sum()));

        String dictionaryString = CacheResSingleton.getInstance().getDictionaryString("shop.order.step.status");

        ((IFragmentActivity) getActivity()).restoreActionBar(dictionaryString);

        String registrationName = getArguments().getString(REGISTRATION_NAME_KEY);
        String registrationPhone = getArguments().getString(REGISTRATION_PHONE_KEY);
        String registrationEmail = getArguments().getString(REGISTRATION_EMAIL_KEY);

        // All three values must be present to show them as fixed labels; if any one is missing,
        // all three editable fields are shown instead.
        if (registrationName != null && registrationPhone != null && registrationEmail != null) {
            registrationNameView.setText(registrationName);
            registrationPhoneView.setText(registrationPhone);
            registrationEmailView.setText(registrationEmail);
            registrationNameView.setVisibility(View.VISIBLE);
            registrationPhoneView.setVisibility(View.VISIBLE);
            registrationEmailView.setVisibility(View.VISIBLE);
            registrationNameLayout.setVisibility(View.GONE);
            registrationPhoneLayout.setVisibility(View.GONE);
            registrationEmailLayout.setVisibility(View.GONE);
            mRegistrationPost.setFirst_name(registrationName);
            mRegistrationPost.setPhone(registrationPhone);
            mRegistrationPost.setEmail(registrationEmail);
        } else {

            registrationNameView.setVisibility(View.GONE);
            registrationPhoneView.setVisibility(View.GONE);
            registrationEmailView.setVisibility(View.GONE);
            registrationNameLayout.setVisibility(View.VISIBLE);
            registrationPhoneLayout.setVisibility(View.VISIBLE);
            registrationEmailLayout.setVisibility(View.VISIBLE);

            // The formatting watcher and the +7 prefix apply only to the editable phone field; the
            // prefix is written on focus when fewer than two characters are present, and the
            // cursor is moved to the end.
            registrationPhoneEditText.addTextChangedListener(new LoginPhoneFormattingTextWatcher());
            registrationPhoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && registrationPhoneEditText.getText().length() < 2) {
                        registrationPhoneEditText.setText("+7", TextView.BufferType.EDITABLE);
                        registrationPhoneEditText.setSelection(registrationPhoneEditText.getText().length());
                    }
                }
            });

        }

        // A negative margin of 120 dp makes neighbouring status images overlap, so parts of the
        // adjacent steps stay visible beside the current one.
        statusPagerIndicator.setPageMargin(-(int) ScreenUtils.convertDpToPixel(120, getActivity()));
        statusPagerIndicator.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView v = new ImageView(getActivity());
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Each page shows one drawable from pages, so page indexes and list positions line
                // up for setCurrentItem in initStatus.
                v.setImageResource(pages.get(position));
                container.addView(v, 0);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }
        });
        // Started with the order's data as loaded; later calls come from the poll callback with
        // fresher date and status.
        initStatus(historyOrder.getDate(), historyOrder.getStatus(), historyOrder.getHash(), historyOrder.getId());

        // Any handover type other than takeout is labelled as delivery to an address.
        deliveryType.setText(historyOrder.getHandover_type().equals("takeout") ?
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("delivery_restaurant_chosen")) :
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("delivery_address_chosen"))
        );

        // The address takes precedence; the restaurant name is shown only when the order has no
        // address, and neither set leaves the layout's text.
        if (historyOrder.getAddress() != null) {
            deliveryAddress.setText(historyOrder.getAddress().getFull_address());
        } else if (historyOrder.getRest() != null) {
            deliveryAddress.setText(historyOrder.getRest().getName());
        }

        DateFormat shownDateFormat = new SimpleDateFormat("HH:mm");
        Date date = historyOrder.getDate();
        HistoryOrderStatus status = HistoryOrderStatus.getByServerName(historyOrder.getStatus());
        // Finished, cancelled and delivered orders show the delivery date text, and all others
        // show only the order time as hours and minutes, for example 18:45.
        if (status == HistoryOrderStatus.COMPLETE || status == HistoryOrderStatus.CANCELED || status == HistoryOrderStatus.DELIVERED)
            timeText.setText(historyOrder.getDisplayableDeliveryDate());
        else
            timeText.setText(shownDateFormat.format(date));

        // The adapter wraps the order's own product list, and the summary above counts the same
        // list.
        productsList.setAdapter(new ProductAdapter(getActivity(), historyOrder.getProducts()));
    }

    /**
     * Redraws the status texts, the action button and the pager page for one status, then
     * schedules the next order-info request; the response calls this method again, which keeps the
     * poll going.
     */
    private void initStatus(Date date, String stringStatus, final String orderHash, final String orderId) {

        if (getActivity() != null) {

            HistoryOrderStatus status = HistoryOrderStatus.getByServerName(stringStatus);

            // getTextRes supplies the bottom and top status texts as a pair; when it returns null,
            // both views are cleared so no text from an earlier status stays on screen.
            Pair<String, String> statusRes = status.getTextRes(date);
            if (statusRes != null) {
                orderBottomStatus.setText(statusRes.first);
                orderStatus.setText(statusRes.second);
            } else {
                orderBottomStatus.setText("");
                orderStatus.setText("");
            }

            // The button's label and action depend on the status: show the courier while on the
            // way, repeat the order once it is finished, otherwise call the kitchen.
            switch (status) {
                case ON_THE_WAY:
                    callKitchenButton.setText(CacheResSingleton.getInstance()
                            .getDictionaryString(CacheResSingleton.buildLabelName("show_courier")));
                    callKitchenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment fragment = StatusFragment.newInstance(orderHash);
                            // On tablets, or when the order panel is active, the status screen
                            // opens in the right drawer; otherwise it replaces the current
                            // fragment.
                            if (((ApplicationRootActivity) getActivity()).isTabletOrOrderActivated()) {
                                ((ApplicationRootActivity) getActivity()).setRightDrawerItem(fragment,
                                        "statusFrag");
                            } else {
                                ((IFragmentActivity) getActivity()).replaceFragment(fragment, "statusFrag");
                            }
                        }
                    });
                    break;
                case DELIVERED:
                case COMPLETE:
                case CANCELED:
                    // Reads the field rather than the date argument, so the delivery date text
                    // comes from the order as first loaded.
                    timeText.setText(historyOrder.getDisplayableDeliveryDate());
                    callKitchenButton.setText(CacheResSingleton.getInstance()
                            .getDictionaryString(CacheResSingleton.buildLabelName("repeat_order")));
                    callKitchenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            repeatOrder(orderId);
                        }
                    });
                    break;
                default:
                    callKitchenButton.setText(CacheResSingleton.getInstance()
                            .getDictionaryString(CacheResSingleton.buildLabelName("call_kitchen")));
                    // The phone number only arrives with the first poll response, so the first
                    // pass through here disables the button and a later pass enables it.
                    if (phone_number != null) {
                        callKitchenButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final View progressBar = rootView.findViewById(R.id.progress);
                                progressBar.setVisibility(View.VISIBLE);
                                callKitchenButton.setEnabled(false);
                                OrderSingleton.getInstance().performUrgentQuestionRequest(phone_number, new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        callKitchenButton.setEnabled(true);
                                    }
                                });

                            }
                        });
                        // Enabled again here because the click handler disables the button while
                        // the urgent-question request runs, and its completion runnable re-enables
                        // it.
                        callKitchenButton.setEnabled(true);
                    } else {
                        callKitchenButton.setEnabled(false);
                    }
                    break;
            }

            // indexOf returns -1 for a drawable missing from pages, which ViewPager clamps to the
            // first page.
            statusPagerIndicator.setCurrentItem(pages.indexOf(status.getImageResource(date)));

            // Computed from the status shown now, not the one that comes back: an order that turns
            // COMPLETE is redrawn once more, and the request scheduled then updates only
            // phone_number and stops the loop.
            final boolean needToLoop = needToLoop(status);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Each poll skips the cache through ALWAYS_EXPIRED so it sees the server's
                    // current status.
                    RequestSender.getInstance().getSpiceManager().execute(new OrderInfoRequest(orderHash), null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<HistoryOrder.Info>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            Log.e("STATUSSSS", "FAILURE");
                            BasketSingleton.getInstance().toastFailureRequest(spiceException);
                        }

                        @Override
                        public void onRequestSuccess(HistoryOrder.Info info) {
                            Log.e("STATUSSSS", "SUCCESS");
                            if (info == null) {
                                BasketSingleton.getInstance().toastSuccessNullRequest();
                            } else if (!info.isOK()) {
                                BasketSingleton.getInstance().toastSuccessStatusRequest(info);
                            } else if (getView() != null) {
                                Log.e("STATUSSSS", "PHONE " + info.getOrder().getPhone());

                                // Stored before the loop check, so even the final response of a
                                // finished order supplies the phone number.
                                phone_number = info.getOrder().getPhone();
                                // The recursive call redraws with the new status and schedules the
                                // next request REQUEST_DELAY later, since statusRequested is
                                // already true.
                                if (needToLoop)
                                    initStatus(info.getOrder().getDate(), info.getOrder().getStatus(), orderHash, orderId);
                            }
                        }
                    });
                }
            };

            // First status request goes out at once, later ones are polled with a delay
            if (!statusRequested)
                handler.post(runnable);
            else
                handler.postDelayed(runnable, REQUEST_DELAY);
            // Set after the post, so only the very first call takes the immediate branch.
            statusRequested = true;
        }
    }

    /**
     * DELIVERED and every other status keep polling; only CANCELED and COMPLETE end the loop.
     */
    private boolean needToLoop(HistoryOrderStatus status) {
        return status != HistoryOrderStatus.CANCELED && status != HistoryOrderStatus.COMPLETE;
    }

    /**
     * Rebuilds the basket from this order in one background request: choose the same restaurant or
     * address, clear the cart, then add each product again; the first failing step's status is
     * returned as the result.
     */
    private void repeatOrder(final String orderId) {
        final SpringAndroidSpiceRequest<Status> repeatRequest =
                new SpringAndroidSpiceRequest<Status>(Status.class) {

                    @Override
                    public Status loadDataFromNetwork() throws Exception {
                        // The same RestTemplate is handed to every nested request through
                        // overridden getRestTemplate methods, so all steps use this one client.
                        final RestTemplate restTemplate = getRestTemplate();

                        SpringAndroidSpiceRequest<? extends Status> addressRequest;
                        // Takeout orders reselect their restaurant in the current city, others
                        // reselect their address; each nested request is created with true as its
                        // last argument.
                        if (historyOrder.getHandover_type().equals("takeout")) {
                            addressRequest = new SelectRestaurantRequest(
                                    CitySingleton.getInstance().getCurrentCityId(),
                                    historyOrder.getRest().getId(), true) {
                                @Override
                                public RestTemplate getRestTemplate() {
                                    return restTemplate;
                                }
                            };
                        } else {
                            addressRequest = new SelectAddressRequest(historyOrder.getAddress().getId(), true) {
                                @Override
                                public RestTemplate getRestTemplate() {
                                    return restTemplate;
                                }
                            };
                        }

                        // Nested requests run their loadDataFromNetwork directly on this worker
                        // thread, so the steps happen strictly one after another.
                        Status response1 = addressRequest.loadDataFromNetwork();
                        Status response;
                        if (response1.isOK()) {
                            // The cart is cleared only after the restaurant or address was
                            // accepted, so a rejected choice leaves the existing cart untouched.
                            response = new ResetCartRequest() {
                                @Override
                                public RestTemplate getRestTemplate() {
                                    return restTemplate;
                                }
                            }.loadDataFromNetwork();
                            if (response.isOK()) {
                                for (HistoryProduct historyProduct : historyOrder.getProducts()) {
                                    // Products that Utility.isDelivery recognizes by title are
                                    // skipped and not added back as items.
                                    if (!Utility.isDelivery(historyProduct.getTitle())) {
                                        MultiValueMap<String, String> parameters =
                                                new LinkedMultiValueMap<String, String>();
                                        // Modifiers without an id are left out; for example a
                                        // modifier with id 5 and count 2 becomes the form field
                                        // modifier[5]=2.
                                        for (Modifier m : historyProduct.getModifiers()) {
                                            if (m.getId() != null) {
                                                parameters.add(String.format("modifier[%s]", m.getId()), String.valueOf(m.getCount()));
                                            }
                                        }
                                        // Each unit is added with its own request, so a product
                                        // with count 3 causes three add calls with the same
                                        // modifier map.
                                        for (int i = 0; i < historyProduct.getCount(); i++) {
                                            AddProductPostRequest add_request =
                                                    new AddProductPostRequest(historyProduct.getId(), parameters) {
                                                        @Override
                                                        public RestTemplate getRestTemplate() {
                                                            return restTemplate;
                                                        }
                                                    };
                                            AddProductResponse response2 = add_request.loadDataFromNetwork();
                                            // Stops at the first rejected product, leaving the
                                            // products added so far in the cart.
                                            if (!response2.isOK()) {
                                                return response2;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A failed address or restaurant selection ends the chain before the
                            // cart is reset.
                            return response1;
                        }

                        // When every step succeeds, the cart-reset status is the overall result
                        // that the listener checks.
                        return response;
                    }
                };

        // The server-side basket is ready at this point; the listener then mirrors the choice in
        // local state before moving to checkout.
        RequestSender.getInstance().getSpiceManager().executeWithProgress(repeatRequest, new RequestListener<Status>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                BasketSingleton.getInstance().toastFailureRequest(spiceException);
            }

            @Override
            public void onRequestSuccess(Status status) {
                if (status == null) {
                    BasketSingleton.getInstance().toastSuccessNullRequest();
                } else if (!status.isOK()) {
                    BasketSingleton.getInstance().toastSuccessStatusRequest(status);
                } else if (getActivity() != null) {
                    // The local restaurant or address list is searched by id, and a match marks
                    // the order method as chosen; with no match, nothing local is changed but the
                    // basket is still updated.
                    if (historyOrder.getHandover_type().equals("takeout")) {
                        for (Restaurant rest : AddressesSingleton.getInstance().getRestaurants()) {
                            if (rest.getId().equals(historyOrder.getRest().getId())) {
                                AddressesSingleton.getInstance().setOrderMethodChosen(true);
                                AddressesSingleton.getInstance().setChosenRestaurant(rest);
                            }
                        }
                    } else {
                        for (Address addr : AddressesSingleton.getInstance().getAddresses()) {
                            if (addr.getId().equals(historyOrder.getAddress().getId())) {
                                AddressesSingleton.getInstance().setOrderMethodChosen(true);
                                AddressesSingleton.getInstance().setChosenAddress(addr);
                            }
                        }
                    }
                    // MakeOrderActivity starts only after the local basket has been refreshed from
                    // the server.
                    BasketSingleton.getInstance().updateBasket(new AddressesSingleton.IUICallback() {
                        @Override
                        public void onSuccess() {
                            Intent i = new Intent(
                                    getActivity(),
                                    MakeOrderActivity.class);
                            // CLEAR_TOP brings an existing MakeOrderActivity in the task to the
                            // front and clears the activities above it.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().overridePendingTransition(-1, -1);
                            startActivity(i);
                        }
                    });
                }
            }
        });
    }

    /**
     * The order of this list defines the pager's page indexes, and initStatus finds the page for a
     * status by looking up the status's drawable here.
     */
    private final List<Integer> pages = Arrays.asList(
            R.drawable.pizza_state1,
            R.drawable.pizza_state2,
            R.drawable.pizza_state3,
            R.drawable.pizza_state4,
            R.drawable.pizza_state5,
            R.drawable.pizza_state6,
            R.drawable.pizza_cancelled_state,
            R.drawable.pizza_completed_state
    );

    /**
     * Shows each product's title, price and quantity; the info line is always cleared.
     */
    private class ProductAdapter extends ArrayAdapter<HistoryProduct> {

        private static final int layoutId = R.layout.history_order_product_item;
        private LayoutInflater inflater;

        public ProductAdapter(Context context, List<HistoryProduct> objects) {
            super(context, layoutId, objects);
            inflater = LayoutInflater.from(context);
            // The list is never changed after creation, so automatic change notifications are
            // turned off.
            setNotifyOnChange(false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View view = inflater.inflate(layoutId, parent, false);
            HistoryProduct item = getItem(position);

            TextView productName = (TextView) view.findViewById(R.id.product_name);
            TextView productPrice = (TextView) view.findViewById(R.id.product_Price);
            TextView productInfo = (TextView) view.findViewById(R.id.product_info);
            TextView productQuantity = (TextView) view.findViewById(R.id.product_quantity);

            productName.setText(item.getTitle());
            productPrice.setText(Utility.roublyfy(item.getProduct_sum()));
            productQuantity.setText(item.getCount() + CacheResSingleton.getInstance()
                    .getDictionaryString(CacheResSingleton.buildLabelName("count_postfix")));

            // Set to null so the info line shows no text.
            productInfo.setText(null);

            return view;
        }
    }

    /**
     * Logs in with the credentials just registered, stores the customer and saved login, resets
     * the basket, and shows the success dialog.
     */
    private void sendLoginRequest() {
        final LoginPost mLoginPost = new LoginPost();
        // The phone doubles as the login; it is the typed digits from the form, or the phone
        // argument when the form was prefilled.
        mLoginPost.setLogin(mRegistrationPost.getPhone());
        mLoginPost.setPassword(mRegistrationPost.getPassword());

        LoginPostRequest loginRequest = new LoginPostRequest(mLoginPost.getPostRequestMap());
        RequestSender.getInstance().getSpiceManager().executeWithProgress(loginRequest, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<CustomerResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                BasketSingleton.getInstance().toastFailureRequest(spiceException);
            }

            @Override
            public void onRequestSuccess(CustomerResponse customer_response) {
                if (customer_response == null) {
                    BasketSingleton.getInstance().toastSuccessNullRequest();
                } else if (!customer_response.isOK()) {
                    BasketSingleton.getInstance().customWarningDialog(getFragmentManager(), customer_response.getErrorsString());
                } else if (getActivity() != null) {
                    BasketSingleton.getInstance().setCustomerData(customer_response.getCustomer());
                    // Inside this branch isOK is true, so the user is marked logged in and the
                    // credentials are saved as active.
                    BasketSingleton.getInstance().setLogin(customer_response.isOK());
                    BasketSingleton.getInstance().saveLoginPreferences(customer_response.isOK(), mLoginPost.getLogin(), mLoginPost.getPassword());
                    BasketSingleton.getInstance().resetBasket();
                    // Reached only while the fragment is attached, since the dialog needs the
                    // fragment manager and activity.
                    showSuccessDialog();
                }
            }
        });
    }

    /**
     * Confirms registration; dismissing or cancelling the dialog sends the user to the categories
     * screen.
     */
    private void showSuccessDialog() {
        OkDialogFragment dialog = OkDialogFragment.newInstance(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_successful_dialog_title")),
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_successful_dialog_message"))
        );
        // The listener casts the activity on each dismiss, so it expects the fragment to still be
        // attached to an ApplicationRootActivity then.
        dialog.setOnDismissListener(new BaseDialog.OnCancelDismissListener() {
            @Override
            public void onCancelDismiss() {
                ((ApplicationRootActivity) getActivity()).startNavPoint(NavigationPoint.CATEGORIES);
            }
        });
        dialog.show(getFragmentManager(), "okDialog");
    }

    /**
     * Copies form input into mRegistrationPost and reports whether registration may go ahead; the
     * only checks are that the password is non-empty and, in the editable form, that the phone is
     * non-empty.
     */
    private boolean provideRegistrationData() {
        boolean flag = true;
        // matches("") is true only for empty text, so a password made only of spaces passes.
        if (regPasswordEdit.getText().toString().matches("")) {
            Toast.makeText(getActivity(), CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_password_valid")), Toast.LENGTH_SHORT).show();
            flag = false;
        } else {
            mRegistrationPost.setPassword(regPasswordEdit.getText().toString());
            mRegistrationPost.setConfirm_password(regPasswordEdit.getText().toString());
            // All three input layouts visible means nothing was prefilled; otherwise the name,
            // phone and email set by initContent are kept as they are.
            if (registrationNameLayout.getVisibility() == View.VISIBLE && registrationPhoneLayout.getVisibility() == View.VISIBLE && registrationEmailLayout.getVisibility() == View.VISIBLE) {
                if (registrationPhoneEditText.getText().toString().matches("")) {
                    Toast.makeText(getActivity(), CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_phone_valid")), Toast.LENGTH_SHORT).show();
                    flag = false;
                } else {
                    // Name and email are taken as typed without any check, and the phone is passed
                    // through Utility.extractDigitsFromObject before it is stored.
                    mRegistrationPost.setPhone(Utility.extractDigitsFromObject(registrationPhoneEditText.getText()));
                    mRegistrationPost.setFirst_name(registrationNameEditText.getText().toString());
                    mRegistrationPost.setEmail(registrationEmailEditText.getText().toString());
                }
            }
        }
        return flag;
    }
}
