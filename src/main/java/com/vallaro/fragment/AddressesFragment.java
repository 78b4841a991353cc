/*
 * Loads the signed-in user's saved addresses from the server and shows them in a list, with a
 * loading layout and an empty layout as the other two states. onCreateView reads the arguments,
 * fills labels from the CacheResSingleton dictionary and starts performAddressesRequest. That
 * request's listener stores the result in AddressesSingleton and then refreshUi swaps the views. A
 * row click selects that address as the delivery address through AddressesSingleton, and what
 * follows depends on the type argument. The add button opens AddressDetailsFragment.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.FragmentChainSingleton;
import com.vallaro.IFragmentChainListener;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.adapter.AddressViewAdapter;
import com.vallaro.dialog.OkCancelDialogFragment;
import com.vallaro.model.Addresses.Address;
import com.vallaro.model.Addresses.AddressesResponse;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.AddressesResponseDeserializer;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.deser.CustomDeserializerFactory;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Reports the delivery order step and the ADDRESS_CHOOSE chain type through IStepFragment and
 * IFragmentChainListener.
 */
public class AddressesFragment extends ListFragment implements View.OnClickListener, IFragmentChainListener, IStepFragment {

	public static final String FRAGMENT_NAME = "addressesFrag";
	/**
	 * Argument key holding the NavigationPoint that a simple-type selection passes on to
	 * FragmentChainSingleton.
	 */
	public final static String DESTINATION_NAVIGATION_KEY = "destination";

	public static final String TYPE_KEY = "type";

	/**
	 * SIMPLE_TYPE and ORDER_TYPE pick what a row click and the add button do; any value other than
	 * SIMPLE_TYPE takes the order branches.
	 */
	public static final int SIMPLE_TYPE = 0;
	public static final int ORDER_TYPE = 1;

	public static final String IS_SHORT = "isShort";

	private View mLoadingView;
	private View mAddressListView;
	private View mEmptyLayout;

	/**
	 * Row of the last click, saved because the confirmation dialog's listener runs later and needs
	 * to know which address to select.
	 */
	private int mPosition;
	/**
	 * Both are read from the arguments in onCreateView; until then they hold 0 and false, which
	 * behaves as SIMPLE_TYPE and not short.
	 */
	private int type;
	private boolean isShort;

	AddressViewAdapter mAddressAdapter;

	/**
	 * Same as the three-argument factory with isShort false.
	 */
	public static AddressesFragment newInstance(NavigationPoint destination, int type) {
		return newInstance(destination, type, false);
	}

    /**
     * The values go into the arguments Bundle rather than fields so that they survive the fragment
     * being recreated by the system.
     */
    public static AddressesFragment newInstance(NavigationPoint destination, int type, boolean isShort) {

        AddressesFragment f = new AddressesFragment();

        Bundle args = new Bundle();
        args.putSerializable(DESTINATION_NAVIGATION_KEY, destination);
        args.putInt(TYPE_KEY, type);
        args.putBoolean(IS_SHORT, isShort);
        f.setArguments(args);

        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addresses, container, false);

		// Re-read on every view creation, because fields are not kept across recreation but
		// arguments are.
		type = getArguments().getInt(TYPE_KEY);
        isShort = getArguments().getBoolean(IS_SHORT);

		// These lookups must come before performAddressesRequest, whose showLoadingView uses all
		// three views.
		mLoadingView = view.findViewById(R.id.loading_layout);
		mAddressListView = view.findViewById(android.R.id.list);
		mEmptyLayout = view.findViewById(R.id.empty_layout);

