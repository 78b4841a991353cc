/*
 * Fills a fixed number of combo snack slots from the step category's default cases, lets the user
 * swap any slot through a case-chooser dialog, and reports the slots and their summed price to the
 * parent combo fragment. onCreateView reads the category from the arguments and flattens every
 * case's default_count into (modifier, case) pairs. It turns the first max_amount pairs into
 * SnackItem entries and binds them to a LinearListView through SnacksAdapter. The items list is
 * the shared state: the dialog callback edits it in place, and getPrice and saveModifiers read it.
 * onCreateView calls saveModifiers once the slots are built.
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
import com.vallaro.dialog.ChooseComboCaseDialog;
import com.vallaro.dialog.ItemChooseDialog;
import com.vallaro.model.BasketModel.TripleMenuItem;
import com.vallaro.model.Products.Syntetic.Attribute;
import com.vallaro.singletons.CacheResSingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ComboSnacksStepFragment extends ComboStepBaseFragment{

    /**
     * One entry per slot, max_amount entries in total; a dialog choice replaces the fields of an
     * entry rather than the entry itself, so the list size never changes after onCreateView.
     */
    List<SnackItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in the base-class field because SnacksAdapter.getView inflates its rows with this
        // inflater.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.combo_step_layout, container, false);

        nextStepButton = (Button) view.findViewById(R.id.next_step_button);

        // Must run before any use of stepModifierCategory; it reads the category that init stored
        // in the arguments.
        loadStepModifierCategory();

        ((TextView) view.findViewById(R.id.step_title)).setText(stepModifierCategory.getStep_name());

        // The argument is only an initial capacity; the list is still empty until the loop below
        // adds to it.
        items = new ArrayList<SnackItem>(stepModifierCategory.getMax_amount());
        // Each case appears once per unit of its default_count, in modifier order then case order;
        // for example, cases A with count 2 and B with count 1 give [A, A, B].
        List<Pair<TripleMenuItem.StepModifier, TripleMenuItem.TripleProductCase>> defaultCases = new ArrayList<Pair<TripleMenuItem.StepModifier, TripleMenuItem.TripleProductCase>>();
        for (TripleMenuItem.StepModifier stepModifier : stepModifierCategory.getModifiers()) {
            for (TripleMenuItem.TripleProductCase productCase : stepModifier.getCases()) {
                for (int i = 0; i < productCase.getDefault_count(); i++) {
                    defaultCases.add(new Pair<TripleMenuItem.StepModifier, TripleMenuItem.TripleProductCase>(stepModifier, productCase));
                }
            }
        }

        // Slot i takes the i-th default pair, so defaultCases needs at least max_amount entries or
        // get(i) throws IndexOutOfBoundsException; with [A, A, B] and max_amount 2, the slots are
        // A, A and B is left out.
        for (int i = 0; i < stepModifierCategory.getMax_amount(); i++) {
            Attribute caseAttr = null;
            TripleMenuItem.TripleProductCase productCase = defaultCases.get(i).second;
                // The last attribute with FLAVOR_ATTR_ID wins; caseAttr stays null when none matches.
                for(Attribute attribute : productCase.getAttributesList()) {
                    if(attribute.getAttrId().equals(ChooseComboAttributeDialog.FLAVOR_ATTR_ID)){
                        caseAttr = attribute;
                    }
                }
            items.add(new SnackItem(defaultCases.get(i).first, productCase, caseAttr));
        }

        final SnacksAdapter adapter = new SnacksAdapter(getActivity(), items);
        LinearListView products_list = (LinearListView) view.findViewById(R.id.products_list);
        products_list.setAdapter(adapter);
        products_list.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView linearListView, View view, final int i, long l) {

                // The dialog offers only the cases of the first modifier and is given the same
                // attribute id FLAVOR_ATTR_ID that was used for the defaults.
                ChooseComboCaseDialog dialog = ChooseComboCaseDialog.newInstance(stepModifierCategory.getModifiers().get(0).getCases(), ChooseComboAttributeDialog.FLAVOR_ATTR_ID, new ItemChooseDialog.OnItemClickListener<ChooseComboCaseDialog.CaseItem>() {
                    @Override
                    public void onItemClick(final ChooseComboCaseDialog.CaseItem item) {
                        // The case and attribute are replaced in the existing SnackItem; the
                        // adapter is then told to redraw, and the button label is recomputed
                        // through the parent's full price.
                        items.get(i).productCase = item.getProductCase();
                        items.get(i).attribute = item.getAttribute();
                        adapter.notifyDataSetChanged();

                        initButtonText();
                    }
                });
                dialog.show(getFragmentManager(), "ChooseComboProductDialog");

            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next-step button always moves the parent to the sauces step.
                comboProductsFragment.selectStep(R.id.sauces_step);
            }
        });

        saveModifiers();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the price label 200 ms later, through the base class's handler.
        initButtonTextDelayed();
    }

    @Override
    protected int getPrice() {
        int price = 0;
        for (SnackItem snackItem : items){
            price += Double.valueOf(snackItem.productCase.getModifier().getIiko_real_price());
        }
        return price;
    }

    @Override
    public void saveModifiers() {
        // Emits one (product modifier id, 1) pair per slot, so repeated cases stay as separate
        // entries; slots [A, A] give [(A,1), (A,1)], stored under SNACKS_INDEX in the parent.
        List<Pair<String, Integer>> modifiers = new ArrayList<Pair<String, Integer>>();
        for (SnackItem snackItem : items){
            modifiers.add(new Pair<String, Integer>(snackItem.productCase.getProduct_modifier_id(),1));
        }
        comboProductsFragment.setModifiers(ComboProductsFragment.SNACKS_INDEX, modifiers);
    }

    /**
     * One slot: its modifier, the chosen case, and the flavor attribute, which is null when the
     * case has none.
     */
    class SnackItem{
        TripleMenuItem.StepModifier stepModifier;
        TripleMenuItem.TripleProductCase productCase;
        Attribute attribute;

        public SnackItem(TripleMenuItem.StepModifier stepModifier, TripleMenuItem.TripleProductCase productCase, Attribute attribute) {
            this.stepModifier = stepModifier;
            this.productCase = productCase;
            this.attribute = attribute;
        }
    }

    /**
     * Draws each slot as a product row and uses a view holder kept in the row's tag.
     */
    class SnacksAdapter extends ArrayAdapter<SnackItem> {

        public static final int layoutId = R.layout.custom_product_item;

        public SnacksAdapter(Context context, List<SnackItem> objects)
        {
            super(context, layoutId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ModifierItemHolder modHolder;
            // A row is inflated and its holder filled only when there is no recycled view; the
            // ruble sign is set once here because it is the same for every slot.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.custom_product_item, parent, false);
                // заполняем холдер
                modHolder = new ModifierItemHolder();
                modHolder.ItemName = (TextView) convertView.findViewById(R.id.tvTitle);
                modHolder.ItemDescription = (TextView) convertView.findViewById(R.id.tvDescription);
                modHolder.ItemPrice = (TextView) convertView.findViewById(R.id.btnAdd);
                modHolder.ItemImage = (ImageView) convertView.findViewById(R.id.ivImage);
                modHolder.ruble_sign = (TextView) convertView.findViewById(R.id.ruble_sign);
                modHolder.ruble_sign.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ruble_sign")));
                modHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.image_progress);
                convertView.setTag(modHolder);

            } else
            {
                modHolder = (ModifierItemHolder) convertView.getTag();
            }
            // The arrow is made visible on every bind, whether the row is new or recycled.
            convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            final SnackItem item = getItem(position);

            final TripleMenuItem.TripleProductCaseModifier caseModifier = item.productCase.getModifier();

            modHolder.ItemName.setText(caseModifier.getIiko_name());
            modHolder.ItemName.setTextSize(20);
            modHolder.ItemPrice.setText(caseModifier.getIiko_real_price());
            // A null attribute clears the description, so a recycled row does not keep the
            // previous slot's text.
            modHolder.ItemDescription.setText(item.attribute != null ? item.attribute.getAttrValueDescription() : null);

            // The progress bar is shown before each image load and handed to ProgressCallback
            // along with the load.
            modHolder.progressBar.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(caseModifier.getPic()).into( modHolder.ItemImage, new ProgressCallback(modHolder.progressBar));

            // возвращаем конструкцию с текущими ячейками
            return convertView;
        }

        private class ModifierItemHolder
        {
            TextView ItemName;
            TextView ItemDescription;
            TextView ItemPrice;
            ImageView ItemImage;
            TextView ruble_sign;
            ProgressBar progressBar;
        }
    }
}
