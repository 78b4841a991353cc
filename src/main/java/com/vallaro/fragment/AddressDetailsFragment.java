/*
 * Shows a form for adding or editing a delivery address and sends it to the server as an
 * add-address request. onCreateView builds the form and reads the type and isShort arguments. In
 * SIMPLE_TYPE with an id other than the string "null", it fetches the stored address, and the
 * listener fills the form through fillAddressFields. Choosing a city writes its id into the shared
 * AddAddressPost and into both autocomplete adapters; picking a street narrows the house
 * suggestions, and picking a house stores its separate house, building and structure parts. The
 * save button copies the form into that same post and shows a loading layout while the request
 * runs. It then either goes back, or in the choose types selects the matching returned address for
 * delivery.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.adapter.HouseBuildingAutoCompleteAdapter;
import com.vallaro.adapter.SpinnerAdapter;
import com.vallaro.adapter.StreetAutoCompleteAdapter;
import com.vallaro.model.Addresses.AddAddressPost;
import com.vallaro.model.Addresses.AddAddressResponse;
import com.vallaro.model.Addresses.Address;
import com.vallaro.model.Addresses.AddressByIdResponse;
import com.vallaro.model.Addresses.CityAddress;
import com.vallaro.model.Addresses.HouseBuilding;
import com.vallaro.model.Addresses.Street;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.request.AddAddressPostRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.view.DelayAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the delivery step of the order flow and is also the listener for its own city spinner,
 * so the spinner's selection callbacks land in onItemSelected below.
 */
public class AddressDetailsFragment extends Fragment implements AdapterView.OnItemSelectedListener, IStepFragment {
    private static final String ID_KEY = "id_key";
    public static final String FRAGMENT_NAME = "addressFrag";
    private static final String TYPE_KEY = "type";
    public static final String IS_SHORT = "isShort";

    /**
     * The mode is passed through the arguments. SIMPLE_TYPE adds or edits one address and hides
     * the back button; NO_ADDRESSES_CHOOSE_TYPE hides the back button during ordering;
     * HAS_ADDRESSES_CHOOSE_TYPE wires the back button to the parent fragment. Any other value
     * makes onCreateView throw.
     */
    public static final int SIMPLE_TYPE = 0;
    public static final int NO_ADDRESSES_CHOOSE_TYPE = 1;
    public static final int HAS_ADDRESSES_CHOOSE_TYPE = 2;

    /**
     * The save handler swaps these two: the main form is hidden and the loading layout is shown
     * while the request runs, and the response listener restores them.
     */
    private View mLoadingLayout;
    private View mMainLayout;

    private int type;
    private boolean isShort;
    /**
     * Used only by the back button in HAS_ADDRESSES_CHOOSE_TYPE, whose click handler calls it
     * directly, so setParentFragment has to be called before that button can be pressed.
     */
    private AddressesOrderFragment parentFragment;

    /**
     * True when the id argument equals the literal string "null"; in that case no stored address
     * is fetched and the button gets the add label.
     */
    private boolean isAddNewAddress = false;
    private AddressUiHolder mAddressHolder;
    private class AddressUiHolder {
        Spinner addressCitySpinner;
        EditText addressNameField;
        EditText addressAptField;
        EditText addressEntranceField;
        EditText addressFloorField;
        DelayAutoCompleteTextView addressStreetField;
        DelayAutoCompleteTextView addressHouseField;
        Button addressSaveBtn;
        View backToAddressListButton;
    }

    StreetAutoCompleteAdapter mStreetAdapter;
    HouseBuildingAutoCompleteAdapter mHouseBuildingAdapter;

    /**
     * Stays empty for a new address and is replaced by the fetched address's address_id;
     * provideAddAddressData copies it into every post.
     */
    String mAddressServerId = "";

    /**
     * Pass the string "null" as the id to open an empty form for a new address; the shorter
     * overloads default to SIMPLE_TYPE and isShort false.
     */
    public static AddressDetailsFragment newInstance(String _id) {
        return newInstance(_id, SIMPLE_TYPE);
    }

