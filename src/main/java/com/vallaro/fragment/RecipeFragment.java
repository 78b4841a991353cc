/*
 * Loads one product's details and modifiers from the server, lets the user change modifier counts
 * while a total price is kept up to date, and then adds the configured product to the basket or
 * saves it as a favourite. The arguments built by newInstance pick a show type, and the show type
 * decides which layouts are visible and whether modifiers can be edited. onCreateView binds the
 * views into a RecipeHolder and calls performProductRequest. ProductRequestListener then stores
 * mProduct and the processed mModifierList, and refreshUi and updateListViewContent draw them.
 * onModifiersCountChanged and RecipeDoneClickListener both read the shared modifier list;
 * AddRequestListener refreshes the basket and cart after a successful add.
 */
package com.vallaro.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.linearlistview.LinearListView;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.spicelist.okhttp.OkHttpBitmapSpiceManager;
import com.vallaro.ProgressCallback;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.adapter.ItemChooseAdapter;
import com.vallaro.adapter.ModifiersClassicAdapter;
import com.vallaro.adapter.ModifiersInfoAdapter;
import com.vallaro.dialog.ChoiceQntyDialogFragment;
import com.vallaro.dialog.ChooseDoughDialog;
import com.vallaro.dialog.FavoriteNamingDialogFragment;
import com.vallaro.dialog.ItemChooseDialog;
import com.vallaro.dialog.LoginSuggestionDialogFragment;
import com.vallaro.dialog.OkDialogFragment;
import com.vallaro.model.AddProductResponse;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.model.DoughItem;
import com.vallaro.model.Favorites.Favorite;
import com.vallaro.model.Products.InternalModifier;
import com.vallaro.model.Products.InternalModifierGroup;
import com.vallaro.model.Products.Modifier;
import com.vallaro.model.Products.ProductDetailed;
import com.vallaro.model.StatusErrors;
import com.vallaro.request.AddProductPostRequest;
import com.vallaro.request.ProductDetailsRequestOld;
import com.vallaro.request.ProductToFavoritesRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Acts as the modifiers adapter's plus/minus listener, so count changes come back to
 * onModifiersCountChanged. It also reports itself as the menu step of the order flow.
 */
public class RecipeFragment extends android.app.Fragment implements ModifiersClassicAdapter.PlusMinusClickListener, IStepFragment
{
	/**
	 * Last total from onModifiersCountChanged: the product's base price plus each modifier price
	 * times its count. refreshUi shows it on the order button before the first recalculation, when
	 * it is still 0 on a fresh fragment.
	 */
	int mTotalPrice;
	private View mMainScrollView;
	ChoiceQntyDialogFragment mChoiceQntyDialog;
    public static final String FRAGMENT_NAME = "recipeFrag";

    /**
     * Cache key of the most recent product request; each performProductRequest call overwrites it.
     */
    String lastRequestCacheKey;

	/**
	 * Set only by ProductRequestListener on a successful, attached response. The price, reset,
	 * dough, size, order and favourite handlers all read it.
	 */
	private ProductDetailed.Details mProduct;
	/**
	 * Flat list from processModifierList: a group header entry followed by that group's modifiers.
	 * The adapters change its counts in place, and pricing, ordering and the favourite request
	 * read the same objects.
	 */
	private List<InternalModifier> mModifierList;
	private View mLoadingView;
	/**
	 * Started in onStart and asked to stop in onStop, so its lifetime follows the fragment's
	 * visible period.
	 */
	private OkHttpBitmapSpiceManager spiceManagerBinary = new OkHttpBitmapSpiceManager();

	/**
	 * Argument key for the product id to request. In the edit-favourite flow the favourite's id is
	 * stored under it instead.
	 */
	public static final String PROD_ID_SYNTECTED_KEY = "prod_id_key";
    public static final String PROD_ID_SELECTED_PRODUCT = "prod_id_selected";

    // Favorite
    public static final String SHOW_TYPE_KEY = "show_type";
    public static final String FAVORITE_NAME_KEY = "favorite_name";
    public static final String FAVORITE_ID_KEY = "favorite_id";
    /**
     * Holds a serializable HashMap from modifier id to a count written as a decimal string;
     * processModifierList applies these counts.
     */
    public static final String CUSTOM_MODIFIER_KEY = "custom_modifiers_key";

	/**
	 * EDIT_SHOW_TYPE hides the title, price and edit-favourite layouts. SHOW_FAVORITE_SHOW_TYPE
	 * shows a saved favourite read-only, with edit and delete buttons. EDIT_FAVORITE_SHOW_TYPE
	 * edits a favourite and hides the edit/delete layout.
	 */
	public static final int EDIT_SHOW_TYPE = 0;
	public static final int SHOW_FAVORITE_SHOW_TYPE = 1;
    public static final int EDIT_FAVORITE_SHOW_TYPE = 2;

