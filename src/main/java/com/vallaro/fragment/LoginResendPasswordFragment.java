/*
 * Prefills a phone field from the arguments and sends a password-resend request for it on demand.
 * The request is an HTTP GET built by hand from the current locale, the phone digits, the current
 * city id, the API version and the device type. The response is mapped to Status by Spring's
 * RestTemplate inside a RoboSpice request run by the shared spice manager. Failures, null bodies
 * and non-OK statuses go to BasketSingleton toast helpers. An OK status opens
 * PasswordResentDialog, and dismissing that dialog pops the back stack.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.R;
import com.vallaro.dialog.BaseDialog;
import com.vallaro.dialog.PasswordResentDialog;
import com.vallaro.model.Status;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.LoginPhoneFormattingTextWatcher;
import com.vallaro.util.Utility;

/**
 * Fragment for sending forget password request. It's accessible from the login
 * screen's forget password button.
 */
public class LoginResendPasswordFragment extends Fragment {
  /**
   * Kept as a member because resendPassword reads it after onCreateView has returned.
   */
  private EditText accountPhoneField;
  public static final String PHONE_KEY = "phone";

  //region Factory method
  public static LoginResendPasswordFragment newInstance(String phone) {
    LoginResendPasswordFragment loginResendPasswordFragment = new LoginResendPasswordFragment();

    Bundle bundle = new Bundle();
    bundle.putString(PHONE_KEY, phone);

    loginResendPasswordFragment.setArguments(bundle);

    return loginResendPasswordFragment;
  }
  //endregion

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_account_resend_password, container, false);

    // Falls back to an empty string when no phone was passed.
    String phone = getArguments().getString(PHONE_KEY, "");

    TextView accountSendPasswordHint = (TextView) view.findViewById(R.id.acc_remember_password_hint);
    accountSendPasswordHint.setText(CacheResSingleton.getInstance().getDictionaryString(
        CacheResSingleton.buildLabelName("acc_remember_password_hint")));

    // Uses the same id as accountPhoneField below, so both variables refer to one EditText.
    EditText accountPhoneTitle = (EditText) view.findViewById(R.id.accountPhoneField);
    accountPhoneTitle.setHint(
        CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName(
            "acc_enter_phone")));

    accountPhoneField = (EditText) view.findViewById(R.id.accountPhoneField);
    accountPhoneField.setHint(
        CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName(
            "acc_enter_phone")));
    // The text is set before the formatting watcher is added, so the initial value is not
    // reformatted by it.
    accountPhoneField.setText(phone);

    Button accountBtnContinue = (Button) view.findViewById(R.id.accountBtnContinue);
    accountBtnContinue.setText(CacheResSingleton.getInstance().getDictionaryString(
        CacheResSingleton.buildLabelName("acc_btn_continue")));

    accountPhoneField.addTextChangedListener(new LoginPhoneFormattingTextWatcher());
    accountPhoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // An empty or one-character field gets "+7" on focus, with the cursor placed after it.
        if (hasFocus && accountPhoneField.getText().length()<2) {
          accountPhoneField.setText("+7", TextView.BufferType.EDITABLE);
          accountPhoneField.setSelection(accountPhoneField.getText().length());
        }
      }
    });

    accountBtnContinue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //navigate back
        getFragmentManager().popBackStack();
        // The second pop takes the user back past the entry below this screen as well.
        getFragmentManager().popBackStack();
      }
    });

    Button btnSendPassword = (Button) view.findViewById(R.id.accountBtnSendPassword);
    btnSendPassword.setText(CacheResSingleton.getInstance().getDictionaryString(
        CacheResSingleton.buildLabelName("acc_btn_send_password")));
    btnSendPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        resendPassword();
      }
    });

    return view;
  }

  private void resendPassword() {
    // Captured once per click, so later edits change neither the request nor the dialog text.
    final String phoneText = accountPhoneField.getText().toString();

    SpringAndroidSpiceRequest<Status> resendPasswordRequest =
        new SpringAndroidSpiceRequest<Status>(Status.class) {
          @Override
          public Status loadDataFromNetwork() throws Exception {
            String actualLocale = CacheResSingleton.getInstance().getActualLocale();
            // Common.CITY_ID is joined directly to the city id with no "=" added here, while
            // API_VERSION and DEVICE_TYPE are appended as complete query segments.
            String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/account/resendPassword?phone=" + Utility.extractDigitsFromObject(
                phoneText) + "&" + Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"+ Common.API_VERSION + "&" + Common.DEVICE_TYPE;

            return getRestTemplate().getForObject(url, Status.class);
          }
        };

    // This execute overload takes no cache key, so the request is not served from cache.
    RequestSender.getInstance().getSpiceManager()
        .execute(resendPasswordRequest, new RequestListener<Status>() {
          @Override
          public void onRequestFailure(SpiceException e) {
            BasketSingleton.getInstance().toastFailureRequest(e);
          }

          @Override
          public void onRequestSuccess(Status status) {
            // Each of the three outcomes gives feedback: a null body, a non-OK status, or the
            // success dialog.
            if (status == null) {
              BasketSingleton.getInstance().toastSuccessNullRequest();
            } else {
              if (!status.isOK()) {
                BasketSingleton.getInstance().toastSuccessStatusRequest(status);
              } else {
                // The dialog needs an attached activity for its fragment manager; a late callback
                // shows nothing.
                if (getActivity() != null) {
                  showSuccessDialog(phoneText);
                }
              }
            }
          }
        });
  }

  /**
   * Dismissing or cancelling the dialog pops one back-stack entry, which leaves this screen.
   */
  private void showSuccessDialog(String phoneText) {
    PasswordResentDialog dialog = PasswordResentDialog.newInstance(phoneText);
    dialog.setOnDismissListener(new BaseDialog.OnCancelDismissListener() {
      @Override
      public void onCancelDismiss() {
        getFragmentManager().popBackStack();
      }
    });
    dialog.show(getFragmentManager(), "okDialog");
  }
}
