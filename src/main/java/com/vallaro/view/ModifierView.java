/*
 * Renders one Modifier as a spice-list row with a title, a count and minus and plus buttons.
 * update binds the title and current count, and tags both buttons with the modifier's id. A tap
 * reports that id to the PlusMinusClickListener through the matching method. The row never changes
 * the count itself, so the shown number changes only when update is called again with new data.
 */
package com.vallaro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.spicelist.SpiceListItemView;
import com.vallaro.R;
import com.vallaro.model.Products.Modifier;

public class ModifierView extends LinearLayout implements SpiceListItemView<Modifier> {
    private PlusMinusClickListener mBtnClickListener;
    private Modifier mModifier;
    private ModifierItemHolder mModHolder;

    public void setButtonClickListener(PlusMinusClickListener addClickListener) {
        mBtnClickListener = addClickListener;
    }

    public ModifierView(Context context) {
        super(context);
        inflateView(context);
    }

    private void inflateView(Context context) {

        // Inflating with this as root makes the layout's children part of this LinearLayout for
        // the lookups below.
        LayoutInflater.from(context).inflate(R.layout.custom_modifier_item, this);

        mModHolder = new ModifierItemHolder();
        mModHolder.ItemImage = (ImageView) findViewById(R.id.modifierImage);
        mModHolder.ItemName = (TextView) findViewById(R.id.modifierTitle);

        mModHolder.ButtonMinus = (Button) findViewById(R.id.btnModMinus);
        mModHolder.ItemCount = (TextView) findViewById(R.id.modifierCount);
        mModHolder.ButtonPlus = (Button) findViewById(R.id.btnModPlus);
    }

    @Override
    public void update(Modifier _modifier) {
        mModifier = _modifier;

        mModHolder.ItemName.setText(_modifier.getTitle());

        // getData() returns mModifier, which was just set to _modifier, so this reads the modifier
        // being bound.
        mModHolder.ItemCount.setText(Integer.toString(getData().getCount()));

        // Both buttons carry the same id, so the listener tells them apart only by which method is
        // called.
        mModHolder.ButtonMinus.setTag(getData().getId());
        mModHolder.ButtonMinus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The tag is cast to Integer and unboxed to int, so it must be a non-null Integer,
                // and a listener must be set before any tap.
                ModifierView.this.mBtnClickListener.onButtonMinusClicked((Integer)v.getTag());
            }
        });

        mModHolder.ButtonPlus.setTag(getData().getId());
        mModHolder.ButtonPlus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ModifierView.this.mBtnClickListener.onButtonPlusClicked((Integer)v.getTag());
            }
        });

    }

    @Override
    public Modifier getData() {
        return mModifier;
    }

    /**
     * imageIndex is ignored; getImageViewCount reports one image, so the list only asks for index
     * 0.
     */
    @Override
    public ImageView getImageView(int imageIndex) {
        return mModHolder.ItemImage;
    }

    @Override
    public int getImageViewCount() {
        return 1;
    }

    /**
     * Both methods receive the id stored in the button's tag when the row was last bound.
     */
    public interface PlusMinusClickListener {
        void onButtonPlusClicked(int modifierId);
        void onButtonMinusClicked(int modifierId);
    }
    private class ModifierItemHolder {
        ImageView ItemImage;
        TextView ItemName;

        Button ButtonMinus;
        TextView ItemCount;
        Button ButtonPlus;
    }
}