	/**
	 * Plain product screen, with no favourite name or id and no preset modifier counts.
	 */
	public static RecipeFragment newInstance(int show_type, String prod_id)
	{
		return RecipeFragment.newInstance(show_type, prod_id, null);
	}

    public static RecipeFragment newInstance(int show_type, String prod_id, HashMap<String, String> custom_mods_map)
    {
        return RecipeFragment.newInstance(show_type, null, prod_id, custom_mods_map);
    }


    /**
     * Favourite name and id, and the modifier map, go into the bundle only when they are non-null.
     * Otherwise getString returns null for those keys and containsKey(CUSTOM_MODIFIER_KEY) is
     * false, which onCreateView relies on.
     */
    public static RecipeFragment newInstance(int show_type, Favorite favorite, String prod_id, HashMap<String, String> custom_mods_map)
    {
        RecipeFragment frag = new RecipeFragment();
        Bundle args = new Bundle();
        args.putString(PROD_ID_SYNTECTED_KEY, prod_id);
        args.putInt(SHOW_TYPE_KEY, show_type);
        if(favorite != null){
            args.putString(FAVORITE_NAME_KEY, favorite.getName());
            args.putString(FAVORITE_ID_KEY, favorite.getId());
        }
        if(custom_mods_map != null){
            args.putSerializable(CUSTOM_MODIFIER_KEY, custom_mods_map);
        }
        frag.setArguments(args);
        return frag;
    }

    /**
     * Stays null unless the arguments carry custom modifiers. When set, processModifierList seeds
     * counts from it, and the edit button passes it on to the edit screen.
     */
    Map<String, String> modifier_fav_map = null;
	private LinearListView mModifierListView;
    /**
     * Either a ModifiersInfoAdapter (read-only favourite) or a ModifiersClassicAdapter, replaced
     * on every updateListViewContent call.
     */
    ArrayAdapter mModifierAdapter;
    RecipeHolder recipeHolder;


	public RecipeFragment()
	{
	}

    @Override
    public void onStart() {
        super.onStart();
        // The spice manager is bound to the activity each time the fragment starts.
        spiceManagerBinary.start(getActivity());
    }

    @Override
    public void onStop(){
        // shouldStop is called before super.onStop, while the fragment is still in its started
        // state.
        spiceManagerBinary.shouldStop();
        super.onStop();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_recipe, container, false);
		mModifierListView = (LinearListView) rootView.findViewById(android.R.id.list);
		mLoadingView = rootView.findViewById(R.id.loading_layout);
		mMainScrollView = rootView.findViewById(R.id.scrollRecipe);
        recipeHolder = new RecipeHolder();

		recipeHolder.ItemImage = (ImageView) rootView.findViewById(R.id.recipeItemImage);

