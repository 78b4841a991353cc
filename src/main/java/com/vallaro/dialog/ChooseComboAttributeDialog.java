/*
 * Builds a pick list of the distinct values of one attribute id across the cases of a combo step.
 * For each value it keeps the first case that offers it, and it shows the value's title and
 * description through a private adapter. The factory method puts the step, attribute id and click
 * listener straight onto fields, including ones from ItemChooseDialog, instead of into arguments.
 */
package com.vallaro.dialog;

import android.content.Context;
import android.widget.AdapterView;

import com.vallaro.adapter.ItemChooseAdapter;
import com.vallaro.model.BasketModel.TripleMenuItem;
import com.vallaro.model.Products.Syntetic.Attribute;

import java.util.ArrayList;
import java.util.List;

public class ChooseComboAttributeDialog extends ItemChooseDialog<ChooseComboAttributeDialog.AttributeItem>
    implements AdapterView.OnItemClickListener{


    private TripleMenuItem.StepModifier stepModifier;
    private String attrId;
    private String synteticId;

    /**
     * Public attribute id constants; this class itself only compares getAttrId() against the
     * attrId passed to newInstance.
     */
    public static final String SIZE_ATTR_ID = "2";
    public static final String DOUGH_ATTR_ID = "3";
    public static final String FLAVOR_ATTR_ID = "9";

    public static ChooseComboAttributeDialog newInstance( TripleMenuItem.StepModifier stepModifier,
                                                  String attrId, ItemChooseDialog.OnItemClickListener<AttributeItem>
            onItemClickListener){
        ChooseComboAttributeDialog fragment = new ChooseComboAttributeDialog();
        fragment.stepModifier = stepModifier;
        fragment.attrId = attrId;
        fragment.onItemClickListener = onItemClickListener;
        return fragment;
    }

    @Override
    public void initItemsList(Context context) {
        itemList = new ArrayList<>();
        List<String> foundValues = new ArrayList<>();
        // Takes the first attribute in each case that has the wanted id and a value id not seen
        // yet, and the break then moves on to the next case, so a case adds at most one item.
        // Example: cases A and B both with size value "x" and case C with "y" give two items, A/x
        // and C/y.
        for( TripleMenuItem.TripleProductCase tripleProductCase : stepModifier.getCases() ){
            for( Attribute attribute : tripleProductCase.getAttributesList() ){
                if( attribute.getAttrId().equals( attrId) && !foundValues.contains( attribute
                        .getAttrValId() )){
                    itemList.add( new AttributeItem( tripleProductCase, attribute ));
                    foundValues.add(attribute.getAttrValId());
                    break;
                }
            }
        }
    }

    @Override
    protected ItemChooseAdapter<AttributeItem> createAdapter() {
        return new AttributeAdapter( getActivity(), itemList );
    }

    private class AttributeAdapter extends ItemChooseAdapter<AttributeItem>
    {
        public AttributeAdapter( Context context, List<AttributeItem> listItems )
        {
            super(context, listItems);
        }

        @Override
        protected int getImageResInt(AttributeItem item) {
            return 0;
        }

        @Override
        protected String getImageResString(AttributeItem item) {
            return null;
        }

        @Override
        public String getTitle(AttributeItem item) {
            return item.attribute.getAttrValueTitle();
        }

        @Override
        public String getDescription(AttributeItem item) {
            return item.attribute.getAttrValueDescription();
        }
    }

    /**
     * Pairs the chosen attribute value with the case it came from, so the click listener gets
     * both.
     */
    public static class AttributeItem{

        public AttributeItem( TripleMenuItem.TripleProductCase tripleProductCase, Attribute
                attribute ){
            this.tripleProductCase = tripleProductCase;
            this.attribute = attribute;
        }
        TripleMenuItem.TripleProductCase tripleProductCase;
        Attribute attribute;

        public TripleMenuItem.TripleProductCase getTripleProductCase() {
            return tripleProductCase;
        }

        public Attribute getAttribute() {
            return attribute;
        }


    }
}
