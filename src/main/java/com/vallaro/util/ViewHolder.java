/*
 * Wraps one row view and caches its child views by id, so repeated lookups of the same id skip the
 * view-tree search.
 */
package com.vallaro.util;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewHolder {
    private Map<Integer, View> localViewCache = new HashMap<>();
    private View mRow;
    public ViewHolder(View row) {
        mRow = row;
    }
    public View getView() {
        return mRow;
    }
    /**
     * Only non-null results are cached, so an id the row does not contain is searched for again on
     * every call.
     */
    public View findViewUsingId(int id) {
        View view = localViewCache.get(id);
        if (view == null) {
            view = mRow.findViewById(id);
            if (view != null) {
                localViewCache.put(id, view);
            }
        }
        return view;
    }

}
