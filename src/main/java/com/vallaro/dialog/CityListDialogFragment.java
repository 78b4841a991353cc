/*
 * Asks the user to pick a city from the list held by CitySingleton, showing the city names under a
 * title taken from the arguments. Tapping a row reports that city's id to the listener and
 * dismisses the dialog. Back press cannot close it, and onCancel does nothing.
 */
package com.vallaro.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.Addresses.CityAddress;
import com.vallaro.singletons.CitySingleton;

import java.util.ArrayList;
import java.util.List;

public class CityListDialogFragment extends BaseDialog implements AdapterView.OnItemClickListener {
    private SetCityDialogListener setCityDialogListener = null;
    public void setSetCityDialogListener( SetCityDialogListener _setCityDialogListener ) {
        setCityDialogListener = _setCityDialogListener;
    }

    public static CityListDialogFragment newInstance(String title ){
        CityListDialogFragment frag = new CityListDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    private View view = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState )
    {
        Dialog m_dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
        view = getActivity().getLayoutInflater().inflate( R.layout.dialog_city_list, null );
        // The font is loaded from assets each time the dialog is built.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RFGRegular.ttf");
        TextView tv = (TextView)view.findViewById( R.id.dialog_title );
        tv.setTypeface(tf);
        tv.setText(getArguments().getString("title", ""));

        final ListView cityList = (ListView) view.findViewById(android.R.id.list);
        // Names are copied in the singleton's order, so a row's position equals its index in
        // getCityList().
        List<String> cityNames = new ArrayList<>( );
        for(CityAddress iter_city : CitySingleton.getInstance().getCityList() )
        {
            cityNames.add( iter_city.getName() );
        }
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.custom_list_item_1, cityNames );
        cityList.setAdapter(cityAdapter);


        cityList.setOnItemClickListener( this );
        m_dialog.setTitle(null);
        m_dialog.setContentView( view );
        m_dialog.setCancelable(false);
        m_dialog.show();

        return m_dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id )
    {
        if( setCityDialogListener != null )
        {
            // Reads the city list again by position, so the list must not have changed order or
            // size since the rows were built.
            setCityDialogListener.onSetCityComplete( CitySingleton.getInstance().getCityList().get(
                    position).getId() );
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface unused) {
        super.onDismiss(unused);
    }

    /**
     * Without the super call, a listener set through setOnCancelListener is never invoked for this
     * dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        /** We can't allow cancellation of this dialog
         * without making a city set */
    }

    public interface SetCityDialogListener
    {
        void onSetCityComplete( String cityId );
    }
}