		// Every visible text comes from the dictionary under a label name built by buildLabelName,
		// not from Android string resources.
		TextView tv = (TextView) mEmptyLayout.findViewById(R.id.addresses_is_empty);
		tv.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("addresses_is_empty")));

		Button accBtnAddr = (Button) view.findViewById(R.id.accountBtnAddAddress);
		accBtnAddr.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("acc_btn_add_addresses")));
		accBtnAddr.setOnClickListener(this);

		((IFragmentActivity) (getActivity())).restoreActionBar(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("addresses_title")));

		// The list is fetched again each time the view is created.
		performAddressesRequest();

		TextView loadingProgressText = (TextView) view.findViewById(R.id.progress_text);
		loadingProgressText.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("loading")));

		return view;
	}

	/**
	 * Each of the three show methods leaves exactly one of the loading, empty and list layouts
	 * visible.
	 */
	private void showLoadingView() {
		mEmptyLayout.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		mAddressListView.setVisibility(View.GONE);
	}

	private void showEmptyView() {
		mEmptyLayout.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mAddressListView.setVisibility(View.GONE);
	}

	private void showAddressView() {
		mEmptyLayout.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mAddressListView.setVisibility(View.VISIBLE);
	}

	/**
	 * With a null cache key and ALWAYS_EXPIRED, every call goes to the network. The result comes
	 * back on AddressesRequestListener.
	 */
	public void performAddressesRequest() {
		showLoadingView();
		RequestSender.getInstance().getSpiceManager().execute(new SpringAndroidSpiceRequest<AddressesResponse>(AddressesResponse.class) {
			@Override
			public AddressesResponse loadDataFromNetwork() throws Exception {
				String actualLocale = CacheResSingleton.getInstance().getActualLocale();
				// For locale "de" and city 5 the URL is ROOT_HTTP + "/de/api/account/addresses?" +
				// CITY_ID + "5&" + API_VERSION + "&" + DEVICE_TYPE.
				String url = Common.ROOT_HTTP +
				             "/" + actualLocale +
				             "/api/account/addresses?" +
				             Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" +
				             Common.API_VERSION + "&" +
				             Common.DEVICE_TYPE;
				RestTemplate restTemplate = getRestTemplate();
				// Must run before getForObject so that the template carries the converter
				// configured for AddressesResponse when it parses the reply.
				hackAddresses(restTemplate);
				return restTemplate.getForObject(url, AddressesResponse.class);
			}
		}, null, DurationInMillis.ALWAYS_EXPIRED, new AddressesRequestListener());
	}

	/**
	 * Adds a Jackson converter whose mapper builds AddressesResponse with
	 * AddressesResponseDeserializer. If the template has no converter list, an empty one is
	 * installed first. Each call appends one more converter.
	 */
	private void hackAddresses(RestTemplate restTemplate) {
		List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
		if (null == messageConverters) {
			messageConverters = new ArrayList<HttpMessageConverter<?>>();
			restTemplate.setMessageConverters(messageConverters);
		}

		MappingJacksonHttpMessageConverter mconf = new MappingJacksonHttpMessageConverter();
		ObjectMapper oM = mconf.getObjectMapper();
		if (null == oM) {
			oM = new ObjectMapper();
		}
		CustomDeserializerFactory sf = new CustomDeserializerFactory();
		oM.setDeserializerProvider(new StdDeserializerProvider(sf));

		sf.addSpecificMapping(AddressesResponse.class, new AddressesResponseDeserializer()); //Use custom deserializer
		messageConverters.add(mconf);
	}

	/**
	 * A new adapter is built on every refresh. The adapter's address button is hidden in this
	 * screen, and an empty list shows the empty layout instead of the list.
	 */
	private void refreshUi(List<Address> address_list) {
		// Skipped when the fragment is detached, since the adapter needs a context.
		if (getActivity() != null) {
			mAddressAdapter = new AddressViewAdapter(getActivity(), address_list);
			setListAdapter(mAddressAdapter);
			mAddressAdapter.setAddressButtonVisibility(false);

			if (address_list.isEmpty()) {
				showEmptyView();
			} else {
				showAddressView();
			}
		}
	}

	/**
	 * Failure, a null body and a body whose isOK is false each only show a toast through
	 * BasketSingleton. Only an OK response updates the singleton and the list.
	 */
	public class AddressesRequestListener implements RequestListener<AddressesResponse> {
		@Override
		public void onRequestFailure(SpiceException e) {
			BasketSingleton.getInstance().toastFailureRequest(e);
		}

		@Override
		public void onRequestSuccess(AddressesResponse address_list_response) {
			if (address_list_response == null) {
				BasketSingleton.getInstance().toastSuccessNullRequest();
			} else if (!address_list_response.isOK()) {
				BasketSingleton.getInstance().toastSuccessStatusRequest(address_list_response);
			} else if (getActivity() != null) {
				AddressesSingleton.getInstance().setAddresses(address_list_response.getAddresses());

				refreshUi(address_list_response.getAddresses());
			}
		}
	}

	@Override
	public void onClick(View view) {
        // The simple type opens the add-address form in the right drawer when
        // isTabletOrOrderActivated is true, and otherwise replaces the current fragment. Other
        // types always replace. Every branch passes the string "null" as the first argument and
        // the SIMPLE_TYPE of AddressDetailsFragment.
        if (type == SIMPLE_TYPE) {
            Fragment addressFragment =
                    AddressDetailsFragment.newInstance("null",
                            AddressDetailsFragment.SIMPLE_TYPE, isShort);

            if (((IFragmentActivity) getActivity()).isTabletOrOrderActivated())
                ((ApplicationRootActivity) getActivity()).setRightDrawerItem(addressFragment, "addressFrag");
            else
                ((IFragmentActivity) getActivity()).replaceFragment(addressFragment, "addressFrag");
        } else {
            Fragment addressFragment =
                    AddressDetailsFragment.newInstance("null",
                            AddressDetailsFragment.SIMPLE_TYPE, isShort);

            ((IFragmentActivity) getActivity()).replaceFragment(addressFragment, "addressFrag");
        }
	}

	/**
	 * Confirming an address change clears the order-method flag and selects the address at the row
	 * saved in mPosition. On success it navigates to categories.
	 */
	private class AddressChangeAppliedListener implements OkCancelDialogFragment.OkCancelDialogListener {

		@Override
		public void onPositiveDialogClicked() {
			// The flag is cleared before selecting, so the new selection is not treated as coming
			// after an order method was chosen.
			AddressesSingleton.getInstance().setOrderMethodChosen(false);
			AddressesSingleton.getInstance().selectDeliveryAddressByPosition(mPosition, true,
			                                                                   new AddressesSingleton.IUICallback() {
				                                                                   @Override
				                                                                   public void onSuccess() {
					                                                                   ((ApplicationRootActivity) (getActivity())).selectDrawerItem(NavigationPoint.CATEGORIES);
				                                                                   }
			                                                                   });
		}

		/**
		 * Cancelling leaves the current selection and mPosition as they were.
		 */
		@Override
		public void onNegativeDialogClicked() {
			// Nothing to do here!
		}
	}

	/**
	 * Simple type: when an order method is already chosen, the user must confirm the change first.
	 * Otherwise the address is selected at once. Order type: the address is selected and the back
	 * stack returns to the order method screen.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        if (type == SIMPLE_TYPE) {
            if (AddressesSingleton.getInstance().isOrderMethodChosen()) {
                // Saved before the dialog is shown, because AddressChangeAppliedListener reads it
                // when OK is pressed.
                mPosition = position;
                OkCancelDialogFragment changeAddressDialog = OkCancelDialogFragment.newInstance(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("msg_change_address_warn")));
                changeAddressDialog.setOkCancelListener(new AddressChangeAppliedListener());
                changeAddressDialog.show(getFragmentManager(), "changeAddressDialog");
            } else {
                // The second argument is true on every selection path in this class.
                AddressesSingleton.getInstance().selectDeliveryAddressByPosition(position, true,
                        new AddressesSingleton.IUICallback() {
                            @Override
                            public void onSuccess() {
                                // In short mode the hosting activity is finished, and the chain
                                // type is still set afterwards.
                                if (isShort)
                                    getActivity().finish();
                                FragmentChainSingleton.getInstance().
                                        setCurrentChainType(
                                                FragmentChainSingleton.ChainType.ADDRESS_CHOOSE,
                                                (NavigationPoint) getArguments().getSerializable(DESTINATION_NAVIGATION_KEY)
                                        );
                            }
                        });
            }
        } else {
            AddressesSingleton.getInstance().selectDeliveryAddressByPosition(position, true,
                    new AddressesSingleton.IUICallback() {
                        @Override
                        public void onSuccess() {

                            // Flags 0 pops every entry above the one named OrderMethodFrag and
                            // keeps that entry itself on top.
                            getActivity().getFragmentManager().popBackStack("OrderMethodFrag", 0);
                        }
                    });
        }
	}



    private AddressesOrderFragment parentFragment;

    /**
     * AddressesOrderFragment calls this before adding this fragment as its child.
     */
    public void setParentFragment(AddressesOrderFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Same step as AddressesOrderFragment, which hosts this fragment in the order flow.
     */
    @Override
    public OrderStep getFragmentStep() {
        return OrderStep.DeliveryStep;
    }

    @Override
    public FragmentChainSingleton.ChainType getChainType() {
        return FragmentChainSingleton.ChainType.ADDRESS_CHOOSE;
    }

}
