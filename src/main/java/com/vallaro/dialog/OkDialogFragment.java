/*
 * A single-button borderless dialog that shows a title and an optional message and closes on its
 * only button. Both factories store title and message in the arguments bundle, which
 * onCreateDialog reads back. The one-argument factory replaces a missing title with a dictionary
 * error label.
 */
package com.vallaro.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;

public class OkDialogFragment extends BaseDialog {

    public static final String TITLE_KEY = "title";
    public static final String MESSAGE_KEY = "message";

    /**
     * A factory method for creating new DialogFragment. Simply saves argument in construct and
     * instantiates it in the newInstance() method.
     * 
     * @param title Title
     * @return A new instance of fragment OkDialogFragment.
     */
    public static OkDialogFragment newInstance(String title) {
        // Null or "" both become the dictionary's empty_title_error text, so this factory never
        // stores an empty title.
        if (title == null || title.length() == 0) {
            title = CacheResSingleton.getInstance().getDictionaryString(
                    CacheResSingleton.buildLabelName("empty_title_error"));
        }
        // Passes a null message, so onCreateDialog hides the message view.
        return newInstance(title, null);
    }

    /**
     * Stores the title unchanged; an empty one is shown as an empty title.
     */
    public static OkDialogFragment newInstance(String title, String message) {
        OkDialogFragment frag = new OkDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, message);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog m_dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);

        // Inflate view
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_yes, null);

        // Set title
        TextView txt_title = (TextView) view.findViewById(R.id.dialog_title);
        txt_title.setText(getArguments().getString(TITLE_KEY, ""));

        TextView txt_message = (TextView) view.findViewById(R.id.dialog_message);
        // No default here, so an absent key gives null and the view is hidden.
        String message = getArguments().getString(MESSAGE_KEY);
        if (message != null) {
            txt_message.setText(message);
        } else {
            txt_message.setVisibility(View.GONE);
        }

        // Button YES
        Button btn_yes = (Button) view.findViewById(R.id.btn_ok);
        btn_yes.setText(CacheResSingleton.getInstance().
                    getDictionaryString(CacheResSingleton.buildLabelName("btn_close")));
        // The close button only dismisses; nothing is reported back to the caller.
        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Create dialog
        m_dialog.setTitle(null);
        m_dialog.setContentView(view);
        // Turns off back-key cancelling, so the button is the usual way out.
        m_dialog.setCancelable(false);
        m_dialog.show();

        return m_dialog;
    }
}
