/*
 * Shows a quantity picker for one product. Plus and minus buttons change a count that starts at 1,
 * and the confirm button label shows count times unit price through a dictionary format string.
 * Product id and price travel in the fragment arguments and are read when the dialog is built. On
 * confirm, the id and count go to the optional listener before the dialog is dismissed.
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

public class ChoiceQntyDialogFragment extends BaseDialog
{
    /* PUBLIC INTERFACE STARTS */
    public interface ChoiceQntyDialogListener
    {
        void onQntyChoosenDialogClicked( String productId, int qnty);
    }
    public void setChoiceQntyListener( ChoiceQntyDialogListener _choiceQntyListener )
    {
        choiceQntyListener = _choiceQntyListener;
    }
    /* PUBLIC INTERFACE END */

    /* PRIVATE INTERFACE STARTS */
    private ChoiceQntyDialogListener choiceQntyListener = null;
    /* PRIVATE INTERFACE END */

    /* FRAGMEND ARGUMENTS START */
    private int mQuantity = 1;
    /**
     * Unit price read from the arguments, defaulting to 0 when the key is absent; it is multiplied
     * by mQuantity for the label, so 3 items at 250 show 750.
     */
    private int mPrice;
    private String mProductId;

    private static final String PRODUCT_ID_KEY = "ProductIdKey";
    private static final String PRICE_KEY = "priceKey";


    public static ChoiceQntyDialogFragment newInstance( String prod_id, int price ){
        ChoiceQntyDialogFragment frag = new ChoiceQntyDialogFragment();
        Bundle args = new Bundle();
        args.putString(PRODUCT_ID_KEY, prod_id);
        args.putInt(PRICE_KEY, price );
        frag.setArguments(args);
        return frag;
    }
    /* FRAGMENT ARGUMENTS END*/

    private View view = null;

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        Dialog m_dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choice_qnty, null);
        TextView tv_selected_count = (TextView) view.findViewById(R.id.selectedCount);
        tv_selected_count.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton
                .buildLabelName("selectedCount")));

        mPrice = getArguments().getInt(PRICE_KEY, 0);
        mProductId = getArguments().getString(PRODUCT_ID_KEY, "");




        text_count = (TextView)view.findViewById(R.id.itemCount);
        btn_plus = view.findViewById( R.id.btnPlus );
        btn_plus.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                mQuantity++;
                text_count.setText( Integer.toString(mQuantity) );
                // The label is recomputed on each press, with the template fetched again from the
                // dictionary, so it follows mQuantity.
                btn_done.setText(String.format(getAddTemplate(), mQuantity*mPrice));
            }
        } );
        btn_minus = view.findViewById( R.id.btnMinus );
        btn_minus.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Keeps the count at 1 or more; at 1 the press leaves the count unchanged, but the
                // label below is still rewritten.
                if(mQuantity > 1)
                {
                    mQuantity--;
                    text_count.setText(Integer.toString(mQuantity));
                }
                btn_done.setText(String.format(getAddTemplate(), mQuantity*mPrice));
            }
        } );
        btn_done = (Button)view.findViewById( R.id.btnAddToCart );
        // Sets the starting label before any press, showing 1 times the price.
        btn_done.setText( String.format(getAddTemplate(), mQuantity*mPrice) );
        btn_done.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                if( choiceQntyListener != null ){
                    choiceQntyListener.onQntyChoosenDialogClicked( mProductId, mQuantity );
                }
                // The dismiss also reaches BaseDialog's dismiss callback, because onDismiss below
                // calls super.
                getDialog().dismiss();
            }
        } );

        m_dialog.setTitle(null);
        m_dialog.setContentView( view );
        m_dialog.setCanceledOnTouchOutside( true );
        m_dialog.setCancelable(true);
        m_dialog.show();


        return m_dialog;
    }

    private String getAddTemplate(){
        return CacheResSingleton.getInstance().getDictionaryString( CacheResSingleton.buildLabelName
                ("add_s_sign"));
    }

    Button btn_done;
    View btn_plus;
    View btn_minus;
    TextView text_count;

    /**
     * These overrides only call super, so callbacks registered through BaseDialog still run.
     */
    @Override
    public void onDismiss(DialogInterface unused) {
        super.onDismiss(unused);
    }

    @Override
    public void onCancel(DialogInterface unused) {
        super.onCancel(unused);
    }
}
