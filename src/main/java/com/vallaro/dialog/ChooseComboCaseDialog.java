/*
 * Lists each case of a combo step as one pick item, titled by the case modifier's name. Each item
 * is described by the value of one attribute id looked up in that case. The factory method sets
 * the case list, attribute id and listener directly on the fields.
 */
package com.vallaro.dialog;

import android.content.Context;
import android.widget.AdapterView;

import com.vallaro.adapter.ItemChooseAdapter;
import com.vallaro.model.BasketModel.TripleMenuItem;
import com.vallaro.model.Products.Syntetic.Attribute;

import java.util.ArrayList;
import java.util.List;

public class ChooseComboCaseDialog extends ItemChooseDialog<ChooseComboCaseDialog.CaseItem>
    implements AdapterView.OnItemClickListener{


    List<TripleMenuItem.TripleProductCase> productCases;
    private String attributeDesriptionId;

    public static ChooseComboCaseDialog newInstance(List<TripleMenuItem.TripleProductCase>
                                               productCases,
                                               String attributeDesriptionId,
                                           ItemChooseDialog.OnItemClickListener<CaseItem>
            onItemClickListener){
        ChooseComboCaseDialog fragment = new ChooseComboCaseDialog();
        fragment.productCases = productCases;
        fragment.onItemClickListener = onItemClickListener;
        fragment.attributeDesriptionId = attributeDesriptionId;
        return fragment;
    }

    @Override
    public void initItemsList(Context context) {
        itemList = new ArrayList<>();
        // Adds one item per case in input order, with no removal of duplicates, so three cases
        // give three items.
        for( TripleMenuItem.TripleProductCase productCase : productCases ){
            Attribute caseAttr = null;
            // There is no break, so when several attributes share the id the last one wins. When
            // none matches, caseAttr stays null and the item has no attribute.
            for( Attribute attribute : productCase.getAttributesList() ){
                if( attribute.getAttrId().equals( attributeDesriptionId )){
                    caseAttr = attribute;
                }
            }
            itemList.add( new CaseItem( productCase, caseAttr ) );
        }
    }

    @Override
    protected ItemChooseAdapter<CaseItem> createAdapter() {
        return new ModifierAdapter( getActivity(), itemList );
    }

    private class ModifierAdapter extends ItemChooseAdapter<CaseItem>
    {
        public ModifierAdapter( Context context, List<CaseItem> listItems )
        {
            super(context, listItems);
        }

        @Override
        protected int getImageResInt(CaseItem item) {
            return 0;
        }

        @Override
        protected String getImageResString(CaseItem item) {
            return null;
        }

        @Override
        public String getTitle(CaseItem item) {
            // The title comes from the case's modifier, so each case needs a non-null
            // getModifier().
            return item.productCase.getModifier().getIiko_name();
        }

        /**
         * A case without an attribute of the requested id has no description.
         */
        @Override
        public String getDescription(CaseItem item) {
            return item.attribute != null ? item.attribute.getAttrValueDescription() : null;
        }
    }

    /**
     * Holds a case and its matched attribute; the attribute may be null.
     */
    public static class CaseItem{

        private TripleMenuItem.TripleProductCase productCase;
        private Attribute attribute;

        public CaseItem( TripleMenuItem.TripleProductCase productCase,  Attribute attribute ){
            this.productCase = productCase;
            this.attribute = attribute;
        }

        public TripleMenuItem.TripleProductCase getProductCase() {
            return productCase;
        }

        public Attribute getAttribute() {
            return attribute;
        }


    }
}
