/*
 * A basket update listener that refreshes the price on the activity's cart action bar each time
 * the basket changes. If the activity has no cart bar yet, it does nothing. Equality and hash code
 * depend only on id, so two listeners with the same id count as one, for example in a set,
 * whatever activity they hold.
 */
package com.vallaro.activity;

import com.vallaro.singletons.BasketSingleton;
import com.vallaro.view.ActionCartBar;

public class BasketControlUpdationListener implements BasketSingleton.UpdateListener {

    private String id;
    private final ApplicationRootActivity baseActivity;

    public BasketControlUpdationListener(String id, ApplicationRootActivity baseActivity) {
        this.id = id;
        this.baseActivity = baseActivity;
    }

    @Override
    public void onBasketUpdated() {
        ActionCartBar actionCartItem = baseActivity.getActionCartItem();
        if (actionCartItem != null) {
            actionCartItem.updateActionCartPrice();
        }
    }

    /**
     * Instances with equal ids are equal even when they hold different activities; a null id
     * equals only another null id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BasketControlUpdationListener that = (BasketControlUpdationListener) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
