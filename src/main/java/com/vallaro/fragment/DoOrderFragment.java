/*
 * Drives the ordering step of the checkout: it collects contact data, payment type, delivery time,
 * change amount, comment and notification choices, then hands the order to OrderSingleton. On
 * creation it starts two network requests, one for the handover type and one for the payment
 * types, and keeps a loading view up. Whichever listener succeeds second makes showOrderView
 * reveal the form and restore earlier choices. Text and check changes are mirrored into an
 * OrderInfo held by OrderSingleton, so entries survive re-creation of the view. The request body
 * is a per-view DoOrderPost, which provideCustomerData validates and fills just before
 * DoneOrderClickListener sends it.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.FragmentChainSingleton;
import com.vallaro.IFragmentChainListener;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.dialog.DateTimeDialogFragment;
import com.vallaro.dialog.OkCancelDialogFragment;
import com.vallaro.model.Addresses.Address;
import com.vallaro.model.BasketModel.HandoverType;
import com.vallaro.model.ChosenDeliveryType;
import com.vallaro.model.CustomerData;
import com.vallaro.model.DoOrder.DoOrderPost;
import com.vallaro.model.DoOrder.OrderInfo;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.model.DoOrder.Payment;
import com.vallaro.model.DoOrder.PaymentTypes;
import com.vallaro.model.RestaurantsModel.Restaurant;
import com.vallaro.request.DoOrderPostRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.OrderSingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.LoginPhoneFormattingTextWatcher;
import com.vallaro.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * As an IStepFragment it reports the ordering step, and as an IFragmentChainListener it reports
 * the make-order chain. Both are constants returned by getFragmentStep and getChainType.
 */
public class DoOrderFragment extends Fragment implements IFragmentChainListener, IStepFragment {
	public static final String FRAGMENT_NAME = "doOrderFrag";
	/**
	 * Formats only the date part sent with an ASAP order, for example a time of 15:37 on some day
	 * yields that day as year-month-day.
	 */
	final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Holds the view references found in onCreateView, so listeners and callbacks reach them
	 * without further lookups.
	 */
	DoOrderItemHolder mHolder = new DoOrderItemHolder();
	private RadioGroup checkedGroup;
	/**
	 * Set by HandoverTypeListener. Together with mPaymentMap it gates showOrderView, and both must
	 * be non-null before the form is shown.
	 */
	private HandoverType mDelivery = null;
	/**
	 * Payment options keyed by Common.CCOL, Common.CARDS and Common.CASH, set by
	 * PaymentTypesListener. It stays null until that request succeeds.
	 */
	private Map<String, Payment> mPaymentMap = null;
	private CustomerData customerData;
	/**
	 * True only when the basket reports a login and stored customer data exists. It picks which
	 * contact layout is shown and whether provideCustomerData takes contact fields from the
	 * account or from the edit boxes.
	 */
	private boolean hasCustomerData;
	private View mLoadingView;
	private View mMainScrollView;
	/**
	 * Shared with OrderSingleton, so values typed here persist after the view or fragment is
	 * recreated. Listeners registered in onCreateView write into it.
	 */
	private OrderInfo orderInfos;
	DoOrderPost mDoOrderPost;

	@Override
	public OrderStep getFragmentStep() {
		return OrderStep.OrderingStep;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_do_order, container, false);

