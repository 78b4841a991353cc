/*
 * Boots the app on launch by starting the shared request manager, restoring saved settings and
 * session, and starting three independent loads whose callbacks each call startNextActivity. The
 * cities request, the dictionary load and the version check each set one flag, and only a call
 * that finds all three set opens the next screen, either the root activity or the tutorial. They
 * may finish in any order. A failed cities load or an outdated app version leaves its flag unset,
 * so the splash waits until a dialog or message closes it. Preferences are restored before the
 * cities request because its URL uses the restored locale.
 */
package com.vallaro.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.ProgressSpiceManager;
import com.vallaro.R;
import com.vallaro.dialog.BaseDialog;
import com.vallaro.dialog.OkCancelDialogFragment;
import com.vallaro.gcm.GCMRegistrator;
import com.vallaro.model.Account.CustomerResponse;
import com.vallaro.model.Account.LoginPost;
import com.vallaro.model.Addresses.Address;
import com.vallaro.model.Addresses.CitiesResponse;
import com.vallaro.model.RestaurantsModel.Restaurant;
import com.vallaro.request.LoginPostRequest;
import com.vallaro.request.VersionRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.RequestSender;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;

public class SplashScreen extends Activity {

    /**
     * Shared by every request in this class and handed to RequestSender, GCMRegistrator and
     * CacheResSingleton; it is started in onCreate before any execute and stopped in onDestroy.
     */
    private ProgressSpiceManager spiceManager = new ProgressSpiceManager(
            JacksonSpringAndroidSpiceService.class, null);

    private GCMRegistrator gcmRegistrator;
    /**
     * Read from the "tutorial" preference; selects the root activity or the tutorial screen.
     */
    boolean isTrained = false;
    /**
     * Readiness flags set by the three startup loads; startNextActivity goes on only when all
     * three are true.
     */
    boolean citiesLoaded = false;
    boolean dictLoaded = false;
    boolean versionLoaded = false;

    @Override
    public void onDestroy() {
        spiceManager.shouldStop();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        spiceManager.start(getApplicationContext());
        BasketSingleton.getInstance().setRootContext(this);
        RequestSender.getInstance().init(spiceManager);

        setContentView(R.layout.activity_splash_screen);
        gcmRegistrator = new GCMRegistrator(spiceManager);

        // Locks orientation from the portrait_only resource: portrait when true, landscape
        // otherwise.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        SharedPreferences settings = getSharedPreferences(
                "pizzahutPrefs", Context.MODE_PRIVATE);
        // A saved "http_root" preference overrides the API root; it is set here before any request
        // below builds its URL.
        Common.ROOT_HTTP = settings.getString("http_root", "https://api.delivery.example");
        // Cookies are installed before the first request so that restored session cookies are sent
        // with it.
        setupCookiesStorage(settings);
        // Also starts the saved-login request and any saved address or restaurant selection, and
        // sets the locale that the cities URL needs.
        restorePreferences(settings);
        performCitiesRequest();
        gcmRegistrator.registerInBackground();
        CacheResSingleton.getInstance().setSpiceManager(spiceManager);
        // The Runnable runs when the dictionary load ends; it marks the dictionary flag and tries
        // navigation again.
        CacheResSingleton.getInstance().loadDictionary(new Runnable() {
            @Override
            public void run() {
                dictLoaded = true;
                startNextActivity();
            }
        });


        // A failed or non-OK version response does not block startup; only a successful one goes
        // on to the minimum-version check.
        spiceManager.execute(new VersionRequest(), new RequestListener<VersionRequest.VersionResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                versionLoaded = true;
                startNextActivity();
            }

