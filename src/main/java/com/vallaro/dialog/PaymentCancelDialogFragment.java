/*
 * Shows a borderless dialog that offers two choices: pay in cash or cancel the order. It can also
 * show a plain close button. The caller builds it with newInstance, which stores the cancelable
 * flag in the arguments, and may register a PaymentCancelListener before showing it.
 * onCreateDialog reads the flag back, fills every label from the dictionary cache, and wires each
 * choice to call the listener, if one is set, and then dismiss. When the flag is false the close
 * button is hidden and the dialog cannot be cancelled, so the user must pick one of the two
 * actions.
 */
package com.vallaro.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;

public class PaymentCancelDialogFragment extends BaseDialog {
    /**
     * Argument key. newInstance writes the flag under it and onCreateDialog reads it.
     */
    public static final String IS_CANCELABLE_KEY = "is_cancelable";
    /**
     * Set only through setPaymentCancelListener and never placed in the arguments, so a fragment
     * the framework re-creates starts with it null.
     */
    PaymentCancelListener paymentCancelListener ;

    /**
     * The flag goes into the arguments bundle rather than a field, so it is still there when
     * onCreateDialog runs, also after re-creation.
     */
    public static PaymentCancelDialogFragment newInstance(boolean isCancelable) {
        PaymentCancelDialogFragment frag = new PaymentCancelDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_CANCELABLE_KEY, isCancelable);
        frag.setArguments(bundle);
        return frag;
    }
    public void setPaymentCancelListener(PaymentCancelListener paymentCancelListener){
        this.paymentCancelListener=paymentCancelListener;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog m_dialog = new Dialog(getActivity(),R.style.Dialog_No_Border);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_payment_cancel, null);

        // Falls back to true when the key is absent, for example on an instance built without
        // newInstance.
        final boolean isCancelable = getArguments().getBoolean(IS_CANCELABLE_KEY, true);

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_message);
        TextView btnCash = (TextView) view.findViewById(R.id.btn_cash);
        TextView btnCancelOrder = (TextView) view.findViewById(R.id.btn_cancel_order);
        TextView btnCancel  =(TextView) view.findViewById(R.id.btn_cancel);

        dialogTitle.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("payment_cancel_title")));
        dialogMessage.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("payment_cancel_message")));
        btnCash.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("payment_cancel_cash_button")));
        btnCancelOrder.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("payment_cancel_cancel_order_button")));
        btnCancel.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("btn_cancel")));


        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the click then only dismisses the dialog.
                if(paymentCancelListener!=null){
                    paymentCancelListener.payCash();
                }
                getDialog().dismiss();
            }
        });
        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paymentCancelListener!=null){
                    paymentCancelListener.cancelOrder();
                }
                getDialog().dismiss();
            }
        });
        // The close button only dismisses and reports nothing to the listener.
        if (isCancelable) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        // Setting it on the fragment controls back presses and outside taps; with false only the
        // two action buttons can close the dialog.
        setCancelable(isCancelable);
        m_dialog.setTitle(null);
        m_dialog.setContentView(view);
        m_dialog.show();
        return m_dialog;

    }

    public interface PaymentCancelListener{
        public void payCash();
        public void cancelOrder();
    }
}