		// Титлы
		((TextView) view.findViewById(R.id.do_order_personal_data_title)).setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("do_order_personal_data_title")));
		((TextView) view.findViewById(R.id.do_order_pay_type_title)).setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("do_order_pay_type_title")));
		((TextView) view.findViewById(R.id.do_order_other_title)).setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("do_order_other_title")));

		((TextView) view.findViewById(R.id.do_order_data_taken_from_account)).setHint(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("do_order_data_taken_from_account")));

		// Общие элементы
		mLoadingView = view.findViewById(R.id.loading_layout);
		mMainScrollView = view.findViewById(R.id.scrollOrder);

		// Customer Data
		customerData = BasketSingleton.getInstance().getCustomerData();
		// A logged-in user with null customer data counts as a guest, so the entry fields are
		// shown.
		hasCustomerData = BasketSingleton.getInstance().isLogin() && customerData != null;
		// A guest without stored customer data gets an empty one for the entered contact fields.
		if (customerData == null) {
			customerData = new CustomerData();
		}
		// This is recreated with every view, so its payment type and time exist only after
		// showOrderView, the radios or the dialogs on this view set them again.
		mDoOrderPost = new DoOrderPost();

		View noAccountLayout = view.findViewById(R.id.no_account_user_data_layout);
		View hasAccountLayout = view.findViewById(R.id.has_account_user_data_layout);

		mHolder.cashbackText = (EditText)view.findViewById(R.id.cashbackEdit);
		mHolder.cashbackText.setHint(CacheResSingleton.getInstance().getDictionaryString("pizzahut.newmobile.ios.BUTTON_PLACEHOLDER_RETURN_CASH"));

		// Заполнение данных для НЕ залогиненых пользователей
		((TextView) view.findViewById(R.id.nameText)).setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("cfName")));
		mHolder.nameEdit = (EditText) view.findViewById(R.id.nameEdit);
		mHolder.nameEdit.setHint(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("cfName_hint")));
		((TextView) view.findViewById(R.id.phoneText)).setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("cfPhone")));

		mHolder.phoneEdit = (EditText) view.findViewById(R.id.phoneEdit);
		mHolder.phoneEdit.setHint(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("cfPhone_hint")));
		((TextView) view.findViewById(R.id.emailText)).setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("cfEail")));

		mHolder.emailEdit = (EditText) view.findViewById(R.id.emailEdit);
		String hint = CacheResSingleton.getInstance().getDictionaryString("pizzahut.application.placeholder.email");
		mHolder.emailEdit.setHint(hint);

		// Заполнение данных для ЗАлогиненых пользователей
		mHolder.nameAccountText = (TextView) view.findViewById(R.id.nameAccountText);
		mHolder.phoneAccountText = (TextView) view.findViewById(R.id.phoneAccountText);
		mHolder.emailAccountText = (TextView) view.findViewById(R.id.emailAccountText);

		// Адрес до ресторана
		mHolder.addressShopName = (TextView) view.findViewById(R.id.address_shop_name);
		mHolder.addressShopAddress = (TextView) view.findViewById(R.id.address_shop_address);
		// ChosenAddress_text, включающий название ресторана и адрес
		mHolder.chosen_address_text = view.findViewById(R.id.chosen_address_text);

		// Заполнение данных в зависимости от типа пользователя
		if (hasCustomerData) {
			noAccountLayout.setVisibility(View.GONE);
			hasAccountLayout.setVisibility(View.VISIBLE);

			mHolder.smsBox = (CheckBox) view.findViewById(R.id.smsAccountCheckbox);
			mHolder.smsBox.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("cfNotifSMS")));

			mHolder.emailBox = (CheckBox) view.findViewById(R.id.emailAccountCheckbox);
			mHolder.emailBox.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("cfNotifEmail")));

			// For accounts the full name is shown here. The block at 254 then replaces it with the
			// first name.
			mHolder.nameAccountText.setText(customerData.getFullName());
			mHolder.phoneAccountText.setText(customerData.getPhone());
			mHolder.emailAccountText.setText(customerData.getEmail());
		} else {
			noAccountLayout.setVisibility(View.VISIBLE);
			hasAccountLayout.setVisibility(View.GONE);

			mHolder.smsBox = (CheckBox) view.findViewById(R.id.smsCheckbox);
			mHolder.smsBox.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("cfNotifSMS")));

			mHolder.emailBox = (CheckBox) view.findViewById(R.id.emailCheckbox);
			mHolder.emailBox.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("cfNotifEmail")));
		}
		mHolder.commentEdit = (EditText) view.findViewById(R.id.commentEdit);
		mHolder.commentEdit.setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("do_order_not_necessary")));

		// Подтверлить
		mHolder.confirmOrderButton = view.findViewById(R.id.confirm_order);
		((Button) mHolder.confirmOrderButton).setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("do_order_next_step")));

		mHolder.timeHeader = (TextView) view.findViewById(R.id.time_header);
		mHolder.timeHeader.setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("do_order_time_address_title")));

		// Phone formatting comes from the superclass. The formatted text is then copied into
		// orderInfos on every change.
		mHolder.phoneEdit.addTextChangedListener(new LoginPhoneFormattingTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				orderInfos.setPhone(s.toString());
			}
		});

		// When the empty or one-character phone box gains focus, it is prefilled with a fixed
		// prefix and the cursor is moved after it, so typing continues after the prefix.
		mHolder.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mHolder.phoneEdit.getText().length() < 2) {
						mHolder.phoneEdit.setText("+7", TextView.BufferType.EDITABLE);
						mHolder.phoneEdit.setSelection(mHolder.phoneEdit.getText().length());
					}
				}
			}
		});

		// Ближайщее время, по умолчанию
		mHolder.asapRadio = (RadioButton) view.findViewById(R.id.asapRadioButton);
		mHolder.asapRadio.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("cfAsap")));
		// Точное время
		mHolder.exactRadio = (RadioButton) view.findViewById(R.id.exactTimeRadioButton);
		mHolder.exactRadio.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("cfExact_time")));

		// Обработчик нажатия на развиолку "Ближайщее время" (аля тумблер)
		mHolder.asapRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping ASAP recomputes the one-hour-ahead time inside setAsapTime and records
				// in orderInfos that no exact time is wanted.
				RadioButton currentCheckedRadioButton = (RadioButton) v;
				currentCheckedRadioButton.setText(setAsapTime());
				orderInfos.setExactTime(false);
			}
		});

		// Returning true consumes every touch, so the radio is never checked by the touch itself.
		// Only ACTION_UP opens the date-time dialog, and the radio is checked only when that
		// dialog finishes.
		mHolder.exactRadio.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					DateTimeDialogFragment dateTimeFragment;
					dateTimeFragment = DateTimeDialogFragment.newInstance(CacheResSingleton.getInstance().getDictionaryString(
							CacheResSingleton.buildLabelName("cf_delivery_time_message")));
					// Extends the inner DateTimeDialogListener. The super call stores the chosen
					// time in mDoOrderPost and updates the radio label, and this override also
					// copies it into orderInfos so showOrderView can restore it later.
					dateTimeFragment.setDateTimeDialogListener(new DateTimeDialogListener() {

						@Override
						public void onFinishEditDateTimeDialog(String date, Integer hour, Integer minute) {
							super.onFinishEditDateTimeDialog(date, hour, minute);
							mHolder.exactRadio.setChecked(true);
							orderInfos.setExactTime(true);
							orderInfos.setDate(date);
							orderInfos.setHour(hour);
							orderInfos.setMinute(minute);
						}
					});
					dateTimeFragment.show(getFragmentManager(), "dateTimePicker");
				}
				return true;
			}
		});

		// Тип оплаты
		mHolder.ccolRadio = (RadioButton) view.findViewById(R.id.cardOnlineRadioButton);
		mHolder.cardRadio = (RadioButton) view.findViewById(R.id.cardRadioButton);
		mHolder.cashRadio = (RadioButton) view.findViewById(R.id.cashRadioButton);

		checkedGroup = (RadioGroup) view.findViewById(R.id.paymentGroup);
		// Must be registered before showOrderView checks a radio, because that check is what
		// writes the payment code into mDoOrderPost.
		checkedGroup.setOnCheckedChangeListener(new PaymentMethodRadioListener());

		if (hasCustomerData) {
			mHolder.nameAccountText.setText(customerData.getFirst_name());
			mHolder.phoneAccountText.setText(customerData.getPhone());
			mHolder.emailAccountText.setText(customerData.getEmail());
		}
		// These defaults are replaced in performStaticDataInfo by the notification flags stored in
		// orderInfos.
		mHolder.smsBox.setChecked(true);

		mHolder.emailBox.setChecked(false);

		// Обработчики нажатий на кнопку
		mHolder.confirmOrderButton.setOnClickListener(new DoneOrderClickListener());

		// Both requests are asynchronous. Their listeners call showOrderView, which does nothing
		// until both have stored their results.
		showLoadingView();
		performHandoverTypeRequest();
		performPaymentTypesRequest();

		initAddressText();

		// The shared OrderInfo is created and registered on first use, so later views of this step
		// reuse it.
		orderInfos = OrderSingleton.getInstance().getEnteredOrderInfo();
		if (orderInfos == null) {
			orderInfos = new OrderInfo();
			OrderSingleton.getInstance().setEnteredOrderInfo(orderInfos);
		}
		// Must run after orderInfos is assigned, since it reads stored values from it and its
		// watchers write back into it.
		performStaticDataInfo();
		((TextView) view.findViewById(R.id.progress_text)).setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("loading")));
		return view;
	}

	private void performStaticDataInfo() {
		// A customer with an id keeps the account layout, so the guest name, phone and email boxes
		// are neither restored nor watched.
		if ((customerData != null && customerData.getId() != null)) {

		} else {
			// The stored phone is restored through the watcher added in onCreateView, which writes
			// the same value back into orderInfos.
			mHolder.phoneEdit.setText(orderInfos.getPhone() == null ? "" : orderInfos.getPhone());

			// Text is restored before each watcher is added, so restoring does not trigger a write
			// back into orderInfos.
			mHolder.nameEdit.setText(orderInfos.getName() == null ? "" : orderInfos.getName());
			mHolder.nameEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					orderInfos.setName(s.toString());
				}
			});

			mHolder.emailEdit.setText(orderInfos.getEmail() == null ? "" : orderInfos.getEmail());
			mHolder.emailEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					orderInfos.setEmail(s.toString());
				}
			});


		}

		// Change amount and comment are restored for both guests and accounts. This replaces the
		// dictionary text put into the comment box in onCreateView with the stored comment, or
		// with an empty string.
		mHolder.cashbackText.setText(orderInfos.getCashback() == null ? "" : orderInfos.getCashback());
		mHolder.cashbackText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				orderInfos.setCashback(s.toString());
			}
		});

		mHolder.commentEdit.setText(orderInfos.getComment() == null ? "" : orderInfos.getComment());
		mHolder.commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				orderInfos.setComment(s.toString());
			}
		});

		// The checked state is set before the listener is attached, so restoring it does not write
		// back.
		mHolder.smsBox.setChecked(orderInfos.isSmsNotification());
		mHolder.smsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				orderInfos.setSmsNotification(isChecked);
			}
		});

		mHolder.emailBox.setChecked(orderInfos.isEmailNotification());
		mHolder.emailBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				orderInfos.setEmailNotification(isChecked);
			}
		});

	}

	/**
	 * Shows the chosen restaurant's name and address, or the chosen delivery address's name and
	 * full address. When no delivery type was chosen, the whole block is hidden.
	 */
	private void initAddressText() {
		ChosenDeliveryType chosenDeliveryType = AddressesSingleton.getInstance().getChosenDeliveryType();
		if (chosenDeliveryType == ChosenDeliveryType.RESTAURANT) {
			Restaurant restaurant = AddressesSingleton.getInstance().getChosenRestaurant();

			mHolder.addressShopName.setText(restaurant.getName());
			mHolder.addressShopAddress.setText(restaurant.getAddress());
			mHolder.chosen_address_text.setVisibility(View.VISIBLE);
		} else if (chosenDeliveryType == ChosenDeliveryType.ADDRESS) {
			Address address = AddressesSingleton.getInstance().getChosenAddress();

			mHolder.addressShopName.setText(address.getName());
			mHolder.addressShopAddress.setText(address.getFull_address());
			mHolder.chosen_address_text.setVisibility(View.VISIBLE);
		} else {
			mHolder.chosen_address_text.setVisibility(View.GONE);
		}

	}

	/**
	 * The loading view and the form are never visible at the same time. showOrderView reverses
	 * this.
	 */
	private void showLoadingView() {
		mLoadingView.setVisibility(View.VISIBLE);
		mMainScrollView.setVisibility(View.GONE);
	}

	private void showOrderView() {
		// Returns without effect until both mDelivery and mPaymentMap are set, so only the second
		// successful listener shows the form.
		if (mDelivery != null && mPaymentMap != null) {
			mLoadingView.setVisibility(View.GONE);
			mMainScrollView.setVisibility(View.VISIBLE);
			if (orderInfos != null) {
				// An earlier exact time is restored into both the radios and mDoOrderPost, because
				// mDoOrderPost is new with each view.
				if (orderInfos.isExactTime()) {
					mHolder.exactRadio.setChecked(true);
					mHolder.asapRadio.setChecked(false);
					mHolder.exactRadio.setText(orderInfos.getDate() + " " + orderInfos.getHour() + ":" + orderInfos.getMinute());
					mDoOrderPost.setExactTime(true);
					mDoOrderPost.setDate(orderInfos.getDate());
					mDoOrderPost.setHour(orderInfos.getHour());
					mDoOrderPost.setMinute(orderInfos.getMinute());
				} else {
					// setAsapTime is called here for its side effect as well: it writes the ASAP
					// date, hour and minute into mDoOrderPost.
					mHolder.asapRadio.setText(setAsapTime());
					mHolder.asapRadio.setChecked(true);
					mHolder.exactRadio.setChecked(false);
				}
			} else {
				mHolder.asapRadio.setText(setAsapTime());
				mHolder.asapRadio.setChecked(true);
			}

			// The listener is set again before checking a radio, so the check fires it and the
			// stored payment key becomes the matching server code in mDoOrderPost.
			if (orderInfos.getPaymentType() != null) {
				checkedGroup.setOnCheckedChangeListener(new PaymentMethodRadioListener());

				String pt = orderInfos.getPaymentType();
				if (pt.equals(Common.CASH)) {
					mHolder.cashRadio.setChecked(true);
				} else if (pt.equals(Common.CCOL)) {
					mHolder.ccolRadio.setChecked(true);
				} else if (pt.equals(Common.CARDS)) {
					mHolder.cardRadio.setChecked(true);
				}
			} else {
				// With no stored choice, cash is checked. If the cash key is missing from
				// mPaymentMap, the listener leaves the payment type unset.
				mHolder.cashRadio.setChecked(true);
			}
		}
	}

	/**
	 * Asks the user to confirm an address change, using the dictionary warning, and passes the
	 * answer to AddressChangeAppliedListener.
	 */
	private class ChangeAddressClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			OkCancelDialogFragment okCancelDialogFragment = OkCancelDialogFragment.newInstance(CacheResSingleton.getInstance()
					.getDictionaryString(CacheResSingleton.buildLabelName("msg_change_address_warn")));
			okCancelDialogFragment.setOkCancelListener(new AddressChangeAppliedListener());
			okCancelDialogFragment.show(getFragmentManager(), "changeAddressDialog");
		}
	}

	private class AddressChangeAppliedListener implements OkCancelDialogFragment.OkCancelDialogListener {

		@Override
		public void onNegativeDialogClicked() {
		}

		/**
		 * Confirming empties the basket, clears the order-method flag and sends the user to the
		 * categories screen, so ordering starts again with a new address.
		 */
		@Override
		public void onPositiveDialogClicked() {
			BasketSingleton.getInstance().resetBasket();
			AddressesSingleton.getInstance().setOrderMethodChosen(false);
			((ApplicationRootActivity) getActivity()).selectDrawerItem(NavigationPoint.CATEGORIES);
		}
	}

	/**
	 * Returns the ASAP label and, as a side effect, fills mDoOrderPost with a time one hour ahead
	 * and exact time off. If parsing fails it returns an empty string and leaves mDoOrderPost
	 * unchanged.
	 */
	private String setAsapTime() {
		// Formatting now to whole minutes and parsing back drops the seconds. For example,
		// 14:37:52 becomes 14:37:00, and adding an hour gives hour 15, minute 37.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
		Date date;
		String s = "";
		String now = sdf.format(new Date());
		try {
			date = sdf.parse(now);
		} catch (ParseException e) {
			return s;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Adding to HOUR crosses midnight correctly. For example, 23:30 becomes 00:30, and the
		// date part moves to the next day.
		calendar.add(Calendar.HOUR, 1);
		mDoOrderPost.setDate(mDateFormat.format(calendar.getTime()));
		mDoOrderPost.setMinute(calendar.get(Calendar.MINUTE));
		mDoOrderPost.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		mDoOrderPost.setExactTime(false);
		s = CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("cfAsap"));
		return s;

	}

	/**
	 * Base handler for the date-time dialog. It stores the chosen time in mDoOrderPost, shows it
	 * in a toast, and relabels the exact radio only while the view exists.
	 */
	private class DateTimeDialogListener implements DateTimeDialogFragment.DateTimeDialogListener {

		@Override
		public void onFinishEditDateTimeDialog(String date, Integer hour, Integer minute) {
			mDoOrderPost.setExactTime(true);
			mDoOrderPost.setDate(date);
			mDoOrderPost.setHour(hour);
			mDoOrderPost.setMinute(minute);
			// Uses the post's formatted hour and minute getters for both the toast and the radio
			// label.
			BasketSingleton.getInstance().toastString(date + " " + mDoOrderPost.getHourFormatted() + ":" + mDoOrderPost.getMinuteFormatted());
			if (getView() != null) {
				mHolder.exactRadio.setText(date + " " + mDoOrderPost.getHourFormatted() + ":" + mDoOrderPost.getMinuteFormatted());
			}

		}

	}

	/**
	 * Nothing is sent when validation fails. provideCustomerData shows the reason in a toast.
	 */
	private class DoneOrderClickListener implements View.OnClickListener {
		public void onClick(View view) {
			if (provideCustomerData()) {
				// The request map is built only after provideCustomerData has filled mDoOrderPost.
				// customerData then supplies the phone, email and first name, which
				// provideCustomerData has just updated for guests.
				OrderSingleton.getInstance().setDoOrderRequest(new DoOrderPostRequest(mDoOrderPost.getPostRequestMap()));
				OrderSingleton.getInstance().performDoOrderRequest(getActivity(), customerData.getPhone(), customerData.getEmail(),
						customerData.getFirst_name());

			}

		}
	}

	/**
	 * Validates the form and copies its values into mDoOrderPost, returning false at the first
	 * failed check. For guests it also writes the entered contact data into customerData.
	 */
	private boolean provideCustomerData() {
		mDoOrderPost.setLogin(hasCustomerData);
		boolean isCashChosen = false;
		// The cash code is looked up under key Common.CASH, the same key PaymentMethodRadioListener
		// uses for the cash radio.
		isCashChosen = mPaymentMap.containsKey(Common.CASH) && mPaymentMap.get(Common.CASH).getCode().equals(mDoOrderPost.getPaymentType());
		// The change amount is checked only for cash and only when not empty. For example,
		// entering 500 against a basket total of 650 is rejected, while 700 passes.
		if(isCashChosen) {
			if(!mHolder.cashbackText.getText().toString().matches("")) {
				if(Integer.parseInt(mHolder.cashbackText.getText().toString()) < BasketSingleton.getInstance().getTotalSum()) {
					Toast.makeText(getActivity(), "Your cash is less then order total price", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		// The change text is stored for every payment type, including an empty one.
		mDoOrderPost.setCashback(mHolder.cashbackText.getText().toString());

		// Guests must enter a name and a phone. The email is needed only when the payment code
		// contains "CCOL".
		if (!hasCustomerData) {
			String enteredName = mHolder.nameEdit.getText().toString();
			if (enteredName.matches("")) {
				Toast.makeText(getActivity(), "You did not enter a name", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (mHolder.phoneEdit.getText().toString().matches("")) {
				Toast.makeText(getActivity(), "You did not enter a phone", Toast.LENGTH_SHORT).show();
				return false;
			}

			// Only the digits of the formatted phone are sent and kept in customerData.
			String enteredPhone = Utility.extractDigitsFromObject(mHolder.phoneEdit.getText());
			String enteredEmail = mHolder.emailEdit.getText().toString();

			if (mDoOrderPost.getPaymentType() != null && mDoOrderPost.getPaymentType().contains("CCOL") && enteredEmail.matches("")) {
				Toast.makeText(getActivity(), "Enter e-mail or change payment type", Toast.LENGTH_SHORT).show();
				return false;
			}

			mDoOrderPost.setCustomerName(enteredName);
			customerData.setFirst_name(enteredName);

			mDoOrderPost.setCustomerEmail(enteredEmail);
			customerData.setPhone(enteredPhone);

			mDoOrderPost.setCustomerPhone(enteredPhone);
			customerData.setEmail(enteredEmail);

		} else {
			// Account orders send the stored full name, phone and email. The hidden guest fields
			// are ignored.
			mDoOrderPost.setCustomerName(customerData.getFullName());
			mDoOrderPost.setCustomerPhone(customerData.getPhone());
			mDoOrderPost.setCustomerEmail(customerData.getEmail());
		}

		// The notification flags and the comment are read from the widgets at send time, not from
		// orderInfos.
		mDoOrderPost.setReceive_order_status_sms(mHolder.smsBox.isChecked());
		mDoOrderPost.setReceive_order_status_email(mHolder.emailBox.isChecked());
		mDoOrderPost.setComments(mHolder.commentEdit.getText().toString());
		return true;
	}

	/**
	 * Failure, a null body and a non-OK status each show a toast and leave mDelivery null, so the
	 * loading view stays up. Success is ignored once the fragment is detached.
	 */
	private class HandoverTypeListener implements RequestListener<HandoverType> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			BasketSingleton.getInstance().toastFailureRequest(spiceException);
		}

		@Override
		public void onRequestSuccess(HandoverType handoverType) {
			if (handoverType == null) {
				BasketSingleton.getInstance().toastSuccessNullRequest();
			} else if (!handoverType.isOK()) {
				BasketSingleton.getInstance().toastSuccessStatusRequest(handoverType);
			} else if (getActivity() != null) {
				mDelivery = handoverType;
				// For delivery to an address, customerData is attached to the post. Apartment,
				// entrance and floor are copied from the basket's delivery address when one
				// exists.
				if ("delivery".equals(mDelivery.getHandoverType()) && mDelivery.getAddress() != null) {
					mDoOrderPost.setCustomerData(customerData);

					if (BasketSingleton.getInstance().getDeliveryAddress() != null) {
						mDoOrderPost.setApartment(BasketSingleton.getInstance().getDeliveryAddress().getApartment());
						mDoOrderPost.setEntrance(BasketSingleton.getInstance().getDeliveryAddress().getEntrance());
						mDoOrderPost.setFloor(BasketSingleton.getInstance().getDeliveryAddress().getFloor());
					}

					mHolder.timeHeader.setText(CacheResSingleton.getInstance().getDictionaryString(
							CacheResSingleton.buildLabelName("do_order_time_address_title")));

				} else if (mDelivery.getTakeoutRest() != null) {
					// For takeout, only the time header changes to the restaurant title.
					mHolder.timeHeader.setText(CacheResSingleton.getInstance().getDictionaryString(
							CacheResSingleton.buildLabelName("do_order_time_restaurant_title")));
				}

				if (getActivity() != null) {
					showOrderView();
				}

			}
		}
	}

	/**
	 * Shows a toast describing the new checked state. It makes no change to order data.
	 */
	private class BonusCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				Toast.makeText(getActivity(), "bonus checked", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "bonus UNchecked", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Keys CCOL, CARDS and CASH map to the online card, card and cash radios. The cashback field is
	 * shown only while cash is selected. A missing key leaves both mDoOrderPost and orderInfos
	 * unchanged.
	 */
	private class PaymentMethodRadioListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			// Checked ids outside the three payment radios and the empty choice are ignored.
			case View.NO_ID:
				Toast.makeText(getActivity(), "No choice", Toast.LENGTH_SHORT).show();
				break;
			case R.id.cardOnlineRadioButton:
				if (mPaymentMap.containsKey(Common.CCOL)) {
					mHolder.cashbackText.setVisibility(View.GONE);
					mDoOrderPost.setPaymentType(mPaymentMap.get(Common.CCOL).getCode());
					orderInfos.setPaymentType(Common.CCOL);
				}
				break;
			case R.id.cardRadioButton:
				if (mPaymentMap.containsKey(Common.CARDS)) {
					mHolder.cashbackText.setVisibility(View.GONE);
					mDoOrderPost.setPaymentType(mPaymentMap.get(Common.CARDS).getCode());
					orderInfos.setPaymentType(Common.CARDS);
				}
				break;
			case R.id.cashRadioButton:
				if (mPaymentMap.containsKey(Common.CASH)) {
					mHolder.cashbackText.setVisibility(View.VISIBLE);
					mDoOrderPost.setPaymentType(mPaymentMap.get(Common.CASH).getCode());
					orderInfos.setPaymentType(Common.CASH);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Relabels the ASAP radio through setAsapTime whenever it becomes checked, provided the
	 * fragment still has a view. That also refreshes the ASAP time in mDoOrderPost.
	 */
	private class DeliveryTimeRadioListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.asapRadioButton:
				if (getView() != null) {
					RadioButton curChecked = (RadioButton) getView().findViewById(checkedId);
					curChecked.setText(setAsapTime());
				}
				break;
			}
		}
	}

	/**
	 * Plain container of widget references. Fields are assigned in onCreateView, and smsBox and
	 * emailBox point at different checkboxes for guests and accounts.
	 */
	private class DoOrderItemHolder {
		private View chosen_address_text;
		private TextView addressShopName;
		private TextView addressShopAddress;

		TextView timeHeader;
		TextView emailAccountText;
		TextView phoneAccountText;
		TextView nameAccountText;

		RadioButton asapRadio;
		RadioButton exactRadio;

		RadioButton ccolRadio;
		RadioButton cashRadio;
		RadioButton cardRadio;

		EditText nameEdit;
		EditText phoneEdit;
		EditText emailEdit;
		EditText couponText;
		CheckBox smsBox;
		CheckBox emailBox;
		EditText commentEdit;
		EditText cashbackText;
		View confirmOrderButton;
	}

	@Override
	public FragmentChainSingleton.ChainType getChainType() {
		return FragmentChainSingleton.ChainType.MAKE_ORDER;
	}

	/**
	 * Mirrors HandoverTypeListener: any failed or empty result leaves mPaymentMap null, and the
	 * form stays hidden.
	 */
	private class PaymentTypesListener implements RequestListener<PaymentTypes> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			BasketSingleton.getInstance().toastFailureRequest(spiceException);
		}

		@Override
		public void onRequestSuccess(PaymentTypes payment) {
			if (payment == null) {
				BasketSingleton.getInstance().toastSuccessNullRequest();
			} else if (!payment.isOK()) {
				BasketSingleton.getInstance().toastSuccessStatusRequest(payment);
			} else if (getActivity() != null) {
				// Radios are shown in the order CCOL, CARDS, CASH, and only for keys present in the
				// map. The cash radio's visibility also drives the cashback field.
				mPaymentMap = payment.getPaymentMap();
				// Если в ответе пришли типы оплаты, то программируем для них варианты выбора и отображаем лайаут с радиобаттаннами
				List<RadioButton> visibleButtons = new ArrayList<RadioButton>(3);
				if (mPaymentMap.containsKey(Common.CCOL)) {
					mHolder.ccolRadio.setVisibility(View.VISIBLE);
					mHolder.ccolRadio.setText(mPaymentMap.get(Common.CCOL).getName());
					visibleButtons.add(mHolder.ccolRadio);
				} else {
					mHolder.ccolRadio.setVisibility(View.GONE);
				}
				if (mPaymentMap.containsKey(Common.CARDS)) {
					mHolder.cardRadio.setVisibility(View.VISIBLE);
					mHolder.cardRadio.setText(mPaymentMap.get(Common.CARDS).getName());
					visibleButtons.add(mHolder.cardRadio);
				} else {
					mHolder.cardRadio.setVisibility(View.GONE);
				}
				if (mPaymentMap.containsKey(Common.CASH)) {
					mHolder.cashRadio.setVisibility(View.VISIBLE);
					mHolder.cashRadio.setText(mPaymentMap.get(Common.CASH).getName());

					mHolder.cashbackText.setVisibility(View.VISIBLE);
					visibleButtons.add(mHolder.cashRadio);
				} else {
					mHolder.cashRadio.setVisibility(View.GONE);

					mHolder.cashbackText.setVisibility(View.GONE);
				}
				// Backgrounds follow the visible order. A single radio gets a shape rounded on
				// both sides. With several, the first is rounded left, the last rounded right and
				// any between are square; for example, with card and cash only, card is left and
				// cash is right. With none visible, nothing is set.
				if (visibleButtons.size() == 1) {
					visibleButtons.get(0).setBackgroundResource(R.drawable.button_left_right_rounded_radio);
				} else {
					for (int i = 0; i < visibleButtons.size(); i++) {
						RadioButton radioButton = visibleButtons.get(i);
						if (i == 0) {
							radioButton.setBackgroundResource(R.drawable.button_left_rounded_radio);
						} else if (i == visibleButtons.size() - 1) {
							radioButton.setBackgroundResource(R.drawable.button_right_rounded_radio);
						} else {
							radioButton.setBackgroundResource(R.drawable.btn_center_radio);
						}
					}
				}

				if (getActivity() != null) {
					showOrderView();
				}

			}
		}
	}

	/**
	 * Requests the payment types for the current locale and city through the shared spice manager.
	 * The result goes to PaymentTypesListener.
	 */
	void performPaymentTypesRequest() {
		RequestSender.getInstance().getSpiceManager().execute(new SpringAndroidSpiceRequest<PaymentTypes>(PaymentTypes.class) {
			@Override
			public PaymentTypes loadDataFromNetwork() throws Exception {
				String actual_locale = CacheResSingleton.getInstance().getActualLocale();
				// The query joins Common's city key with the current city id, followed by the
				// API-version and device-type parameters from Common.
				String url = Common.ROOT_HTTP + "/" + actual_locale + "/api/shop/cart/paymentTypes?" + Common.CITY_ID
						+ CitySingleton.getInstance().getCurrentCityId() + "&" + Common.API_VERSION + "&" + Common.DEVICE_TYPE;
				return getRestTemplate().getForObject(url, PaymentTypes.class);
			}
		}, new PaymentTypesListener());
	}

	/**
	 * Same URL scheme as the payment request but for the handover type. The result goes to
	 * HandoverTypeListener.
	 */
	void performHandoverTypeRequest() {
		RequestSender.getInstance().getSpiceManager().execute(new SpringAndroidSpiceRequest<HandoverType>(HandoverType.class) {
			@Override
			public HandoverType loadDataFromNetwork() throws Exception {
				String actual_locale = CacheResSingleton.getInstance().getActualLocale();
				String url = Common.ROOT_HTTP + "/" + actual_locale + "/api/shop/cart/handoverType?" + Common.CITY_ID
						+ CitySingleton.getInstance().getCurrentCityId() + "&" + Common.API_VERSION + "&" + Common.DEVICE_TYPE;
				return getRestTemplate().getForObject(url, HandoverType.class);
			}
		}, new HandoverTypeListener());
	}

}
