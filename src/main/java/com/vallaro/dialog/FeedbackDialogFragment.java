package com.vallaro.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;

/**
 * Contact dialog with a phone action and a close button.
 */
public class FeedbackDialogFragment extends BaseDialog {

    public static final String TITLE_KEY = "title";
    public static final String MESSAGE_KEY = "message";

    private FeedbackListener feedbackListener;

    /**
     * A factory method for creating new DialogFragment.
     * 
     * @param feedbackListener Listener for the feedback actions.
     * @return A new instance of fragment FeedbackDialogFragment.
     */
    public static FeedbackDialogFragment newInstance(FeedbackListener feedbackListener) {
        FeedbackDialogFragment frag = new FeedbackDialogFragment();
        // Held only in a field and set nowhere else, so it is null after recreation and the phone
        // button then does nothing.
        frag.feedbackListener = feedbackListener;
        return frag;
    }

    public interface FeedbackListener{
        void onPhoneClicked();
        void onMailClicked();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog m_dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);

        // Inflate view
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_feedback, null);

        // Phone button
        TextView btnPhone = (TextView) view.findViewById(R.id.btn_phone);
        btnPhone.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("feedback_call")));
        btnPhone.setText(CacheResSingleton.getInstance().getDictionaryString("pizzahut.contact.phone.text"));
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedbackListener != null)
                    feedbackListener.onPhoneClicked();
            }
        });

        // Close only dismisses and sends no callback to the listener.
        TextView okButton = (TextView) view.findViewById(R.id.btn_ok);
        okButton.setText(CacheResSingleton.getInstance().
                    getDictionaryString(CacheResSingleton.buildLabelName("btn_close")));
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Create dialog
        m_dialog.setTitle(null);
        m_dialog.setContentView(view);
        // Left cancelable, so the user can also leave without choosing an action.
        m_dialog.setCancelable(true);
        m_dialog.show();

        return m_dialog;
    }
}
