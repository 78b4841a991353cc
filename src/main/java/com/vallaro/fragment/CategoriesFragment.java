/*
 * Shows a list of category groups, with a rotating banner strip above it, and hides the progress
 * layout only once both have finished loading. onCreateView inflates the layout and keeps the
 * scroll content hidden. Each onResume calls updateContent, which asks the cache singleton for
 * categories and, outside tablet/order mode, for banners. Each callback sets its own loaded flag
 * and then calls checkEverythingLoaded, so the two results may arrive in either order. Taps map
 * list positions back to categoryItemList and open either a group's product menu or the favorites
 * screen.
 */
package com.vallaro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.vallaro.IFragmentBackListener;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.adapter.CategoriesAdapter;
import com.vallaro.model.Banners.Banner;
import com.vallaro.model.CategoryItem;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.model.Products.Group;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CategoriesFragment extends ListFragment implements IStepFragment, IFragmentBackListener {
    public static final String FRAGMENT_NAME = "categoriesFrag";

    /**
     * Width-to-height ratio for category rows; a row's height is the list width scaled by DEF_H /
     * DEF_W.
     */
    public static final int DEF_W = 768;
    public static final int DEF_H = 228;

    CategoriesAdapter mCategoryAdapter;
    private Target target;
    private ViewFlipper mBannerFlipper;
    private View progressLayout;
    private View topScroll;

    /**
     * Both start false and are set only by the load paths in updateContent; the progress layout
     * stays until both are true.
     */
    private boolean categoriesLoaded = false;
    private boolean bannersLoaded = false;

    /**
     * Same list object handed to the adapter, so a clicked row's position indexes straight into
     * it.
     */
    ArrayList<CategoriesAdapter.CategoryMenuItem> categoryItemList;

    private View view;

    public CategoriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category_list, container, false);
        progressLayout = view.findViewById(R.id.progress_layout);
        topScroll = view.findViewById(R.id.top_scroll);
        topScroll.setVisibility(View.GONE);

        Activity activity = getActivity();
        ((IFragmentActivity) activity).restoreActionBar(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("menu_title")));
        return view;
    }

    /**
     * Fires the category request and, outside tablet/order mode, the banner request; it does not
     * wait for either, and completion is tracked only through the two flags.
     */
    private void updateContent(final View view, final Activity activity) {
        CacheResSingleton.getInstance().performCategoriesCacheRequest(new CacheResSingleton.OnListLoadedCallback<Group>() {
            @Override
            public void onListLoaded(List<Group> list) {
                initCategoriesAdapter(activity, list);
                // Posting defers the width read until the view has been laid out, since getWidth
                // returns 0 before layout.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        int viewWidth = view.getWidth();
                        // Multiplying before dividing keeps integer precision, e.g. width 1080
                        // gives 1080 * 228 / 768 = 320 (320.625 truncated).
                        int defaultImageHeight = viewWidth * DEF_H / DEF_W;
                        mCategoryAdapter.setItemHeight(defaultImageHeight);
                        setListAdapter(mCategoryAdapter);
                        categoriesLoaded = true;
                        checkEverythingLoaded();
                    }
                });
            }
        });
        // banners are only shown outside tablet/order mode
        if (!((IFragmentActivity) getActivity()).isTabletOrOrderActivated()) {
            CacheResSingleton.getInstance().performBannersCacheRequest(new CacheResSingleton.OnListLoadedCallback<Banner>() {
                @Override
                public void onListLoaded(List<Banner> list) {
                    // Any exception from loading banners is swallowed so that bannersLoaded is
                    // still set and the progress layout can still be hidden.
                    try {
                        loadBanners(activity, view, list);
                    } catch(Exception e) {
                        // do nothing
                    }
                    bannersLoaded = true;
                    checkEverythingLoaded();
                }
            });
        } else {
            // if tablet mode, do not wait for banners as they are not present
            view.findViewById(R.id.banner_flipper).setVisibility(View.GONE);
            // No request is made in this branch, so the flag is set at once and only categories
            // are awaited.
            bannersLoaded = true;
            checkEverythingLoaded();
        }
    }

    /**
     * Runs after each load path; only the second of the two calls, whichever arrives last, swaps
     * the progress layout for the content.
     */
    private void checkEverythingLoaded() {
        if (bannersLoaded && categoriesLoaded) {
            topScroll.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row per group in the given order. When the list is empty, the result holds at
     * most the favorites row.
     */
    private void initCategoriesAdapter(Activity activity, List<Group> categoryList) {
        // Create categories List
        categoryItemList = new ArrayList<>();
        if (categoryList.size() > 0) {
            for (Group group : categoryList) {
                categoryItemList.add(new CategoriesAdapter.CategoryMenuItem(new CategoryItem(group.getId(), group.getTitle(), group.getIcon())));
            }
        }
        // Add custom item for Favorites
        if (BasketSingleton.getInstance().isLogin()) {
            // CUSTOM_FAVORITE_ITEM marks the favorites entry. It is appended after all groups, so
            // list positions of the groups match their order in categoryList.
            categoryItemList.add(new CategoriesAdapter.CategoryMenuItem(CategoriesAdapter.CUSTOM_FAVORITE_ITEM));
        }

        // A new adapter is built on every load, replacing any earlier one.
        mCategoryAdapter = new CategoriesAdapter(activity, R.layout.custom_category_item, categoryItemList);
    }

    private void loadBanners(Activity activity, View view, List<Banner> list) {
        mBannerFlipper = (ViewFlipper) view.findViewById(R.id.banner_flipper);
        Animation in = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
        mBannerFlipper.setInAnimation(in);
        mBannerFlipper.setOutAnimation(out);
        // Banners advance every 4000 ms using the slide animations set above.
        mBannerFlipper.setFlipInterval(4000);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every resume loads the banners again into the same flipper, so the previous ones go first.
        mBannerFlipper.removeAllViews();

        for (Banner itBanner : list) {
            GifImageView bannerImage = new GifImageView(activity);
            // A path containing ".gif" is decoded directly as an animated GIF. If that fails, the
            // error is logged and the banner view is still added, with no image.
            if (itBanner.getFile().contains(".gif")) {
                try {
                    GifDrawable gd = new GifDrawable(itBanner.getFile());
                    bannerImage.setImageDrawable(gd);
                } catch (IOException e) {
                    Log.i("GifDrawable", e.toString());
                }
            } else {
                // Other images load asynchronously through Picasso, so the view may be added
                // before its picture arrives.
                Picasso.with(activity)
                       .load(itBanner.getFile())
                       .into(bannerImage);
            }
            bannerImage.setAdjustViewBounds(true);
            mBannerFlipper.addView(bannerImage, lp);
        }
        // Flipping starts only after every banner has been added.
        mBannerFlipper.startFlipping();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-requests the data on every resume; view is the one kept from onCreateView.
        updateContent(view, getActivity());
        ((IFragmentActivity) getActivity()).restoreActionBar(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("menu_title")));
        // Refreshes the adapter from the previous load while the new request is still pending.
        if (mCategoryAdapter != null) {
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // customItem tells group rows apart from special rows; any value other than 0 or
        // CUSTOM_FAVORITE_ITEM does nothing.
        CategoriesAdapter.CategoryMenuItem item = categoryItemList.get(position);

        // 0 is a category group and opens its products.
        if (item.customItem == 0) {
            // The group id is passed so that the product menu can load that group's items.
            Fragment fragment = ProductsMenuFragment.newInstance(item.categoryItem.getId());
            ((IFragmentActivity) getActivity()).replaceFragment(fragment, "productsMenuFrag");
        } else if (item.customItem == CategoriesAdapter.CUSTOM_FAVORITE_ITEM) {
            Fragment fragment = new FavoritesFragment();
            ((IFragmentActivity) getActivity()).replaceFragment(fragment, "favoritesFrag");
        }

    }

    @Override
    public OrderStep getFragmentStep() {
        // Places this screen at the menu step of the order flow.
        return OrderStep.MenuStep;
    }

    @Override
    public void onReturned() {
        // When this screen becomes current again in tablet/order mode, the right drawer is reset
        // to deals and offers.
        if ((getActivity() instanceof ApplicationRootActivity) && ((ApplicationRootActivity)getActivity()).isTabletOrOrderActivated()) {
            ((ApplicationRootActivity) getActivity()).setRightDrawerItem(new DealsOffersFragment(), null);
        }
    }

}
