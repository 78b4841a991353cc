/*
 * Collects a feedback message plus name, phone and email, and sends them as a post request. All
 * visible labels and hints come from CacheResSingleton's dictionary. When a customer is logged in,
 * name, phone and email are pre-filled from the stored customer data. On send, provideFeedbackData
 * validates the fields and copies them into mFeedbackPost, which must finish before the request is
 * built from its map. The outcome is reported only through toasts. FeedbackUiHolder carries the
 * control references from onCreateView to the click handler.
 */
package com.vallaro.fragment;

import android.app.Fragment;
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
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.model.FeedbackPost;
import com.vallaro.model.StatusErrors;
import com.vallaro.request.FeedbackPostRequest;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.LoginPhoneFormattingTextWatcher;
import com.vallaro.util.Utility;

public class FeedbackFragment extends Fragment {

    public static final String FRAGMENT_NAME = "feedbackFrag";

    /**
     * Assigned in onCreateView; the focus and click listeners read the controls through it later.
     */
    private FeedbackUiHolder mFeedbackHolder;
    /**
     * One instance is reused for every send, and each validation pass overwrites its fields.
     */
    private FeedbackPost mFeedbackPost  = new FeedbackPost();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ((IFragmentActivity)getActivity()).restoreActionBar(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feed_title"))
        );

        mFeedbackHolder = new FeedbackUiHolder();

        TextView feedT = (TextView) view.findViewById(R.id.feedTextTitle);
        feedT.setHint(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feed_text_ask"))
        );

        TextView accountTitle = (TextView) view.findViewById(R.id.accountTitle);
        accountTitle.setText(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feed_leave_feedback"))
        );

        TextView feedNameText = (TextView) view.findViewById(R.id.feedNameText);
        feedNameText.setText(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feed_text_name"))
        );

        TextView feedPhoneText = (TextView) view.findViewById(R.id.feedPhoneText);
        feedPhoneText.setText(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feed_text_phone"))
        );

        TextView feedEmailText = (TextView) view.findViewById(R.id.feedEmailText);
        feedEmailText.setText(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feed_text_email"))
        );


        mFeedbackHolder.feedAskField = (EditText) view.findViewById(R.id.feedTextEdit);
        mFeedbackHolder.feedAskField.setHint(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feed_ask_valid"))
        );

        mFeedbackHolder.feedNameField = (EditText) view.findViewById(R.id.feedNameEdit);
        mFeedbackHolder.feedNameField.setHint(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_name"))
        );

        mFeedbackHolder.feedPhoneField = (EditText) view.findViewById(R.id.feedPhoneEdit);

        mFeedbackHolder.feedEmailField = (EditText) view.findViewById(R.id.feedEmailEdit);
        mFeedbackHolder.feedEmailField.setHint(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("reg_email"))
        );

        mFeedbackHolder.btnFeedSend = (Button) view.findViewById(R.id.feedBtnSendFeedback);
        mFeedbackHolder.btnFeedSend.setText(
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feed_btn_send"))
        );

        // The formatting watcher also sees text set programmatically, including the "+7" seed and
        // the pre-filled phone below.
        mFeedbackHolder.feedPhoneField.addTextChangedListener(new LoginPhoneFormattingTextWatcher());
        mFeedbackHolder.feedPhoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field gains focus holding fewer than two characters (empty, or a single
                // character), it is reset to "+7". The cursor is then moved to the end, so typing
                // appends after the prefix.
                if (hasFocus && mFeedbackHolder.feedPhoneField.getText().length() < 2) {
                    mFeedbackHolder.feedPhoneField.setText("+7", TextView.BufferType.EDITABLE);
                    mFeedbackHolder.feedPhoneField.setSelection(mFeedbackHolder.feedPhoneField.getText().length());
                }
            }
        });

        mFeedbackHolder.btnFeedSend.setOnClickListener(new SendFeedbackListener());

        // Pre-fill needs both a logged-in state and non-null customer data, so a login without
        // loaded data leaves the fields blank.
        if ((BasketSingleton.getInstance().isLogin()) && BasketSingleton.getInstance().getCustomerData() != null) {
            mFeedbackHolder.feedNameField.setText(BasketSingleton.getInstance().getCustomerData().getFirst_name());
            mFeedbackHolder.feedPhoneField.setText(BasketSingleton.getInstance().getCustomerData().getPhone());
            mFeedbackHolder.feedEmailField.setText(BasketSingleton.getInstance().getCustomerData().getEmail());
        }

        return view;
    }

    private class SendFeedbackListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Save entered data
            if (!provideFeedbackData())
                return;

            // Execute request
            FeedbackPostRequest feedRequest = new FeedbackPostRequest(mFeedbackPost.getPostRequestMap());
                // Null cache key and ALWAYS_EXPIRED, so each send reaches the network.
                RequestSender.getInstance().getSpiceManager().execute(feedRequest, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<StatusErrors>() {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // Uses the root context rather than getActivity(), which may be null once
                        // the fragment is detached.
                        Toast.makeText(BasketSingleton.getInstance().getRootContext(), "Error during request: " + spiceException.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestSuccess(StatusErrors feedbackResponse) {
                        // A null body gives a generic failure toast, and a not-OK status toasts
                        // its error string. An OK status is toasted only while the fragment still
                        // has an activity; the entered fields are not cleared.
                        if (feedbackResponse == null) {
                            Toast.makeText(BasketSingleton.getInstance().getRootContext(), "Sending failed", Toast.LENGTH_SHORT).show();
                        } else if (!feedbackResponse.isOK()) {
                            Toast.makeText(BasketSingleton.getInstance().getRootContext(), feedbackResponse.getErrorsString(), Toast.LENGTH_SHORT).show();
                        } else if (FeedbackFragment.this.getActivity() != null) {
                            Toast.makeText(BasketSingleton.getInstance().getRootContext(), "Feedback " + feedbackResponse.getStatus(), Toast.LENGTH_SHORT).show();
                        }
                    }

                });

        }

    }

    /**
     * Checks the message, the name and then the email, and stops at the first empty one with its
     * own toast. Fields already copied into mFeedbackPost stay updated. matches("") is true only
     * for an empty string, so a lone space passes. The phone is not checked: it stores whatever
     * Utility.extractDigitsFromObject returns for the field text.
     */
    private boolean provideFeedbackData() {

        if (mFeedbackHolder.feedAskField.getText().toString().matches("")) {
            Toast.makeText(getActivity(), CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feed_ask_valid")), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            mFeedbackPost.setAsk(mFeedbackHolder.feedAskField.getText().toString());
        }

        if (mFeedbackHolder.feedNameField.getText().toString().matches("")) {
            Toast.makeText(getActivity(), CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feed_name_valid")), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            mFeedbackPost.setName(mFeedbackHolder.feedNameField.getText().toString());
        }


        if (mFeedbackHolder.feedEmailField.getText().toString().matches("")) {
            Toast.makeText(getActivity(), CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feed_email_valid")), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            mFeedbackPost.setEmail(mFeedbackHolder.feedEmailField.getText().toString());
        }

        mFeedbackPost.setPhone(Utility.extractDigitsFromObject(mFeedbackHolder.feedPhoneField.getText()));
        return true;
    }

    /**
     * holder class for fragment ui controls
     */

    private class FeedbackUiHolder {

        EditText feedAskField;
        EditText feedNameField;
        EditText feedPhoneField;
        EditText feedEmailField;
        Button btnFeedSend;

        FeedbackUiHolder() {
        }
    }

}
