/*
 * Shared base for combo step fragments: it holds the parent combo fragment, the step's category
 * carried in the fragment arguments, and the next-step button whose label shows the combo's full
 * price. Call init before the fragment's view is created so that loadStepModifierCategory finds
 * the category. Call setBaseFragment before initButtonText runs, because that method reads the
 * price from the parent. Subclasses supply their own price and modifier list.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.Button;

import com.vallaro.model.BasketModel.TripleMenuItem;
import com.vallaro.singletons.CacheResSingleton;

public abstract class ComboStepBaseFragment extends Fragment {
    protected static final String STEP_MODIFIER_CATEGORY_KEY = "step_modifier_category";
    protected ComboProductsFragment comboProductsFragment;
    protected Button nextStepButton;
    protected TripleMenuItem.StepModifierCategory stepModifierCategory;
    protected Handler handler = new Handler();

    protected LayoutInflater inflater;

    public void setBaseFragment(ComboProductsFragment fragment) {
        comboProductsFragment = fragment;
    }

    /**
     * Stores the category as a Serializable inside a new arguments Bundle, which replaces any
     * arguments set earlier.
     */
    public void init(TripleMenuItem.StepModifierCategory stepModifierCategory){
        Bundle bundle = new Bundle();
        bundle.putSerializable(STEP_MODIFIER_CATEGORY_KEY, stepModifierCategory);
        setArguments(bundle);
    }

    protected void loadStepModifierCategory(){
        stepModifierCategory = (TripleMenuItem.StepModifierCategory) getArguments().getSerializable(STEP_MODIFIER_CATEGORY_KEY);
    }

    protected void initButtonTextDelayed(){
        // Posts initButtonText to the fragment's handler and runs it 200 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initButtonText();
            }
        }, 200);
    }

    protected void initButtonText(){
        int fullPrice = comboProductsFragment.getFullPrice(this);
        // Gets the label template from the dictionary and formats the parent's int full price into
        // it with String.format.
        nextStepButton.setText(String.format((CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("combo_step_next_button"))),  fullPrice));
    }

    public abstract void saveModifiers();
    protected abstract int getPrice();
}
