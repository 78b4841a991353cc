/*
 * Adapter that renders the basket from the product list held by BasketSingleton. Delivery rows,
 * recognised by title through Utility.isDelivery, show only the name and a single price. Product
 * rows show the image, description, modifier lines, a dough-and-size line, the count and a "price
 * x count = total" line. They also have minus and plus buttons that send the cart product id to a
 * PlusMinusClickListener. The adapter never changes quantities itself. The listener has to update
 * the basket and refresh the list.
 */
package com.vallaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.LocalBasket;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.util.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BasketItemClassicAdapter extends ArrayAdapter<LocalBasket.CartProduct> {

    
    /**
     * Both callbacks receive the cart product id stored in the tapped button's tag.
     */
    public interface PlusMinusClickListener {

        void onButtonMinusClicked(String cartId);

        void onButtonPlusClicked(String cartId);
    }

    private static final int layoutResourceID = R.layout.custom_basket_item;
    private Context mContext;
    private List<LocalBasket.CartProduct> mBasketItemList;
    private PlusMinusClickListener mBtnClickListener;
    /**
     * Reassigned on every bind to the holder of the row being drawn.
     */
    private BasketItemHolder mBasketItemHolder;
    private LayoutInflater mInflater;

    public BasketItemClassicAdapter(Context context) {
        // No list is passed to ArrayAdapter. Count and items come from mBasketItemList through the
        // overrides below.
        super(context, layoutResourceID);
        mContext = context;
        // The list is fetched only once, here. The adapter shows later basket changes only if they
        // happen in this same list object.
        mBasketItemList = BasketSingleton.getInstance().getProducts();
        // A null basket becomes an empty list, so getCount returns 0 instead of throwing.
        if (mBasketItemList == null) {
            mBasketItemList = new ArrayList<>();
        }
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setButtonClickListener(PlusMinusClickListener addClickListener) {
        this.mBtnClickListener = addClickListener;
    }

    @Override
    public int getCount() {
        return mBasketItemList.size();
    }

    @Override
    public LocalBasket.CartProduct getItem(int position) {
        return mBasketItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        if (v == null) {
            v = mInflater.inflate(layoutResourceID, parent, false);
            mBasketItemHolder = new BasketItemHolder();
            mBasketItemHolder.ItemImage = (ImageView) v.findViewById(R.id.basketItemImage);
            mBasketItemHolder.ItemName = (TextView) v.findViewById(R.id.basketItemTitle);
            mBasketItemHolder.ItemDescription = (TextView) v.findViewById(R.id.basketItemDescription);
            mBasketItemHolder.ItemDoughInfo = (TextView) v.findViewById(R.id.basketItemDoughInfo);
            mBasketItemHolder.ButtonMinus = (ImageView) v.findViewById(R.id.basketBtnMinus);
            mBasketItemHolder.ItemCount = (TextView) v.findViewById(R.id.basketItemCount);
            mBasketItemHolder.ButtonPlus = (ImageView) v.findViewById(R.id.basketBtnPlus);
            mBasketItemHolder.ingredientsText = (TextView) v.findViewById(R.id.ingredients);
            mBasketItemHolder.TotalSum = (TextView) v.findViewById(R.id.price_sum);
            mBasketItemHolder.countLayout = v.findViewById(R.id.count_layout);
            v.setTag(mBasketItemHolder);
        } else {
            mBasketItemHolder = (BasketItemHolder) v.getTag();
        }

        if (mContext != null) {
            LocalBasket.CartProduct item = getItem(position);
            final String path = item.getImagePath();

            // A null or empty path clears the image, so a recycled row does not keep the previous
            // product's picture.
            if (path != null && path.length() > 0 && mBasketItemHolder.ItemImage != null) {

                Picasso.with(getContext()).load(path)
                        .into(mBasketItemHolder.ItemImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                mBasketItemHolder.ItemImage.setImageDrawable(null);
            }
            mBasketItemHolder.ItemName.setText(item.getCartProductTitle());

            // Delivery rows hide all product details and buttons. The count layout is INVISIBLE
            // rather than GONE, so it still takes up its space.
            if (Utility.isDelivery(item.getCartProductTitle())) {
                //it is delivery item....

                mBasketItemHolder.TotalSum.setText(Utility.roublyfy(Integer.toString(item.getProductPrice())));
                mBasketItemHolder.ItemDescription.setVisibility(View.GONE);
                mBasketItemHolder.ItemDoughInfo.setVisibility(View.GONE);
                mBasketItemHolder.ItemImage.setVisibility(View.GONE);
                mBasketItemHolder.ButtonMinus.setVisibility(View.GONE);
                mBasketItemHolder.ButtonPlus.setVisibility(View.GONE);
                mBasketItemHolder.countLayout.setVisibility(View.INVISIBLE);
                mBasketItemHolder.ingredientsText.setVisibility(View.GONE);

            } else {
                // Everything is made visible again because this recycled row may last have shown a
                // delivery line.
                mBasketItemHolder.ItemImage.setVisibility(View.VISIBLE);
                mBasketItemHolder.ItemDescription.setVisibility(View.VISIBLE);
                mBasketItemHolder.ItemDoughInfo.setVisibility(View.VISIBLE);
                mBasketItemHolder.ButtonMinus.setVisibility(View.VISIBLE);
                mBasketItemHolder.ButtonPlus.setVisibility(View.VISIBLE);
                mBasketItemHolder.countLayout.setVisibility(View.VISIBLE);
                mBasketItemHolder.ingredientsText.setVisibility(View.VISIBLE);


                // Modifiers are joined one per line, with a newline after each. For example,
                // ["cheese","ham"] becomes "cheese\nham\n".
                if (item.getModifierList().size() > 0) {
                    String modifierText = "";

                    for (String itModifierString : item.getModifierList()) {
                        modifierText += itModifierString + "\n";
                    }

                    mBasketItemHolder.ingredientsText.setText(modifierText);
                    mBasketItemHolder.ingredientsText.setVisibility(View.VISIBLE);
                } else {
                    mBasketItemHolder.ingredientsText.setVisibility(View.GONE);
                }

                mBasketItemHolder.ItemDescription.setText(item.getCartProductDescription());

                // The dough line appears only when there is an original product and both its
                // trad_pan and size strings are non-empty. isTrad then chooses between the two
                // dictionary labels.
                if (item.getOriginalProduct() != null &&
                        item.getOriginalProduct().getTrad_pan().length() > 0 && item.getOriginalProduct().getProduct_size().length() > 0) {
                    String doughType;
                    if (item.getOriginalProduct().isTrad()) {
                        doughType = CacheResSingleton.getInstance().getDictionaryString("rest.product.list.choose_trad");
                    } else {
                        doughType = CacheResSingleton.getInstance().getDictionaryString("rest.product.list.choose_pan");
                    }
                    // The dictionary template is filled with the dough label first and the size
                    // second.
                    String text = String.format(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("basket_dough_size_template")), doughType, item.getOriginalProduct().getProduct_size());
                    mBasketItemHolder.ItemDoughInfo.setText(text);
                    mBasketItemHolder.ItemDoughInfo.setVisibility(View.VISIBLE);
                } else {
                    mBasketItemHolder.ItemDoughInfo.setVisibility(View.GONE);
                }


                // The total is an int product. For example, price 450 and count 2 give 900, shown
                // as "450 x 2 = " followed by the roublyfy result for "900".
                int total_sum = item.getProductPrice() * item.getProductCount();

                // The context is cast to Activity to read the font assets, so the adapter must be
                // built from an Activity.
                Typeface font = Typeface.createFromAsset(((Activity) mContext).getAssets(), "fonts/RFGMedium.ttf");
                mBasketItemHolder.ItemCount.setTypeface(font);
                mBasketItemHolder.TotalSum.setTypeface(font);
                mBasketItemHolder.ItemCount.setText(Integer.toString(item.getProductCount()));
                mBasketItemHolder.TotalSum.setText(String.format("%d x %d = %s", item.getProductPrice(), item.getProductCount(),
                        Utility.roublyfy(Integer.toString(total_sum))));
                // The id goes into the button's tag, and the click reads it back from the tapped
                // view, so a recycled button reports the product it was last bound to.
                mBasketItemHolder.ButtonMinus.setTag(item.getCartProductId());
                mBasketItemHolder.ButtonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called without a null check, so setButtonClickListener
                        // must be called before the buttons are used.
                        mBtnClickListener.onButtonMinusClicked((String) v.getTag());
                    }
                });
                mBasketItemHolder.ButtonPlus.setTag(item.getCartProductId());
                mBasketItemHolder.ButtonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBtnClickListener.onButtonPlusClicked((String) v.getTag());
                    }
                });
            }

        }

        return v;
    }

    private class BasketItemHolder {

        ImageView ItemImage;
        TextView ItemName;
        TextView ItemDescription;
        TextView ItemDoughInfo;
        ImageView ButtonMinus;
        TextView ItemCount;
        ImageView ButtonPlus;
        TextView ingredientsText;
        TextView TotalSum;
        View countLayout;
    }

}
