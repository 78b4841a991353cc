/*
 * Binds category menu entries to recycled list rows; each entry is either a real category with a
 * name and a remote image, or a built-in custom entry such as the favourites row. getView inflates
 * or reuses a row, keeps its child views in a holder stored as the row's tag, and applies the
 * height set through setItemHeight to new rows. Category images load through Picasso into a Target
 * that is kept as the icon's tag. On success the image fades in the first time its URL appears,
 * tracked in an adapter-wide set shared by all rows, and the adapter then calls
 * notifyDataSetChanged.
 */
package com.vallaro.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.CategoryItem;
import com.vallaro.singletons.CacheResSingleton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoriesAdapter extends ArrayAdapter<CategoriesAdapter.CategoryMenuItem>
{

    /**
     * Layout inflated for each new row; it must contain category_title, category_icon and
     * progress, since getView casts those ids.
     */
    private int layoutResourceID;
    private LayoutInflater mInflater;
    private Context mContext;
    List<CategoryMenuItem> categoryItemList;
    /**
     * Holder of the row most recently bound by getView; it is reassigned on every call, so it only
     * points at the current row during that call.
     */
    CategoryItemHolder categoryHolder;
    /**
     * Value of CategoryMenuItem.customItem that marks the favourites row; a customItem of 0 means
     * the entry is an ordinary category.
     */
    public static final int CUSTOM_FAVORITE_ITEM = 1;
    /**
     * Row height in pixels. It stays 0 until setItemHeight is called, and only rows inflated after
     * that call get the value, so it must be set before the list first draws.
     */
    private int itemHeight;

    public void setItemHeight(int h){itemHeight = h;}

    /**
     * One list entry. Either categoryItem is set and customItem stays 0, or customItem holds a
     * non-zero marker and categoryItem stays null.
     */
    public static class CategoryMenuItem
    {
        public CategoryItem categoryItem;
        public int customItem;

        public CategoryMenuItem(CategoryItem item)
        {
            categoryItem = item;
        }

        /**
         * customItem must be non-zero, because getView treats 0 as an ordinary category and reads
         * categoryItem.
         */
        public CategoryMenuItem(int customItem)
        {
            this.customItem = customItem;
        }
    }

    public CategoriesAdapter(Context context, int layoutResourceID, List<CategoryMenuItem> categoryItemsList)
    {
        super(context, layoutResourceID, categoryItemsList);
        mContext = context;
        this.layoutResourceID = layoutResourceID;
        this.categoryItemList = categoryItemsList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categoryItemList.size();
    }

    @Override
    public CategoryMenuItem getItem(int position) {
        return categoryItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are looked up once. Reused rows get that holder back from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResourceID, parent, false);

            categoryHolder = new CategoryItemHolder();
            categoryHolder.ItemName = (TextView) convertView.findViewById(R.id.category_title);
            categoryHolder.ItemIcon = (ImageView) convertView.findViewById(R.id.category_icon);
            categoryHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);

            // Replaces the layout's height with itemHeight; layout params exist here because
            // inflate was given the parent with attachToRoot false.
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            lp.height = itemHeight;
            convertView.setLayoutParams(lp);

            convertView.setTag(categoryHolder);
        } else {
            categoryHolder = (CategoryItemHolder) convertView.getTag();
        }

        // The context is cast to Activity to reach its assets, so the adapter must be built with
        // an Activity context.
        Typeface fontTypeface = Typeface.createFromAsset(((Activity) mContext).getAssets(),"fonts/RFGRegular.ttf");
        categoryHolder.ItemName.setTypeface(fontTypeface);
        categoryHolder.ItemName.setAllCaps(true);

        CategoryMenuItem categoryMenuItem = getItem(position);

        // Custom entries skip image loading: the title comes from the cached dictionary, the icon
        // is a local drawable and the spinner is hidden. A marker other than CUSTOM_FAVORITE_ITEM
        // matches no case, so the text is left as the recycled row had it.
        if (categoryMenuItem.customItem != 0)
        {
            switch (categoryMenuItem.customItem)
            {
                case CUSTOM_FAVORITE_ITEM:
                    categoryHolder.ItemName.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("favorites_title")));
                break;
            }

            categoryHolder.ItemIcon.setImageResource(R.drawable.list_item_gradient);
            categoryHolder.progressBar.setVisibility(View.GONE);
        }
        else
        {
            final CategoryItem item = categoryMenuItem.categoryItem;

            categoryHolder.ItemName.setText(item.getItemName());

            Target target;

            // A new listener is made per bind, but it records URLs in the adapter-wide
            // displayedImages set, so the fade runs once per URL across all rows.
            final AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

            final String uri = item.getImageUrl();

            // the load callback must update this row's views, not whichever row was bound last
            final CategoryItemHolder holder = categoryHolder;

            // Cancels the recycled row's earlier load and clears the icon first so a recycled row
            // does not show the previous row's image while the new one loads.
            if (categoryHolder.ItemIcon.getTag() instanceof Target) {
                Picasso.with(getContext()).cancelRequest((Target) categoryHolder.ItemIcon.getTag());
            }
            categoryHolder.ItemIcon.setImageDrawable(null);
            // A null or empty URL hides the spinner and leaves the icon cleared. Otherwise the
            // spinner shows until the target reports either success or failure.
            if (uri != null && uri.length() > 0)
            {
                categoryHolder.progressBar.setVisibility(View.VISIBLE);

                target = new Target()
                {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        holder.ItemIcon.setImageBitmap(bitmap);
                        animateFirstDisplayListener.onLoadingComplete(uri, holder.ItemIcon, bitmap);

                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable)
                    {
                        // On failure only the spinner is hidden; the icon stays empty because it
                        // was cleared before the load.
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable)
                    {
                    }
                };

                // keeps a strong reference so Picasso does not drop the target
                categoryHolder.ItemIcon.setTag(target);

                Picasso.with(getContext())
                        .load(uri)
                        .into(target);
            }
            else
            {
                categoryHolder.progressBar.setVisibility(View.GONE);
            }


        }

        return convertView;
    }

    private static class CategoryItemHolder
    {
        TextView ItemName;
        ImageView ItemIcon;
        ProgressBar progressBar;
    }

    /**
     * Fades the view from 0.3 to full opacity over duration milliseconds and starts at once.
     */
    private void animate(View imageView, long duration) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0.3f, 1f);
        fadeIn.setDuration(duration);

        fadeIn.start();
    }


    private int dpToPx(int dp)
    {
        float density = mContext.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * URLs already faded in once. Nothing removes entries, so the set holds every distinct URL
     * loaded while the adapter lives.
     */
    final Set<String> displayedImages = new HashSet<String>();
    /**
     * Called from each Target that loads. With a bitmap, it animates only on the first display of
     * that URI and then records it; a null bitmap skips the animation. Either way it ends with
     * notifyDataSetChanged, which makes the list rebind its visible rows.
     */
    private class AnimateFirstDisplayListener
    {
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);

                if (firstDisplay) {
                    animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }

            notifyDataSetChanged();
        }
    }
}
