/*
 * Drives the custom action view of one menu item, turning the same four child views into a basket
 * total, an order button, a submit, close or change-city label. Each switch method reconfigures
 * those views and replaces the action view's click listener with its own. updateActionCartPrice
 * redraws either the basket summary or the order button, chosen by isInsideBasket. Only
 * switchToBasketActionBar and switchToDoOrderActionBar set that flag, so calling
 * updateActionCartPrice after a done, status or change-city switch redraws the last basket or
 * order layout over it. Totals and the empty state come from BasketSingleton, and label texts from
 * CacheResSingleton's dictionary.
 */
package com.vallaro.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;

public class ActionCartBar {

    Context mActionContext;
    FragmentManager mFrgManager;
    private View mActionView;
    private IClickCallback clickCallback;
    /**
     * Selects the branch in updateActionCartPrice: false draws the icon-and-sum summary, true
     * draws the yellow order button.
     */
    private boolean isInsideBasket;

    public IClickCallback getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(IClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Read inside the basket-mode listener at click time, so changing it takes effect without
     * re-registering; listeners from the other modes ignore it.
     */
    private boolean isBasketClickEnabled = true;
    public boolean isBasketClickEnabled() {
        return isBasketClickEnabled;
    }

    public void setIsBasketClickEnabled(boolean isBasketClickEnabled) {
        this.isBasketClickEnabled = isBasketClickEnabled;
    }

    public void setInsideBasket(boolean isInsideBasket) {
        this.isInsideBasket = isInsideBasket;
    }

    /**
     * Holds the four child views found once in the constructor; every mode reuses them.
     */
    CartHolder mCartHolder;
    Animation animationPulse;

    /**
     * The context must be an Activity because of the cast below, and the menu item's action view
     * must contain the basket ids looked up here. The bar starts in basket mode.
     */
    public ActionCartBar(Context context, MenuItem actionItem) {
        mActionContext = context;
        mFrgManager = ((Activity) mActionContext).getFragmentManager();
        mActionView = actionItem.getActionView();
        mCartHolder = new CartHolder();

        // Иконка корзины
        mCartHolder.cartImage = (ImageView)mActionView.findViewById(R.id.basketCartImage);
        // Текст поверх корзины (в основном сумма)
        mCartHolder.cartTextLayout = mActionView.findViewById(R.id.basketPriceLayout);
        mCartHolder.cartTotalSum = (TextView)mActionView.findViewById(R.id.basketPrice);
        mCartHolder.cartRubSign = (TextView)mActionView.findViewById(R.id.basketRuble);
        // The sign text is set only here; the modes later change only its colour and visibility.
        mCartHolder.cartRubSign.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ruble_sign")));

        // Loaded once and reused by every pulseCart call.
        animationPulse = AnimationUtils.loadAnimation(mActionContext, R.anim.pulse);

        switchToBasketActionBar();
    }

    /**
     * The flag is cleared before updateActionCartPrice so it draws the summary branch; the new
     * listener replaces whatever listener the previous mode installed.
     */
    public void switchToBasketActionBar() {
        setInsideBasket(false);
        updateActionCartPrice();

        mActionView.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // With no callback set, or clicks disabled, a tap does nothing.
                if (isBasketClickEnabled && (clickCallback != null))
                    clickCallback.onClick();
            }
        });
    }

    /**
     * Sets the flag so updateActionCartPrice draws the order button, then the lines below draw it
     * again from the basket. Example: a total of 450 shows the order label, a space and 450,
     * followed by the red ruble sign.
     */
    public void switchToDoOrderActionBar(View.OnClickListener do_order_action) {
        BasketSingleton basket = BasketSingleton.getInstance();
        setInsideBasket(true);
        updateActionCartPrice();
        mCartHolder.cartImage.setVisibility(View.GONE);

        mCartHolder.cartTextLayout.setBackgroundResource(R.drawable.button_yellow_grad);
        mCartHolder.cartTextLayout.setVisibility(View.VISIBLE);

        mCartHolder.cartTotalSum.setTextColor(mActionContext.getResources().getColor(R.color.background_red));
        final String orderLabel = CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("basket_action_order"));
        mCartHolder.cartTotalSum.setText(orderLabel + " " + Integer.toString(basket.getTotalSum()));
        mCartHolder.cartTotalSum.setVisibility(View.VISIBLE);

        mCartHolder.cartRubSign.setTextColor(mActionContext.getResources().getColor(R.color.background_red));
        mCartHolder.cartRubSign.setVisibility(View.VISIBLE);

        // Only an empty basket switches to the empty label here, hiding the sign.
        if (basket.isBasketEmpty()) {
            mCartHolder.cartTotalSum.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("basket_action_empty")));
            mCartHolder.cartRubSign.setVisibility(View.GONE);
        }

        // The caller's listener replaces the basket-mode one, and isBasketClickEnabled is not
        // consulted for it.
        mActionView.setOnClickListener(do_order_action);
    }

    /**
     * Leaves isInsideBasket unchanged, so a later updateActionCartPrice call overwrites this label
     * with the basket or order layout.
     */
    public void switchToDoneActionBar(View.OnClickListener done_action) {
        mCartHolder.cartImage.setVisibility(View.GONE);

        mCartHolder.cartTextLayout.setBackgroundResource(R.drawable.button_yellow_grad);
        mCartHolder.cartTextLayout.setVisibility(View.VISIBLE);

        mCartHolder.cartTotalSum.setTextColor(mActionContext.getResources().getColor(R.color.background_red));
        mCartHolder.cartTotalSum.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("basket_action_submit")));
        mCartHolder.cartTotalSum.setVisibility(View.VISIBLE);

        mCartHolder.cartRubSign.setVisibility(View.GONE);

        mActionView.setOnClickListener(done_action);
    }

    /**
     * Same layout as the change-city mode: no background, white text and no sign; only the label
     * and listener differ.
     */
    public void switchToStatusActionBar(View.OnClickListener close_action) {
        mCartHolder.cartImage.setVisibility(View.GONE);

        // A resource id of 0 removes the background left by the order or done mode.
        mCartHolder.cartTextLayout.setBackgroundResource(0);
        mCartHolder.cartTextLayout.setVisibility(View.VISIBLE);

        mCartHolder.cartTotalSum.setTextColor(mActionContext.getResources().getColor(android.R.color.white));
        mCartHolder.cartTotalSum.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("basket_action_close")));
        mCartHolder.cartTotalSum.setVisibility(View.VISIBLE);

        mCartHolder.cartRubSign.setVisibility(View.GONE);

        mActionView.setOnClickListener(close_action);
    }

    public void switchToChangeCityActionBar(View.OnClickListener change_city_action) {
        mCartHolder.cartImage.setVisibility(View.GONE);

        mCartHolder.cartTextLayout.setBackgroundResource(0);
        mCartHolder.cartTextLayout.setVisibility(View.VISIBLE);

        mCartHolder.cartTotalSum.setTextColor(mActionContext.getResources().getColor(android.R.color.white));
        mCartHolder.cartTotalSum.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("basket_action_change_city")));
        mCartHolder.cartTotalSum.setVisibility(View.VISIBLE);

        mCartHolder.cartRubSign.setVisibility(View.GONE);

        mActionView.setOnClickListener(change_city_action);
    }

    /**
     * Restarts the shared pulse animation on the icon; it can be seen only while the icon is
     * visible, which is basket mode with a non-zero total.
     */
    public void pulseCart() {
        mCartHolder.cartImage.startAnimation(animationPulse);
    }

    /**
     * Every view's visibility, background and colours are set again on each call because the other
     * modes leave them altered.
     */
    public void updateActionCartPrice() {
        BasketSingleton basket = BasketSingleton.getInstance();
        int totalSum = basket.getTotalSum();

        // Заполнение общей суммы надписи в баре
        if (!isInsideBasket) {
            mCartHolder.cartImage.setVisibility(View.VISIBLE);

            mCartHolder.cartTextLayout.setBackgroundResource(0);
            mCartHolder.cartTextLayout.setVisibility(View.VISIBLE);

            mCartHolder.cartTotalSum.setTextColor(mActionContext.getResources().getColor(android.R.color.white));
            mCartHolder.cartTotalSum.setText(Integer.toString(totalSum));

            mCartHolder.cartRubSign.setTextColor(mActionContext.getResources().getColor(android.R.color.white));
            mCartHolder.cartRubSign.setVisibility(View.VISIBLE);

            // Example: a total of 0 hides both icon and text, so the bar shows nothing; a total of
            // 300 shows the icon, "300" and the sign.
            if (basket.isBasketEmpty() || (totalSum == 0)) {
                mCartHolder.cartImage.setVisibility(View.GONE);

                mCartHolder.cartTextLayout.setVisibility(View.GONE);
            }
        } else {
            mCartHolder.cartImage.setVisibility(View.GONE);

            mCartHolder.cartTextLayout.setBackgroundResource(R.drawable.button_yellow_grad);
            mCartHolder.cartTextLayout.setVisibility(View.VISIBLE);

            mCartHolder.cartTotalSum.setTextColor(mActionContext.getResources().getColor(R.color.background_red));
            final String orderLabel = CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("basket_action_order"));
            mCartHolder.cartTotalSum.setText(orderLabel + " " + Integer.toString(totalSum));
            mCartHolder.cartTotalSum.setVisibility(View.VISIBLE);

            mCartHolder.cartRubSign.setTextColor(mActionContext.getResources().getColor(R.color.background_red));
            mCartHolder.cartRubSign.setVisibility(View.VISIBLE);

            // Example: with a total of 0 the order label and 0 are replaced by the empty label,
            // and the sign is hidden.
            if (basket.isBasketEmpty() || (totalSum == 0)) {
                mCartHolder.cartTotalSum.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("basket_action_empty")));

                mCartHolder.cartRubSign.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called only from the listener that switchToBasketActionBar installs.
     */
    public interface IClickCallback {
        void onClick();
    }
    private class CartHolder{

        ImageView cartImage;
        View cartTextLayout;
        TextView cartTotalSum;
        TextView cartRubSign;
    }
}
