/*
 * Asks whether the user already has an account and reports the answer through a two-method
 * listener. All texts come from the dictionary by fixed label names, so no arguments are needed.
 * Each button reports through the listener when one is set and then dismisses the dialog, and a
 * cancel is reported like the negative button. Before being shown, the window is stretched to the
 * display size.
 */
package com.vallaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;

public class LoginSuggestionDialogFragment extends BaseDialog {

    /**
     * Stays null until setOkCancelListener is called; every callback checks for null first.
     */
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
     * A factory method for creating new DialogFragment.
     * 
     * @return A new instance of fragment LoginSuggestionDialogFragment.
     */
    public static LoginSuggestionDialogFragment newInstance() {
        // No arguments bundle is created, since every text is looked up by a fixed label in
        // onCreateDialog.
        LoginSuggestionDialogFragment frag = new LoginSuggestionDialogFragment();

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog m_dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);

        // Inflate view
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_login_suggestion, null);
        TextView txt_title = (TextView) view.findViewById(R.id.login_suggestion_title);
        txt_title.setText(CacheResSingleton.getInstance().
                getDictionaryString(CacheResSingleton.buildLabelName("login_suggestion_title")));

        TextView txt_message = (TextView) view.findViewById(R.id.login_suggestion_message);
        txt_message.setText(CacheResSingleton.getInstance().
                getDictionaryString(CacheResSingleton.buildLabelName("login_suggestion_message")));

        // Button YES
        Button btn_yes = (Button) view.findViewById(R.id.btn_ok);
        btn_yes.setText(CacheResSingleton.getInstance().
                    getDictionaryString(CacheResSingleton.buildLabelName("has_account_button")));
        // The "has account" button maps to the positive callback.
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
                getDictionaryString(CacheResSingleton.buildLabelName("no_account_button")));


        // The "no account" button maps to the negative callback.
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okCancelListener != null)
                    okCancelListener.onNegativeDialogClicked();
                getDialog().dismiss();
            }
        });

        // Create dialog
        m_dialog.setTitle(null);
        m_dialog.setContentView(view);
        // Turns off back-key and outside-touch cancelling, so normally only the two buttons close
        // the dialog.
        m_dialog.setCancelable(false);

        // Stretch the dialog to the whole display
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();

            android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(m_dialog.getWindow().getAttributes());
            params.width = width;
            params.height = height;

            m_dialog.getWindow().setAttributes(params);
        } else {
            Point point = new Point();
            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getSize(point);

            android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(m_dialog.getWindow().getAttributes());
            params.width = point.x;
            params.height = point.y;

            m_dialog.getWindow().setAttributes(params);
        }
        // Shown after the attributes are set, so the first layout already uses the full display
        // size.
        m_dialog.show();
        return m_dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Treats a cancel the same as the "no account" answer.
        if (okCancelListener != null)
            okCancelListener.onNegativeDialogClicked();
    }
}
