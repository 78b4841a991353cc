/*
 * Lists the products of one order, one row per product, with its title and a price line made of
 * count, times sign, sum and currency sign. Row views are found once and kept in a holder on the
 * row's tag; font and text are set on every bind.
 */
package com.vallaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.History.HistoryProduct;
import com.vallaro.singletons.CacheResSingleton;

import java.util.List;

public class HistoryProductAdapter extends ArrayAdapter<HistoryProduct> {

    private int layoutResourceID;
    private LayoutInflater mInflater;
    private Context mContext;
    List<HistoryProduct> productList;

    /**
     * The layout must contain productTitleText and priceValueText, because getView casts those ids
     * to TextView.
     */
    public HistoryProductAdapter(Context context, int layoutResourceID, List<HistoryProduct> historyProduct)
    {
        super(context, layoutResourceID, historyProduct);
        mContext = context;
        this.layoutResourceID = layoutResourceID;
        productList = historyProduct;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public HistoryProduct getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductHolder productHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResourceID, parent, false);

            productHolder = new ProductHolder();
            productHolder.productText = (TextView) convertView.findViewById(R.id.productTitleText);
            productHolder.productPriceText = (TextView) convertView.findViewById(R.id.priceValueText);
            convertView.setTag(productHolder);
        } else {
            productHolder = (ProductHolder) convertView.getTag();
        }

        // The context is cast to Activity to reach its assets, so the adapter must be built with
        // an Activity context.
        Typeface fontTypeface = Typeface.createFromAsset(((Activity) mContext).getAssets(),"fonts/RFGRegular.ttf");
        productHolder.productText.setTypeface(fontTypeface);
        productHolder.productPriceText.setTypeface(fontTypeface);
        productHolder.productText.setText(getItem(position).getTitle());
        // Example: count 2 and product_sum 150 give 2 x 150, followed directly by the ruble_sign
        // dictionary string.
        productHolder.productPriceText.setText(getItem(position).getCount()+ " x "+getItem(position).getProduct_sum() + getRubleSign());

        return convertView;
    }

    /**
     * Looked up in the cached dictionary on every call, so the sign shows whatever the cache holds
     * at bind time.
     */
    @NonNull
    private String getRubleSign() {
        return CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ruble_sign"));
    }

    private static class ProductHolder {
        TextView productText;
        TextView productPriceText;
    }
}