        recipeHolder.ModifiersTitle = (TextView) rootView.findViewById(R.id.recipeModifierText);
        recipeHolder.ButtonPriceTitle = (TextView) rootView.findViewById(R.id.recipePrice);
        recipeHolder.ButtonFavorite = (Button) rootView.findViewById(R.id.save_favorite_button);
        // Button and label texts come from the CacheResSingleton dictionary, looked up by label
        // name, not from Android string resources.
        recipeHolder.ButtonFavorite.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("save_to_my_recipes")));
        recipeHolder.DoughTitle = (TextView) rootView.findViewById(R.id.recipeDoughButton);
        recipeHolder.SizeTitle = (TextView) rootView.findViewById(R.id.recipeSizeButton);
        recipeHolder.ButtonModReset = (Button) rootView.findViewById(R.id.recipeModifiersReset);
		recipeHolder.ButtonToOrder = (Button) rootView.findViewById(R.id.recipeOrderBtn);
        recipeHolder.ButtonEdit =  (Button) rootView.findViewById(R.id.buttonnEdit);
        recipeHolder.ButtonEdit.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("change_recipe")));
        recipeHolder.ButtonDelete =  (Button) rootView.findViewById(R.id.buttonnDelete);
        recipeHolder.ButtonDelete.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("delete_recipe")));
        recipeHolder.FavoriteName  = (EditText)rootView.findViewById(R.id.favorite_name);

        // The order button builds and posts the add-to-basket request. The reset button rebuilds
        // the modifier list from the loaded product.
        recipeHolder.ButtonToOrder.setOnClickListener(new RecipeDoneClickListener());
        recipeHolder.ButtonModReset.setOnClickListener(new ResetClickListener());

        recipeHolder.priceLayout = rootView.findViewById(R.id.price_layout);
        recipeHolder.saveFavoriteLayout = rootView.findViewById(R.id.save_favorite_layout);
        recipeHolder.editFavoriteLayout = rootView.findViewById(R.id.edit_favorite_layout);
        recipeHolder.recipeProductTitle = (TextView)rootView.findViewById(R.id.recipeProductTitle);
        recipeHolder.recipeTitle = (TextView)rootView.findViewById(R.id.recipeTitle);
        recipeHolder.progressBar = (ProgressBar)rootView.findViewById(R.id.image_progress);

        recipeHolder.layoutDough = rootView.findViewById(R.id.layoutDough);
        recipeHolder.layoutSize = rootView.findViewById(R.id.layoutSize);

        // The dough row opens a dough picker; choosing one reloads this screen with a different
        // product id.
        recipeHolder.layoutDough.setOnClickListener(new DoughClickListener());

        // The size picker offers exactly one entry, the current product's size with its postfix.
        // The list comes from createAdapter, so initItemsList has nothing to fill.
        recipeHolder.layoutSize.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ItemChooseDialog<String> chooseSizeDialog = new ItemChooseDialog<String>()
                {
                    @Override
                    public void initItemsList(Context activity)
                    {

                    }

                    @Override
                    protected ItemChooseAdapter<String> createAdapter()
                    {
                        // The single item has no image (0 and null) and no description; its title
                        // is the size string itself.
                        return new ItemChooseAdapter<String>(getActivity(), Collections.singletonList(mProduct.getProductSizeWithPostfix()))
                        {
                            @Override
                            protected int getImageResInt(String item)
                            {
                                return 0;
                            }

                            @Override
                            protected String getImageResString(String item)
                            {
                                return null;
                            }

                            @Override
                            public String getTitle(String item)
                            {
                                return item;
                            }

                            @Override
                            public String getDescription(String item)
                            {
                                return null;
                            }
                        };
                    }
                };

                chooseSizeDialog.show(getFragmentManager(), "chooseDoughDialog");
            }
        });

        // Both values are null when the fragment was not created with a favourite.
        String favoriteName = getArguments().getString(FAVORITE_NAME_KEY);
        final String favoriteId = getArguments().getString(FAVORITE_ID_KEY);

        switch(getArguments().getInt(SHOW_TYPE_KEY)){
            case EDIT_SHOW_TYPE:
                recipeHolder.recipeTitle.setVisibility(View.GONE);
                recipeHolder.priceLayout.setVisibility(View.GONE);
                recipeHolder.editFavoriteLayout.setVisibility(View.GONE);
                break;
            case SHOW_FAVORITE_SHOW_TYPE:
                // Read-only favourite: the dough and size rows lose their listeners and their
                // arrow images are hidden, so neither picker can open.
                recipeHolder.layoutDough.setOnClickListener(null); recipeHolder.layoutSize.setOnClickListener(null);
                rootView.findViewById(R.id.dough_left_image).setVisibility(View.GONE);
                rootView.findViewById(R.id.size_left_image).setVisibility(View.GONE);
                recipeHolder.recipeTitle.setText(favoriteName);
                recipeHolder.FavoriteName.setText(favoriteName);
                recipeHolder.saveFavoriteLayout.setVisibility(View.GONE);
                recipeHolder.ButtonEdit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // A Favorite is rebuilt from the captured name and id so that newInstance
                        // can put them back into the new fragment's arguments.
                        Favorite favorite = new Favorite(){{ setName(favoriteName); setId(favoriteId); }};
                        // The favourite id is passed as the product id for the edit screen, with
                        // the favourite's modifier map.
                        android.app.Fragment newFragment = RecipeFragment.newInstance(EDIT_FAVORITE_SHOW_TYPE, favorite, favoriteId,
                                (HashMap<String, String>) modifier_fav_map);
                        FragmentManager frgManager = getFragmentManager();
                        FragmentTransaction frgTransaction = frgManager.beginTransaction();
                        frgTransaction.replace(R.id.content_frame, newFragment);
                        frgTransaction.addToBackStack(RecipeFragment.FRAGMENT_NAME);
                        frgTransaction.commit();
                    }
                });
                recipeHolder.ButtonDelete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // After removal, the callback pops this screen off the back stack and asks
                        // the activity to reload its menu item counts.
                        AccountFavoriteFragment.removeFavorite(favoriteId, favoriteName, getFragmentManager(), new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                getFragmentManager().popBackStack();
                                ((ApplicationRootActivity) getActivity()).reloadMenuItemsCountForTablet();
                            }
                        });
                    }
                });
                break;
            case EDIT_FAVORITE_SHOW_TYPE:
                recipeHolder.recipeTitle.setText(favoriteName);
                recipeHolder.FavoriteName.setText(favoriteName);
                recipeHolder.editFavoriteLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // A non-empty name sends the favourite request straight away, with no naming dialog. An
        // empty name shows an alert instead. A name of only spaces still counts as non-empty.
        recipeHolder.ButtonFavorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String name = recipeHolder.FavoriteName.getText().toString();
                if(name.length()>0){
                    FavoritePizzaListener fListener = new FavoritePizzaListener();
                    fListener.onFinishEditDialog(name);
                } else {
                    OkDialogFragment editNameDialog = OkDialogFragment.newInstance(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("empty_favorite_name_alert")));
                    editNameDialog.show(getFragmentManager(), "OkDialogFragment");
                }
            }
        });

		// In the edit-favourite flow this holds the favourite's id, because the edit button passes
		// it as the product id.
		final String id = getArguments().getString(PROD_ID_SYNTECTED_KEY);

		// The map is read before the request is sent, so it is in place when processModifierList
		// runs on the response.
		if(getArguments().containsKey(CUSTOM_MODIFIER_KEY)){
            modifier_fav_map = (HashMap<String, String>)getArguments().getSerializable(CUSTOM_MODIFIER_KEY);
        }

        final TextView textLoading = (TextView) rootView.findViewById(R.id.progress_text);
        textLoading.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("loading")));
        ((TextView)rootView.findViewById(R.id.product_price)).setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("product_price")));
        ((TextView)rootView.findViewById(R.id.name_your_recipe)).setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("name_your_recipe")));

        recipeHolder.ButtonModReset.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("btn_clearAll")));

		// Hides the content and shows the loading view until the response is drawn.
		performProductRequest(id);

        // This runs after the show-type switch. It hides the save layout from guests, and shows it
        // to signed-in users except where a saved favourite is displayed.
        if(!BasketSingleton.getInstance().isLogin()){
            recipeHolder.saveFavoriteLayout.setVisibility(View.GONE);
        } else if (getArguments().getInt(SHOW_TYPE_KEY) != SHOW_FAVORITE_SHOW_TYPE) {
            recipeHolder.saveFavoriteLayout.setVisibility(View.VISIBLE);
        }
		return rootView;
	}

    /**
     * Only an exact "pan" counts as pan. getDoughTitle and getDoughDescription treat every other
     * value as traditional.
     */
    private boolean isPan(ProductDetailed.Details item)
    {
        return item.getTrad2pan_type().equals("pan");
    }

    /**
     * Unlike getDough, this never returns null: any type other than "pan" gets the traditional
     * title.
     */
    public String getDoughTitle(ProductDetailed.Details item)
    {
        return isPan(item) ? CacheResSingleton.getInstance().
                getDictionaryString("rest.product.list.choose_pan")
                : CacheResSingleton.getInstance().getDictionaryString("rest.product.list.choose_trad");
    }

    public String getDoughDescription(ProductDetailed.Details item)
    {
        return isPan(item) ?
                CacheResSingleton.getInstance().getDictionaryString("rest.product.list.choose_pan.help") :
                CacheResSingleton.getInstance().getDictionaryString("rest.product.list.choose_trad.help");
    }

	/**
	 * Loading and content states are exclusive: the order button and scroll content are hidden
	 * while loading.
	 */
	private void showLoadingView()
	{
		mLoadingView.setVisibility(View.VISIBLE);
		recipeHolder.ButtonToOrder.setVisibility(View.GONE);
		mMainScrollView.setVisibility(View.GONE);
	}

	private void showRecipeViews()
	{
		mLoadingView.setVisibility(View.GONE);
		recipeHolder.ButtonToOrder.setVisibility(View.VISIBLE);
		mMainScrollView.setVisibility(View.VISIBLE);
		// Forces the modifier list to redraw after the content becomes visible.
		mModifierListView.invalidate();
	}

	/**
	 * Example: price "450" gives prefix + " 450" + suffix. A space goes between the prefix and the
	 * price but not before the suffix.
	 */
	private String buildTextTextLabel(String price)
	{
        String preffix = CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("btn_order"));
        String suffux = CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("btn_order_suffix"));
		return preffix + " " + price + suffux;
	}

	/**
	 * Fills the header from mProduct and applies group rules. Pizzas show the favourite button,
	 * dough and size rows and a toppings title; snacks show the favourite button and a sauces
	 * title. It must run after mProduct is set.
	 */
	void refreshUi()
	{
		View rootView = getView();
        recipeHolder.recipeProductTitle.setText(mProduct.getTitle());
		recipeHolder.ButtonToOrder.setText(buildTextTextLabel("" + mTotalPrice));
        recipeHolder.progressBar.setVisibility(View.VISIBLE);
        // The progress bar is shown before the image load starts, and the ProgressCallback is
        // given that same bar.
        Picasso.with(getActivity()).load(mProduct.getMobile_pic()).into(recipeHolder.ItemImage,new ProgressCallback(recipeHolder.progressBar));
        //>>TODO непонятная лоигка вопрос
        if (CacheResSingleton.getInstance().isGroupIdPizza(String.valueOf(mProduct.getGroup_id())))
		{
			recipeHolder.ButtonFavorite.setVisibility(View.VISIBLE);
            // The dough row is shown only for "pan" or "trad" types, because getDough returns null
            // for anything else.
            String dough = getDough(mProduct.getTrad2pan_type());
            if(dough!=null)
                recipeHolder.layoutDough.setVisibility(View.VISIBLE);
            else
                recipeHolder.layoutDough.setVisibility(View.GONE);
			recipeHolder.DoughTitle.setText(getDoughTitle(mProduct));
			recipeHolder.SizeTitle.setText(mProduct.getProductSizeWithPostfix());
			recipeHolder.ModifiersTitle.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("orderToppingsTitle")));
		}

        //>>TODO непонятная лоигка вопрос
            if (CacheResSingleton.getInstance().isGroupIdSnack(mProduct.getGroup_id()))
            {
                recipeHolder.ButtonFavorite.setVisibility(View.VISIBLE);
                recipeHolder.ModifiersTitle.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("orderSaucesTitle")));
            }

	}

	/**
	 * Rebuilds the adapter from mModifierList, recalculates the price and reveals the content. It
	 * does nothing once the fragment has no activity.
	 */
	private void updateListViewContent()
	{
		if (getActivity() != null) // Check for possible crash when it takes too much time to load content.
		{
            // A missing show type counts as EDIT_SHOW_TYPE here. Only the read-only favourite view
            // gets the info adapter without plus/minus buttons.
            if (getArguments().getInt(SHOW_TYPE_KEY,EDIT_SHOW_TYPE) == SHOW_FAVORITE_SHOW_TYPE){
                mModifierAdapter = new ModifiersInfoAdapter(getActivity(), R.layout.modifier_info_item, mModifierList);
            } else {
                mModifierAdapter = new ModifiersClassicAdapter(getActivity(), R.layout.custom_modifier_item, mModifierList);
                ((ModifiersClassicAdapter)mModifierAdapter).setButtonClickListener(this);
            }

			mModifierListView.setAdapter(mModifierAdapter);
			mModifierAdapter.notifyDataSetChanged();
			// The price is recalculated here so that a fresh load or a reset shows a total that
			// matches the rebuilt counts.
			onModifiersCountChanged();
			showRecipeViews();
		}
	}


	private void performProductRequest(String product_id)
	{
		showLoadingView();
		ProductDetailsRequestOld prod_request = new ProductDetailsRequestOld(product_id);
        lastRequestCacheKey = prod_request.createCacheKey();
		// ALWAYS_EXPIRED makes RoboSpice treat any cached result as stale, so each call fetches
		// fresh product data.
		RequestSender.getInstance().getSpiceManager().execute(prod_request, lastRequestCacheKey, DurationInMillis.ALWAYS_EXPIRED, new ProductRequestListener());
	}

	/**
	 * Returns the pan or traditional label for exactly "pan" or "trad", and null for any other
	 * type. A null argument would throw.
	 */
	private String getDough(String Trad2pan_type)
	{
       return  Trad2pan_type.equals("pan") ? CacheResSingleton.getInstance().getDictionaryString("rest.product.list.choose_pan") : Trad2pan_type.equals("trad") ? CacheResSingleton.getInstance().getDictionaryString("rest.product.list.choose_trad") : null;
	}

	/**
	 * First pass wraps each modifier and attaches its linked modifier; a link id that is null,
	 * empty or "0" means no link. Second pass drops every modifier that is another's link target.
	 * Example: A links to "7", B has id 7, C has none; the result is A (carrying B) and C. Third
	 * pass applies preset counts, then groupList inserts the group headers.
	 */
	List<InternalModifier> processModifierList(ProductDetailed.Details details)
	{
		List<InternalModifier> fullList = new ArrayList<InternalModifier>();
		List<String> excludeIdList = new ArrayList<String>();
		List<InternalModifier> returnList = new ArrayList<InternalModifier>();
		for(Modifier itModifier : details.getModifiers())
		{
			InternalModifier internalModifier = new InternalModifier(itModifier);
			if (itModifier.getLinked_modifier_id() != null && !itModifier.getLinked_modifier_id().isEmpty() && !itModifier.getLinked_modifier_id().equals("0"))
			{
				internalModifier.setLinked_modifier_id(itModifier.getLinked_modifier_id());
				// If no modifier has that id, the linked modifier stays null, but the id is still
				// excluded in the second pass.
				Modifier linked_modifier = getModifierById(internalModifier.getLinked_modifier_id(), details.getModifiers());
				internalModifier.setLinked_modifier(linked_modifier);
				excludeIdList.add(itModifier.getLinked_modifier_id());
			}

			fullList.add(internalModifier);
		}


		for(InternalModifier itModifier : fullList)
		{
			// Link targets are kept only inside their owning modifier, so they never get their own
			// list row.
			if (excludeIdList.contains(itModifier.getId()))
				continue;
			returnList.add(itModifier);
		}


        for(InternalModifier itModifier : returnList)
        {
            // Without a preset map the loop stops at once, so setCountByValue runs only when a map
            // is present.
            if(modifier_fav_map == null){
                break;
            }
            if(modifier_fav_map.containsKey(itModifier.getId()))
                itModifier.setValue(Integer.parseInt(modifier_fav_map.get(itModifier.getId())));

            if(itModifier.getLinked_modifier()!=null){
                if(modifier_fav_map.containsKey(itModifier.getLinked_modifier().getId()))
                    itModifier.getLinked_modifier().setValue(Integer.parseInt(modifier_fav_map.get(itModifier.getLinked_modifier().getId())));
            }

            itModifier.setCountByValue();
        }
		List<InternalModifier> grouped = groupList(returnList);
        return grouped;
	}

	/**
	 * A LinkedHashMap keeps groups in the order they first appear. Example: c1(Cheese), m1(Meat),
	 * c2(Cheese) becomes [Cheese header, c1, c2, Meat header, m1]; members of one group are
	 * gathered even if they were not adjacent.
	 */
	private List<InternalModifier> groupList(List<InternalModifier> returnList) {
        Map<String, List<InternalModifier>> sorted = new LinkedHashMap<String,List<InternalModifier>>();
        for(InternalModifier r : returnList)
        {
            String group = r.getModifierGroup();
            if(!sorted.containsKey(group)){
                List<InternalModifier> im = new ArrayList<InternalModifier>();
                sorted.put(group,im);
            }
            sorted.get(group).add(r);
        }
        List<InternalModifier> result = new ArrayList<InternalModifier>();
        for(String key: sorted.keySet()){
            InternalModifierGroup group = new InternalModifierGroup(key);
            result.add(group);
            result.addAll(sorted.get(key));
        }
        return result;
    }

    /**
     * Returns the first modifier whose id matches, or null if none does. The id must be non-null;
     * processModifierList only calls this after a non-null check.
     */
    Modifier getModifierById(String id, List<Modifier> mod_list)
	{
		for(Modifier modifier : mod_list)
		{
			if(id.equals(modifier.getId()))
			{
				return modifier;
			}
		}
		return null;
	}




	/**
	 * Base price is the product's price parsed whole. Each non-header entry adds price × value,
	 * where a modifier with a link adds only its linked modifier's price and value. Modifier
	 * prices lose their last three characters before parsing, so "60.00" becomes 60. Example: base
	 * "400" and a linked price "60.00" with value 2 gives 400 + 120 = 520.
	 */
	@Override
	public void onModifiersCountChanged()
	{
		int totalPrice = Integer.parseInt(mProduct.getIiko_price());
		for(InternalModifier itModifier : mModifierList)
		{

            if(itModifier.isSeparator() == true)
                continue;


			if (itModifier.getLinked_modifier() != null)
			{
				int linkedCount = itModifier.getLinked_modifier().getValue();
                int current_price =Integer.parseInt(itModifier.getLinked_modifier().getIiko_price().substring(0, itModifier.getLinked_modifier().getIiko_price().length() - 3));
				totalPrice += current_price * linkedCount;
			} else {
                int count = itModifier.getValue();
                int current_price =Integer.parseInt(itModifier.getIiko_price().substring(0, itModifier.getIiko_price().length() - 3));
                totalPrice += current_price * count;
            }

		}

		mTotalPrice = totalPrice;
		// The same total goes to the price label (formatted by Utility.roublyfy) and to the order
		// button label.
		recipeHolder.ButtonPriceTitle.setText(Utility.roublyfy(Integer.toString(mTotalPrice)));
		recipeHolder.ButtonToOrder.setText(buildTextTextLabel(Integer.toString( mTotalPrice)));
	}

    @Override
    public OrderStep getFragmentStep() {
        // Places this screen in the menu step of the order flow.
        return OrderStep.MenuStep;
    }

    /**
     * Sends one form field per modifier with a value above zero, named modifier[id]; for example,
     * modifier 12 with value 2 becomes modifier[12]=2. A linked modifier with a positive value is
     * added under the owner's linked id, even when the owner itself has no count.
     */
    private class RecipeDoneClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
            MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
            for(InternalModifier itModifier : mModifierList)
            {
                if (itModifier.isSeparator() == true)
                    continue;

                if (itModifier.getValue() > 0)
                    map.add(String.format("modifier[%s]", itModifier.getId()), Integer.toString(itModifier.getValue()));

                if (itModifier.getLinked_modifier() != null && itModifier.getLinked_modifier().getValue() > 0)
                {
                    map.add(String.format("modifier[%s]", itModifier.getLinked_modifier_id()),
                            Integer.toString(itModifier.getLinked_modifier().getValue()));
                }


            }

            AddProductPostRequest add_request = new AddProductPostRequest(mProduct.getId(), map);
            // The progress indicator stays on until the failure path, an error path, a gone
            // screen, the way to log in, or onProductUpdated turns it off.
            RequestSender.getInstance().getSpiceManager().showProgress(true);
            RequestSender.getInstance().getSpiceManager().execute(add_request, new AddRequestListener());
		}
	}

	/**
	 * Handles the add-to-basket reply. Every branch that does not go on to updateCart hides the
	 * progress indicator itself.
	 */
	private class AddRequestListener implements RequestListener<AddProductResponse>
	{

		@Override
		public void onRequestFailure(SpiceException e)
		{
			BasketSingleton.getInstance().toastFailureRequest(e);
			RequestSender.getInstance().getSpiceManager().showProgress(false);
		}

		@Override
		public void onRequestSuccess(AddProductResponse add_response)
		{
			// A null body and an error status each hide progress and show their own toast.
			if (add_response == null)
			{
				RequestSender.getInstance().getSpiceManager().showProgress(false);
				BasketSingleton.getInstance().toastSuccessNullRequest();
			} else if (!add_response.isOK())
			{
				RequestSender.getInstance().getSpiceManager().showProgress(false);
				BasketSingleton.getInstance().toastSuccessErrorsRequest(add_response);
			} else
			{
				// The basket is updated locally and the cart refreshed only while the fragment is
				// attached; otherwise the progress is hidden.
				if (getActivity() != null)
				{
                    BasketSingleton.getInstance().addProductLocally(add_response);
					updateCart();
				} else
				{
					RequestSender.getInstance().getSpiceManager().showProgress(false);
				}
			}
		}



		/**
		 * Reloads the basket through BasketSingleton. On success, a guest who has not yet seen the
		 * login suggestion gets it once; otherwise onProductUpdated runs directly.
		 */
		public void updateCart()
		{

            AddressesSingleton.IUICallback callback = new AddressesSingleton.IUICallback()
            {
                @Override
                public void onSuccess()
                {
                    // If the screen is gone by the time the basket reloads, only the progress
                    // indicator is cleared.
                    if (getActivity() == null)
                    {
                        RequestSender.getInstance().getSpiceManager().showProgress(false);
                        return;
                    }
                    if(!BasketSingleton.getInstance().isLogin() && !BasketSingleton.getInstance().isLoginDialogShown()){
                        LoginSuggestionDialogFragment fragment = LoginSuggestionDialogFragment.newInstance();
                        fragment.setOkCancelListener(new LoginSuggestionDialogFragment.OkCancelDialogListener()
                        {
                            @Override
                            public void onPositiveDialogClicked()
                            {
                                // Choosing to log in hides progress and opens the login screen;
                                // onProductUpdated is not run on this path.
                                RequestSender.getInstance().getSpiceManager().showProgress(false);
                                ((IFragmentActivity) getActivity()).replaceFragment(LoginFragment.newInstance(LoginFragment.AccountVisibility.SHOW), FRAGMENT_NAME);
                            }

                            @Override
                            public void onNegativeDialogClicked()
                            {
                                onProductUpdated();
                            }
                        });

                        fragment.show(getFragmentManager(), "loginCancelDialogFragment");
                        // The flag is set once the dialog is shown, so later adds skip the
                        // suggestion.
                        BasketSingleton.getInstance().setIsLoginDialogShown(true);
                    } else {
                        onProductUpdated();
                    }
                }
            };

            BasketSingleton.getInstance().updateBasket(callback);
		}

        /**
         * Builds a summary with one "+Title" line for each modifier or linked modifier whose count
         * is above zero, for example "+Cheese\n+Ham" with the trailing newline removed. The
         * activity pulses the cart and shows the summary with the product picture; progress is
         * then hidden. This reads getCount, not the getValue used for pricing and ordering.
         */
        private void onProductUpdated()
        {
            StringBuilder creds = new StringBuilder();
            for(InternalModifier itModifier : mModifierList)
            {
                if (itModifier.isSeparator() == true)
                    continue;

                if(itModifier.getCount()>0)
                    creds.append('+').append(itModifier.getTitle()).append('\n');

                if(itModifier.getLinked_modifier()!=null && itModifier.getLinked_modifier().getCount()>0)
                    creds.append('+').append(itModifier.getLinked_modifier().getTitle()).append('\n');
            }
            if(creds.length()>0)
                creds.deleteCharAt(creds.length()-1);

            ((ApplicationRootActivity)getActivity()).getActionCartItem().pulseCart();
            ((ApplicationRootActivity)getActivity()).onItemAddedOnBasket(mProduct.getMobile_pic(), creds.toString());

            RequestSender.getInstance().getSpiceManager().showProgress(false);
        }


	}

	/**
	 * On a product reply, state is stored only while attached, and the UI is redrawn only while
	 * the view exists. Failure and error replies just toast and leave the loading view in place.
	 */
	private class ProductRequestListener implements RequestListener<ProductDetailed>
	{
		@Override
		public void onRequestFailure(SpiceException e)
		{
			BasketSingleton.getInstance().toastFailureRequest(e);
		}

		@Override
		public void onRequestSuccess(ProductDetailed product)
		{
			if (product == null)
			{
				BasketSingleton.getInstance().toastSuccessNullRequest();
			} else if (!product.isOK())
			{
				BasketSingleton.getInstance().toastSuccessStatusRequest(product);
			} else
			{
				if (getActivity() != null)
				{
					// Both fields are set before refreshUi and updateListViewContent, which read
					// them.
					mProduct = product.getProduct();
					mModifierList = processModifierList(product.getProduct());
					if (getView() != null) // Check for possible crash when it takes too much time to load content.
					{
						refreshUi();
						updateListViewContent();
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the list from the loaded product, reapplying any preset favourite counts, so the
	 * user's edits are dropped. A new adapter is then set and the price recalculated.
	 */
	private class ResetClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
            mModifierList = processModifierList(mProduct);
            updateListViewContent();
		}
	}

	/**
	 * Sends the product id, the chosen name and the current modifier list. There is no cache key,
	 * and the cache is always treated as expired. On success, if still attached, it shows a
	 * confirmation toast and reloads the activity's menu counts.
	 */
	private class FavoritePizzaListener implements FavoriteNamingDialogFragment.PizzaNameDialogListener
	{
		@Override
		public void onFinishEditDialog(String name)
		{
			ProductToFavoritesRequest request = new ProductToFavoritesRequest(mProduct.getId(),name,mModifierList);
			RequestSender.getInstance().getSpiceManager().execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<StatusErrors>()
			{
				@Override
				public void onRequestFailure(SpiceException spiceException)
				{
					BasketSingleton.getInstance().toastFailureRequest(spiceException);
				}

				@Override
				public void onRequestSuccess(StatusErrors statusErrors)
				{
					if (statusErrors == null)
					{
						BasketSingleton.getInstance().toastSuccessNullRequest();
					} else if (!statusErrors.isOK())
					{
						BasketSingleton.getInstance().toastSuccessErrorsRequest(statusErrors);
					} else if (getActivity() != null)
					{
						Toast favorite_added_msg =
                                Toast.makeText(getActivity(), CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("favorites_add_msg")), Toast.LENGTH_LONG);
						favorite_added_msg.show();
                        ((ApplicationRootActivity)getActivity()).reloadMenuItemsCountForTablet();


					}
				}
			});
		}

	}




    /**
     * View references bound once in onCreateView and used by the render and click code for the
     * life of the view.
     */
    private class RecipeHolder{

        EditText FavoriteName;
        Button ButtonEdit;
        Button ButtonDelete;
        //Key Values
        public ImageView ItemImage;
        public TextView ModifiersTitle;

        public TextView DoughTitle;
        public TextView SizeTitle;

        public TextView ButtonPriceTitle;
        public Button ButtonFavorite;
        public Button ButtonToOrder;
        public Button ButtonModReset;

        View priceLayout,saveFavoriteLayout,editFavoriteLayout;
        View layoutDough;
        View layoutSize;
        TextView recipeProductTitle;
        TextView recipeTitle;
        ProgressBar progressBar;

    }

    /**
     * Choosing a dough reloads the whole screen with that item's dough id as the product id. The
     * modifier list is rebuilt, so manual count changes are lost; preset favourite counts are
     * applied again.
     */
    private class DoughClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            ChooseDoughDialog chooseDoughDialog = ChooseDoughDialog.newInstance(mProduct, new ItemChooseDialog.OnItemClickListener<DoughItem>()
            {
                @Override
                public void onItemClick(DoughItem item)
                {
                    performProductRequest(item.getDoughId());
                }
            });
            chooseDoughDialog.show(getFragmentManager(), "chooseDoughDialog");
        }
    }
}
