/*
 * Holds the app-wide delivery state: the user's saved addresses, the city's restaurants with their
 * map markers, and which address or takeout restaurant is currently chosen. Network calls go
 * through RequestSender's SpiceManager with ALWAYS_EXPIRED caching. Their URLs are built from
 * CacheResSingleton's locale and CitySingleton's current city. Select requests go to the server
 * first, and their listeners then set isOrderMethodChosen and isTakeout and record the choice in
 * memory and in private SharedPreferences. Outcomes are reported through BasketSingleton, and some
 * success paths cast mContext to Activity, so that context must be an Activity when they fire.
 */
package com.vallaro.singletons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.simple.SimpleTextRequest;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.PHApp;
import com.vallaro.model.Addresses.Address;
import com.vallaro.model.Addresses.AddressByIdResponse;
import com.vallaro.model.Addresses.AddressesResponse;
import com.vallaro.model.Addresses.SelectAddressResponse;
import com.vallaro.model.ChosenDeliveryLocal;
import com.vallaro.model.ChosenDeliveryType;
import com.vallaro.model.RestaurantsModel.Restaurant;
import com.vallaro.model.RestaurantsModel.RestaurantsData;
import com.vallaro.model.SelectTakeout;
import com.vallaro.model.Status;
import com.vallaro.model.StatusErrors;
import com.vallaro.request.SelectAddressRequest;
import com.vallaro.request.SelectRestaurantRequest;
import com.vallaro.util.AddressesResponseDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.deser.CustomDeserializerFactory;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;
import org.springframework.http.HttpEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * One shared instance keeps these lists and the chosen delivery in fields, so every caller of
 * getInstance sees the same state rather than rebuilding it per call.
 */
public class AddressesSingleton {
	private static AddressesSingleton mInstance = null;

	/**
	 * selectDeliveryAddressByPosition indexes into this list, and the address select success
	 * handler looks up ids here before setting the flags.
	 */
	private ArrayList<Address> mAddressList = new ArrayList<Address>();
    /**
     * Null until setRestaurantsData first parses a response; after that it holds only the
     * restaurants that passed the filter, in response order.
     */
    private ArrayList<Restaurant> mRestaurantList;
    /**
     * Kept parallel to mRestaurantList: one marker for each restaurant that survived filtering, in
     * the same order.
     */
    private ArrayList<RestMarker> mRestMarkerList = new ArrayList<RestMarker>();

    /**
     * Holds either an address or a restaurant as set by this class; null means no choice. A new
     * instance starts null even if preferences still hold a saved choice.
     */
    private ChosenDeliveryLocal chosenDeliveryLocal;

    /**
     * isTakeout is taken from the server's select responses only when the selected item is found
     * in the local list.
     */
    private boolean isTakeout = false;
    /**
     * Set true by successful selects and reset to false by failed, null or non-OK select
     * responses.
     */
    private boolean isOrderMethodChosen = false;

    /**
     * Defaults to PHApp's context; setContext replaces it, and the delete, undo-delete and
     * AddressesByIdRequestListener paths depend on what it holds.
     */
    private Context mContext = PHApp.getContext();


    /**
     * Created lazily on the first call, with no synchronization around the null check.
     */
    public static AddressesSingleton getInstance() {
		if (mInstance == null) {
            mInstance = new AddressesSingleton();
		}
		return mInstance;
	}

    public boolean isTakeout() {
        return isTakeout;
    }

    public void setTakeout(boolean is_takeout) {
        isTakeout = is_takeout;
    }

    public void setLastAddressUpdatedTime(long lastAddressUpdatedTime) {
        // commit writes synchronously, unlike the apply calls used when storing the chosen
        // delivery.
        SharedPreferences settings = mContext.getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
        settings.edit()
                .putLong("last_address_updated_time", lastAddressUpdatedTime)
                .commit();
    }
    public long getLastAddressUpdatedTime() {
        SharedPreferences settings = mContext.getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);

