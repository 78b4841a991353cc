/*
 * Lets callers attach one no-argument callback to a dialog fragment's cancel and another to its
 * dismiss. Each callback runs after the framework's own handling and is skipped when unset.
 * Subclasses that override onCancel or onDismiss keep these callbacks only by calling super.
 */
package com.vallaro.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;

public class BaseDialog extends DialogFragment{

    private OnCancelDismissListener onDismissListener;
    private OnCancelDismissListener onCancelListener;

    public void setOnDismissListener(OnCancelDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnCancelListener(OnCancelDismissListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if( onCancelListener!= null ){
            onCancelListener.onCancelDismiss();
        }
    }


    @Override
    public void onDismiss(DialogInterface unused) {
        super.onDismiss(unused);
        if( onDismissListener != null ){
            onDismissListener.onCancelDismiss();
        }
    }

    public interface OnCancelDismissListener{
        void onCancelDismiss();
    }
}
