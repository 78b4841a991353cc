/*
 * Sauce step of a combo: shows every sauce of its modifier category with plus and minus buttons
 * and keeps the sum of counts within the category's maximum. Each change redraws the list and
 * refreshes the button price, which comes from the parent's getFullPrice and this class's
 * getPrice. Chosen sauces go to the parent under SAUCES_INDEX when the view is created, on a tab
 * switch and on the final button. The final button sends the whole combo if the minimum is met.
 */
package com.vallaro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.linearlistview.LinearListView;
import com.vallaro.R;
import com.vallaro.model.BasketModel.TripleMenuItem;
import com.vallaro.singletons.CacheResSingleton;

import java.util.ArrayList;
import java.util.List;

public class ComboSaucesStepFragment extends ComboStepBaseFragment {

    /**
     * One Sauce per modifier in category order, shared with the adapter rows.
     */
    private List<Sauce> sauces;

    /**
     * Bounds on the sum of counts across all sauces, not per sauce.
     */
    private int maxCount, minCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Kept so the adapter can inflate rows.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.combo_step_layout,
                container, false);

        nextStepButton = (Button) view.findViewById(R.id.next_step_button);

        // Must run first, because the limits and modifiers below are read from
        // stepModifierCategory.
        loadStepModifierCategory();

        maxCount = stepModifierCategory.getMax_amount();
        minCount = stepModifierCategory.getMin_amount();

        sauces = new ArrayList<Sauce>();

        for (TripleMenuItem.StepModifier stepModifier : stepModifierCategory
                .getModifiers()) {
            Sauce sauce = new Sauce(stepModifier);
            // Every method here uses only the first case of a modifier, for default count, price
            // and modifier id alike.
            int defaultCount = stepModifier.getCases().get(0)
                    .getDefault_count();
            sauce.setCount(defaultCount);
            sauces.add(sauce);
        }

        ((TextView) view.findViewById(R.id.step_title))
                .setText(stepModifierCategory.getStep_name());

        final SauceAdapter adapter = new SauceAdapter(getActivity(), sauces);

        LinearListView saucesListView = (LinearListView) view
                .findViewById(R.id.products_list);
        saucesListView.setAdapter(adapter);

        // Below the minimum it shows a toast with the minimum and sends nothing; otherwise it
        // saves the current counts before addProduct reads them.
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getTotalCount() < minCount) {
                    Toast.makeText(
                            getActivity(),
                            String.format(
                                    CacheResSingleton
                                            .getInstance()
                                            .getDictionaryString(
                                                    CacheResSingleton
                                                            .buildLabelName("sauces_not_enough_template")),
                                    minCount), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    saveModifiers();

                    comboProductsFragment.addProduct();
                }
            }
        });

        // Saving at creation gives the parent the default sauces even if the user never touches
        // this step.
        saveModifiers();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        initButtonTextDelayed();
    }

    @Override
    protected int getPrice() {
        int sauceTotalPrice = 0;
        for(Sauce sauce: sauces) {
            if(sauce.getCount() > 0) {
                sauceTotalPrice += Double.valueOf(sauce.getStepModifier().getCases().get(0).getModifier().getIiko_real_price()) * sauce.getCount();
            }
        }
        return sauceTotalPrice;
    }

    @Override
    public void saveModifiers() {
        // Only sauces with a positive count are sent, and the list replaces the parent's earlier
        // one.
        List<Pair<String, Integer>> stepModifiers = new ArrayList<Pair<String, Integer>>();

        for (Sauce sauce : sauces) {
            if (sauce.getCount() > 0) {
                stepModifiers.add(new Pair<String, Integer>(sauce
                        .getStepModifier().getCases().get(0)
                        .getProduct_modifier_id(), sauce.getCount()));
            }
        }

        comboProductsFragment
                .setModifiers(ComboProductsFragment.SAUCES_INDEX, stepModifiers);
    }

    @Override
    protected void initButtonText() {
        int price = comboProductsFragment.getFullPrice(this);

        nextStepButton.setText(String.format(
                CacheResSingleton.getInstance().getDictionaryString(
                        CacheResSingleton
                                .buildLabelName("combo_step_final_button")),
                price));
    }

    /**
     * Holds a count with no bounds of its own; the adapter's buttons keep it from going below zero
     * or past the total limit.
     */
    class Sauce {
        int count;
        TripleMenuItem.StepModifier stepModifier;

        public Sauce(TripleMenuItem.StepModifier stepModifier) {
            this.stepModifier = stepModifier;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public TripleMenuItem.StepModifier getStepModifier() {
            return stepModifier;
        }

        public void decrease() {
            count--;
        }

        public void increase() {
            count++;
        }
    }

    class SauceAdapter extends ArrayAdapter<Sauce> {

        public static final int layoutId = R.layout.custom_modifier_item;

        public SauceAdapter(Context cnt, List<Sauce> objects) {
            super(cnt, layoutId, objects);
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ModifierItemHolder modHolder = null;

            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
                modHolder = new ModifierItemHolder();
                modHolder.ItemName = (TextView) convertView
                        .findViewById(R.id.modifierTitle);
                modHolder.ItemPrice = (TextView) convertView
                        .findViewById(R.id.modifierPrice);
                modHolder.ButtonMinus = (Button) convertView
                        .findViewById(R.id.btnModMinus);
                modHolder.ItemCount = (TextView) convertView
                        .findViewById(R.id.modifierCount);
                modHolder.ButtonPlus = (Button) convertView
                        .findViewById(R.id.btnModPlus);

                convertView.setTag(modHolder);
            } else {
                modHolder = (ModifierItemHolder) convertView.getTag();
            }

            convertView.findViewById(R.id.modifierImage).setVisibility(
                    View.GONE);

            if (position % 2 != 0)
                convertView.setBackgroundColor(getResources().getColor(
                        R.color.gray_overlay));

            final Sauce sauce = getItem(position);

            modHolder.ItemName.setText(sauce.getStepModifier().getTitle());
            modHolder.ItemPrice.setText(sauce.getStepModifier().getPrice());
            modHolder.ItemCount.setText(Integer.toString(sauce.getCount()));

            // Minus stops at zero. The change is saved to the parent only on a tab switch or the
            // final button, not here.
            modHolder.ButtonMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(position).getCount() > 0) {
                        getItem(position).decrease();
                        SauceAdapter.this.notifyDataSetChanged();
                        initButtonText();
                    }
                }
            });
            modHolder.ButtonPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAddingAvailable()) {
                        getItem(position).increase();
                        SauceAdapter.this.notifyDataSetChanged();
                        initButtonText();
                    }
                }
            });

            return convertView;
        }

        private class ModifierItemHolder {
            Button ButtonMinus;
            Button ButtonPlus;
            TextView ItemCount;
            TextView ItemName;
            TextView ItemPrice;
        }
        
        /**
         * Sum of counts over all rows.
         */
        public int getTotalCount() {
            int count = 0;
            
            for (int i = 0; i < getCount(); i++) {
                count += getItem(i).getCount();
            }
            
            return count;
        }

        /**
         * Allows a plus only while the total is under the maximum: with max 3, a total of 2 passes
         * and reaches 3, and 3 is refused.
         */
        private boolean isAddingAvailable() {
            return getTotalCount() <= maxCount - 1;
        }
    }
}
