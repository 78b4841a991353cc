/*
 * A borderless yes/no dialog with a title, an optional message and button labels that can be
 * overridden. newInstance stores the title in the arguments bundle, the setters add further keys
 * to that same bundle, and onCreateDialog reads them all back. Either button calls the listener
 * when one is set and then dismisses. The dialog cannot be cancelled by the user.
 */
package com.vallaro.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;

public class OkCancelDialogFragment extends BaseDialog {

    /**
     * Keys into the arguments bundle shared by the setters and onCreateDialog.
     */
    public static final String TITLE_KEY = "title";
    public static final String MESSAGE_KEY = "message";
    public static final String OK_BUTTON_TEXT_KEY = "ok_button_text";
    public static final String CANCEL_BUTTON_TEXT_KEY = "cancel_button_text";

    private OkCancelDialogListener okCancelListener = null;
    private View view = null;

    /**
     * OkCancel Dialog Listener Interface
     */
    public interface OkCancelDialogListener {
        public void onNegativeDialogClicked();
        public void onPositiveDialogClicked();
    }

    /**
     * Sets the listener for the dialog buttons.
     */
    public void setOkCancelListener(OkCancelDialogListener _okCancelListener) {
        okCancelListener = _okCancelListener;
    }

    /**
     * A factory method for creating new DialogFragment. Simply saves argument in construct and
     * instantiates it in the newInstance() method.
     * 
     * @param title Title
     * @return A new instance of fragment OkCancelDialogFragment.
     */
    public static OkCancelDialogFragment newInstance(String title) {
        // Creates the arguments bundle that setMessage and the button-text setters later add to.
        OkCancelDialogFragment frag = new OkCancelDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Needs the bundle created by newInstance and must run before onCreateDialog, which reads it
     * only once. A second call with the same key replaces the earlier value.
     */
    public void setMessage(String message ) {
        Bundle args = getArguments();
        args.putString(MESSAGE_KEY, message);
        setArguments(args);
    }

    public void setOkButtonText(String okButtonText) {
        Bundle args = getArguments();
        args.putString(OK_BUTTON_TEXT_KEY, okButtonText);
        setArguments(args);
    }

    public void setCancelButtonText(String cancelButtonText) {
        Bundle args = getArguments();
        args.putString(CANCEL_BUTTON_TEXT_KEY, cancelButtonText);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog m_dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);

        // Inflate view
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_yes_no, null);

        // Get title text
        String title = getArguments().getString(TITLE_KEY, "");
        // A null default marks the value as not set, and each null is handled below instead of
        // being shown.
        String message = getArguments().getString(MESSAGE_KEY, null);
        String okButtonText = getArguments().getString(OK_BUTTON_TEXT_KEY, null);
        String cancelButtonText = getArguments().getString(CANCEL_BUTTON_TEXT_KEY, null);

        // Set title
        TextView txt_title = (TextView) view.findViewById(R.id.dialog_title);
        txt_title.setText(title);

        TextView txt_message = (TextView) view.findViewById(R.id.dialog_message);
        // Without a message the view is removed from the layout (GONE), so it takes up no space.
        if (message != null) {
            txt_message.setText(message);
        } else {
            txt_message.setVisibility(View.GONE);
        }

        // Button YES
        Button btn_yes = (Button) view.findViewById(R.id.btn_ok);
        btn_yes.setText(CacheResSingleton.getInstance().
                    getDictionaryString(CacheResSingleton.buildLabelName("btn_ok")));
        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okCancelListener != null)
                    okCancelListener.onPositiveDialogClicked();
                getDialog().dismiss();
            }
        });

        // Button NO
        Button btn_no = (Button) view.findViewById(R.id.btn_cancel);
        btn_no.setText(CacheResSingleton.getInstance().
                getDictionaryString(CacheResSingleton.buildLabelName("btn_cancel")));

        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okCancelListener != null)
                    okCancelListener.onNegativeDialogClicked();
                getDialog().dismiss();
            }
        });

        // Runs after the dictionary labels are set, so a custom text replaces them. For example,
        // setOkButtonText("Delete") shows "Delete" instead of the btn_ok label.
        if (okButtonText != null) {
            btn_yes.setText(okButtonText);
        }
        if (cancelButtonText != null) {
            btn_no.setText(cancelButtonText);
        }

        // Create dialog
        m_dialog.setTitle(null);
        m_dialog.setContentView(view);
        // With cancelling off, only the two buttons can close the dialog.
        m_dialog.setCancelable(false);
        m_dialog.show();

        return m_dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Unlike LoginSuggestionDialogFragment, a cancel is not passed on to the listener.
        super.onCancel(dialog);
    }
}
