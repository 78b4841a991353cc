/*
 * Renders one Product as a spice-list row, inflating the same product-item layout used for
 * favourites. The constructor inflates the layout and sets the ruble label once; update fills the
 * title, short description and price, and tags the add button with the product id. A tap on the
 * button sends that id to the ViewClickListener given through setButtonClickListener. The row
 * exposes its single image view to the list through getImageView and getImageViewCount.
 */
package com.vallaro.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.spicelist.SpiceListItemView;
import com.vallaro.R;
import com.vallaro.model.Products.Syntetic.Product;
import com.vallaro.singletons.CacheResSingleton;

public class ProductView extends LinearLayout implements SpiceListItemView<Product> {
    ViewClickListener addBtnListener;
    private Product mProduct;
    private ProductHolder mProductHolder;
    private Context mContext;

    public void setButtonClickListener(ViewClickListener addClickListener) {
        addBtnListener = addClickListener;
    }

    public ProductView(Context context) {
        super(context);
        inflateView(context);
        // mContext is assigned after inflation, so inflateView has to work from its context
        // parameter.
        mContext = context;
    }

    private void inflateView(Context context) {

        // Inflating with this as root attaches the layout's children to this LinearLayout, which
        // the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.custom_product_item, this);

        mProductHolder = new ProductHolder();
        mProductHolder.ItemImage = (ImageView) findViewById(R.id.ivImage);
        mProductHolder.ItemName = (TextView) findViewById(R.id.tvTitle);
        mProductHolder.ItemDescription = (TextView) findViewById(R.id.tvDescription);
        mProductHolder.ItemButtonAdd = (TextView) findViewById(R.id.btnAdd);
        mProductHolder.ruble_sign = (TextView)findViewById(R.id.ruble_sign);
        mProductHolder.ruble_sign.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ruble_sign")));
    }

    @Override
    public void update(Product _product) {
        mProduct = _product;

        mProductHolder.ItemName.setText(_product.getTitle());
        mProductHolder.ItemDescription.setText(_product.getShort_description());
        // The layout's own label beside the price shows the sign.
        mProductHolder.ItemButtonAdd.setText(_product.getIiko_price());
        // Keeping the id in the tag lets the shared listener know which product a recycled row
        // currently shows.
        mProductHolder.ItemButtonAdd.setTag(_product.getId());
        mProductHolder.ItemButtonAdd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The tag is cast to String, and addBtnListener must be set before the first tap.
                ProductView.this.addBtnListener.onButtonAddClicked((String)v.getTag());
            }
        });
    }

    /**
     * The label is looked up again on every call.
     */
    @NonNull
    private String getRubleSign() {
        // Performs the same dictionary lookup that inflateView uses for the ruble label.
        return CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ruble_sign"));
    }

    @Override
    public Product getData() {
        return mProduct;
    }

    /**
     * imageIndex is ignored because getImageViewCount reports a single image.
     */
    @Override
    public ImageView getImageView(int imageIndex) {
        return mProductHolder.ItemImage;
    }

    @Override
    public int getImageViewCount() {
        return 1;
    }

    /**
     * Receives the product id stored in the add button's tag.
     */
    public interface ViewClickListener {
        void onButtonAddClicked(String productId);
    }
    private class ProductHolder {
        ImageView ItemImage;
        TextView ItemName;
        TextView ItemDescription;
        TextView ItemButtonAdd;
        TextView ruble_sign;
    }
}
