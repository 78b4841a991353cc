/*
 * List adapter for saved favorites, where each row shows a picture, name, price and HTML
 * description. Tapping a row's text area makes it the single chosen row, and only that row shows
 * its action buttons. Remove and order buttons appear on every row, while edit and recipe buttons
 * appear only for items with a modifier list. Each button forwards the row's favorite to the
 * FavoriteClickListener. With buttons disabled, no handlers are bound and every button panel is
 * hidden. The chosen position is shared state: addAll sets it and getView reads and changes it.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.Favorites.Favorite;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.util.Utility;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;

public class AccountFavoriteViewAdapter extends ArrayAdapter<Favorite> {
    public static final int layoutId = R.layout.account_favorite_item;
    private FavoriteClickListener favoriteClickListener;
    private LayoutInflater mInflater;
    /**
     * Index of the row whose buttons are shown, where -1 means no row.
     */
    private int chosenPosition = -1;
    private boolean buttonsEnabled = true;

    public AccountFavoriteViewAdapter(Context context, List<Favorite> objects, FavoriteClickListener favoriteClickListener) {
        super(context, layoutId, objects);
        this.favoriteClickListener = favoriteClickListener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Read on each getView call, so rows already on screen change only when they are redrawn.
     */
    public void setButtonsEnabled(boolean buttonsEnabled) {
        this.buttonsEnabled = buttonsEnabled;
    }

    @Override
    public void addAll(@NonNull Collection<? extends Favorite> collection) {
        super.addAll(collection);
        // getCount is the whole list after adding, not just the new items. An empty adapter given
        // one favorite preselects row 0 so its buttons show without a tap. One existing item plus
        // one added gives a count of 2 and resets to -1.
        if (getCount() == 1) {
            chosenPosition = 0;
        } else {
            chosenPosition = -1;
        }
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        FavoriteHolder holder;
        // The button labels do not vary per row, so they are set only when a row is first
        // inflated. Recycled rows reuse the holder cached in the tag.
        if (v == null) {
            v = mInflater.inflate(layoutId, parent, false);

            holder = new FavoriteHolder();
            holder.textLayout = v.findViewById(R.id.text_layout);
            holder.favoriteImage = (ImageView) v.findViewById(R.id.favorite_image);
            holder.favoriteTitle = (TextView) v.findViewById(R.id.favorite_title);
            holder.favoritePrice = (TextView) v.findViewById(R.id.favorite_price);
            holder.favoriteIngredients = (TextView) v.findViewById(R.id.favorite_ingredients);
            holder.buttonsLayout = v.findViewById(R.id.buttons_layout);
            holder.removeButton = v.findViewById(R.id.remove_button);
            holder.editButton = v.findViewById(R.id.edit_button);
            holder.orderButton = v.findViewById(R.id.order_button);
            ((Button) holder.orderButton).setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("favorite_order")));
            holder.recipeButton = v.findViewById(R.id.recipe_button);
            ((Button) holder.recipeButton).setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("favorite_recipe")));
            v.setTag(holder);
        } else {
            holder = (FavoriteHolder) v.getTag();
        }

        // The typeface is loaded from assets again on every bind.
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/RFGRegular.ttf");
        holder.favoriteTitle.setTypeface(typeFace);
        holder.favoritePrice.setTypeface(typeFace);
        holder.favoriteIngredients.setTypeface(typeFace);

        final Favorite favorite = getItem(position);
        // A non-null modifier list is what marks an item as editable, with edit and recipe
        // actions.
        boolean isPizza = favorite.getModifiersList() != null;

        holder.favoriteTitle.setText(favorite.getName());
        holder.favoritePrice.setText(Utility.roublyfy(favorite.getIiko_price()));
        Picasso.with(getContext()).load(favorite.getPic()).into(holder.favoriteImage);
        holder.favoriteIngredients.setText(Html.fromHtml(favorite.getDescription()));
        if (buttonsEnabled) {
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (favoriteClickListener != null) {
                        favoriteClickListener.onRemoveClicked(favorite);
                    }
                }
            });
            holder.orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (favoriteClickListener != null) {
                        favoriteClickListener.onOrderClicked(favorite);
                    }
                }
            });
            // Visibility is set in both branches because a recycled row may last have shown an
            // item of the other kind.
            if (isPizza) {
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (favoriteClickListener != null) {
                            favoriteClickListener.onEditClicked(favorite);
                        }
                    }
                });
                holder.recipeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (favoriteClickListener != null) {
                            favoriteClickListener.onRecipeClicked(favorite);
                        }
                    }
                });
                holder.recipeButton.setVisibility(View.VISIBLE);
                holder.editButton.setVisibility(View.VISIBLE);
            } else {
                holder.recipeButton.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.GONE);
            }
            // Only the chosen row expands its button panel.
            holder.buttonsLayout.setVisibility(chosenPosition == position ? View.VISIBLE : View.GONE);
            holder.textLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records this row as chosen and redraws every row, so the previously chosen
                    // row collapses.
                    chosenPosition = position;
                    notifyDataSetChanged();
                }
            });
        } else {
            // No handlers are attached on this path. The panel is only hidden.
            holder.buttonsLayout.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Callbacks for the row buttons, each given the favorite bound to that row. Every call site
     * checks for a null listener first.
     */
    public interface FavoriteClickListener {
        void onRemoveClicked(Favorite favorite);

        void onOrderClicked(Favorite favorite);

        void onEditClicked(Favorite favorite);

        void onRecipeClicked(Favorite favorite);
    }

    /**
     * Caches a row's views in its tag so that rebinding skips the lookups.
     */
    private class FavoriteHolder {
        View textLayout;
        ImageView favoriteImage;
        TextView favoriteTitle;
        TextView favoritePrice;
        TextView favoriteIngredients;
        View buttonsLayout;
        View removeButton;
        View orderButton;
        View editButton;
        View recipeButton;

    }
}
