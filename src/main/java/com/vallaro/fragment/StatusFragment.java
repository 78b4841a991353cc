/*
 * Shows the live state of one order: its status text, the courier's name and photo, and map
 * markers for the restaurant or customer address and the courier. With an order hash in the
 * arguments, it requests that order's state at once and then every 30 seconds through a Timer.
 * Without a hash, it first fetches the order history and tracks the first order in it. The first
 * successful state reply builds the whole screen through refreshUi and setupMap; later replies
 * only move the courier marker and camera. Polling stops on pause and once the status is canceled
 * or complete, and onResume restarts it for an order that is still open.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.model.History.HistoryOrder;
import com.vallaro.model.History.OrderState;
import com.vallaro.model.HistoryOrderStatus;
import com.vallaro.request.OrderStatusRequest;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;
import com.vallaro.singletons.OrderSingleton;
import com.vallaro.singletons.RequestSender;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Marker clicks come here so that a tap only opens the marker's info window; returning true from
 * onMarkerClick skips the map's default click handling.
 */
public class StatusFragment extends Fragment implements
		GoogleMap.OnMarkerClickListener {

	public final static String FRAGMENT_NAME = "statusFrag";
	private static final String ORDER_HASH_KEY = "order_hash_key";
	/**
	 * 30 * 1000 ms = 30 s, used as both the first delay and the period of the status refresh, and
	 * as the cache expiry passed with the history request.
	 */
	private static final long REQUEST_DELAY = 30 * 1000l;

	/**
	 * Saved state from onCreate, handed to MapView.onCreate so the map view can restore itself.
	 */
	private Bundle mBundle;
	/**
	 * Kept so that later replies move the courier with setPosition instead of adding another
	 * marker; null until initCourierMarker adds one, and reset with the view.
	 */
	private Marker courierMarker;

	private MapView mMapView;
	private GoogleMap mMap;
	private TextView mStatusValue;
	private ImageView mCourierPic;
	private TextView mCourierText;
	private View mEmptyLayout;
	private View mMainLayout;
	private View mCourierView;
	private View rootView;
	private View urgentQ;

	/**
	 * A cancelled Timer cannot be scheduled again. pauseUpdating sets this to null; a new view
	 * or onResume of an open order makes a new one.
	 */
	private Timer mTimer = new Timer();
	/**
	 * Last successful state reply; null until one arrives, which is why onResume and the urgent
	 * question listener check it first.
	 */
	OrderState mRequestedOrder;

	/**
	 * Order that is polled; read from the arguments in onCreateView or taken from the first
	 * history order, and no status request is sent while it is null.
	 */
	String mOrderHash;

	/**
	 * The hash is stored under ORDER_HASH_KEY; a null hash makes onCreateView fall back to the
	 * history request.
	 */
	public static StatusFragment newInstance(String order_hash) {
		StatusFragment fragment = new StatusFragment();
		Bundle args = new Bundle();
		args.putSerializable(ORDER_HASH_KEY, order_hash);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Back from a pause, an open order's refreshing starts again.
		HistoryOrderStatus status = mRequestedOrder == null ? null
				: HistoryOrderStatus.getByServerName(mRequestedOrder.getOrder().getStatus());
		// Restarts only when pauseUpdating has cleared the timer and there is an order to poll
		// whose last known status is neither canceled nor complete; before any reply the status is
		// null, which passes. A completed order already stopped its timer in the reply, so none is
		// made here.
		if (mTimer == null && mOrderHash != null && status != HistoryOrderStatus.CANCELED
				&& status != HistoryOrderStatus.COMPLETE) {
			mTimer = new Timer();
			// One request right away, then the repeating task after the first 30 s.
			performStatusRequest();
			mTimer.schedule(new StatusRefreshTimerTask(), REQUEST_DELAY,
					REQUEST_DELAY);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Polling stops before the map pauses, so no reply redraws a paused map.
		pauseUpdating();
		mMapView.onPause();
	}

	/**
	 * cancel drops every scheduled task and purge clears them from the queue; null tells onResume
	 * and onCreateView that a new Timer is needed. cancelAllRequests acts on the shared spice
	 * manager, so any pending request on it is dropped, including a reply still in flight.
	 */
	private void pauseUpdating() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		RequestSender.getInstance().getSpiceManager().cancelAllRequests();
	}

	@Override
	public void onStop() {
		super.onStop();
		((ApplicationRootActivity) getActivity()).getActionCartItem()
				.switchToBasketActionBar();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The map, its courier marker and camera go with the view; a new view builds them again.
		mMap = null;
		courierMarker = null;
		// The next reply rebuilds the status text and map in full, and the camera may be framed
		// again.
		isFirstTime = true;
		isCameraSetNeeded = true;
	}

	@Override
	public void onDestroy() {
		// The MapView needs every lifecycle call forwarded; it is destroyed before the fragment
		// itself.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = savedInstanceState;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_status, container, false);

		((IFragmentActivity) getActivity()).restoreActionBar(CacheResSingleton
				.getInstance().getDictionaryString(
						CacheResSingleton.buildLabelName("status_title")));

		// Arguments are required here: a fragment not made through newInstance has none, and this
		// line throws.
		mOrderHash = getArguments().getString(ORDER_HASH_KEY);

		TextView statusText = (TextView) rootView.findViewById(R.id.statusText);
		statusText
				.setText(CacheResSingleton.getInstance().getDictionaryString(
						CacheResSingleton.buildLabelName("status_text")));

		mMainLayout = rootView.findViewById(R.id.mainStatusLayout);
		mEmptyLayout = rootView.findViewById(R.id.mainEmptyLayout);
		mCourierView = rootView.findViewById(R.id.courierView);

		mCourierPic = (ImageView) rootView.findViewById(R.id.courierImage);

		mCourierText = (TextView) rootView.findViewById(R.id.courierTitle);
		mStatusValue = (TextView) rootView
				.findViewById(R.id.statusFieldValue);

		TextView statusNotAvailaable = (TextView) rootView
				.findViewById(R.id.status_not_available_text);
		statusNotAvailaable.setVisibility(View.GONE);
		statusNotAvailaable.setText(CacheResSingleton
				.getInstance()
				.getDictionaryString(
						CacheResSingleton
								.buildLabelName("status_not_available_text")));
		urgentQ = rootView.findViewById(R.id.btn_urgent_question);
		((TextView) urgentQ).setText(CacheResSingleton.getInstance()
				.getDictionaryString(
						CacheResSingleton.buildLabelName("status_callback")));
		urgentQ.setOnClickListener(new UrgentQuestionListener());

		// Initialised before any marker icons are made, since BitmapDescriptorFactory needs the
		// maps library set up.
		MapsInitializer.initialize(getActivity());

		mMapView = (MapView) rootView.findViewById(R.id.mapview);
		mMapView.onCreate(mBundle);

		// mMap is cleared in onDestroyView, so a recreated view takes the map from its new
		// MapView.
		if (mMap == null) {
			mMap = ((MapView) rootView.findViewById(R.id.mapview)).getMap();
		}
		mMap.setOnMarkerClickListener(this);
		// A view created again after a pause needs a new timer.
		if (mTimer == null) {
			mTimer = new Timer();
		}

		// No hash means the order must first be found through the history; otherwise polling
		// starts at once.
		if (mOrderHash == null) {
			performHistoryRequest();
		} else {
			performStatusRequest();
			if (mTimer != null) {
				mTimer.schedule(new StatusRefreshTimerTask(), REQUEST_DELAY,
						REQUEST_DELAY);
			}
		}

		((TextView) rootView.findViewById(R.id.progress_text))
				.setText(CacheResSingleton.getInstance().getDictionaryString(
						CacheResSingleton.buildLabelName("loading")));
		return rootView;
	}

	/**
	 * Redraws the map from mRequestedOrder. It clears every marker, then adds either the
	 * restaurant marker (restaurant order with a named restaurant) or the customer address marker
	 * (non-empty full address), then the courier marker. The camera is framed once the map has
	 * loaded.
	 */
	private void setupMap() {

		mMap.clear();

		mMap.setMyLocationEnabled(true);

		if (mRequestedOrder != null) {
			if (mRequestedOrder.getOrder().isRestaurant()
					&& mRequestedOrder != null
					&& mRequestedOrder.getRest() != null
					&& mRequestedOrder.getRest().getName() != null
					&& mRequestedOrder.getRest().getName().length() > 0) {
				// Kept in a field so animateCamera can fit it together with the courier.
				restaurant_point = mRequestedOrder.getRest().getLatLng();
				String restaurant_title = mRequestedOrder.getRest().getName();
				mMap.addMarker(new MarkerOptions()
						.position(restaurant_point)
						.title(restaurant_title)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.mark_restaurant_small)));
			} else if (mRequestedOrder.getCustomerAddress() != null
					&& mRequestedOrder.getCustomerAddress().getFull_address() != null
					&& mRequestedOrder.getCustomerAddress().getFull_address()
							.length() > 0) {
				customer_point = mRequestedOrder.getCustomerAddress()
						.getLatLng();
				String customer_title = mRequestedOrder.getCustomerAddress()
						.getFull_address();
				mMap.addMarker(new MarkerOptions()
						.position(customer_point)
						.title(customer_title)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.mark_my_address_small)));
			}

			// The point may be null when neither a courier nor a restaurant position is known;
			// animateCamera then frames only the points it has.
			LatLng courierPoint = initCourierMarker();
			animateCamera(courierPoint, true);

		}

	}

	/**
	 * Set by setupMap and read by animateCamera; each stays null until its marker is drawn.
	 */
	LatLng restaurant_point = null;
	LatLng customer_point = null;

	/**
	 * isFirstTime picks a full refreshUi for the next reply; isCameraSetNeeded stays true until
	 * two or more points have been framed, so later courier moves do not zoom the camera again.
	 */
	private boolean isFirstTime = true;
	private boolean isCameraSetNeeded = true;

	/**
	 * Counts the known points. Example: courier and customer known gives 2, so the camera fits
	 * both with 130 px padding over 1000 ms, and framing is no longer needed. Only the courier
	 * known gives 1, so the camera goes to the current city's centre at zoom 9, and the next
	 * courier update tries again.
	 */
	private void animateCamera(LatLng courierPoint, boolean animateWithCallback) {
		if (isCameraSetNeeded) {
			// Construct Builder
			int points = 0;
			final LatLngBounds.Builder bounds = LatLngBounds.builder();
			if (courierPoint != null) {
				bounds.include(courierPoint);
				points++;
			}
			if (customer_point != null) {
				bounds.include(customer_point);
				points++;
			}
			if (restaurant_point != null) {
				bounds.include(restaurant_point);
				points++;
			}
			if (points >= 2) {
				isCameraSetNeeded = false;
			}

			final int finalPoints = points;
			final Runnable animate = new Runnable() {
				@Override
				public void run() {
					try {
						// bounds.build() is called only with at least two points; newLatLngBounds
						// throws IllegalStateException while the map has no size yet, and the
						// catch just logs it.
						if (finalPoints >= 2) {
							mMap.animateCamera(CameraUpdateFactory
									.newLatLngBounds(bounds.build(), 130), 1000, null);
						} else {
							mMap.animateCamera(CameraUpdateFactory
									.newLatLngZoom(CitySingleton.getInstance().getCurrentCity().getLatLng(), 9.0f), 1000, null);
						}
					} catch (IllegalStateException e) {
						Log.i("GoogleMaps", e.toString());
					}
				}
			};

			// The full setup waits for the map to load before moving the camera; courier updates
			// move it at once.
			if (animateWithCallback) {
				mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						animate.run();
					}
				});
			} else {
				animate.run();
			}
		}
	}

	@Nullable
	private LatLng initCourierMarker() {
		LatLng courierPoint = null;
		if (mRequestedOrder.getCourier() != null
				&& mRequestedOrder.getCourier().getName() != null) {
			courierPoint = mRequestedOrder.getCourier().getLatLng();
			String courier_title = mRequestedOrder.getCourier().getName();
			if (courierPoint != null) {
				courierMarker = mMap.addMarker(new MarkerOptions()
						.position(courierPoint)
						.title(courier_title)
						.anchor(0.7f, 1f)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.mark_avto_small)));
			}
		} else if (mRequestedOrder.getRest() != null
				&& mRequestedOrder.getRest().getName() != null
				&& mRequestedOrder.getRest().getName().length() > 0) {
			courierPoint = mRequestedOrder.getRest().getLatLng();
			String restaurant_title = mRequestedOrder.getRest().getName();
			if (courierPoint != null) {
				courierMarker = mMap
						.addMarker(new MarkerOptions()
								.position(courierPoint)
								.title(restaurant_title)
								.anchor(0.7f, 1f)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.mark_avto_small)));
			}
		}
		return courierPoint;
	}

	/**
	 * Runs only while attached and once the order has a status. The lowercased status is looked up
	 * in statusMapAsap for "asap" and statusMapExact for "exact_time", and in statusMap when the
	 * type is null. Any other type, or a status missing from the chosen map, leaves the text as it
	 * was.
	 */
	private void refreshUi() {
		if (getActivity() != null && mRequestedOrder.getOrder() != null
				&& mRequestedOrder.getOrder().getStatus() != null) {

			mMainLayout.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);

			String keyword = mRequestedOrder.getOrder().getStatus()
					.toLowerCase();

			if (mRequestedOrder.getOrder().getDelivery_date_type() != null) {
				boolean asap_key = mRequestedOrder.getOrder()
						.getDelivery_date_type()
						.equals("asap");
				boolean exact_key = mRequestedOrder.getOrder()
						.getDelivery_date_type()
						.equals("exact_time");

				if (asap_key) {
					if (Common.statusMapAsap.get(keyword) != null) {
						mStatusValue.setText(Common.statusMapAsap.get(keyword));
					}
				} else if (exact_key) {
					if (Common.statusMapExact.get(keyword) != null) {
						mStatusValue.setText(Common.statusMapExact
								.get(keyword));
					}
				}
			} else {
				if (Common.statusMap.get(keyword) != null) {
					mStatusValue.setText(Common.statusMap.get(keyword));
				}
			}

			if (mRequestedOrder.getCourier() != null) {
				// Picasso loads the courier photo in the background and sets it on the image view
				// when it arrives.
				Picasso.with(getActivity())
						.load(mRequestedOrder.getCourier().getMobile_photo())
						.into(mCourierPic);
				if (mRequestedOrder.getCourier().getName() != null
						&& mRequestedOrder.getCourier().getName().length() > 0) {
					String courierFormat = CacheResSingleton
							.getInstance()
							.getDictionaryString(
									CacheResSingleton
											.buildLabelName("status_courier_text"));
					mCourierText.setText(String
							.format(courierFormat,
									mRequestedOrder.getCourier().getName()));

				} else {
					// Without a courier name, a dictionary format is shown with its %@
					// placeholders removed.
					mCourierText
							.setText(CacheResSingleton
									.getInstance()
									.getDictionaryString(
											"pizzahut.newmobile.ios.FORMAT_COURIER")
									.replaceAll("%@", ""));
				}
			}
			// mMap is null between onDestroyView and the next onCreateView, and the map is skipped
			// then.
			if (mMap != null) {
				setupMap();
			}
		}
	}

	/**
	 * Asks for the order history of the current city and locale to find an order to track.
	 */
	private void performHistoryRequest() {
		RequestSender.getInstance().getSpiceManager()
				.execute(new SpringAndroidSpiceRequest<HistoryOrder.List>(
						HistoryOrder.List.class) {

					@Override
					public HistoryOrder.List loadDataFromNetwork()
							throws Exception {
						String actualLocale = CacheResSingleton.getInstance()
								.getActualLocale();
						final String url = Common.ROOT_HTTP + "/"
								+ actualLocale + "/api/order/history?"
								+ Common.CITY_ID
								+ CitySingleton.getInstance().getCurrentCityId()
								+ "&" + Common.API_VERSION + "&"
								+ Common.DEVICE_TYPE;
						return getRestTemplate().getForObject(url,
								HistoryOrder.List.class);
					}
				}, null, REQUEST_DELAY,
						new RequestListener<HistoryOrder.List>() {
							@Override
							public void onRequestFailure(SpiceException e) {
								BasketSingleton.getInstance()
										.toastFailureRequest(e);
							}

							@Override
							public void onRequestSuccess(
									HistoryOrder.List result) {
								if (result == null) {
									BasketSingleton.getInstance()
											.toastSuccessNullRequest();
								} else if (!result.isOK()) {
									BasketSingleton.getInstance()
											.toastSuccessStatusRequest(result);
								} else {
									// A reply arriving after the fragment left its activity is
									// ignored.
									if (getActivity() != null) {
										if (result.getOrders() != null
												&& result.getOrders().size() > 0) {
											// The first order in the list is the one tracked.
											mOrderHash = result.getOrders()
													.get(0).getHash();

											if (mOrderHash != null) {
												performStatusRequest();
												// A reply after a pause leaves the timer to onResume.
												if (mTimer != null) {
													mTimer.schedule(
														new StatusRefreshTimerTask(),
														REQUEST_DELAY,
														REQUEST_DELAY);
												}
												// Polling has started, so the empty state below is
												// skipped.
												return;
											}
										}
										// No order with a hash was found: the empty layout
										// replaces the status layout and a warning dialog is
										// shown.
										mMainLayout
										.setVisibility(View.GONE);
										mEmptyLayout
												.setVisibility(View.VISIBLE);
										BasketSingleton
												.getInstance()
												.customWarningDialog(
														getFragmentManager(),
														CacheResSingleton
																.getInstance()
																.getDictionaryString(
																		CacheResSingleton
																				.buildLabelName("status_not_available_text")));
									}
								}
							}
						});
	}

	private void performStatusRequest() {
		if (mOrderHash != null) {
			OrderStatusRequest request = new OrderStatusRequest(mOrderHash);
			RequestSender.getInstance().getSpiceManager()
					.execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<OrderState>() {
						@Override
						public void onRequestFailure(SpiceException e) {
							BasketSingleton.getInstance().toastFailureRequest(
									e);
						}

						@Override
						public void onRequestSuccess(OrderState result) {
							if (result == null) {
								BasketSingleton.getInstance()
										.toastSuccessNullRequest();
							} else if (!result.isOK()) {
								BasketSingleton.getInstance()
										.toastSuccessStatusRequest(result);
							} else {
								if (getActivity() != null) {
									mRequestedOrder = result;

									// The first reply after a view is created builds the whole
									// screen; later replies only move the courier.
									if (isFirstTime) {
										isFirstTime = false;
										refreshUi();
									} else {
										refreshCourierPosition();
									}
									HistoryOrderStatus status = HistoryOrderStatus.getByServerName(mRequestedOrder.getOrder().getStatus());
									// A final status stops polling and hides the urgent question
									// button. Example: a first reply with status complete still
									// builds the screen, then cancels the timer so no further
									// polls run.
									if(HistoryOrderStatus.CANCELED == status || HistoryOrderStatus.COMPLETE == status){
										pauseUpdating();
										urgentQ.setVisibility(View.GONE);
									}else{
										urgentQ.setVisibility(View.VISIBLE);
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Acts only for a courier with a name and a position; it adds the marker if none exists yet,
	 * or moves the existing one. The camera is then moved without waiting for the map to load.
	 */
	private void refreshCourierPosition() {
		if (mRequestedOrder.getCourier() != null
				&& mRequestedOrder.getCourier().getName() != null
				&& mRequestedOrder.getCourier().getName().length() >= 0) {

			LatLng courierPoint = mRequestedOrder.getCourier().getLatLng();
			if (courierPoint != null) {
				if (courierMarker == null) {
					initCourierMarker();
				} else {
					courierMarker.setPosition(courierPoint);
				}
				animateCamera(courierPoint, false);
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		return true;
	}

	/**
	 * The Timer runs this on its own thread; the request is posted to the UI thread so that the
	 * views and fields are only touched there.
	 */
	class StatusRefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					performStatusRequest();
				}
			});
		}
	}

	/**
	 * Acts only once the order's phone is known. The progress bar is shown and the button disabled
	 * against repeated taps until the Runnable given to OrderSingleton runs.
	 */
	private class UrgentQuestionListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mRequestedOrder != null && mRequestedOrder.getOrder() != null
					&& mRequestedOrder.getOrder().getPhone() != null) {

				final View progressBar = rootView.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
				urgentQ.setEnabled(false);
				OrderSingleton
						.getInstance()
						.performUrgentQuestionRequest(
								mRequestedOrder.getOrder().getPhone(),
								new Runnable() {

									@Override
									public void run() {
										progressBar.setVisibility(View.GONE);
										urgentQ.setEnabled(true);
									}
								});
			}
		}
	}
}