    public static AddressDetailsFragment newInstance(String _id, int type) {
        return newInstance(_id, type, false);
    }

    public static AddressDetailsFragment newInstance(String _id, int type, boolean isShort) {
        AddressDetailsFragment fragment = new AddressDetailsFragment();
        Bundle args = new Bundle();
        // The id and type go in as a boxed String and Integer, which is what getString and getInt
        // in onCreateView read back.
        args.putSerializable(ID_KEY, _id);
        args.putSerializable(TYPE_KEY, type);
        args.putBoolean(IS_SHORT, isShort);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android re-creates fragments through the public no-argument constructor, so state travels
     * only in the arguments Bundle set by newInstance.
     */
    public AddressDetailsFragment() {
        super();
    }

    public void setParentFragment(AddressesOrderFragment _parentFragment) {
        parentFragment = _parentFragment;
    }

    @Override
    public OrderStep getFragmentStep() {
        return OrderStep.DeliveryStep;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_details, container, false);
        ((IFragmentActivity) getActivity()).restoreActionBar(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("addr_title")));

        mMainLayout = view.findViewById(R.id.detailsMainLayout);
        mLoadingLayout = view.findViewById(R.id.loading_layout);

        mAddressHolder = new AddressUiHolder();
        // intializing and building ui
        TextView city_title = (TextView) view.findViewById(R.id.addressCityTitle);
        city_title.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("addr_placeholder_city")));

        mAddressHolder.addressCitySpinner = (Spinner) view.findViewById(R.id.addressCitySpinner);
        mAddressHolder.addressStreetField = (DelayAutoCompleteTextView) view.findViewById(R.id.addressStreetEdit);
        mAddressHolder.addressStreetField.setHint(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("addr_placeholder_street")));

        mAddressHolder.addressHouseField = (DelayAutoCompleteTextView) view.findViewById(R.id.addressHouseEdit);
        mAddressHolder.addressHouseField.setHint(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("addr_placeholder_building")));


        mAddressHolder.addressAptField = (EditText) view.findViewById(R.id.addressApartmentEdit);
        mAddressHolder.addressAptField.setHint(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("addr_placeholder_type")));


        mAddressHolder.addressEntranceField = (EditText) view.findViewById(R.id.addressEntranceEdit);
        mAddressHolder.addressEntranceField.setHint(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("addr_placeholder_entrance")));


        mAddressHolder.addressFloorField = (EditText) view.findViewById(R.id.addressFloorEdit);
        mAddressHolder.addressFloorField.setHint(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("addr_placeholder_floor")));

        TextView back_btn_text = (TextView)view.findViewById(R.id.back_to_address_list_text);
        back_btn_text.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("address_back_without_save")));

        // address name
        TextView addressNameText = (TextView) view.findViewById(R.id.addressNameText);
        mAddressHolder.addressNameField = (EditText) view.findViewById(R.id.addressNameEdit);
        // The name row is shown only to a logged-in user, and provideAddAddressData sends the name
        // under the same check.
        if (BasketSingleton.getInstance().isLogin()) {
            mAddressHolder.addressNameField.setHint(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("addr_placeholder_name")));
            addressNameText.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("addr_placeholder_name")));
        } else {
            view.findViewById(R.id.layoutAddressName).setVisibility(View.GONE);
        }

        mAddressHolder.addressSaveBtn = (Button) view.findViewById(R.id.btnSaveAddress);
        mAddressHolder.backToAddressListButton  = view.findViewById(R.id.back_to_address_list_button);

        // A missing type reads as -1, which falls to the default branch and throws.
        type = getArguments().getInt(TYPE_KEY, -1);
        isShort = getArguments().getBoolean(IS_SHORT);
        switch (type){
            case SIMPLE_TYPE:
                isAddNewAddress = getArguments().getString(ID_KEY).equals("null");
                if(!isAddNewAddress){
                    // The request is asynchronous; the form stays empty until
                    // AddressesByIdRequestListener calls fillAddressFields.
                    AddressesSingleton.getInstance().performAddressesByIdRequest(getArguments().getString(ID_KEY), new AddressesByIdRequestListener());
                    // change button text
                    mAddressHolder.addressSaveBtn.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("btn_edit")));
                }else {
                    mAddressHolder.addressSaveBtn.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("btn_add_address")));
                }
                mAddressHolder.backToAddressListButton.setVisibility(View.GONE);
                break;
            case NO_ADDRESSES_CHOOSE_TYPE:
                mAddressHolder.addressSaveBtn.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("btn_order_save_address")));
                mAddressHolder.backToAddressListButton.setVisibility(View.GONE);
                break;
            case HAS_ADDRESSES_CHOOSE_TYPE:
                mAddressHolder.addressSaveBtn.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("btn_order_save_address")));
                // Returns to the address list without sending anything.
                mAddressHolder.backToAddressListButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentFragment.changeFragment();
                    }
                });
                break;
            default:
                throw new RuntimeException("Incorrect type chosen");
        }

        mAddressHolder.addressSaveBtn.setOnClickListener(new SaveAddressClickListener());

        // Names are added in the same order as getCityList, so a spinner position can be used as
        // an index into that list in onItemSelected.
        List<String> list = new ArrayList<String>();
        for (CityAddress iter_city : CitySingleton.getInstance().getCityList()){
            list.add(iter_city.getName());
        }

        ArrayAdapter<String> dataAdapter = new SpinnerAdapter<String>(this.getActivity(), list);
        mAddressHolder.addressCitySpinner.setAdapter(dataAdapter);
        // The Spinner reports its initial selection to this listener as well, which puts a city id
        // on the post and on both adapters before the user touches anything.
        mAddressHolder.addressCitySpinner.setOnItemSelectedListener(this);

        //Set up Adapter of StreetDropDown to get streets from server
        mStreetAdapter =  new StreetAutoCompleteAdapter(getActivity(), R.layout.custom_city_dropdown_item);
        // Street suggestions are requested after one typed character; the adapter queries within
        // the city id set in onItemSelected.
        mAddressHolder.addressStreetField.setThreshold(1);
        mAddressHolder.addressStreetField.setAdapter(mStreetAdapter);
        mAddressHolder.addressStreetField.setLoadingIndicator((ProgressBar)view.findViewById(R.id.progress_bar_street));
        mAddressHolder.addressStreetField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The chosen street name is passed to the house adapter, so house suggestions are
                // limited to that street. For example, picking a street makes the house field list
                // only its buildings.
                Street street = (Street) adapterView.getItemAtPosition(position);
                mAddressHolder.addressStreetField.setText(street.getStreet_name());
                if(mHouseBuildingAdapter!=null)
                    mHouseBuildingAdapter.setStreetName(mAddressHolder.addressStreetField.getText().toString());
            }
        });


        //Set up Adapter of HouseBuildingDropDown to get houses and buildings from server
        mHouseBuildingAdapter =  new HouseBuildingAutoCompleteAdapter(getActivity(), R.layout.custom_city_dropdown_item);
        // The house threshold is set separately from the street threshold.
        mAddressHolder.addressHouseField.setThreshold(0);
        mAddressHolder.addressHouseField.setAdapter(mHouseBuildingAdapter);
        mAddressHolder.addressHouseField.setLoadingIndicator((ProgressBar)view.findViewById(R.id.progress_bar_house));
        mAddressHolder.addressHouseField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only these three separate parts reach the post; the description text is just
                // shown. Text typed into the house field without picking a suggestion leaves the
                // previously stored parts in place.
                HouseBuilding house_building = (HouseBuilding) adapterView.getItemAtPosition(position);
                mAddressHolder.addressHouseField.setText(house_building.getDescription());
                mSeparateHouse = house_building.getHouse();
                mSeparateBuilding = house_building.getBuilding();
                mSeparateStructure = house_building.getStructure();
            }
        });

        ((TextView)view.findViewById(R.id.progress_text)).setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("loading")));

        return view;
    }


    /**
     * A single post object is shared by onItemSelected (city id), provideAddAddressData (the other
     * fields) and the save response, which matches returned addresses against its name.
     */
    private AddAddressPost mAddressPost = new AddAddressPost();
    private String mSeparateStructure;
    private String mSeparateBuilding;
    private String mSeparateHouse;


    /**
     * Rebuilds the city spinner and selects the app's current city, not a city taken from the
     * response. For example, with cities [A, B, C] and current city B, index 1 is selected.
     */
    void fillAddressFields(AddressByIdResponse.AddressData address_data){
        List<String> cityNames = new ArrayList<String>();
        Integer city_index = 0;

        List<CityAddress> cityList = CitySingleton.getInstance().getCityList();
        CityAddress currentCity = CitySingleton.getInstance().getCurrentCity();
        for (CityAddress iter_city : cityList) {
            cityNames.add(iter_city.getName());
        }

        city_index = cityNames.indexOf(currentCity.getName());

        ArrayAdapter<String> adapterCity = new SpinnerAdapter<String>(this.getActivity(), cityNames);
        mAddressHolder.addressCitySpinner.setAdapter(adapterCity);
        mAddressHolder.addressCitySpinner.setSelection(city_index);
        adapterCity.notifyDataSetChanged();

        // The house adapter gets the loaded street too, so house suggestions are correct without
        // picking the street again.
        mAddressHolder.addressStreetField.setText( address_data.getStreet());

        if(mHouseBuildingAdapter!=null) {
            mHouseBuildingAdapter.setStreetName( address_data.getStreet());
        }

        mAddressHolder.addressHouseField.setText( address_data.getDescription());
        // Keeping the loaded parts lets the address be saved again without choosing a house from
        // the list.
        mSeparateHouse = address_data.getHouse();
        mSeparateBuilding = address_data.getBuilding();
        mSeparateStructure = address_data.getStructure();
        mAddressHolder.addressAptField.setText( address_data.getApartment());
        mAddressHolder.addressEntranceField.setText( address_data.getEntrance());
        mAddressHolder.addressFloorField.setText( address_data.getFloor());
        mAddressHolder.addressNameField.setText( address_data.getName());
    }

    /**
     * Copies the form into mAddressPost right before sending. The city id is not set here because
     * onItemSelected has already written it.
     */
    private void provideAddAddressData() {
        // read values from form
        mAddressHolder.addressCitySpinner.setSelection(mAddressHolder.addressCitySpinner.getSelectedItemPosition());
        mAddressPost.setStreet(mAddressHolder.addressStreetField.getText().toString());
        mAddressPost.setHouse(mSeparateHouse);
        mAddressPost.setBuilding(mSeparateBuilding);
        mAddressPost.setStructure(mSeparateStructure);

        mAddressPost.setApartment(mAddressHolder.addressAptField.getText().toString());
        if (BasketSingleton.getInstance().isLogin()) {
            mAddressPost.setName(mAddressHolder.addressNameField.getText().toString());
        }
        mAddressPost.setEntrance(mAddressHolder.addressEntranceField.getText().toString());
        mAddressPost.setFloor(mAddressHolder.addressFloorField.getText().toString());
        // An edited address keeps its server id, so saving changes it instead of adding one.
        mAddressPost.setAddress_id(mAddressServerId);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Maps the spinner position back to a city through getCityList, which relies on the adapter
     * having been built from that same list in the same order.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedItem, int position, long id) {
        String city_id = CitySingleton.getInstance().getCityList().get(position).getId();
        mAddressPost.setCity_id(city_id);

        if(mStreetAdapter!=null)
            mStreetAdapter.setCityId(city_id);

        if(mHouseBuildingAdapter!=null)
            mHouseBuildingAdapter.setCityId(city_id);
    }


    /**
     * Handles the by-id fetch: a failure, a null body, or a body with a bad status or missing id
     * each produce a toast.
     */
    private class AddressesByIdRequestListener implements RequestListener<AddressByIdResponse> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            BasketSingleton.getInstance().toastFailureRequest(spiceException);
        }

        @Override
        public void onRequestSuccess(AddressByIdResponse addr_response) {
            if (addr_response == null) {
                BasketSingleton.getInstance().toastSuccessNullRequest();
            } else if(!addr_response.isOK() || addr_response.getData().getId() == null) {
                BasketSingleton.getInstance().toastSuccessStatusRequest(addr_response);
            } else if (getActivity() != null) {
                // The address_id from the response, not getId, is kept and sent with later saves.
                mAddressServerId = addr_response.getData().getAddress_id();
                fillAddressFields(addr_response.getData());
            }
        }
    }

    /**
     * Builds and sends the add-address request, then decides where to go based on the response and
     * the fragment type.
     */
    private class SaveAddressClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((ApplicationRootActivity)getActivity()).hideKeyboard();

            provideAddAddressData();
            AddAddressPostRequest addressRequest = new AddAddressPostRequest(true, mAddressPost.getPostRequestMap());
            // The form is hidden for the duration of the request; both response callbacks show it
            // again.
            mMainLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            RequestSender.getInstance().getSpiceManager().execute(addressRequest, new RequestListener<AddAddressResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // On failure the form comes back with its fields intact, so the user can
                    // retry.
                    BasketSingleton.getInstance().toastFailureRequest(spiceException);
                    mMainLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onRequestSuccess(final AddAddressResponse add_address) {
                    // The layouts are restored before any outcome is checked, so the form
                    // reappears even after a null or error body.
                    mMainLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);

                    if (add_address == null)
                        BasketSingleton.getInstance().toastSuccessNullRequest();
                    else if (!add_address.isOK() && getActivity() != null) {
                        // A response with a non-OK status shows the server's error text in a
                        // dialog and keeps the user on the form.
                        BasketSingleton.getInstance().customWarningDialog(getActivity().getFragmentManager(), add_address.getErrorsString());
                    } else if (getActivity() != null) {
                        ((ApplicationRootActivity)getActivity()).reloadMenuItemsCountForTablet();

                        // The choose types look for the returned address whose name equals the
                        // posted name, and the first match wins. For example, if the list holds
                        // Work then Home and the post name is Home, the second entry is chosen.
                        if (type != SIMPLE_TYPE) {
                            Address chosenAddress = null;
                            for (Address address : add_address.getAddresses()) {
                                if (address.getName().equals(mAddressPost.getName())) {
                                    chosenAddress = address;
                                    break;
                                }
                            }

                            if (chosenAddress != null) {
                                // In the short variant the host activity is finished first, before
                                // the selection is made.
                                if (isShort) {
                                    getActivity().finish();
                                }
                                // After the delivery address is selected, popBackStack with flags
                                // 0 removes the entries above "OrderMethodFrag" and keeps that
                                // entry itself.
                                AddressesSingleton.getInstance().selectDeliveryAddress(chosenAddress, true, new AddressesSingleton.IUICallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The short variant has finished its activity by now,
                                        // and the user may have left; then there is nothing to pop.
                                        if (getActivity() != null) {
                                            (getActivity()).getFragmentManager().popBackStack("OrderMethodFrag", 0);
                                        }
                                    }
                                });
                            } else {
                                // No returned address carries the posted name, so a generic error
                                // toast is shown and nothing is selected.
                                Toast.makeText(getActivity(), CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("unexpected_error")), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // In SIMPLE_TYPE a successful save just returns to the previous
                            // screen.
                            getActivity().onBackPressed();
                        }
                    }
                }
            });
        }
    }

}
