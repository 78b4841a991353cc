/*
 * Base class for full-screen dialogs that list items of type T and return the tapped one. In
 * onCreateDialog the subclass fills itemList through initItemsList when it is still empty, then
 * builds the adapter through createAdapter. A row tap passes the item at that position to the
 * listener and closes the dialog, and a tap on the root view closes it without a choice.
 */
package com.vallaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallaro.R;
import com.vallaro.adapter.ItemChooseAdapter;

import java.util.List;

/**
 * Dialog-window which allow you to choose item type - one of the object from list;
 */
public abstract class ItemChooseDialog<T> extends BaseDialog implements
        AdapterView.OnItemClickListener {

    // Свойства
    protected ItemChooseAdapter<T> mAdapter;
    /**
     * Optional; when null a row tap just closes the dialog.
     */
    protected OnItemClickListener<T> onItemClickListener;
    /**
     * Row positions from the list view are used as indexes into this list, so the adapter must
     * show its items in the same order.
     */
    protected List<T> itemList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_FullScreen_No_Border);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_dough, null);
        // Список элементов
        ListView list = (ListView) view.findViewById(android.R.id.list);

        // Only a null or empty list triggers loading, so a list set before showing is kept as is.
        if (itemList == null || itemList.size() == 0) {
            initItemsList(getActivity());
        }

        // The back key is disabled below, so this tap on the root view is how the user leaves
        // without choosing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Create adapter
        mAdapter = createAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        dialog.setTitle(null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        // The window is widened to fill the screen on both axes after show(), overriding the size
        // taken from the style.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener runs before dismiss, so it gets the item while the dialog is still
        // attached.
        callListener(position);
        dismiss();
    }

    /**
     * Call listener.
     *
     * @param position
     */
    public void callListener(int position) {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(itemList.get(position));
    }

    /**
     * Called on every onCreateDialog, after itemList has been filled.
     */
    protected abstract ItemChooseAdapter<T> createAdapter();

    public interface OnItemClickListener<T> {
        public void onItemClick(T item);
    }

    public abstract void initItemsList(Context context);
}