        // Returns 0 when no time was ever stored.
        return settings.getLong("last_address_updated_time", 0);
    }

    public void setChosenAddress(Address chosenAddress) {
        // Replacing the whole holder drops any previously chosen restaurant, so
        // getChosenDeliveryType reports ADDRESS afterwards for a non-null address.
        chosenDeliveryLocal = new ChosenDeliveryLocal();
        chosenDeliveryLocal.setAddress(chosenAddress);
        SharedPreferences settings = mContext.getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        ObjectMapper mapper = new ObjectMapper();
        try {
            String addrJson = mapper.writeValueAsString(chosenAddress);
            // Removing the restaurant key keeps only one kind of choice persisted. If
            // serialization throws, memory already holds the new address while preferences keep
            // the old entries.
            editor.putString("chosen_address_id", addrJson).remove("chosen_restaurant_id").apply();
        } catch (IOException e) {
            Log.d("Exception", "", e);
        }
    }

    public void setChosenRestaurant(Restaurant chosenRestaurant) {
        // Unlike setChosenAddress, this also marks the order method chosen, so the takeout success
        // path ends with the flag true whether or not its lookup loop matched.
        setOrderMethodChosen(true);
        chosenDeliveryLocal = new ChosenDeliveryLocal();
        chosenDeliveryLocal.setRestaurant(chosenRestaurant);
        SharedPreferences settings = mContext.getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        ObjectMapper mapper = new ObjectMapper();
        try {
            String addrJson = mapper.writeValueAsString(chosenRestaurant);
            editor.putString("chosen_restaurant_id", addrJson).remove("chosen_address_id").apply();
        } catch (IOException e) {
            Log.d("Exception", "", e);
        }
    }

    /**
     * Clears memory and both preference keys; isTakeout and isOrderMethodChosen keep their values.
     */
    public void clearChosenDelivery() {
        chosenDeliveryLocal = null;
        SharedPreferences settings = mContext.getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);

        settings.edit()
                .remove("chosen_restaurant_id")
                .remove("chosen_address_id")
                .apply();
    }

    public ChosenDeliveryType getChosenDeliveryType() {
        if (chosenDeliveryLocal == null) {
            return ChosenDeliveryType.NONE;
        } else {
            // A holder whose address is null counts as RESTAURANT, which also covers a call to
            // setChosenAddress(null).
            return chosenDeliveryLocal.getAddress() != null ? ChosenDeliveryType.ADDRESS : ChosenDeliveryType.RESTAURANT;
        }
    }

    /**
     * Dereferences the holder directly: with type NONE this throws NullPointerException, and with
     * an address chosen it returns null.
     */
    public Restaurant getChosenRestaurant() {
        return chosenDeliveryLocal.getRestaurant();
    }

    /**
     * Same rule as getChosenRestaurant: it throws when no choice is set and returns null when a
     * restaurant is chosen.
     */
    public Address getChosenAddress() {
        return chosenDeliveryLocal.getAddress();
    }

    public boolean isOrderMethodChosen() {
        return isOrderMethodChosen;
    }

    public void setOrderMethodChosen(boolean isOrderMethodChosen) {
        this.isOrderMethodChosen = isOrderMethodChosen;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public interface IUICallback {
        void onSuccess();
    }

    /**
     * position indexes mAddressList as currently stored; an out-of-range value throws
     * IndexOutOfBoundsException before any request is sent.
     */
    public void selectDeliveryAddressByPosition(int position, boolean reset_cart, IUICallback callback) {
		selectDeliveryAddress(mAddressList.get(position), reset_cart, callback);
	}
	
	public void selectDeliveryAddress(Address address, boolean reset_cart, IUICallback callback) {
		performSelectAddressRequest(address, reset_cart, callback);
	}
	
	public void addAddress(Address user_address) {
		mAddressList.add(user_address);
	}
	
	public ArrayList<Address> getAddresses() {
		return mAddressList;
	}
	
	/**
	 * Stores the caller's list object itself, so later changes made through either reference are
	 * shared.
	 */
	public void setAddresses(ArrayList<Address> mAddressList) {
		this.mAddressList = mAddressList;
	}

	/**
	 * Needs mRestaurantList loaded; while it is null, or the index is out of range, the get throws
	 * before a request is sent.
	 */
	public void selectTakeoutRestaurantByPosition(int position, boolean reset_cart, IUICallback callback) {
        performSelectTakeoutRequest(mRestaurantList.get(position), reset_cart, callback);
	}
	
	/**
	 * Matches when the given text contains a restaurant's name, e.g. "Central Mall branch" matches
	 * a restaurant named "Central Mall". Every match sends its own select request, and no match
	 * sends none.
	 */
	public void selectTakeoutRestaurantByName(String name, boolean reset_cart, IUICallback callback) {
        for(Restaurant itRestaurant : mRestaurantList) {
            if(name.contains(itRestaurant.getName())) {
                performSelectTakeoutRequest(itRestaurant, reset_cart, callback);
            }
        }
	}
	
	/**
	 * Uses the same containment test as selectTakeoutRestaurantByName and returns the index of the
	 * first match, or -1.
	 */
	public int getTakeoutRestaurantPositionByName(String name) {
        for(Restaurant itRestaurant : mRestaurantList) {
			if(name.contains(itRestaurant.getName())) {
				return mRestaurantList.indexOf(itRestaurant);
			}
		}
		return -1;
	}
	
	public ArrayList<Restaurant> getRestaurants() {
		return mRestaurantList;
	}
	
	/**
	 * A parse failure is only logged, and both lists then stay as they were.
	 */
	public void setRestaurantsData(String rests_data) {
        ObjectMapper mapper = new ObjectMapper();
        RestaurantsData data = null;
        try {
            data = mapper.readValue(rests_data, RestaurantsData.class);
        }
        catch (JsonMappingException e) {
            Log.d("Json mapper", e.getLocalizedMessage());
        } catch (IOException e) {
            Log.d("IOException", e.getLocalizedMessage());
        }
        if(data != null) {
            // Exclusions are collected and removed after the loop because removing from the list
            // while iterating it would throw ConcurrentModificationException.
            ArrayList<Restaurant> exclude_list = new ArrayList<Restaurant>();
            this.mRestaurantList = data.getRestaurants();
            this.mRestMarkerList.clear();
            for(Restaurant itRestaurant : mRestaurantList) {
                // Example: three restaurants, one of type "express" and one with prevent_order
                // "1", leave one restaurant in the list and one marker.
                if (itRestaurant.getType().equals("express") || itRestaurant.getPrevent_order().equals("1")) {
                    exclude_list.add(itRestaurant);
                } else {
                    this.mRestMarkerList.add(new RestMarker(itRestaurant));
                }
            }
            this.mRestaurantList.removeAll(exclude_list);
        }
    }

    public ArrayList<RestMarker> getRestMarkerList() {
        return this.mRestMarkerList;
    }

	public void performRestaurantsRequest() {
        performRestaurantsRequest(null);
    }

    /**
     * If no current city is set, the first city in CitySingleton's list is used. That list must
     * then be non-empty.
     */
    public void performRestaurantsRequest(Runnable runnable) {
        String cityId = null;
        if (CitySingleton.getInstance().getCurrentCityId() == null) {
            cityId = CitySingleton.getInstance().getCityList().get(0).getId();
        } else {
            cityId = CitySingleton.getInstance().getCurrentCityId();
        }
        String actualLocale = CacheResSingleton.getInstance().getActualLocale();
        // The body is kept as raw text and parsed later by RestaurantDataListener through
        // setRestaurantsData.
        SimpleTextRequest request = new SimpleTextRequest(
                Common.ROOT_HTTP + "/" + actualLocale + "/api/restaurants?"
						+ Common.CITY_ID + cityId
						+ "&" + Common.API_VERSION 
						+ "&" + Common.DEVICE_TYPE);

        // The listener carries the optional runnable to run once restaurants are loaded.
        RequestSender.getInstance().getSpiceManager().execute(request, new RestaurantDataListener(runnable));
	}
	
	public void performAddressesRequest(RequestListener<AddressesResponse> request_listener) {
        // A null cache key with ALWAYS_EXPIRED makes every call go to the network. The parsed
        // response goes only to request_listener, and mAddressList is not updated here.
        RequestSender.getInstance().getSpiceManager().execute(new SpringAndroidSpiceRequest<AddressesResponse>(AddressesResponse.class) {
			@Override
			public AddressesResponse loadDataFromNetwork() throws Exception {
                String actualLocale = CacheResSingleton.getInstance().getActualLocale();
				String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/account/addresses?" + Common.CITY_ID + 
						CitySingleton.getInstance().getCurrentCityId()
						+ "&" + Common.API_VERSION 
						+ "&" + Common.DEVICE_TYPE;
                RestTemplate restTemplate = getRestTemplate();
				// This must run before getForEntity so the AddressesResponse body goes through
				// AddressesResponseDeserializer.
				hackAddresses(restTemplate);
				HttpEntity<AddressesResponse> entity = restTemplate.getForEntity(url, AddressesResponse.class);
				// Response headers are passed to CacheResSingleton's cookie store before the body
				// is returned.
				CacheResSingleton.getInstance().getCookieStore().addHeaders(entity.getHeaders());
				return entity.getBody();
			}
		}, null, DurationInMillis.ALWAYS_EXPIRED, request_listener);
	}

	// Registers a custom deserializer for AddressesResponse on the template's Jackson converter
	private void hackAddresses(RestTemplate restTemplate) {
		List<HttpMessageConverter<?>> messageConverters = restTemplate
				.getMessageConverters();
		if (messageConverters == null) {
			messageConverters = new ArrayList<HttpMessageConverter<?>>();
			restTemplate.setMessageConverters(messageConverters);
		}

		MappingJacksonHttpMessageConverter mconf = null;
		for (HttpMessageConverter<?> converter : messageConverters) {
			if (converter instanceof MappingJacksonHttpMessageConverter) {
				mconf = (MappingJacksonHttpMessageConverter) converter;
				break;
			}
		}
		if (mconf == null) {
			mconf = new MappingJacksonHttpMessageConverter();
		}
		// Whatever deserializer provider this mapper had is replaced below, so the custom mapping
		// is the one it uses for AddressesResponse.
		ObjectMapper oM = mconf.getObjectMapper();
		if (oM == null) {
			oM = new ObjectMapper();
		}
		
		CustomDeserializerFactory sf = new CustomDeserializerFactory();
		// The provider is installed before the mapping is added; this still takes effect because
		// the provider holds the same factory object that addSpecificMapping changes.
		oM.setDeserializerProvider(new StdDeserializerProvider(sf));

		sf.addSpecificMapping(AddressesResponse.class, new AddressesResponseDeserializer());

		// The converter is appended to the template's list, which is what makes a newly created
		// one take part in getForEntity.
		messageConverters.add(mconf);
	}
	
	/**
	 * The response goes straight to request_listener, with no change to this class's state.
	 */
	public void performAddressesByIdRequest(final String _id,
                                            RequestListener<AddressByIdResponse> request_listener) {
        RequestSender.getInstance().getSpiceManager().execute(new SpringAndroidSpiceRequest<AddressByIdResponse>(AddressByIdResponse.class) {
			@Override
			public AddressByIdResponse loadDataFromNetwork() throws Exception {
                String actualLocale = CacheResSingleton.getInstance().getActualLocale();
				String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/address/" + _id + "?" + Common.CITY_ID + 
						CitySingleton.getInstance().getCurrentCityId()
						+ "&" + Common.API_VERSION 
						+ "&" + Common.DEVICE_TYPE;
				return getRestTemplate().getForObject(url, AddressByIdResponse.class);
			}
		}, null, DurationInMillis.ALWAYS_EXPIRED, request_listener);
	}
	
	/**
	 * On success the flags are set only if the address id is in mAddressList, yet the address is
	 * stored as chosen either way. Example: an address with id "7" that is missing from the list
	 * becomes the chosen address, while isOrderMethodChosen keeps its prior value.
	 */
	public void performSelectAddressRequest(final Address address, final boolean reset_cart, final IUICallback callback) {
        SelectAddressRequest request = new SelectAddressRequest(address.getId(), reset_cart);
        RequestSender.getInstance().getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<SelectAddressResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Any failure resets the order method flag so the app does not treat the selection
                // as made.
                BasketSingleton.getInstance().toastFailureRequest(spiceException);
                setOrderMethodChosen(false);
            }

            @Override
            public void onRequestSuccess(SelectAddressResponse select_addr_response) {
                if(select_addr_response == null) {
                    BasketSingleton.getInstance().toastSuccessNullRequest();
                    setOrderMethodChosen(false);
                } else if(!select_addr_response.isOK()){
                    BasketSingleton.getInstance().toastSuccessStatusRequest(select_addr_response);
                    setOrderMethodChosen(false);
                } else {
                    for (Address iter_addr : mAddressList) {
                        if (address.getId().equals(iter_addr.getId())) {
                            setOrderMethodChosen(true);
                            setTakeout(select_addr_response.getIsTakeout());
                        }
                    }
                    // The callback runs after the choice is stored, so it already sees type
                    // ADDRESS.
                    setChosenAddress(address);
                    if(callback != null) {
                        callback.onSuccess();
                    }
                }
            }
        });
    }
	
	/**
	 * The caller's listener is called first on success, including for null or non-OK statuses, and
	 * then the toasts run. On failure it is called after the toast. An OK status pops the fragment
	 * back stack of mContext cast to Activity.
	 */
	public void performDeleteAddressRequest(final String address_id, final RequestListener<Status> listener) {
        RequestSender.getInstance().getSpiceManager().execute(new SpringAndroidSpiceRequest<Status>(Status.class) {
			@Override
			public Status loadDataFromNetwork() throws Exception {
                String actualLocale = CacheResSingleton.getInstance().getActualLocale();
				String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/address/" + address_id 
						+ "/delete?" + Common.CITY_ID + 
						CitySingleton.getInstance().getCurrentCityId()
						+ "&" + Common.API_VERSION 
						+ "&" + Common.DEVICE_TYPE;
				return getRestTemplate().getForObject(url, Status.class);
			}
		}, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<Status>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
                BasketSingleton.getInstance().toastFailureRequest(spiceException);
                listener.onRequestFailure(spiceException);
			}

			@Override
			public void onRequestSuccess(Status status) {
				listener.onRequestSuccess(status);
				if(status == null) {
					BasketSingleton.getInstance().toastSuccessNullRequest();
				} else if(!status.isOK()){
					BasketSingleton.getInstance().toastSuccessStatusRequest(status);
				} else {
					((Activity) mContext).getFragmentManager().popBackStack();					
				}
			}    
		});
	}
	
	/**
	 * No caller listener is taken; results go only to UndoDeleteRequestListener.
	 */
	public void performUndoDeleteAddressRequest(final String address_id) {
        RequestSender.getInstance().getSpiceManager().execute(new SpringAndroidSpiceRequest<StatusErrors>(StatusErrors.class) {
			@Override
			public StatusErrors loadDataFromNetwork() throws Exception {
                String actualLocale = CacheResSingleton.getInstance().getActualLocale();
				String url = Common.ROOT_HTTP + "/" + actualLocale + "/api/address/" + address_id 
						+ "/undo-delete?" + Common.CITY_ID + 
						CitySingleton.getInstance().getCurrentCityId()
						+ "&" + Common.API_VERSION 
						+ "&" + Common.DEVICE_TYPE;
				return getRestTemplate().getForObject(url, StatusErrors.class);
			}
		}, null, DurationInMillis.ALWAYS_EXPIRED, new UndoDeleteRequestListener());
	}

    public void performSelectTakeoutRequest(final Restaurant restaurant, final boolean reset_cart, final IUICallback callback) {
        // Uses the current city id as it is, without the first-city fallback that
        // performRestaurantsRequest applies.
        SelectRestaurantRequest request = new SelectRestaurantRequest(CitySingleton.getInstance().getCurrentCityId(), restaurant.getId(), reset_cart);
        RequestSender.getInstance().getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new SelectTakeoutRequestListener(restaurant, callback));
    }
	
	/**
	 * Linear scan by id that returns the first match, or null when none matches.
	 */
	public Address getAddressById(String id) {
        for(Address address : mAddressList){
            if(address.getId().equals(id)) {
                return address;
            }
        }
        return null;
	}

    /**
     * Scans mRestaurantList, so restaurants must be loaded; filtered-out restaurants are never
     * found.
     */
    public Restaurant getRestaurantById(String id) {
        for(Restaurant restaurant : mRestaurantList){
            if(restaurant.getId().equals(id)) {
                return restaurant;
            }
        }
        return null;
    }

    /**
     * With no runnable, this listener only stores the parsed restaurants.
     */
    public RequestListener<String> getRestaurantDataListener() {
        return new RestaurantDataListener(null);
    }

    /**
     * On an OK response this replaces mAddressList with the response's list.
     */
    public class AddressesRequestListener implements RequestListener<Address.List> {
		
		@Override
	    public void onRequestFailure(SpiceException spiceException) {
			BasketSingleton.getInstance().toastFailureRequest(spiceException);
		}

		@Override
	    public void onRequestSuccess(Address.List addr_response) {
			if(addr_response == null) {
				BasketSingleton.getInstance().toastSuccessNullRequest();
			} else if(!addr_response.isOK()){
				BasketSingleton.getInstance().toastSuccessStatusRequest(addr_response);	
			} else {
				BasketSingleton.getInstance().toastString("UserAddresses " + addr_response.getStatus());
				mAddressList = addr_response.getAddresses();
			}
		}    
	}
	
	public class AddressesByIdRequestListener implements RequestListener<AddressByIdResponse> {
		
		@Override
	    public void onRequestFailure(SpiceException spiceException) {
			BasketSingleton.getInstance().toastFailureRequest(spiceException);
		}

		@Override
	    public void onRequestSuccess(AddressByIdResponse addr_response) {
			if(addr_response == null) {
				BasketSingleton.getInstance().toastSuccessNullRequest();
			} else if(!addr_response.isOK()){
				BasketSingleton.getInstance().toastSuccessStatusRequest(addr_response);	
			} else {
				// Passes mContext to Toast.makeText.
				Toast.makeText(mContext, "AddressById " + addr_response.getStatus(), Toast.LENGTH_SHORT).show();
			}
		}    
	}
	
	public class DeleteRequestListener implements RequestListener<Status> {
		
		@Override
	    public void onRequestFailure(SpiceException spiceException) {
			BasketSingleton.getInstance().toastFailureRequest(spiceException);
		}

		@Override
	    public void onRequestSuccess(Status status) {
			if(status == null) {
				BasketSingleton.getInstance().toastSuccessNullRequest();
			} else if(!status.isOK()){
				BasketSingleton.getInstance().toastSuccessStatusRequest(status);
			} else {
				Toast.makeText(mContext, "DeleteAddress " + status.getStatus(), Toast.LENGTH_SHORT).show();
			}
		}    
	}
	
	public class UndoDeleteRequestListener implements RequestListener<StatusErrors> {
		
		@Override
	    public void onRequestFailure(SpiceException spiceException) {
			BasketSingleton.getInstance().toastFailureRequest(spiceException);
		}

		@Override
	    public void onRequestSuccess(StatusErrors status) {
			if(status == null) {
				BasketSingleton.getInstance().toastSuccessNullRequest();
			} else if(!status.isOK()){				
				// A non-OK status shows a dialog with the server's error text on mContext's
				// fragment manager, so mContext must be an Activity.
				BasketSingleton.getInstance().customWarningDialog(((Activity) mContext).getFragmentManager(), 
						status.getErrorsString());
			} else {
				BasketSingleton.getInstance().toastString("UndeleteAddress " + status.getStatus());
			}
		}    
	}

    /**
     * Keeps the restaurant object the caller picked; that object, not takeout.getTakeoutRest(), is
     * stored as the chosen restaurant.
     */
    public class SelectTakeoutRequestListener implements RequestListener<SelectTakeout> {
        private Restaurant restaurant;
        private IUICallback callback;

        public SelectTakeoutRequestListener(Restaurant restaurant, IUICallback callback) {
            this.restaurant = restaurant;
            this.callback = callback;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            BasketSingleton.getInstance().toastFailureRequest(spiceException);
            setOrderMethodChosen(false);
        }

        @Override
        public void onRequestSuccess(SelectTakeout takeout) {
            if(takeout == null) {
                BasketSingleton.getInstance().toastSuccessNullRequest();
                setOrderMethodChosen(false);
            } else if(!takeout.isOK()){
                BasketSingleton.getInstance().toastSuccessStatusRequest(takeout);
                setOrderMethodChosen(false);
            } else {
                if(mRestaurantList != null) {
                    for (Restaurant iter_rest : mRestaurantList) {
                        // Compares the server's takeout restaurant id with the loaded list;
                        // isTakeout follows the response only on a match.
                        if (iter_rest.getId().equals(takeout.getTakeoutRest().getId())) {
                            setOrderMethodChosen(true);
                            setTakeout(takeout.getIsTakeout());
                        }
                    }
                }
                setChosenRestaurant(restaurant);
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        }
    }

    /**
     * Stores the parsed restaurants and then runs the optional runnable at most once.
     */
    public class RestaurantDataListener implements RequestListener<String> {

        private Runnable restaurantsLoadedRunnable;

        public RestaurantDataListener(Runnable restaurantsLoadedRunnable) {
            this.restaurantsLoadedRunnable = restaurantsLoadedRunnable;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            BasketSingleton.getInstance().toastFailureRequest(spiceException);
        }

        @Override
        public void onRequestSuccess(String rest_data) {
            // A null body toasts and is not parsed, with or without a runnable.
            if(rest_data == null) {
                BasketSingleton.getInstance().toastSuccessNullRequest();
            } else {
                setRestaurantsData(rest_data);
                if (restaurantsLoadedRunnable != null) {
                    // Runs only when the list is non-empty after parsing; a failed parse leaves
                    // the previous list in place, which can still trigger it.
                    if(mRestaurantList != null && mRestaurantList.size() > 0) {
                        restaurantsLoadedRunnable.run();
                    }
                    // Cleared after the first non-null response whether or not it ran, so later
                    // responses to this listener never run it.
                    restaurantsLoadedRunnable = null;
                }
            }
        }
    }

    /**
     * Map marker data copied from a restaurant at construction; it does not follow later changes
     * to that restaurant.
     */
    public static class RestMarker {
        private LatLng coords;
        private String title;
        private String address;
        private String time;

        public RestMarker(Restaurant rest) {
            setLatLng(rest);
            this.title = rest.getName();
            this.address = rest.getDescription();
            // Example: hours "10:00" and "22:00" give "10:00 - 22:00".
            this.time = rest.getWorking_hour_from() + " - " + rest.getWorking_hour_to();
        }

        public void setLatLng(Restaurant rest) {
            // Latitude and longitude must parse as doubles. Otherwise parseDouble throws
            // NumberFormatException, or NullPointerException for null, and the exception
            // propagates out of setRestaurantsData.
            double lat = Double.parseDouble(rest.getLatitude());
            double lng = Double.parseDouble(rest.getLongitude());

            this.coords = new LatLng(lat, lng);
        }

        public LatLng getLatLng() {
            return coords;
        }

        public String getName() {
            return this.title;
        }

        public String getAddress() {
            return this.address;
        }

        public String getTime() {
            return this.time;
        }
    }
}