            @Override
            public void onRequestSuccess(VersionRequest.VersionResponse versionResponse) {
                if(versionResponse != null && versionResponse.isOK()) {
                    checkVersionName(versionResponse.getData().getAndroid());
                } else {
                    versionLoaded = true;
                    startNextActivity();
                }
            }
        });

        ((TextView)findViewById(R.id.loading_text)).setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("loading")));
    }

    private void doSoapTest() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }.execute();
    }

    /**
     * Splits versionName and the server minimum on dots and compares them part by part, padding
     * each pair to equal length so they compare as numbers. Example: app 1.9.0 against minimum
     * 1.10 compares 1 with 1, then "09" with "10", finds 9 < 10 and shows the update dialog. Only
     * as many parts as both versions have are compared, so 1.2 against 1.2.1 counts as not lower.
     */
    private void checkVersionName(String serverMinVersion) {
        try {

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            boolean isVersionLessThanMin = false;
            String[] versionParts = version.split("\\.");
            String[] serverMinVersionParts = serverMinVersion.split("\\.");
            for(int i = 0; i < versionParts.length && i < serverMinVersionParts.length; i++) {
                String vp = versionParts[i];
                String svp = serverMinVersionParts[i];

                String[] filledParts = fill(vp, svp);
                int versionPart = Integer.parseInt(filledParts[0]);
                int serverMinVersionPart = Integer.parseInt(filledParts[1]);

                // The first differing part decides; equal parts move on to the next pair.
                if(versionPart < serverMinVersionPart) {
                    isVersionLessThanMin = true;
                    break;
                } else if(versionPart > serverMinVersionPart)
                    break;
            }

            // For an outdated version, versionLoaded stays false, so navigation never happens; the
            // dialog either opens the store page or finishes, and dismissing it also finishes.
            if(isVersionLessThanMin) {

                OkCancelDialogFragment fragment = OkCancelDialogFragment.newInstance(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("error")));
                fragment.setMessage(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("deprecated_version_message")));
                fragment.setOkButtonText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("google_play_button")));
                fragment.setCancelButtonText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("exit_button")));
                fragment.setOkCancelListener(new OkCancelDialogFragment.OkCancelDialogListener() {
                    @Override
                    public void onPositiveDialogClicked() {
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // Tries the store app's market URI first and falls back to the web
                            // store page when no activity handles it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }

                    @Override
                    public void onNegativeDialogClicked() {
                        finish();
                    }
                });
                fragment.setOnDismissListener(new BaseDialog.OnCancelDismissListener() {
                    @Override
                    public void onCancelDismiss() {
                        finish();
                    }
                });
                fragment.show(getFragmentManager(), OkCancelDialogFragment.class.getSimpleName());
            } else {
                versionLoaded = true;
                startNextActivity();
            }

        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package info cannot be read, the check is skipped and startup goes on.
            versionLoaded = true;
            startNextActivity();
        }
    }

    /**
     * Left-pads the shorter of two numeric strings with zeros so both have equal length;
     * equal-length input comes back unchanged. Example: "7" and "123" give max 3; indices 1 and 2
     * are past the end of "7", so two zeros are inserted, giving "007" and "123".
     */
    private String[] fill(String vp, String svp) {
        String[] result = new String[2];
        if(vp.length() == svp.length()) {
            result[0] = vp;
            result[1] = svp;
        } else {
            StringBuilder vpB = new StringBuilder();
            vpB.append(vp);

            StringBuilder svpB = new StringBuilder();
            svpB.append(svp);

            int max = Math.max(vp.length(), svp.length());
            for(int i = 0; i < max; i++)
            {
                if(i >= vp.length())
                    vpB.insert(0, 0);
                if(i >= svp.length())
                    svpB.insert(0, 0);
            }
            result[0] = vpB.toString();
            result[1] = svpB.toString();
        }

        return result;
    }

    /**
     * Retrieves the saved session keys from shared preferences.
     */
    private void setupCookiesStorage(SharedPreferences settings) {
        CacheResSingleton.getInstance().setCookieStore(settings,
                "SESSIONID", "vt");
        // Backs a CookieManager with the restored store and makes it the process-wide default,
        // accepting every cookie, so URL-connection requests read from and write to that store.
        CookieManager cookieManager = new CookieManager(
                CacheResSingleton.getInstance().getCookieStore(), null);
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
    }

    private void restorePreferences(SharedPreferences settings) {
        isTrained = settings.getBoolean("tutorial", false);
        initLocale(settings);

        // A missing "cityId" leaves the current city null.
        String city = settings.getString("cityId", null);
        CitySingleton.getInstance().setCurrentCityId(city);
        BasketSingleton.getInstance().setPreferences(settings);
        BasketSingleton.getInstance().setIsLoginDialogShown(false);
        checkCustomerInfo(settings);

        checkOrderMethod(settings);
    }

    private void checkCustomerInfo(SharedPreferences settings) {
        // Default customer data is set first, so it stays in place when no login is saved or the
        // saved login fails.
        BasketSingleton.getInstance().setDefaultCustomerData();
        boolean loginCheck = settings.getBoolean("isLoggedIn", false);
        if (loginCheck) {
            if (settings.getBoolean("isLoggedIn", false)) {
                LoginPost loginPost = new LoginPost();
                // Saved credentials are sent as stored; the login is not one of the flags
                // startNextActivity waits for, so the next screen may open before it completes.
                loginPost.setLogin(settings.getString("login", ""));
                loginPost.setPassword(settings.getString("password", ""));
                performLogInRequest(loginPost);
            }
        }
    }

    private void checkOrderMethod(SharedPreferences settings) {
        // The order-method flag is restored even if the saved selection below cannot be parsed.
        boolean isOrderMethodChosen = settings.getBoolean("is_order_method_chosen", false);
        AddressesSingleton.getInstance().setOrderMethodChosen(isOrderMethodChosen);
        if(isOrderMethodChosen) {
            AddressesSingleton.getInstance().setTakeout(settings.getBoolean("is_takeout", false));
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Both keys hold a whole object as JSON, read back with Jackson; a saved address
                // takes precedence over a saved restaurant.
                if(settings.contains("chosen_address_id")) {
                    Address address = mapper.readValue(settings.getString("chosen_address_id", null), Address.class);

                    AddressesSingleton.getInstance().performSelectAddressRequest(address, false, null);
                } else if(settings.contains("chosen_restaurant_id")) {
                    Restaurant restaraunt = mapper.readValue(settings.getString(
                            "chosen_restaurant_id", null), Restaurant.class);

                    AddressesSingleton.getInstance().performSelectTakeoutRequest(restaraunt, false, null);
                }
            } catch (IOException e){
                // Malformed JSON is only logged, and no selection is restored.
                Log.d("Exception", "", e);
            }
        }
    }

    private void initLocale(SharedPreferences settings) {
        CacheResSingleton.getInstance().initActualLocale(this, settings);
    }

    private void performLogInRequest(LoginPost login_post) {

        LoginPostRequest loginRequest = new LoginPostRequest(login_post
                .getPostRequestMap());
        // ALWAYS_EXPIRED with a null cache key makes the request ignore any cached response.
        spiceManager.execute(loginRequest, null, DurationInMillis.ALWAYS_EXPIRED,
                new RequestListener<CustomerResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // On failure, or on a null or non-OK response, the user is marked logged
                        // out and login is saved as off with empty credentials, so later launches
                        // skip the login attempt.
                        BasketSingleton.getInstance().toastFailureRequest(spiceException);
                        BasketSingleton.getInstance().setLogin(false);
                        BasketSingleton.getInstance().saveLoginPreferences(false, "", "");
                    }

                    @Override
                    public void onRequestSuccess(CustomerResponse customer_response) {

                        if (customer_response == null) {
                            BasketSingleton.getInstance().setLogin(false);
                            BasketSingleton.getInstance().saveLoginPreferences(false, "", "");
                            return;
                        }
                        if (!customer_response.isOK()) {
                            BasketSingleton.getInstance().setLogin(false);
                            BasketSingleton.getInstance().saveLoginPreferences(false, "", "");
                            return;
                        }
                        BasketSingleton.getInstance().setCustomerData(customer_response.getCustomer());
                        // Stores the returned customer and marks the login as successful.
                        BasketSingleton.getInstance().setLogin(customer_response.isOK());
                    }
                });
    }

    public void performCitiesRequest() {
        RequestSender.getInstance().init(spiceManager);
        BasketSingleton.getInstance().updateBasket(null);
        spiceManager.execute(new SpringAndroidSpiceRequest<CitiesResponse>(CitiesResponse.class) {
            @Override
            public CitiesResponse loadDataFromNetwork() throws Exception {
                String actualLocale = CacheResSingleton.getInstance()
                        .getActualLocale();
                // The URL is built inside the background request, so it uses the locale current at
                // execution time, with Common.API_VERSION and DEVICE_TYPE appended as query parts.
                String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/cities?"
                        + Common.API_VERSION + "&" + Common.DEVICE_TYPE;
                HttpEntity<CitiesResponse> entity = getRestTemplate().getForEntity(url, CitiesResponse.class);
                // Response headers go to the cookie store so that cookies set by the server are
                // kept.
                CacheResSingleton.getInstance().getCookieStore().addHeaders(entity.getHeaders());
                return entity.getBody();
            }

        }, new RequestListener<CitiesResponse>() {

            @Override
            public void onRequestFailure(SpiceException e) {
                // Dismissing the error dialog finishes the splash; citiesLoaded stays false, so no
                // navigation happens.
                BasketSingleton.getInstance().toastFailureRequest(SplashScreen.this, e, new BaseDialog.OnCancelDismissListener() {
                    @Override
                    public void onCancelDismiss() {
                        finish();
                    }
                });
            }

            @Override
            public void onRequestSuccess(CitiesResponse cities) {

                // A null or non-OK body shows a short message and finishes without setting the
                // flag.
                if (cities == null) {
                    Toast.makeText(
                            getApplicationContext(),
                            CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("msg_something_went_wrong")),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (!cities.isOK()) {
                    Toast.makeText(getApplicationContext(), cities.getStatus(), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                CitySingleton.getInstance().setCityList(cities.getCities());
                citiesLoaded = true;
                startNextActivity();
            }
        });
    }

    public void startNextActivity() {
        // Every loader calls this; calls made before all three flags are set return with no
        // effect.
        if(citiesLoaded && dictLoaded && versionLoaded) {
            Intent i = null;
            if (isTrained) {

                AddressesSingleton adrSingletone = AddressesSingleton.getInstance();
                // For a trained user, restaurants are requested before the splash is left.
                adrSingletone.performRestaurantsRequest();
                if(adrSingletone.isOrderMethodChosen()) {

                    i = new Intent(SplashScreen.this, ApplicationRootActivity.class);
                    // With an order method already restored, the root activity is asked to open
                    // the basket, and CLEAR_TOP closes any activities above an existing instance
                    // of it in the task.
                    i.putExtra("navigate_to_basket", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    i =  new Intent(SplashScreen.this, ApplicationRootActivity.class);
                }
            }
            else {
                i = new Intent(SplashScreen.this, WatchTutorialActivity.class);
            }

            startActivity(i);
            overridePendingTransition(-1, -1);
            // Finishing removes the splash from the back stack.
            finish();
        }
    }
}
