/*
 * Lets the user request a phone callback. The screen has a phone field with a formatting watcher,
 * filled in from the customer's data when logged in, and a button that sends the field's digits
 * through OrderSingleton.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.OrderSingleton;
import com.vallaro.util.LoginPhoneFormattingTextWatcher;
import com.vallaro.util.Utility;

public class CallbackFragment extends Fragment
        implements View.OnClickListener{

    public static final String FRAGMENT_NAME = "callbackFrag";
    EditText phoneField;
    public static CallbackFragment newInstance(){
        return new CallbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_callback, container, false);

        ((IFragmentActivity)getActivity()).restoreActionBar(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("menu_callback")));

        ((TextView)view.findViewById(R.id.acc_phone_valid)).setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("acc_phone_valid")));

        final TextView call_button = (TextView)view.findViewById(R.id.btn_urgent_question);
        call_button.setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("status_callback")));

        call_button.setOnClickListener(this);

        phoneField = (EditText)view.findViewById(R.id.callbackFieldValue);
        phoneField.addTextChangedListener(new LoginPhoneFormattingTextWatcher());
        // When the field gains focus with fewer than two characters, its text is replaced by the
        // +7 prefix and the cursor moves to the end. Longer text is left alone.
        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(phoneField.getText().length() < 2){
                        phoneField.setText("+7", TextView.BufferType.EDITABLE);
                        phoneField.setSelection(phoneField.getText().length());
                    }
                }
            }
        });

        // The field is filled in only when the user is logged in and customer data exists; the
        // cursor is then placed after the phone text.
        if(BasketSingleton.getInstance().isLogin() && BasketSingleton.getInstance().getCustomerData() != null){
            phoneField.setText(BasketSingleton.getInstance().getCustomerData().getPhone());
            phoneField.setSelection(phoneField.getText().length());
        }

        return view;
    }

    @Override
    public void onClick(View v){
        // Sends whatever digits the field holds, with no check here and null as the second
        // argument; onCreateView sets this fragment as the button's listener.
        OrderSingleton.getInstance().performUrgentQuestionRequest(Utility.extractDigitsFromObject(phoneField.getText()), null);
    }
}
