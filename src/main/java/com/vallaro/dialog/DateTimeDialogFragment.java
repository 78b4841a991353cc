/*
 * Lets the user pick a date from today up to the same clock time tomorrow, and a time in 24-hour
 * form. It passes the date as a yyyy-MM-dd string, plus hour and minute, to the listener. The view
 * is built in onCreateDialog with a themed inflater. The OK button reports the values and
 * dismisses, and back press cannot cancel the dialog. The title comes from the fragment arguments.
 */
package com.vallaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeDialogFragment extends BaseDialog implements DialogInterface.OnClickListener
{
    /* PUBLIC INTERFACE STARTS */
    public interface DateTimeDialogListener
    {
        void onFinishEditDateTimeDialog(String date, Integer hour, Integer minute );
    }
    public void setDateTimeDialogListener( DateTimeDialogListener _dateTimeListener )
    {
        dateTimeListener = _dateTimeListener;
    }
    /* PUBLIC INTERFACE END */

    /* PRIVATE INTERFACE STARTS */
    private DateTimeDialogListener dateTimeListener = null;
    /**
     * Created with the fragment at the current moment; onCreateDialog moves it forward one day and
     * then reads hour and minute from it.
     */
    final Calendar mCalendar = Calendar.getInstance();
    /**
     * The pattern gives year, two-digit month and two-digit day joined by dashes, applied to the
     * date from getDateFromDatePicker.
     */
    final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DatePicker mDate = null;
    private TimePicker mTime = null;
    /* PRIVATE INTERFACE END */

    /* FRAGMENT ARGUMENTS START */
    public static DateTimeDialogFragment newInstance(String title )
    {
        DateTimeDialogFragment frag = new DateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }
    /* FRAGMENT ARGUMENTS END*/

    private View view = null;

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        Dialog m_dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
        Context contextThemeWrapper = new ContextThemeWrapper( getActivity(),
                R.style.Theme_SelectDate );
        // cloneInContext applies Theme_SelectDate to the inflated layout only, while the dialog
        // window uses Dialog_No_Border.
        view = getActivity().getLayoutInflater().cloneInContext(contextThemeWrapper)
                .inflate(R.layout.dialog_date_time, null);
        TextView tv = (TextView) view.findViewById(R.id.dialog_title);
        tv.setText(getArguments().getString("title", ""));

        // next_day_date is the same object as mCalendar, so the add shifts mCalendar by one day;
        // hour and minute are unchanged, so the time picker still starts at the current time.
        Calendar next_day_date = mCalendar;// get the today date
        next_day_date.add(Calendar.DATE, 1);
        mDate = (DatePicker)view.findViewById(R.id.datePicker);
        // The minimum is one second before now and the maximum is the same clock time tomorrow, so
        // only today and tomorrow can be chosen.
        mDate.setMinDate(System.currentTimeMillis() - 1000);
        mDate.setMaxDate( next_day_date.getTimeInMillis() );
        mTime = (TimePicker)view.findViewById(R.id.timePicker);
        mTime.setIs24HourView(true); // работа в 24-часовом режиме
        mTime.setCurrentHour( mCalendar.get(Calendar.HOUR_OF_DAY) );
        mTime.setCurrentMinute( mCalendar.get(Calendar.MINUTE) );
        Button btn_yes = (Button)view.findViewById( R.id.btn_ok );
        btn_yes.setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName( "btn_ok" )));
        btn_yes.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // The picker's month is 0-based, as Calendar expects, so month index 2 is
                // formatted as "03".
                String date = mDateFormat.format( getDateFromDatePicker(mDate));
                Integer hour = mTime.getCurrentHour();
                Integer minute = mTime.getCurrentMinute();
                if( dateTimeListener != null )
                {
                    dateTimeListener.onFinishEditDateTimeDialog(date, hour, minute);
                }
                getDialog().dismiss();
            }
        } );

        m_dialog.setTitle(null);
        m_dialog.setContentView( view );
        m_dialog.setCancelable(false);
        m_dialog.show();

        return m_dialog;
    }

    /**
     * Reports the same three values as the OK button but does not dismiss.
     */
    @Override
    public void onClick(DialogInterface dialog, int which )
    {
        String date = mDateFormat.format( getDateFromDatePicker(mDate));
        Integer hour = mTime.getCurrentHour();
        Integer minute = mTime.getCurrentMinute();
        if( dateTimeListener != null )
        {
            dateTimeListener.onFinishEditDateTimeDialog(date, hour, minute);
        }
    }

    @Override
    public void onDismiss(DialogInterface unused) {
        super.onDismiss(unused);
    }

    @Override
    public void onCancel(DialogInterface unused) {
        super.onCancel(unused);
    }

    /**
     * Builds a Date from the picker's year, month and day on a fresh Calendar. set leaves the time
     * of day at the current time, which does not reach the formatted string.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}
