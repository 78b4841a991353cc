/*
 * Shows a phone-and-password login form whose labels all come from the CacheResSingleton
 * dictionary, and decides on every resume or return whether to show that form or move on.
 * refreshUiLogin reads the login flag from BasketSingleton. When the user is logged in, it pops
 * this fragment and goes to the destination passed in the arguments. Otherwise it resets the form
 * and attaches the login handler. A login click copies the fields into mLoginPost and sends a
 * LoginPostRequest through the shared spice manager. On success the customer, the flag and the
 * credentials are stored in BasketSingleton before refreshUiLogin(true, ...) navigates away. The
 * forget-password and sign-up buttons push other fragments through IFragmentActivity.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.IFragmentBackListener;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.model.Account.CustomerResponse;
import com.vallaro.model.Account.LoginPost;
import com.vallaro.request.LoginPostRequest;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.LoginPhoneFormattingTextWatcher;
import com.vallaro.util.Utility;

public class LoginFragment extends Fragment implements IFragmentBackListener {
  public static final String FRAGMENT_CONFIG = "account_config";
  public static final String DESTINATION_KEY = "destination";
  public static final int DESTINATION_DEFAULT = 1;
  public static final int DESTINATION_BASKET = 2;

  public enum AccountVisibility {
        SHOW, HIDE;
  }

  private AccountUiHolder mAccountHolder;
  /**
   * Defaults to SHOW. onCreateView overwrites it when arguments exist; a missing key yields null,
   * which matches neither branch, so the account layout keeps its inflated visibility.
   */
  private AccountVisibility mAccountVisible= AccountVisibility.SHOW;
  /**
   * Holds the credentials collected by provideAccountData; the same object is reused across
   * attempts and read again in the success callback to save preferences.
   */
  private LoginPost mLoginPost = new LoginPost();

  /**
   * Uses DESTINATION_DEFAULT, so after login the drawer opens the account item.
   */
  public static Fragment newInstance(AccountVisibility visible) {
    return newInstance(visible,DESTINATION_DEFAULT);
  }

  /**
   * destination is expected to be DESTINATION_DEFAULT or DESTINATION_BASKET; any other value makes
   * a successful login only pop this fragment.
   */
  public static Fragment newInstance(AccountVisibility visible,int destination){
    LoginFragment frag = new LoginFragment();
    Bundle args = new Bundle();
    args.putSerializable(FRAGMENT_CONFIG, visible);
    args.putInt(DESTINATION_KEY,destination);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_login, container, false);
    ((IFragmentActivity) getActivity())
        .restoreActionBar(getResources().getString(R.string.menu_account));
    if(getArguments()!=null) {
      mAccountVisible = (AccountVisibility) getArguments().getSerializable(FRAGMENT_CONFIG);
    }
    mAccountHolder = new AccountUiHolder();
    TextView tv = (TextView) view.findViewById(R.id.acc_reg_title);
    tv.setText(CacheResSingleton.getInstance().getDictionaryString(
        CacheResSingleton.buildLabelName("acc_reg_title")));
    mAccountHolder.loadingLayout=(LinearLayout)view.findViewById(R.id.loading_layout);
    mAccountHolder.progressLoginLogout=(ProgressBar) view.findViewById(R.id.progressLoginLogout);
    mAccountHolder.phoneLayout=(LinearLayout)view.findViewById(R.id.layoutPhone);
    mAccountHolder.passwordLayout=(LinearLayout)view.findViewById(R.id.layoutPassword);
    mAccountHolder.loginStatusText=(TextView)view.findViewById(R.id.loginStatusTitle);
    mAccountHolder.accountPhoneField = (EditText) view.findViewById(R.id.accountPhoneField);
    TextView accountPhoneText = (TextView) view.findViewById(R.id.accountPhoneText);
    accountPhoneText.setText(CacheResSingleton.getInstance()
        .getDictionaryString(CacheResSingleton.buildLabelName("acc_enter_phone")));
    mAccountHolder.accountPhoneField.setHint(CacheResSingleton.getInstance()
        .getDictionaryString(CacheResSingleton.buildLabelName("acc_enter_phone")));
    TextView accountPasswordText = (TextView) view.findViewById(R.id.accountPasswordText);
    accountPasswordText.setText(CacheResSingleton.getInstance()
        .getDictionaryString(CacheResSingleton.buildLabelName("acc_enter_pass")));
    mAccountHolder.accountPasswordField = (EditText) view.findViewById(R.id.accountPasswordField);
    mAccountHolder.accountPasswordField.setHint(CacheResSingleton.getInstance()
        .getDictionaryString(CacheResSingleton.buildLabelName("acc_enter_pass")));
    mAccountHolder.btnLogin = (Button) view.findViewById(R.id.accountBtnLogin);
    mAccountHolder.btnLogin.setText(CacheResSingleton.getInstance()
        .getDictionaryString(CacheResSingleton.buildLabelName("acc_btn_login")));
    mAccountHolder.btnForgetPass = (TextView) view.findViewById(R.id.accountBtnForgetPassword);
    mAccountHolder.btnForgetPass.setText(CacheResSingleton.getInstance()
        .getDictionaryString(CacheResSingleton.buildLabelName("acc_btn_forget_pass")));
    mAccountHolder.btnSignup = (Button) view.findViewById(R.id.accountBtnRegistration);
    mAccountHolder.btnSignup.setText(CacheResSingleton.getInstance()
        .getDictionaryString(CacheResSingleton.buildLabelName("acc_btn_sign_up")));
    mAccountHolder.accountLayout=(LinearLayout)view.findViewById(R.id.accountLayout);
    mAccountHolder.accountTitle=(TextView)view.findViewById(R.id.accountTitle);
    mAccountHolder.accountTitle.setText(CacheResSingleton.getInstance()
        .getDictionaryString(CacheResSingleton.buildLabelName("acc_login_title")));
    mAccountHolder.accountBtnContinue=(Button)view.findViewById(R.id.accountBtnContinue);
    mAccountHolder.accountBtnContinue.setText(CacheResSingleton.getInstance().getDictionaryString(
        CacheResSingleton.buildLabelName("acc_btn_continue")));
    if(mAccountVisible == AccountVisibility.SHOW){
      mAccountHolder.accountLayout.setVisibility(View.VISIBLE);
    } else if(mAccountVisible == AccountVisibility.HIDE){
      mAccountHolder.accountLayout.setVisibility(View.GONE);
    }
    mAccountHolder.accountPhoneField.addTextChangedListener(new LoginPhoneFormattingTextWatcher());
    mAccountHolder.accountPhoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Fewer than two characters means empty or a single stray character; the field is then
        // refilled with "+7" and the cursor is placed after it, at index 2.
        if (hasFocus && mAccountHolder.accountPhoneField.getText().length()<2) {
          mAccountHolder.accountPhoneField.setText("+7", TextView.BufferType.EDITABLE);
          mAccountHolder.accountPhoneField.setSelection(mAccountHolder.accountPhoneField.getText()
              .length());
        }
      }
    });
    mAccountHolder.btnForgetPass.setOnClickListener(new ForgetPasswordClickListener());
    mAccountHolder.btnSignup.setOnClickListener(new SignupClickListener());
    // The continue button only leaves this screen and does not log in.
    mAccountHolder.accountBtnContinue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getFragmentManager().popBackStack();
      }
    });

    // This text sits inside loadingLayout, which becomes visible while a login request is running.
    mAccountHolder.loginStatusText.setText(CacheResSingleton.getInstance().getDictionaryString(
            CacheResSingleton.buildLabelName("loading")));
    return view;
  }

    @Override
    public void onResume(){
        super.onResume();
        // Runs after onCreateView has filled mAccountHolder, which refreshUiLogin needs; a user
        // who is already logged in is sent on at once.
        refreshUiLogin(BasketSingleton.getInstance().isLogin());
    }

  /**
   * Resets or leaves the screen without showing any error message.
   */
  private void refreshUiLogin(final boolean is_logged){
      refreshUiLogin(is_logged,false);
  }

  /**
   * Uses the invalid-password label as the error text; callers pass showError true for failed
   * requests and null responses.
   */
  private void refreshUiLogin(boolean is_logged,boolean showError){
      refreshUiLogin(is_logged, showError, CacheResSingleton.getInstance().
            getDictionaryString(CacheResSingleton.buildLabelName("acc_invalid_password")));
  }

  /**
   * The logged-in branch pops this fragment first and then reads the destination from the
   * arguments. The logged-out branch restores the input form and the login button. errorMessage
   * replaces the account title only when showError is true; otherwise the title keeps its current
   * text.
   */
  private void refreshUiLogin(boolean is_logged,boolean showError,String errorMessage) {
    // Request callbacks can arrive after the fragment has detached; with no activity, nothing is
    // touched.
    if (getActivity() != null) {
      if (is_logged) {
        getFragmentManager().popBackStack();
        int dest = getArguments().getInt(DESTINATION_KEY,DESTINATION_DEFAULT);
        // Default destination rebuilds the drawer menu, since login state has changed, and then
        // selects the account entry.
        if(dest==DESTINATION_DEFAULT) {
          ((ApplicationRootActivity) getActivity()).initDrawerMenu();
          ((ApplicationRootActivity) getActivity()).selectDrawerItem(NavigationPoint.ACCOUNT);
        } else if(dest==DESTINATION_BASKET) {
          // Basket destination clears activities above MakeOrderActivity and passes
          // navigate_to_basket as false.
          Intent i = new Intent(getActivity(), MakeOrderActivity.class);
          i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          i.putExtra("navigate_to_basket", false);
          startActivity(i);
          // Only a call after the start applies to it; 0 means no animation.
          getActivity().overridePendingTransition(0, 0);
        }
      } else {
        mAccountHolder.phoneLayout.setVisibility(View.VISIBLE);
        mAccountHolder.passwordLayout.setVisibility(View.VISIBLE);
        // The password is cleared on every logged-out refresh, including after a failed attempt;
        // the phone is kept.
        mAccountHolder.accountPasswordField.getText().clear();
        mAccountHolder.loadingLayout.setVisibility(View.GONE);
        // The login handler is attached only here, so the button does nothing until the first
        // refresh in onResume. A new listener replaces the old one on each refresh.
        mAccountHolder.btnLogin.setOnClickListener(new LoginClickListener());
        mAccountHolder.btnLogin.setText(CacheResSingleton.getInstance().
            getDictionaryString(CacheResSingleton.buildLabelName("acc_btn_login")));
        // Re-enables the secondary buttons for any state that disabled them during a request.
        mAccountHolder.btnForgetPass.setEnabled(true);
        mAccountHolder.btnSignup.setEnabled(true);
        if(showError){
            mAccountHolder.accountTitle.setText(errorMessage);
        }
      }
    }
  }

  /**
   * Returns true only when both fields are non-empty; matches("") is true only for an empty
   * string. The phone is checked first and written to mLoginPost before the password is checked. A
   * prefilled "+7" counts as non-empty. Each failed check shows a short toast through the root
   * context from BasketSingleton.
   */
  private boolean provideAccountData() {
    boolean isValid = false;
    if (mAccountHolder.accountPhoneField.getText().toString().matches("")) {
      Toast.makeText(
          BasketSingleton.getInstance().getRootContext(),
          CacheResSingleton.getInstance().getDictionaryString(
              CacheResSingleton.buildLabelName("acc_phone_valid")), Toast.LENGTH_SHORT).show();
    } else {
      // The formatted phone text goes through Utility.extractDigitsFromObject before it is stored
      // as the login.
      mLoginPost.setLogin(Utility.extractDigitsFromObject(mAccountHolder.accountPhoneField.getText()));
      if (mAccountHolder.accountPasswordField.getText().toString().matches("")) {
        Toast.makeText(
            BasketSingleton.getInstance().getRootContext(),
            CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("acc_password_valid")), Toast.LENGTH_SHORT).show();
      } else {
        mLoginPost.setPassword(mAccountHolder.accountPasswordField.getText().toString());
        isValid = true;
      }
    }
    return isValid;
  }

  /**
   * Caches the views found in onCreateView so later refreshes and callbacks don't look them up
   * again.
   */
  private class AccountUiHolder {
    Button btnLogin;
    Button btnSignup;
    Button accountBtnContinue;
    TextView btnForgetPass;
    EditText accountPhoneField;
    EditText accountPasswordField;
    LinearLayout accountLayout;
    LinearLayout loadingLayout;
    LinearLayout passwordLayout;
    LinearLayout phoneLayout;
    TextView accountTitle;
    TextView loginStatusText;
    ProgressBar progressLoginLogout;
  }

  @Override
  public void onReturned() {
    refreshUiLogin(BasketSingleton.getInstance().isLogin());
  }

  /**
   * Passes the phone text exactly as typed, formatting included, to the resend screen, and adds
   * that screen with a null tag.
   */
  private class ForgetPasswordClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      ((ApplicationRootActivity) getActivity()).hideKeyboard();
      Fragment loginResendPasswordFragment =
          LoginResendPasswordFragment.newInstance(mAccountHolder.accountPhoneField.getText().toString());
      IFragmentActivity mFragmentActivity = (IFragmentActivity) getActivity();
      mFragmentActivity.addFragment(loginResendPasswordFragment, null);
    }
  }

  private class LoginClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      ((ApplicationRootActivity) getActivity()).hideKeyboard();
      // Nothing is sent when validation fails; the toast from provideAccountData is the only
      // feedback.
      if (provideAccountData()) {
        // Swaps the inputs for the loading layout until a callback calls refreshUiLogin.
        mAccountHolder.loadingLayout.setVisibility(View.VISIBLE);
        mAccountHolder.phoneLayout.setVisibility(View.GONE);
        mAccountHolder.passwordLayout.setVisibility(View.GONE);
        LoginPostRequest loginRequest = new LoginPostRequest(mLoginPost.getPostRequestMap());
        // Uses a null cache key with ALWAYS_EXPIRED, so each login goes to the network and is not
        // answered from a cached customer.
        RequestSender.getInstance().getSpiceManager()
            .execute(loginRequest, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<CustomerResponse>() {
              @Override
              public void onRequestFailure(SpiceException spiceException) {
            	  // A transport failure shows the default invalid-password message, provided the
            	  // fragment is still attached.
            	  if (LoginFragment.this.isAdded() && LoginFragment.this.getActivity() != null) {
            		  refreshUiLogin(false,true);
            	  }
              }

              @Override
              public void onRequestSuccess(CustomerResponse customer_response) {
            	  // A null body is treated like a wrong password.
            	  if(customer_response==null) {
            		  refreshUiLogin(false,true);
            	  } else {
            		  if (!customer_response.isOK()) {
            			  // A non-OK response shows the first server error in the account title;
            			  // an empty error list would throw here.
            			  refreshUiLogin(false,true,customer_response.getErrorList().get(0));
            		  } else {
            			  if (getActivity() != null) {
            				  // Order matters: data, flag and saved credentials are set before the
            				  // basket is reset and before refreshUiLogin reads isLogin-based
            				  // navigation; mLoginPost still holds the values that were sent.
            				  BasketSingleton.getInstance().setCustomerData(customer_response.getCustomer());
            				  BasketSingleton.getInstance().setLogin(customer_response.isOK());
            				  BasketSingleton.getInstance().saveLoginPreferences(customer_response.isOK(), mLoginPost.getLogin(), mLoginPost.getPassword());
            				  BasketSingleton.getInstance().resetBasket();
            				  refreshUiLogin(true,true);
            			  }
            		  }
            	  }
              }
            });
      }
    }
  }

  /**
   * Opens registration with argument false under the tag "registrationFrag".
   */
  private class SignupClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      ((ApplicationRootActivity) getActivity()).hideKeyboard();
      Fragment registrationFragment = RegistrationFragment.newInstance(false);
      IFragmentActivity mFragmentActivity = (IFragmentActivity) getActivity();
      mFragmentActivity.addFragment(registrationFragment, "registrationFrag");
    }
  }
}
