/*
 * A borderless dialog that asks the user to name a favourite pizza and hands the result to a
 * listener when OK is pressed. Title and hint come from the arguments bundle filled by newInstance
 * and are read back in onCreateDialog. An empty field reports the hint instead. The listener is
 * set separately through setPizzaNameDialogListener.
 */
package com.vallaro.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;

public class FavoriteNamingDialogFragment extends BaseDialog {

    /**
     * Kept only in this field, not in the arguments, so the caller must set it on the same
     * instance that gets shown.
     */
    private PizzaNameDialogListener  titlePizzaListener = null;
    private View view = null;
    private EditText value = null;
    /**
     * Kept in a field so the OK handler can report it when the user leaves the field empty.
     */
    private String hint;

    /**
     * Listener receiving the entered pizza name.
     */
    public interface PizzaNameDialogListener {
        public void onFinishEditDialog(String value);
    }

    /**
     * Sets the listener receiving the entered name.
     */
    public void setPizzaNameDialogListener(PizzaNameDialogListener _titleViewListener) {
        titlePizzaListener = _titleViewListener;
    }

    /**
     * Constructs new instance.
     *
     * @param title  The title for alert.
     * @return A new instance of fragment FavoriteNamingDialogFragment.
     */
    public static FavoriteNamingDialogFragment newInstance(String title, String hint) {
        // Title and hint go into the arguments bundle, which onCreateDialog reads, so they are
        // restored if the system recreates the fragment.
        FavoriteNamingDialogFragment frag = new FavoriteNamingDialogFragment();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("hint",hint);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog m_dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);

        // Inflate view
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_favorite_name, null);
        value = (EditText) view.findViewById(R.id.value);

        // Set title
        TextView txt_title = (TextView) view.findViewById(R.id.dialog_title);
        // A missing title falls back to an empty string instead of null.
        txt_title.setText(getArguments().getString("title", ""));


        hint = getArguments().getString("hint","");
        value.setHint(hint);

        // Button OK
        Button btn_yes = (Button) view.findViewById(R.id.btn_ok);
        btn_yes.setText(CacheResSingleton.getInstance().
                getDictionaryString(CacheResSingleton.buildLabelName("btn_ok")));
        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener nothing is reported, but the dialog is still dismissed below.
                if (titlePizzaListener != null && value != null) {
                    // Any typed text, even a single space, is sent as is. An empty field sends the
                    // hint, so with hint "Margherita" and nothing typed the listener receives
                    // "Margherita".
                    if (value.getText().length()>0) {
                        titlePizzaListener.onFinishEditDialog(value.getText().toString());
                    } else {
                        titlePizzaListener.onFinishEditDialog(hint);
                    }
                }

                getDialog().dismiss();
            }
        });

        // Create dialog
        m_dialog.setTitle(null);
        m_dialog.setContentView(view);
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
    }
}
