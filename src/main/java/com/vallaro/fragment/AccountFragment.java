package com.vallaro.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vallaro.IFragmentBackListener;
import com.vallaro.R;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.model.CustomerData;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for displaying account/profile contents.
 */
public class AccountFragment extends Fragment implements IFragmentBackListener {

    /**
     * Bundle key for the NavigationPoint that selects the tab shown first.
     */
    public static final String DEFAULT_CHOSEN_ITEM_KEY = "default_chosen_item";

    private ImageView userImage;
    private TextView userName;
    private TextView userPhone;
    private TextView userEmail;
    private TextView userBirthDate;
    private RadioGroup accountTabs;
    private ViewPager tabContentPager;
    private TextView tabTitle;
    private FragmentStatePagerAdapter pagerAdapter;
    private List<TabData> tabs;
    private HashMap<Integer, TabData> tabsByButtonId;
    private HashMap<Integer, TabData> tabsByIndex;
    private NavigationPoint defaultChosenItem;

    /**
     * Mandatory public empty constructor for the fragment manager to
     * instantiate the fragment.
     */
    public AccountFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment {@link AccountFragment}.
     */
    public static AccountFragment newInstance() {
        return newInstance(null);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @param navigationPoint navigation point which defines initially shown tab.
     * @return A new instance of fragment {@link AccountFragment}.
     */
    public static AccountFragment newInstance(NavigationPoint navigationPoint) {
        AccountFragment fragment = new AccountFragment();
        if(navigationPoint != null) {
            Bundle args = new Bundle();
            args.putSerializable(DEFAULT_CHOSEN_ITEM_KEY, navigationPoint);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * A value set here is overwritten in onCreateView whenever the fragment has arguments.
     */
    public void setDefaultChosenItem(NavigationPoint defaultChosenItem) {
        this.defaultChosenItem = defaultChosenItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        ((IFragmentActivity)getActivity()).restoreActionBar(getResources().
                getString(R.string.menu_account));

        userImage = (ImageView) view.findViewById(R.id.user_image);
        userName = (TextView) view.findViewById(R.id.user_name);
        userPhone = (TextView) view.findViewById(R.id.user_phone);
        userEmail = (TextView) view.findViewById(R.id.user_email);
        userBirthDate = (TextView) view.findViewById(R.id.user_birth_date);
        accountTabs = (RadioGroup) view.findViewById(R.id.account_tabs);
        tabTitle = (TextView) view.findViewById(R.id.tab_title);

        //user data init:
        initUserData(BasketSingleton.getInstance().getCustomerData());

        //tabs init:
        tabs = new ArrayList<TabData>();
        // The order of this list is the pager page order. Each entry's fragment class needs a
        // public no-argument constructor.
        tabs.add(new TabData(NavigationPoint.ACCOUNT_FAVORITE, R.drawable.ic_favorites,
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.
                        buildLabelName("account_favorite_title")),
                AccountFavoriteFragment.class,
                R.id.favorites_account_tab));
        tabs.add(new TabData(NavigationPoint.ACCOUNT_ADDRESSES, R.drawable.ic_delivery_terms,
                CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.
                        buildLabelName("account_addresses_title")),
                AccountAddressesFragment.class,
                R.id.addresses_account_tab));
        final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        tabsByButtonId = new HashMap<Integer, TabData>();
        tabsByIndex = new HashMap<Integer, TabData>();
        int index = 0;
        for (TabData tabData : tabs) {
            // A tab whose fragment cannot be created is skipped completely: it gets no index, no
            // label and no map entry. index only advances on success, so page numbers stay equal
            // to positions in the fragments list.
            try {
                Constructor<AccountSubFragment> ctor = tabData.fragmentClass.getConstructor();
                AccountSubFragment fragment = ctor.newInstance();
                fragment.setAccountFragment(this);
                // loadData runs here, before the sub-fragment has a view.
                fragment.loadData();
                fragments.add(fragment);
            } catch (Exception e) { continue; }
            tabData.index = index++;
            tabData.radioButton = (RadioButton) view.findViewById(tabData.accountTabId);
            setRadioButtonText(tabData.radioButton, tabData.title, tabData.image);
            tabsByButtonId.put(tabData.accountTabId, tabData);
            tabsByIndex.put(tabData.index, tabData);
        }

        //tab content init:
        tabContentPager = (ViewPager) view.findViewById(R.id.pager);
        accountTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A skipped tab has no entry, so its button leaves the page as it is.
                TabData tabData = tabsByButtonId.get(checkedId);
                if (tabData != null) {
                    tabContentPager.setCurrentItem(tabData.index);
                }
            }
        });
        FragmentManager manager;
        // From API 17 the child fragment manager nests the pages in this fragment. Older versions
        // fall back to the activity's manager.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            manager = getChildFragmentManager();
        } else {
            manager = getActivity().getFragmentManager();
        }
        pagerAdapter = new FragmentStatePagerAdapter(manager) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            // Returning null keeps no saved page state. The fragments list is rebuilt on every
            // onCreateView anyway.
            @Override
            public Parcelable saveState() {
                return null;
            }
        };
        tabContentPager.setAdapter(pagerAdapter);
        tabContentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking the button fires onCheckedChanged, which sets the pager to this same
                // page.
                TabData tabData = tabsByIndex.get(position);
                tabTitle.setText(tabData.title);
                tabData.radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Arguments take precedence over a value given to setDefaultChosenItem.
        if(getArguments() != null) {
            defaultChosenItem =
                    (NavigationPoint)getArguments().getSerializable(DEFAULT_CHOSEN_ITEM_KEY);
        }
        setDefaultTab();

        return view;
    }

    /**
     * Sets up initial tab, depending whether default chosen tab is set.
     */
    private void setDefaultTab() {
        // Falls back to page 0 when no item was requested or no created tab matches it.
        boolean defaultChosen = false;
        if(defaultChosenItem != null) {
            // Only created tabs are searched; a skipped one has no index or radio button.
            for(TabData tabData : tabsByButtonId.values()) {
                if(tabData.navigationPoint == defaultChosenItem) {
                    setDefaultTab(tabData);
                    defaultChosen = true;
                    break;
                }
            }
        }

        if(!defaultChosen) {
            setDefaultTab(tabsByIndex.get(0));
        }
    }

    private void initUserData(CustomerData customerData) {
        if(customerData.getUserImage() != null) {
            userImage.setBackgroundColor(0xFFFF6E00);
        } else {
            userImage.setVisibility(View.GONE);
        }
        userName.setText(customerData.getFullName());
        userPhone.setText(customerData.getPhone());
        userEmail.setText(customerData.getEmail());
    }

    @Override
    public void onReturned() {
        initUserData(BasketSingleton.getInstance().getCustomerData());
        setDefaultTab();
    }

    /**
     * Sets up initial tab, used as default for opening profile.
     * @param chosen tab data of chosen tab, which should become initial.
     */
    private void setDefaultTab(final TabData chosen) {
        // Runs 200 ms later on the UI thread, after the returned view is attached. The page switch
        // is not animated.
        tabTitle.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabContentPager.setCurrentItem(chosen.index, false);
                chosen.radioButton.setChecked(true);
                tabTitle.setText(chosen.title);
            }
        }, 200);
    }

    /**
     * Updates item count in radio button, which corresponds to specified account fragment.
     * @param fragment account fragment, which displays data of the tab to be updated.
     * @param count items count, which should be shown in tab title.
     */
    public void setTabItemCount(Fragment fragment, int count) {
        for(TabData tabData : tabs) {
            // This matches the exact runtime class, so each fragment class can label only one tab.
            if(tabData.fragmentClass == fragment.getClass()) {
                // The template gets the title and then the count, for example ("Favorites", 3).
                setRadioButtonText(tabData.radioButton, String.format(
                        CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.
                                buildLabelName("account_tab_label_template")),
                        tabData.title, count), tabData.image);
                break;
            }
        }
    }

    private void setRadioButtonText(RadioButton radioButton, String text, int image) {
        // Two leading spaces: the span replaces the first with the icon, and the second separates
        // icon from text. For example "  Favorites" shows as [icon] Favorites.
        SpannableString ss = new SpannableString("  " + text);
        Drawable d = getResources().getDrawable(image);
        int size = (int)getResources().getDimension(R.dimen.account_radio_button_image_size);
        // The icon is drawn as a size × size square.
        d.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        radioButton.setText( ss );
    }

    /**
     * Attempts to set new height for the view pager, which contains contents of tabs.
     * Applies new height only if it is greater than previous height.
     */
    public void setFragmentHeight(AccountSubFragment fragment, int height) {
        ViewGroup.LayoutParams params = tabContentPager.getLayoutParams();
        // The height only grows: 800 then 600 stays 800. MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // are negative, so the first positive height always replaces them.
        params.height = Math.max(params.height, height);
        tabContentPager.setLayoutParams(params);
    }

    /**
     * index and radioButton are filled only after the tab's fragment has been created.
     */
    private class TabData {

        NavigationPoint navigationPoint;
        int image;
        String title;
        Class<AccountSubFragment> fragmentClass;
        RadioButton radioButton;
        int accountTabId;
        int index;

        /**
         * Creates new instance of this class, which holds args used for tab creation.
         * @param navigationPoint associated navigation point.
         * @param image tab image.
         * @param title tab title.
         * @param fragmentClass class object of the tab fragment to be loaded.
         * @param accountTabId radio button id corresponding to the tab.
         */
        public TabData(NavigationPoint navigationPoint, int image, String title,
                       Class fragmentClass, int accountTabId) {
            this.navigationPoint = navigationPoint;
            this.image = image;
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.accountTabId = accountTabId;
        }

    }

}
