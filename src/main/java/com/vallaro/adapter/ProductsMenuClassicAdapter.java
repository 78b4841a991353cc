/*
 * Binds a list of product items to rows of the product layout, each row showing a picture, title,
 * description and an add button with a price. An item is either a triple menu item or a synthetic
 * product, and getView fills the row from whichever one it holds. Rows are reused through a holder
 * kept in the view's tag, so views are looked up only when a row is first inflated. Pictures load
 * through Picasso, with the row's progress bar handed to a ProgressCallback. For a synthetic
 * product the add button carries the product id in its tag, and a click passes that id to the
 * registered ViewClickListener.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallaro.PHApp;
import com.vallaro.ProgressCallback;
import com.vallaro.R;
import com.vallaro.fragment.ProductsMenuFragment;
import com.vallaro.model.BasketModel.TripleMenuItem;
import com.vallaro.model.Products.Syntetic.Product;
import com.vallaro.model.Products.Syntetic.ProductCase;
import com.vallaro.model.Products.Syntetic.SynteticProduct;
import com.vallaro.singletons.CacheResSingleton;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsMenuClassicAdapter extends ArrayAdapter<ProductsMenuFragment.ProductItem>{
    private List<ProductsMenuFragment.ProductItem> mProductList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The same layout is given to the ArrayAdapter superclass and inflated in getView.
     */
    private static final int layoutResourceID = R.layout.custom_product_item;
    /**
     * Holder of the row being bound; each getView call sets it before any use.
     */
    private ProductHolder mProductHolder;
    ViewClickListener addBtnListener ;

    /**
     * Receives the product id stored in the add button's tag.
     */
    public interface ViewClickListener {
        void onButtonAddClicked(String value);
    }
    /**
     * The listener is read when a row is bound, so rows bound before this call get no click
     * handler until they are bound again.
     */
    public void setButtonClickListener(ViewClickListener addClickListener){
        this.addBtnListener = addClickListener;
    }
    public ProductsMenuClassicAdapter(Context context, List<ProductsMenuFragment.ProductItem> listItems) {
        super(context, layoutResourceID, listItems);

        mContext = context;
        mProductList = listItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // Reads the same list that was passed to the superclass, so changes to that list show up
        // once the adapter is notified.
        return mProductList.size();
    }

    @Override
    public ProductsMenuFragment.ProductItem getItem(int position) {
        return mProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever the list is reordered.
        return position;
    }

    private class ProductHolder {
        private ImageView ItemImage;
        private TextView ItemName;
        private TextView ItemDescription;
        private TextView ItemButtonAdd;
        private TextView rubleSign;
        private ProgressBar progressBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are looked up once. The ruble sign is the same for
        // every row, so it is set only here.
        if(convertView == null)
        {
            convertView = mInflater.inflate(layoutResourceID, parent, false);
            mProductHolder = new ProductHolder();
            mProductHolder.ItemImage = (ImageView)convertView.findViewById(R.id.ivImage);
            mProductHolder.ItemName = (TextView)convertView.findViewById(R.id.tvTitle);
            mProductHolder.ItemDescription = (TextView)convertView.findViewById(R.id.tvDescription);
            mProductHolder.ItemButtonAdd = (TextView)convertView.findViewById(R.id.btnAdd);
            mProductHolder.rubleSign = (TextView)convertView.findViewById(R.id.ruble_sign);
            mProductHolder.rubleSign.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ruble_sign")));
            mProductHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.image_progress);
            convertView.setTag(mProductHolder);
        }
        else
        {
            // A recycled row already carries its holder in the tag.
            mProductHolder = (ProductHolder)convertView.getTag();
        }

        ProductsMenuFragment.ProductItem item = getItem(position);
        if (item.isTriple()){
            TripleMenuItem tripleProduct = item.getTripleProduct();
            mProductHolder.ItemName.setText(tripleProduct.getTitle());
            mProductHolder.ItemDescription.setText(tripleProduct.getDescription());
            // The triple item's price, turned into a string with String.valueOf, is the only
            // argument to the dictionary's price-interval template.
            mProductHolder.ItemButtonAdd.setText(String.format(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("price_interval_min_template")), String.valueOf(item.getTripleProductPrice())));
            // A triple item has no product id to add: a recycled row drops the earlier product's
            // id and click handler, and taps reach the row again.
            mProductHolder.ItemButtonAdd.setTag(null);
            mProductHolder.ItemButtonAdd.setOnClickListener(null);
            mProductHolder.ItemButtonAdd.setClickable(false);

            // The bar is shown before the load starts and is handed to ProgressCallback along with
            // the target image.
            mProductHolder.progressBar.setVisibility(View.VISIBLE);
            Picasso.with(getContext())
                    .load(tripleProduct.getPic())
                    .into(mProductHolder.ItemImage, new ProgressCallback(mProductHolder.progressBar));
        } else {
            SynteticProduct model = item.getSynteticProduct();

            ProductCase defaultCase = model.getDefaultCase();
            // Only a product with a default case is bound; that case's Product supplies the
            // picture, price and id.
            if (defaultCase != null){
                final Product product = defaultCase.getProduct();

                String uri = product.getPic();
                ImageView iView = mProductHolder.ItemImage;
                // With no picture URL, the image is cleared and the bar hidden, so a recycled row
                // shows neither the last picture nor a spinner.
                if (uri != null) {
                    mProductHolder.progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(PHApp.getContext())
                            .load(uri)
                            .into(iView, new ProgressCallback(mProductHolder.progressBar));
                }  else {
                    iView.setImageDrawable(null);
                    mProductHolder.progressBar.setVisibility(View.GONE);
                }

                mProductHolder.ItemName.setText(model.getTitle());
                // The description is parsed as HTML, so its markup shows as styled text.
                mProductHolder.ItemDescription.setText(Html.fromHtml(model.getDescription()));
                // Without an iiko price, the button shows no price, not a recycled row's one.
                if (product.getIiko_price() != null){
                    mProductHolder.ItemButtonAdd.setText(product.getIiko_price());
                } else {
                    mProductHolder.ItemButtonAdd.setText("");
                }

                // The click handler reads the tag at click time, so it reports whichever id was
                // last bound to this button.
                mProductHolder.ItemButtonAdd.setTag(product.getId());
                if (addBtnListener != null){
                    mProductHolder.ItemButtonAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addBtnListener.onButtonAddClicked( (String) v.getTag() );
                        }
                    });
                }
            }

        }
        return convertView;
    }
}
