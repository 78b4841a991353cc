/*
 * Offers a list of combo step modifiers to pick from, each shown with its own title and
 * description. The factory stores the given list as itemList directly, so initItemsList has
 * nothing to build and leaves the list as passed.
 */
package com.vallaro.dialog;

import android.content.Context;
import android.widget.AdapterView;

import com.vallaro.adapter.ItemChooseAdapter;
import com.vallaro.model.BasketModel.TripleMenuItem;

import java.util.List;

public class ChooseComboProductDialog extends ItemChooseDialog<TripleMenuItem.StepModifier>
    implements AdapterView.OnItemClickListener{


    public static ChooseComboProductDialog newInstance( List<TripleMenuItem.StepModifier> stepModifiers,
                                           ItemChooseDialog.OnItemClickListener<TripleMenuItem.StepModifier>
            onItemClickListener ){
        ChooseComboProductDialog fragment = new ChooseComboProductDialog();
        // The list is kept by reference, so later changes made by the caller show up in this
        // dialog's items.
        fragment.itemList = stepModifiers;
        fragment.onItemClickListener = onItemClickListener;
        return fragment;
    }

    /**
     * Left empty because the items come from newInstance.
     */
    @Override
    public void initItemsList(Context context) {

    }

    @Override
    protected ItemChooseAdapter<TripleMenuItem.StepModifier> createAdapter() {
        return new ModifierAdapter( getActivity(), itemList );
    }

    private class ModifierAdapter extends ItemChooseAdapter<TripleMenuItem.StepModifier>
    {
        public ModifierAdapter( Context context, List<TripleMenuItem.StepModifier> listItems )
        {
            super(context, listItems);
        }

        @Override
        protected int getImageResInt(TripleMenuItem.StepModifier item) {
            return 0;
        }

        @Override
        protected String getImageResString(TripleMenuItem.StepModifier item) {
            return null;
        }

        @Override
        public String getTitle(TripleMenuItem.StepModifier item) {
            return item.getTitle();
        }

        @Override
        public String getDescription(TripleMenuItem.StepModifier item) {
            return item.getDescription();
        }
    }
}
