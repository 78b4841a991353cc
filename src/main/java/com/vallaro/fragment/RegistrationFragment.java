/*
 * Shows the registration form, or the profile-edit form when the argument flag is set; edit mode
 * prefills name, phone and email from the stored customer data and hides the subscription line. On
 * Done, provideRegistrationData checks that phone and password are not empty and copies the fields
 * into mRegistrationPost, and only then is RegistrationPostRequest sent. When it succeeds,
 * sendLoginRequest logs in again with the same phone and password, stores the customer and login
 * preferences, resets the basket and rebuilds the drawer. mRegistrationPost is the state shared
 * between the validation step and the login step.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.dialog.BaseDialog;
import com.vallaro.dialog.OkDialogFragment;
import com.vallaro.model.Account.CustomerResponse;
import com.vallaro.model.Account.LoginPost;
import com.vallaro.model.Account.RegistrationPost;
import com.vallaro.model.CustomerData;
import com.vallaro.request.LoginPostRequest;
import com.vallaro.request.RegistrationPostRequest;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.LoginPhoneFormattingTextWatcher;
import com.vallaro.util.Utility;

public class RegistrationFragment extends Fragment {

	public final static String FRAGMENT_NAME = "registrationFrag";
	public final static String IS_EDIT_KEY = "is_edit";
	private boolean isEdit;
	/**
	 * Filled by provideRegistrationData and read again by sendLoginRequest, so the login uses the
	 * same digits-only phone and password that were registered.
	 */
	private RegistrationPost mRegistrationPost = new RegistrationPost();
	private RegistrationUiHolder mRegistrationHolder;

    public static RegistrationFragment newInstance(boolean isEdit) {
    	RegistrationFragment fragment = new RegistrationFragment();
    	Bundle args = new Bundle();
		args.putBoolean(IS_EDIT_KEY, isEdit);
		fragment.setArguments(args);
    	return fragment;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_registration, container, false);
		((IFragmentActivity)getActivity()).restoreActionBar(
				CacheResSingleton.getInstance().getDictionaryString(
						CacheResSingleton.buildLabelName("reg_title")));
		// A missing argument falls back to false, which means registration mode.
		isEdit = getArguments().getBoolean(IS_EDIT_KEY, false);
		
		mRegistrationHolder = new RegistrationUiHolder();
		
		TextView regName = (TextView) rootView.findViewById(R.id.reg_name);
		regName.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_name")));
		
		TextView regPhone = (TextView) rootView.findViewById(R.id.reg_phone);
		regPhone.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_phone")));
		
		TextView reg_gender =  (TextView) rootView.findViewById(R.id.reg_gender);
    	reg_gender.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_gender")));
    	
    	TextView reg_email =  (TextView) rootView.findViewById(R.id.reg_email);
    	reg_email.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_email")));
    	
    	TextView reg_password =  (TextView) rootView.findViewById(R.id.reg_password);
    	reg_password.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_password")));
    	
    	TextView regDeliveryTermsArgee = (TextView) rootView.findViewById(R.id.reg_delivery_terms_argee);
    	regDeliveryTermsArgee.setText(CacheResSingleton.getInstance().getDictionaryString("pizzahut.newmobile.ios.REG_DELIVERY_TERMS_ARGEE"));
		
		mRegistrationHolder.regNameField = (EditText) rootView.findViewById(R.id.regNameEdit);
		mRegistrationHolder.regPhoneField = (EditText) rootView.findViewById(R.id.regPhoneEdit);
		mRegistrationHolder.regEmailField = (EditText) rootView.findViewById(R.id.regEmailEdit);
		mRegistrationHolder.regPasswordField = (EditText) rootView.findViewById(R.id.regPasswordEdit);
		mRegistrationHolder.btnRegDone = (Button) rootView.findViewById(R.id.regBtnDone);
		mRegistrationHolder.btnRegDone.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_btn_register")));
		
		TextView tvSubscription = (TextView) rootView.findViewById(R.id.subscription_check);
		tvSubscription.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("subscription_text")));
		
		if(isEdit)
		{
			rootView.findViewById(R.id.subscription_check).setVisibility(View.GONE);
			mRegistrationHolder.btnRegDone.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_btn_edit")));
			// Edit mode relies on customer data already being held by BasketSingleton, so this
			// screen is only meaningful for a logged-in user.
			CustomerData cData = BasketSingleton.getInstance().getCustomerData();
			mRegistrationHolder.regNameField.setText(cData.getFullName());
			mRegistrationHolder.regPhoneField.setText(cData.getPhone());
			mRegistrationHolder.regEmailField.setText(cData.getEmail());
		}
		else
			mRegistrationHolder.btnRegDone.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_btn_register")));
			
		Typeface fontTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RFGRegular.ttf");
		mRegistrationHolder.btnRegDone.setTypeface(fontTypeface);
		
		// The formatter reacts to every edit, including the prefix set by the focus listener
		// below.
		mRegistrationHolder.regPhoneField.addTextChangedListener(new LoginPhoneFormattingTextWatcher());
		
		// prefill the country code when the empty phone field gets focus
		mRegistrationHolder.regPhoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					if(mRegistrationHolder.regPhoneField.getText().length() < 2)
					{
						mRegistrationHolder.regPhoneField.setText("+7", TextView.BufferType.EDITABLE);
						mRegistrationHolder.regPhoneField.setSelection(mRegistrationHolder.regPhoneField.getText().length());
					}			
			}
		});
		
		mRegistrationHolder.btnRegDone.setOnClickListener(new RegistrationDoneListener());
		
		
		return rootView;
	}
	
	private class RegistrationDoneListener implements View.OnClickListener
    {
		@Override
		public void onClick(View view) {
			((ApplicationRootActivity)getActivity()).hideKeyboard();
			
			// Nothing is sent when validation fails; the toast from provideRegistrationData is the
			// only feedback.
			if(provideRegistrationData()){
				RegistrationPostRequest regRequest = new RegistrationPostRequest(mRegistrationPost.getPostRequestMap(), isEdit);
				// A null cache key with ALWAYS_EXPIRED makes each submit reach the network instead
				// of reusing an earlier response.
				RequestSender.getInstance().getSpiceManager().execute(regRequest, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<CustomerResponse>() {
							@Override
							public void onRequestFailure(SpiceException spiceException) {
								BasketSingleton.getInstance().toastFailureRequest(spiceException);
							}
							
							@Override
							public void onRequestSuccess(CustomerResponse customer_response) {
								if(customer_response == null)
									BasketSingleton.getInstance().toastString(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("msg_register_error")));
								else
									if(!customer_response.isOK())			
						            	BasketSingleton.getInstance().toastSuccessErrorsRequest(customer_response);
						            else{
						            	// A detached fragment cannot show results, so the
						            	// follow-up login is skipped.
						            	if(getActivity() == null)
											return;
						            	
						            	// Logging in after a successful post refreshes the stored
						            	// customer in both modes, not only after a new
						            	// registration.
						            	sendLoginRequest();
						            }
							}
						});
			}  
		}
    }
	
	private boolean provideRegistrationData()
    {
    	boolean provideOk = false;
    	// matches("") is true only for an empty string, so a phone of just spaces passes this
    	// check.
    	if( mRegistrationHolder.regPhoneField.getText().toString().matches(""))
            Toast.makeText(getActivity(), CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_phone_valid")), Toast.LENGTH_SHORT).show();
        else{
        	// The phone is stored as digits only, and before the password check, so a failed
        	// password check still leaves the new phone in mRegistrationPost.
        	mRegistrationPost.setPhone(Utility.extractDigitsFromObject(mRegistrationHolder.regPhoneField.getText()));
        	if( mRegistrationHolder.regPasswordField.getText().toString().matches("") )
                Toast.makeText(getActivity(), CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_password_valid")), Toast.LENGTH_SHORT).show();
            else{
            	mRegistrationPost.setPassword(mRegistrationHolder.regPasswordField.getText().toString());
            	// The single password field feeds both the password and its confirmation, so the
            	// two always match.
            	mRegistrationPost.setConfirm_password(mRegistrationHolder.regPasswordField.getText().toString());
            	// Name and email are copied without any check and may be empty.
            	mRegistrationPost.setFirst_name(mRegistrationHolder.regNameField.getText().toString());
            	mRegistrationPost.setEmail(mRegistrationHolder.regEmailField.getText().toString());
            	
            	provideOk = true;
            }
        }
    	
    	return provideOk;
    }
	
	private void sendLoginRequest()
	{
		// Built from mRegistrationPost rather than the fields, so edits made after Done are not
		// sent to the login.
		final LoginPost mLoginPost = new LoginPost();
		mLoginPost.setLogin(mRegistrationPost.getPhone());
		mLoginPost.setPassword(mRegistrationPost.getPassword());
		
		LoginPostRequest loginRequest = new LoginPostRequest(mLoginPost.getPostRequestMap());
		RequestSender.getInstance().getSpiceManager().execute(loginRequest, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<CustomerResponse>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				BasketSingleton.getInstance().toastFailureRequest(spiceException);
			}
			
			@Override
			public void onRequestSuccess(CustomerResponse customer_response) {
				if( customer_response == null )
					BasketSingleton.getInstance().toastSuccessNullRequest();
				else{
					if(!customer_response.isOK())
						 BasketSingleton.getInstance().customWarningDialog(getFragmentManager(), customer_response.getErrorsString());
					else{
						if(getActivity() == null)
							return;
						BasketSingleton.getInstance().setCustomerData(customer_response.getCustomer());
						BasketSingleton.getInstance().setLogin(true);
						// isOK() is already known to be true on this branch, so preferences are
						// always saved as a successful login.
						BasketSingleton.getInstance().saveLoginPreferences(customer_response.isOK(), mLoginPost.getLogin(), mLoginPost.getPassword());
						// The basket is cleared for the newly logged-in customer.
						BasketSingleton.getInstance().resetBasket();
						
						((ApplicationRootActivity)getActivity()).initDrawerMenu();
						
	    	    		// Edit mode stays on the screen with a toast; registration shows a dialog
	    	    		// whose dismissal leaves the screen.
	    	    		if(isEdit)
	    	    			Toast.makeText(getActivity(), CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("profile_updated_message")), Toast.LENGTH_SHORT).show();
	    	    		else
	    	    			showSuccessDialog();
					}
				}
			} 
		});   
	}
	
	private void showSuccessDialog()
	{
		OkDialogFragment mOkDialog = OkDialogFragment.newInstance(
    			CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_successful_dialog_title")), 
    			CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_successful_dialog_message")));
	    mOkDialog.setOnDismissListener(new BaseDialog.OnCancelDismissListener() {
	    	@Override
	        public void onCancelDismiss() {		    
				FragmentManager frgManager = getFragmentManager();
				// Dismissing the dialog pops the back stack, returning from the registration
				// screen to the one before it.
				frgManager.popBackStack();
	        }
	    });
		mOkDialog.show(getFragmentManager(), "okDialog");
	}
    
    /**
     * Groups the input views found in onCreateView so the listeners and validation can reach them
     * through a single reference.
     */
    private class RegistrationUiHolder
    {
    	EditText regNameField;
    	EditText regPhoneField;
    	EditText regEmailField;
    	EditText regPasswordField;
    	EditText regConfPasswordField;
    	Button btnRegDone;
    	
    	public RegistrationUiHolder()
    	{
    		
    	}
    }
}
