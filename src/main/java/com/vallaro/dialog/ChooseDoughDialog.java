/*
 * Offers exactly two dough choices for a product: traditional first, pan second. Each choice has a
 * dictionary title and help text, a drawable, and the product id that variant maps to. The factory
 * method sets the product details and the listener.
 */
package com.vallaro.dialog;

import android.content.Context;
import android.widget.AdapterView;

import com.vallaro.R;
import com.vallaro.adapter.ItemChooseAdapter;
import com.vallaro.model.DoughItem;
import com.vallaro.model.Products.ProductDetailed;
import com.vallaro.singletons.CacheResSingleton;

import java.util.ArrayList;
import java.util.List;

public class ChooseDoughDialog extends ItemChooseDialog<DoughItem>
    implements AdapterView.OnItemClickListener{


    private ProductDetailed.Details mProduct;

    public static ChooseDoughDialog newInstance( ProductDetailed.Details mProduct, ItemChooseDialog.OnItemClickListener<DoughItem>
            onItemClickListener){
        ChooseDoughDialog fragment = new ChooseDoughDialog();
        fragment.mProduct = mProduct;
        fragment.onItemClickListener = onItemClickListener;
        return fragment;
    }

    @Override
    public void initItemsList(Context context) {
        String pan_id, trad_id;
        // The type "pan" means this product is the pan variant and its trad2pan id is the
        // traditional one; any other type counts as traditional. Example: id "10", type "pan",
        // trad2pan id "11" give traditional "11" and pan "10". The type must be non-null, since
        // equals is called on it.
        if( mProduct.getTrad2pan_type().equals( "pan" )){
            pan_id = mProduct.getId();
            trad_id = mProduct.getTrad2pan_id();
        } else {
            trad_id = mProduct.getId();
            pan_id = mProduct.getTrad2pan_id();
        }
        // The order is fixed: index 0 is traditional and index 1 is pan.
        itemList = new ArrayList<>();
        DoughItem ditem = new DoughItem( CacheResSingleton.getInstance().getDictionaryString
                ("rest.product.list.choose_trad"),
                CacheResSingleton.getInstance().getDictionaryString("rest.product.list.choose_trad.help"),
                R.drawable.testo_super);
        ditem.setDoughId(trad_id);
        itemList.add( ditem );
        DoughItem ditem1 = new DoughItem( CacheResSingleton.getInstance().getDictionaryString
                ("rest.product.list.choose_pan"),
                CacheResSingleton.getInstance().getDictionaryString("rest.product.list.choose_pan.help"),
                R.drawable.testo_pan);
        ditem1.setDoughId(pan_id);
        itemList.add( ditem1 );
    }

    @Override
    protected ItemChooseAdapter<DoughItem> createAdapter() {
        return new DoughAdapter( getActivity(), itemList );
    }

    private class DoughAdapter extends ItemChooseAdapter<DoughItem>
    {
        public DoughAdapter( Context context, List<DoughItem> listItems )
        {
            super(context, listItems);
        }

        @Override
        protected int getImageResInt(DoughItem item) {
            return 0;
        }

        @Override
        protected String getImageResString(DoughItem item) {
            return null;
        }

        @Override
        public String getTitle(DoughItem item) {
            return item.getItemName();
        }

        @Override
        public String getDescription(DoughItem item) {
            return item.getItemDiscription();
        }
    }
}
