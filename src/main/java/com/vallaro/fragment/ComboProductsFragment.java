/*
 * Loads a combo product by the id passed to newInstance and lets the user build it in up to three
 * steps (pizza, snacks, sauces), each a step fragment placed in its own frame and picked with a
 * radio group. onResume fetches the item, and on a good response initSubFragments creates the step
 * fragments and links each back to this fragment. The steps then call setModifiers, getFullPrice,
 * selectStep and addProduct, so those calls need a loaded item and created steps. addProduct
 * merges every step's saved modifiers and posts them. It then refreshes the basket and ends with
 * cart feedback or a login suggestion.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.dialog.LoginSuggestionDialogFragment;
import com.vallaro.model.AddProductResponse;
import com.vallaro.model.BasketModel.TripleMenuItem;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.request.AddProductPostRequest;
import com.vallaro.request.TripleMenuItemRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ComboProductsFragment extends Fragment implements IStepFragment {

    /**
     * Argument key under which newInstance stores the product id that onResume reads back.
     */
    public static final String PRODUCT_ID_KEY = "product_id";
    /**
     * Positions in the item's step_modifiers list, also used as keys of the modifiers map;
     * CHICKEN_INDEX has no step fragment and only feeds getFullPrice.
     */
    public static final int PIZZA_INDEX = 0;
    public static final int SNACKS_INDEX = 1;
    public static final int SAUCES_INDEX = 2;
    public static final int CHICKEN_INDEX = 3;

    private TripleMenuItem tripleMenuItem;

    /**
     * Snacks and sauces stay null for a one-step item, which is why getFullPrice checks them for
     * null.
     */
    private ComboStepBaseFragment pizzaStepFragment, snacksStepFragment, saucesStepFragment;

    /**
     * The step now shown; its modifiers are saved before the user leaves it, so choices survive a
     * tab switch.
     */
    private ComboStepBaseFragment lastSelectedFragment;

    private RadioGroup buttons;

    /**
     * Step index to that step's chosen (modifier id, count) pairs; addProduct reads every entry.
     */
    private Map<Integer, List<Pair<String, Integer>>> modifiers = new HashMap<Integer, List<Pair<String, Integer>>>();
    /**
     * True when the loaded item has exactly one step entry; then only the pizza step exists and
     * the tabs are hidden.
     */
    private boolean isOneStep = false;


    public ComboProductsFragment() {
    }

    /**
     * Replaces any earlier list for the same step, so each save holds the step's full current
     * choice, not an increment.
     */
    public void setModifiers(int index, List<Pair<String, Integer>> stepModifiers) {
        modifiers.put(index, stepModifiers);
    }

    public static ComboProductsFragment newInstance(String productId) {
        ComboProductsFragment fragment = new ComboProductsFragment();
        Bundle args = new Bundle();

        args.putString(PRODUCT_ID_KEY, productId);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_combo_product, container, false);

        ((IFragmentActivity) getActivity()).restoreActionBar("");

        final FrameLayout pizzaStepLayout = (FrameLayout) view.findViewById(R.id.pizza_step_layout);
        final FrameLayout snacksStepLayout = (FrameLayout) view.findViewById(R.id.snacks_step_layout);
        final FrameLayout saucesStepLayout = (FrameLayout) view.findViewById(R.id.sauces_step_layout);

        buttons = (RadioGroup) view.findViewById(R.id.buttons);

        ((RadioButton) buttons.findViewById(R.id.pizza_step))
                .setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("combo_pizza_label")));
        ((RadioButton) buttons.findViewById(R.id.snacks_step))
                .setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("combo_snacks_label")));
        ((RadioButton) buttons.findViewById(R.id.sauces_step))
                .setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("combo_sauce_label")));

        // Saves the outgoing step first, then picks the frame and fragment for the checked id; an
        // unknown id returns early and changes nothing.
        buttons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (lastSelectedFragment != null) {
                    lastSelectedFragment.saveModifiers();
                }

                View visibleView = null;

                switch (checkedId) {
                    case R.id.pizza_step:
                        visibleView = pizzaStepLayout;
                        lastSelectedFragment = pizzaStepFragment;
                        break;
                    case R.id.snacks_step:
                        visibleView = snacksStepLayout;
                        lastSelectedFragment = snacksStepFragment;
                        break;
                    case R.id.sauces_step:
                        visibleView = saucesStepLayout;
                        lastSelectedFragment = saucesStepFragment;
                        break;
                    default:
                        return;
                }

                // Button text is refreshed only on a resumed step, so a step whose views are not
                // yet created is not touched here.
                if(lastSelectedFragment.isResumed()) {
                    lastSelectedFragment.initButtonText();
                }

                // Hiding all three frames before showing one leaves exactly one step visible.
                pizzaStepLayout.setVisibility(FrameLayout.GONE);
                snacksStepLayout.setVisibility(FrameLayout.GONE);
                saucesStepLayout.setVisibility(FrameLayout.GONE);

                visibleView.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to the screen reloads the item and builds fresh
        // step fragments.
        RequestSender.getInstance().getSpiceManager().executeWithProgress(
                new TripleMenuItemRequest(getArguments().getString(PRODUCT_ID_KEY)),
                new RequestListener<TripleMenuItemRequest.TripleMenuItemResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        BasketSingleton.getInstance().toastFailureRequest(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(TripleMenuItemRequest.TripleMenuItemResponse tripleMenuItemResponse) {
                        // A null response, a non-OK status or a detached activity each only shows
                        // a toast or does nothing; only the last branch stores the item and builds
                        // the steps.
                        if (tripleMenuItemResponse == null) {
                            BasketSingleton.getInstance().toastSuccessNullRequest();
                        } else if (!tripleMenuItemResponse.isOK()) {
                            BasketSingleton.getInstance().toastSuccessStatusRequest(tripleMenuItemResponse);
                        } else if (getActivity() != null) {
                            tripleMenuItem = tripleMenuItemResponse.getData();
                            // For example, a step_modifiers list of size 1 makes this a one-step
                            // combo; any other size takes the three-step path.
                            isOneStep = (tripleMenuItem.getStep_modifiers().size() == 1);


                            ((IFragmentActivity) getActivity()).restoreActionBar(tripleMenuItem.getTitle());

                            initSubFragments(tripleMenuItem);
                        }
                    }
                });
    }

    private void initSubFragments(TripleMenuItem tripleMenuItem) {
        pizzaStepFragment = new ComboPizzaStepFragment();
        // Needs at least one step entry; the three-step path below also reads indexes 1 and 2, so
        // it needs at least three.
        pizzaStepFragment.init(tripleMenuItem.getStep_modifiers().get(PIZZA_INDEX));
        pizzaStepFragment.setBaseFragment(this);

        if(!isOneStep) {
            snacksStepFragment = new ComboSnacksStepFragment();
            saucesStepFragment = new ComboSaucesStepFragment();

            snacksStepFragment.init(tripleMenuItem.getStep_modifiers().get(SNACKS_INDEX));
            saucesStepFragment.init(tripleMenuItem.getStep_modifiers().get(SAUCES_INDEX));

            snacksStepFragment.setBaseFragment(this);
            saucesStepFragment.setBaseFragment(this);
        } else {
            ((ComboPizzaStepFragment) pizzaStepFragment).setOneStep(true);
        }


        // The child manager places the steps inside this fragment's frames, and replace swaps out
        // steps left from an earlier load.
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        FragmentTransaction ft =
                childFragmentManager.beginTransaction().replace(R.id.pizza_step_layout, pizzaStepFragment);
        if(!isOneStep) {
            ft
                    .replace(R.id.snacks_step_layout, snacksStepFragment)
                    .replace(R.id.sauces_step_layout, saucesStepFragment);
        }

        ft.commit();

        // An already checked pizza tab runs no listener, so the new pizza step is taken here.
        if (buttons.getCheckedRadioButtonId() == R.id.pizza_step) {
            lastSelectedFragment = pizzaStepFragment;
        }
        ((RadioButton) buttons.findViewById(R.id.pizza_step)).setChecked(true);

        if(isOneStep) {
            buttons.setVisibility(View.GONE);
        }
    }

    /**
     * The id must belong to a button in the radio group; checking it runs the listener, which
     * saves the current step and shows the new one.
     */
    public void selectStep(int checkedButtonId) {
        RadioButton stepButton = (RadioButton) buttons.findViewById(checkedButtonId);
        stepButton.setChecked(true);
    }

    /**
     * Merges all steps into form fields named modifier[id]. If pizza saved ("12", 1) and sauces
     * ("12", 2), the result is modifier[12] = 3; HashMap order does not change the sums.
     */
    public void addProduct() {
        MultiValueMap<String, String> parameterMap = new LinkedMultiValueMap<String, String>();
        for(List<Pair<String, Integer>> stepModifiers: modifiers.values()) {
            for(Pair<String, Integer> stepModifier : stepModifiers) {
                String modifierName = String.format("modifier[%s]", stepModifier.first);

                if (!parameterMap.containsKey(modifierName)) {
                    parameterMap.add(modifierName, String.valueOf(stepModifier.second));
                } else {
                    // Same modifier chosen in several steps: add up the counts
                    int newVal = Integer.valueOf(parameterMap.getFirst(modifierName)) + stepModifier.second;

                    parameterMap.set(modifierName, String.valueOf(newVal));
                }
            }
        }

        // tripleMenuItem must already be loaded by onResume, or getId fails.
        AddProductPostRequest add_request = new AddProductPostRequest(tripleMenuItem.getId(), parameterMap);
        // Progress is turned on here. It is turned off on failure, on a null or error response, when
        // the screen is gone, when the user goes to log in, or in onProductUpdated after the basket
        // refresh.
        RequestSender.getInstance().getSpiceManager().showProgress(true);
        RequestSender.getInstance().getSpiceManager().execute(add_request, new RequestListener<AddProductResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                BasketSingleton.getInstance().toastFailureRequest(spiceException);
                RequestSender.getInstance().getSpiceManager().showProgress(false);
            }

            @Override
            public void onRequestSuccess(AddProductResponse addProductResponse) {
                if (addProductResponse == null) {
                    RequestSender.getInstance().getSpiceManager().showProgress(false);
                    BasketSingleton.getInstance().toastSuccessNullRequest();
                } else if (!addProductResponse.isOK()) {
                    RequestSender.getInstance().getSpiceManager().showProgress(false);
                    BasketSingleton.getInstance().toastSuccessErrorsRequest(addProductResponse);
                } else if (getActivity() != null) {
                    // Only a good response with a live activity updates the basket, and progress
                    // stays on until updateCart finishes.
                    BasketSingleton.getInstance().addProductLocally(addProductResponse);

                    updateCart();
                } else {
                    RequestSender.getInstance().getSpiceManager().showProgress(false);
                }
            }
        });
    }
    
    /**
     * Refreshes the basket. On success it stops if the screen is gone, ends directly when the user
     * is logged in or was already offered login, and otherwise offers login first.
     */
    private void updateCart() {

		AddressesSingleton.IUICallback callback = new AddressesSingleton.IUICallback() {

			@Override
			public void onSuccess() {
				if (getActivity() == null) {
					RequestSender.getInstance().getSpiceManager().showProgress(false);
					return;
				}
				// The dialog flag is set when the suggestion is first shown, so later adds skip it
				// while the singleton keeps the flag.
				if (BasketSingleton.getInstance().isLogin()
						|| BasketSingleton.getInstance().isLoginDialogShown()) {
					onProductUpdated();
				} else {
					showLoginSuggestion();

				}
			}
		};

		BasketSingleton.getInstance().updateBasket(callback);
	}

	/**
	 * Positive answer turns off progress and opens login aimed at the basket; negative answer
	 * finishes as if logged in.
	 */
	private void showLoginSuggestion() {

		final LoginSuggestionDialogFragment dialog = LoginSuggestionDialogFragment
				.newInstance();
		final LoginSuggestionDialogFragment.OkCancelDialogListener dialogListener = new LoginSuggestionDialogFragment.OkCancelDialogListener() {

			@Override
			public void onPositiveDialogClicked() {
				RequestSender.getInstance().getSpiceManager().showProgress(false);
				((IFragmentActivity) getActivity()).replaceFragment(
						LoginFragment.newInstance(
								LoginFragment.AccountVisibility.SHOW,
								LoginFragment.DESTINATION_BASKET), "recipeFrag");
			}

			@Override
			public void onNegativeDialogClicked() {
				onProductUpdated();
			}
		};
		// Set dialog listener and show dialog
		dialog.setOkCancelListener(dialogListener);
		dialog.show(getFragmentManager(), "loginCancelDialogFragment");
		// Set dialog shown flag
		BasketSingleton.getInstance().setIsLoginDialogShown(true);
	}

	/**
	 * Turns off progress and plays the cart pulse and added-item animation with the item's
	 * picture; the activity must be an ApplicationRootActivity.
	 */
	private void onProductUpdated() {
		RequestSender.getInstance().getSpiceManager().showProgress(false);

		((ApplicationRootActivity) getActivity()).getActionCartItem().pulseCart();
		((ApplicationRootActivity) getActivity()).onItemAddedOnBasket(tripleMenuItem.getMobile_pic());

	}

    /**
     * Sum of the base price, the first case of every chicken modifier and each existing step's
     * getPrice. For example, base "10.9" becomes 10, and a chicken case of "2.5" gives 12, because
     * += on an int truncates after each addition.
     */
    public int getFullPrice(ComboStepBaseFragment stepBaseFragment) {
        // Throws NumberFormatException if the price string is not numeric; the cast truncates
        // toward zero.
        int fullPrice = (int)Double.valueOf(tripleMenuItem.getIiko_price()).doubleValue();
        // CHICKEN_INDEX has no fragment of its own, so the first case of each of its modifiers is
        // always added to the price.
        if(tripleMenuItem.getStep_modifiers().size() > CHICKEN_INDEX) {
            for(TripleMenuItem.StepModifier stepModifier: tripleMenuItem.getStep_modifiers().get(CHICKEN_INDEX).getModifiers()) {
                fullPrice += Double.valueOf(stepModifier.getCases().get(0).getModifier().getIiko_real_price());
            }
        }

        // The pizza step always exists once initSubFragments has run, so it is not null-checked.
        fullPrice += pizzaStepFragment.getPrice();

        if (snacksStepFragment != null) {
            fullPrice += snacksStepFragment.getPrice();
        }

        if (saucesStepFragment != null) {
            fullPrice += saucesStepFragment.getPrice();
        }

        return fullPrice;
    }

    /**
     * This screen counts as the menu step of the order flow.
     */
    @Override
    public OrderStep getFragmentStep() {
        return OrderStep.MenuStep;
    }
}
