/*
 * Builds the settings screen, with every label taken from the CacheResSingleton dictionary, and
 * sends row taps to their targets. City and language rows open SettingsChooserFragment, About
 * opens AboutAppFragment, and Feedback shows a dialog that either places a call or opens a mail
 * chooser. Logout first asks for confirmation, then sends a logout request and clears login,
 * basket and delivery state when it succeeds. onReturned fills in the current city and language,
 * and initLogoutVisibility shows the logout row and phone only while logged in. Both of these read
 * rootView, so they are only valid after onCreateView has assigned it.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.IFragmentBackListener;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.dialog.FeedbackDialogFragment;
import com.vallaro.dialog.OkCancelDialogFragment;
import com.vallaro.model.Addresses.CityAddress;
import com.vallaro.model.Status;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.Utility;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsFragment extends Fragment implements IFragmentBackListener,
        View.OnClickListener {

    /**
     * Kept after onCreateView so that initLogoutVisibility and onReturned can update views later,
     * including after a logout response.
     */
    View rootView;
    private int easterDevInfo = 0;

    /**
     * Sets the lowercased language as the locale of the given context's resources by updating
     * their shared Configuration in place.
     */
    public static void setAppLanguage(Context context, String language) {

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language.toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        ((IFragmentActivity) getActivity()).restoreActionBar(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("settings_title")));
        ((TextView)rootView.findViewById(R.id.copyWrite)).setText(CacheResSingleton.getInstance().getDictionaryString("pizzahut.footer.copyright"));
        rootView.findViewById(R.id.city_layout).setOnClickListener(this);
        rootView.findViewById(R.id.language_layout).setOnClickListener(this);
        rootView.findViewById(R.id.about_app_layout).setOnClickListener(this);
        rootView.findViewById(R.id.feedback_layout).setOnClickListener(this);
        rootView.findViewById(R.id.logout_layout).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.settings_city)).setText(CacheResSingleton
                .getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("settings_city")));
        ((TextView) rootView.findViewById(R.id.settings_language)).setText(CacheResSingleton
                .getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("settings_language")));
        ((TextView) rootView.findViewById(R.id.settings_about_app)).setText(CacheResSingleton
                .getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("settings_about_app")));
        ((TextView) rootView.findViewById(R.id.settings_feedback)).setText(CacheResSingleton
                .getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("settings_feedback")));
        ((TextView) rootView.findViewById(R.id.settings_logout)).setText(CacheResSingleton
                .getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("settings_logout")));
        // Both calls read rootView, so they must come after the inflate.
        initLogoutVisibility();
        // Called directly here to fill in the city and language texts. It runs again through
        // IFragmentBackListener when this screen is shown again.
        onReturned();

        TextView versionTxtView = (TextView) rootView.findViewById(R.id.versionText);

        // The fragment looks up its own package, so the exception path only leaves the version
        // text at its layout default.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;

            versionTxtView.setText(getResources().getString(R.string.versionText) + " "+ version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Switch serverSwitch = (Switch)rootView.findViewById(R.id.serverSwitcher);
        serverSwitch.setText(CacheResSingleton.getInstance()
                .getDictionaryString(CacheResSingleton.buildLabelName("settings_server_switch")));
        // The label is set, but the switch is always hidden.
        serverSwitch.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // One manager serves both the feedback dialog and the logout dialog.
        FragmentManager frgManager = getFragmentManager();
        switch (v.getId()) {
            case R.id.city_layout:
            case R.id.language_layout:
                // Both rows share one branch, and the clicked view id picks the chooser type.
                SettingsChooserFragment fragment = SettingsChooserFragment
                        .newInstance(v.getId() == R.id.city_layout ? SettingsChooserFragment.CITY_CHOOSER : SettingsChooserFragment.LANG_CHOOSER);
                ((IFragmentActivity) getActivity()).replaceFragment(fragment, (String) null);
                break;
            case R.id.about_app_layout:
                ((IFragmentActivity) getActivity()).replaceFragment(new AboutAppFragment(), (String) null);
                break;
            case R.id.feedback_layout:
                FeedbackDialogFragment
                        .newInstance(new FeedbackDialogFragment.FeedbackListener() {
                            @Override
                            public void onPhoneClicked() {
                                String phone = CacheResSingleton.getInstance().getDictionaryString("pizzahut.contact.phone");
                                // ACTION_CALL places the call directly rather than opening the
                                // dialer, which on Android requires the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                startActivity(intent);
                            }

                            @Override
                            public void onMailClicked() {
                                // ACTION_SENDTO with a mailto URI limits the targets to mail apps.
                                // The address, subject and body all come from the dictionary.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", CacheResSingleton.getInstance().getDictionaryString("pizzahut.contact.mail"), null));
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, CacheResSingleton.getInstance().getDictionaryString("pizzahut.contact.mail.theme"));
                                emailIntent.putExtra(Intent.EXTRA_TEXT, CacheResSingleton.getInstance().getDictionaryString("pizzahut.contact.mail.letter"));
                                startActivity(Intent.createChooser(emailIntent, CacheResSingleton.getInstance()
                                        .getDictionaryString(CacheResSingleton.buildLabelName("send_email_title"))));
                            }
                        })
                        .show(frgManager, "feedbackDialogFragment");
                break;
            case R.id.logout_layout:
                OkCancelDialogFragment okCancelDialogFragment = OkCancelDialogFragment
                        .newInstance(CacheResSingleton.getInstance()
                                .getDictionaryString(
                                        CacheResSingleton.buildLabelName("are_you_sure_exit")));
                okCancelDialogFragment
                        .setOkCancelListener(new OkCancelDialogFragment.OkCancelDialogListener() {
                            // Only a positive answer starts the logout request. The negative
                            // handler does nothing.
                            @Override
                            public void onPositiveDialogClicked() {
                                onLogoutClick();
                            }

                            @Override
                            public void onNegativeDialogClicked() {
                            }
                        });
                okCancelDialogFragment.show(frgManager, "okCancelDialogFragment");
                break;
        }
    }

    /**
     * Both the logout row and the phone text depend on BasketSingleton.isLogin. The phone is only
     * read when logged in, because customer data is used only in that case.
     */
    private void initLogoutVisibility() {
        boolean isLogin = BasketSingleton.getInstance().isLogin();
        rootView.findViewById(R.id.logout_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        if (isLogin) {
            ((TextView) rootView.findViewById(R.id.user_phone)).setText(BasketSingleton
                    .getInstance().getCustomerData().getPhone());
        }
    }

    public void onLogoutClick() {
        // executeWithProgress runs loadDataFromNetwork through the spice manager. The null cache
        // key and ALWAYS_EXPIRED mean a cached result is never used.
        RequestSender.getInstance()
                .getSpiceManager()
                .executeWithProgress(new SpringAndroidSpiceRequest<Status>(Status.class) {
                    @Override
                    public Status loadDataFromNetwork() throws Exception {
                        String actualLocale = CacheResSingleton.getInstance().getActualLocale();
                        // Builds ROOT_HTTP/<locale>/api/account/logout?<CITY_ID><current city
                        // id>&<API_VERSION>&<DEVICE_TYPE>.
                        String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/account/logout?" + Common.CITY_ID
                                + CitySingleton.getInstance().getCurrentCityId()
                                + "&" + Common.API_VERSION + "&" + Common.DEVICE_TYPE;
                        return getRestTemplate().getForObject(url,
                                Status.class);
                    }
                }, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<Status>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        BasketSingleton.getInstance().toastFailureRequest(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(Status status) {
                        // There are three outcomes: a null body gives a toast, a status that is
                        // not OK gives a toast with that status, and only an OK status clears
                        // local state.
                        if (status == null) {
                            BasketSingleton.getInstance().toastSuccessNullRequest();
                        } else if (!status.isOK()) {
                            BasketSingleton.getInstance().toastSuccessStatusRequest(status);
                        } else {
                            // The drawer rebuild needs the activity, so nothing in this branch
                            // runs if the fragment is no longer attached.
                            if (getActivity() != null) {
                                // Saved credentials are blanked, the basket is reset and the login
                                // flag is cleared. The drawer is then rebuilt to match, delivery
                                // choices are dropped and the logout row is hidden again.
                                BasketSingleton.getInstance().saveLoginPreferences(false, "", "");
                                BasketSingleton.getInstance().resetBasket();
                                BasketSingleton.getInstance().setLogin(false);
                                ((ApplicationRootActivity) getActivity()).initDrawerMenu();
                                AddressesSingleton.getInstance().clearChosenDelivery();
                                AddressesSingleton.getInstance().setOrderMethodChosen(false);
                                initLogoutVisibility();
                            }
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        easterDevInfo = 0;
    }

    @Override
    public void onReturned() {
        // If several cities match the current id, the last match wins. If none matches, the city
        // text keeps its previous value.
        CityAddress chosenCity = null;
        CitySingleton instance = CitySingleton.getInstance();
        ArrayList<CityAddress> cityList = instance.getCityList();
        // When the list is null, neither the city text nor the language text is updated.
        if (cityList != null) {
            for (CityAddress itCity : cityList) {
                if (itCity.getId().equals(CitySingleton.getInstance().getCurrentCityId())) {
                    chosenCity = itCity;
                }
            }
            if (chosenCity != null) {
                ((TextView) rootView.findViewById(R.id.city_text)).setText(chosenCity.getName());
            }
            ((TextView) rootView.findViewById(R.id.language_text)).setText(Utility.getLangFullString(getResources().getConfiguration().locale.toString()));
        }
    }
}
