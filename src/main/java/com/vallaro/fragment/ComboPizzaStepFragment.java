/*
 * Builds one combo step in which the user fills a fixed number of pizza slots, each with a
 * product, dough and size. onCreateView expands every case's default count into a defaults list,
 * fills the slots from it, pads any remaining slot with the first modifier's first case, and binds
 * the slots to PizzaAdapter. Row clicks open choose dialogs whose callbacks change the shared
 * PizzaItem, refresh the list and recompute the button text. saveModifiers sends one modifier id
 * per slot to the parent combo fragment, and getPrice sums the slots' real prices. The isOneStep
 * flag, set through setOneStep, decides whether the next button finishes the combo or moves on to
 * the snacks step.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.vallaro.ProgressCallback;
import com.vallaro.R;
import com.vallaro.dialog.ChooseComboAttributeDialog;
import com.vallaro.dialog.ChooseComboAttributeDialog.AttributeItem;
import com.vallaro.dialog.ChooseComboProductDialog;
import com.vallaro.dialog.ItemChooseDialog;
import com.vallaro.model.BasketModel.TripleMenuItem.StepModifier;
import com.vallaro.model.BasketModel.TripleMenuItem.TripleProductCase;
import com.vallaro.model.Products.Syntetic.Attribute;
import com.vallaro.singletons.CacheResSingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ComboPizzaStepFragment extends ComboStepBaseFragment {
    private boolean isOneStep;
    private List<PizzaItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.combo_step_layout, container, false);
        nextStepButton = (Button) view.findViewById(R.id.next_step_button);
        // Runs before any read of stepModifierCategory below, including the title and the max
        // amount.
        loadStepModifierCategory();
        TextView stepTitle = (TextView) view.findViewById(R.id.step_title);
        stepTitle.setText(stepModifierCategory.getStep_name());

        // Max amount is only a capacity hint; the list stays empty until the slot loop below adds
        // exactly that many items.
        items = new ArrayList<>(stepModifierCategory.getMax_amount());

        //set default items
        List<Pair<StepModifier, TripleProductCase>> defaultsPizza = new ArrayList<>();
        List<StepModifier> modifiers = stepModifierCategory.getModifiers();
        for (StepModifier modifier : modifiers) {
            List<TripleProductCase> cases = modifier.getCases();
            for (TripleProductCase tpCase : cases) {
                final int defaultPizzaCount = tpCase.getDefault_count();
                for (int i = 0; i < defaultPizzaCount; i++) {
                    defaultsPizza.add(new Pair<>(modifier, tpCase));
                }
            }
        }

        // Slots beyond the defaults are padded; defaults beyond max amount are dropped. With the
        // example above and a max amount of 3, slots 1 and 2 get A/a1 and slot 3 gets the first
        // modifier's first case.
        for (int i = 0; i < stepModifierCategory.getMax_amount(); i++) {
            Pair<StepModifier, TripleProductCase> slotChoice;
            if (i < defaultsPizza.size()) {
                slotChoice = defaultsPizza.get(i);
            } else {
                // Padding needs at least one modifier with at least one case, otherwise get(0)
                // throws IndexOutOfBoundsException.
                StepModifier stepModifier = stepModifierCategory.getModifiers().get(0);
                slotChoice = new Pair<>(stepModifier, stepModifier.getCases().get(0));
            }
            // Slot numbers shown to the user are 1-based, so position 0 is labelled with 1.
            PizzaItem item = new PizzaItem(slotChoice.first, slotChoice.second, i + 1);
            // A new PizzaItem has null dough and size, so they stay null if the case carries
            // neither attribute, and the row then leaves those titles unset.
            setSizeAndDoughAttrs(slotChoice.second, item);
            items.add(item);
        }
        final PizzaAdapter adapter = new PizzaAdapter(getActivity(), items);
        adapter.setPizzaItemClickListener(new PizzaItemClickListener() {
            @Override
            public void onPizzaClicked(final PizzaItem item, int position) {
                ChooseComboProductDialog dialog = ChooseComboProductDialog.newInstance(stepModifierCategory.getModifiers(), new ItemChooseDialog.OnItemClickListener<StepModifier>() {
                    @Override
                    public void onItemClick(StepModifier stepItem) {
                        // Choosing a product resets the slot to that modifier's first case, then
                        // re-derives dough and size from it. A value the new case lacks keeps its
                        // earlier setting.
                        item.stepModifier = stepItem;
                        TripleProductCase tripleProductCase = stepItem.getCases().get(0);
                        item.chosenProductCase = tripleProductCase;
                        setSizeAndDoughAttrs(tripleProductCase, item);
                        adapter.notifyDataSetChanged();
                        // The button text is recomputed because the price depends on the chosen
                        // case.
                        initButtonText();
                    }
                });
                dialog.show(getFragmentManager(), "ChooseComboProductDialog");
            }

            @Override
            public void onDoughClicked(final PizzaItem item, int position) {
                // DOUGH_ATTR_ID requests the dough attributes of this slot's modifier.
                ChooseComboAttributeDialog dialog = ChooseComboAttributeDialog.newInstance(item.stepModifier, ChooseComboAttributeDialog.DOUGH_ATTR_ID, new ItemChooseDialog.OnItemClickListener<AttributeItem>() {
                    @Override
                    public void onItemClick(AttributeItem attributeItem) {
                        // Only the picked attribute and the case come from the dialog item; the
                        // slot's size attribute is not re-derived here.
                        item.doughItem = attributeItem.getAttribute();
                        item.chosenProductCase = attributeItem.getTripleProductCase();
                        adapter.notifyDataSetChanged();
                        initButtonText();
                    }
                });
                dialog.show(getFragmentManager(), "DoughChooseComboAttributeDialog");
            }

            @Override
            public void onSizeClicked(final PizzaItem item, int position) {
                // SIZE_ATTR_ID requests the size attributes of this slot's modifier.
                ChooseComboAttributeDialog dialog = ChooseComboAttributeDialog.newInstance(item.stepModifier, ChooseComboAttributeDialog.SIZE_ATTR_ID, new ItemChooseDialog.OnItemClickListener<AttributeItem>() {
                    @Override
                    public void onItemClick(AttributeItem attributeItem) {
                        // Mirrors the dough handler: only the size attribute and the case change,
                        // and the dough attribute is left as it was.
                        item.sizeItem = attributeItem.getAttribute();
                        item.chosenProductCase = attributeItem.getTripleProductCase();
                        adapter.notifyDataSetChanged();
                        initButtonText();
                    }
                });
                dialog.show(getFragmentManager(), "DoughChooseComboAttributeDialog");
            }
        });
        ((LinearListView) view.findViewById(R.id.products_list)).setAdapter(adapter);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOneStep is read when clicked, so setOneStep may be called at any time before
                // the click.
                if (isOneStep) { //TODO define which one is correct variant (isOneStep or stepModifierCategory.getMax_amount() == 1)
                    // Saving comes before addProduct so the parent holds the latest slot choices
                    // when the product is added.
                    saveModifiers();
                    comboProductsFragment.addProduct();
                } else {
                    comboProductsFragment.selectStep(R.id.snacks_step);
                }
            }
        });
        // Saving at creation gives the parent the default choices even if the user never opens a
        // dialog.
        saveModifiers();
        return view;
    }

    /**
     * DOUGH_ATTR_ID is dough and SIZE_ATTR_ID is size, and any other id is ignored. If the case has
     * neither, the item keeps its previous dough and size values.
     */
    private void setSizeAndDoughAttrs(TripleProductCase tripleProductCase, PizzaItem item) {
        // Later attributes overwrite earlier ones with the same id, so the last dough and last
        // size in the list win.
        List<Attribute> attributesList = tripleProductCase.getAttributesList();
        for (Attribute attribute : attributesList) {
            if (attribute.getAttrId().equals(ChooseComboAttributeDialog.DOUGH_ATTR_ID)) {
                item.doughItem = attribute;
            } else if (attribute.getAttrId().equals(ChooseComboAttributeDialog.SIZE_ATTR_ID)) {
                item.sizeItem = attribute;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initButtonTextDelayed();
    }

    @Override
    public void saveModifiers() {
        List<Pair<String, Integer>> modifiers = new ArrayList<>();
        // Each slot adds its own pair with quantity 1, so two slots holding the same case yield
        // two pairs, not one pair with quantity 2.
        for (PizzaItem pizzaItem : items) {
            modifiers.add(new Pair<>(pizzaItem.chosenProductCase.getProduct_modifier_id(), 1));
        }
        // This step always writes to the pizza modifier group.
        comboProductsFragment.setModifiers(ComboProductsFragment.PIZZA_INDEX, modifiers);
    }

    @Override
    protected int getPrice() {
        // The compound assignment converts the running sum back to int after each addition and
        // drops any fraction. For example, 0 + 349.5 becomes 349.
        int price = 0;
        for (PizzaItem pizzaItem : items) {
            price += Double.valueOf(pizzaItem.chosenProductCase.getModifier().getIiko_real_price());
        }
        return price;
    }

    @Override
    protected void initButtonText() {
        if (isOneStep) {
            int fullPrice = comboProductsFragment.getFullPrice(this);
            // In one-step mode the label is the dictionary template formatted with the parent's
            // full price, which the parent computes with this fragment passed in.
            nextStepButton.setText(String.format(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("combo_step_final_button")), fullPrice));
        } else {
            super.initButtonText();
        }
    }

    public void setOneStep(boolean oneStep) {
        isOneStep = oneStep;
    }

    /**
     * Callbacks from a row to the fragment. The fragment supplies the only implementation, which
     * opens the dialogs.
     */
    private interface PizzaItemClickListener {
        void onPizzaClicked(PizzaItem item, int position);

        void onDoughClicked(PizzaItem item, int position);

        void onSizeClicked(PizzaItem item, int position);
    }

    /**
     * Mutable state of one slot. The same instances live in items, in the adapter and in the
     * dialog callbacks, so a change made in a callback shows after notifyDataSetChanged.
     */
    class PizzaItem {
        StepModifier stepModifier;
        TripleProductCase chosenProductCase;
        Attribute doughItem;
        Attribute sizeItem;
        /**
         * 1-based slot number used only for the row label.
         */
        int itemPosition;

        public PizzaItem(StepModifier stepModifier, TripleProductCase chosenProductCase, int itemPosition) {
            this.stepModifier = stepModifier;
            this.chosenProductCase = chosenProductCase;
            this.itemPosition = itemPosition;
        }
    }

    class PizzaAdapter extends ArrayAdapter<PizzaItem> {
        /**
         * Passed to the ArrayAdapter constructor, although getView inflates its rows itself.
         */
        public static final int layoutId = R.layout.combo_pizza_item;
        private PizzaItemClickListener pizzaItemClickListener;

        /**
         * The adapter keeps the fragment's items list, so the fragment and the adapter read the
         * same PizzaItem objects.
         */
        public PizzaAdapter(Context context, List<PizzaItem> objects) {
            super(context, layoutId, objects);
        }

        public void setPizzaItemClickListener(PizzaItemClickListener pizzaItemClickListener) {
            this.pizzaItemClickListener = pizzaItemClickListener;
        }

        /**
         * Caches a row's child views so a recycled row skips repeated findViewById lookups.
         */
        private class ModifierItemHolder {
            TextView ItemName;
            TextView ItemDescription;
            TextView pizzaIndexText;
            TextView ItemPrice;
            ImageView ItemImage;
            ProgressBar progressBar;
            TextView DoughTitle;
            TextView SizeTitle;
            TextView ruble_sign;
            View pizzaInfoLayout;
            View chooseDoughLayout;
            View chooseSizeLayout;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ModifierItemHolder modHolder;
            // Views are looked up only when a row is first inflated; a recycled row gets its
            // holder back from the view tag.
            if (convertView == null) {
                // Uses the fragment's inflater saved in onCreateView, so rows can only be built
                // after that call.
                convertView = inflater.inflate(R.layout.combo_pizza_item, parent, false);
                modHolder = new ModifierItemHolder();
                modHolder.ItemName = (TextView) convertView.findViewById(R.id.tvTitle);
                modHolder.ItemDescription = (TextView) convertView.findViewById(R.id.tvDescription);
                modHolder.ItemPrice = (TextView) convertView.findViewById(R.id.btnAdd);
                modHolder.ItemImage = (ImageView) convertView.findViewById(R.id.ivImage);
                modHolder.pizzaIndexText = (TextView) convertView.findViewById(R.id.pizza_index);
                // This unformatted template is replaced on every bind by the formatted text below.
                modHolder.pizzaIndexText.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("pizza_index_template"))); //todo make single pizza index
                modHolder.DoughTitle = (TextView) convertView.findViewById(R.id.doughTitle);
                modHolder.SizeTitle = (TextView) convertView.findViewById(R.id.sizeTitle);
                modHolder.pizzaInfoLayout = convertView.findViewById(R.id.pizza_info_layout);
                modHolder.chooseDoughLayout = convertView.findViewById(R.id.choose_dough_layout);
                modHolder.chooseSizeLayout = convertView.findViewById(R.id.choose_size_layout);
                modHolder.ruble_sign = (TextView) convertView.findViewById(R.id.ruble_sign);
                modHolder.ruble_sign.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ruble_sign")));
                modHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.image_progress);
                convertView.setTag(modHolder);
            } else {
                modHolder = (ModifierItemHolder) convertView.getTag();
            }

            convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            final PizzaItem item = getItem(position);
            // The template is formatted with the 1-based slot number, not with the list position.
            modHolder.pizzaIndexText.setText(String.format(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("pizza_index_template")), item.itemPosition));
            StepModifier stepModifier = item.stepModifier;
            modHolder.ItemName.setText(stepModifier.getTitle());
            modHolder.ItemDescription.setText(stepModifier.getDescription());
            // The row shows the display price, while getPrice sums the real price of the same
            // modifier.
            modHolder.ItemPrice.setText(item.chosenProductCase.getModifier().getIiko_price()); // Цена от продукта
            // The bar is shown before each load and handed to ProgressCallback along with the
            // image request.
            modHolder.progressBar.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(item.chosenProductCase.getModifier().getPic()).into(modHolder.ItemImage, new ProgressCallback(modHolder.progressBar));
            if (item.doughItem != null) {
                modHolder.DoughTitle.setText(item.doughItem.getAttrValueTitle());
            }
            if (item.sizeItem != null) {
                modHolder.SizeTitle.setText(item.sizeItem.getAttrValueTitle());
            }

            // Listeners are set again on every bind, so a recycled row calls back with the item
            // and position it now shows.
            if (pizzaItemClickListener != null) {
                modHolder.pizzaInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pizzaItemClickListener.onPizzaClicked(item, position);
                    }
                });
                modHolder.chooseDoughLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pizzaItemClickListener.onDoughClicked(item, position);
                    }
                });
                modHolder.chooseSizeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pizzaItemClickListener.onSizeClicked(item, position);
                    }
                });
            }
            return convertView;
        }
    }
}
