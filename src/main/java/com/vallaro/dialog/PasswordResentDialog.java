/*
 * Tells the user that a password was sent again, showing the phone number passed to newInstance.
 * The title, message and button label come from the dictionary. The number travels through the
 * arguments bundle, and the single button only closes the dialog.
 */
package com.vallaro.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;

public class PasswordResentDialog extends BaseDialog {

    public static final String PHONE_KEY = "phone";

    public static PasswordResentDialog newInstance(String phone) {
        PasswordResentDialog frag = new PasswordResentDialog();

        Bundle args = new Bundle();
        // Stored in the arguments so onCreateDialog can read it, including after the system
        // recreates the fragment.
        args.putString(PHONE_KEY, phone);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog m_dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);

        // Inflate view
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_password_resent, null);

        // Set title
        TextView txt_title = (TextView) view.findViewById(R.id.dialog_title);
        txt_title.setText(CacheResSingleton.getInstance().
                getDictionaryString(CacheResSingleton.buildLabelName("password_resent")));

        TextView txt_message = (TextView) view.findViewById(R.id.dialog_message);
        txt_message.setText(CacheResSingleton.getInstance().
                getDictionaryString(CacheResSingleton.buildLabelName("password_resent_message")));

        TextView text_phone = (TextView) view.findViewById(R.id.dialog_phone);
        // A missing phone shows as an empty line instead of null.
        String message = getArguments().getString(PHONE_KEY, "");
        text_phone.setText(message);

        // Button YES
        Button btn_yes = (Button) view.findViewById(R.id.btn_ok);
        btn_yes.setText(CacheResSingleton.getInstance().
                getDictionaryString(CacheResSingleton.buildLabelName("return_to_login")));
        // Despite the return_to_login label, the handler only dismisses; going back to login is
        // left to whatever lies behind the dialog.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        m_dialog.setTitle(null);
        m_dialog.setContentView(view);
        // Back-key cancelling is off, so the button is the usual way to close.
        m_dialog.setCancelable(false);
        m_dialog.show();

        return m_dialog;
    }
}
