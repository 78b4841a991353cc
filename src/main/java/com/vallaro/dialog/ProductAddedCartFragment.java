/*
 * Confirms that a product was added to the cart. It shows the product image, an optional
 * description, and two buttons: open the cart or keep shopping. newInstance stores the image URL
 * in the arguments, and the description only when one is given. onCreateDialog reads them back,
 * loads the image with Picasso and aligns the info block depending on whether a description
 * exists. Each button notifies the ButtonsListener, if one was set, and then dismisses. The dialog
 * itself is not cancelable, so pressing a button is the only way to close it.
 */
package com.vallaro.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.singletons.CacheResSingleton;
import com.squareup.picasso.Picasso;

public class ProductAddedCartFragment  extends BaseDialog {
    /**
     * Callbacks for the two buttons. The host registers them with setButtonsListener before the
     * user can press anything.
     */
    public interface ButtonsListener{
        void onContinueClicked();
        void onOpenCartClicked();
    }
    /**
     * May stay null; the button handlers check it before calling and dismiss in either case.
     */
    private ButtonsListener buttonsListener;
    public void setButtonsListener(ButtonsListener buttonsListener){
        this.buttonsListener=buttonsListener;
    }
	private static final String IMAGE_URL_KEY="image_url";
	private static final String DESCRIPTION_KEY="description";
	public static ProductAddedCartFragment newInstance(String imageUrl,String description){
		ProductAddedCartFragment frag = new ProductAddedCartFragment();
		Bundle args = new Bundle();
		args.putString(IMAGE_URL_KEY, imageUrl);
		// A null description is left out of the bundle, so the null default passed to getString in
		// onCreateDialog marks it as absent.
		if(description!=null){
			args.putString(DESCRIPTION_KEY, description);
		}
		frag.setArguments(args);
		return frag;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog m_dialog = new Dialog(getActivity(), R.style.Dialog_No_Border);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_product_added_cart, null);

		String productAddedText=CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("product_added_to_cart"));
		((TextView)view.findViewById(R.id.product_added_to_cart)).setText(productAddedText);
		String editProductText=CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("you_can_edit_product_in_cart"));
		((TextView)view.findViewById(R.id.you_can_edit_product_in_cart)).setText(editProductText);

		ImageView productImage=(ImageView) view.findViewById(R.id.product_image);
		TextView productDescription=(TextView) view.findViewById(R.id.product_description);
        LinearLayout productInfoLayout=(LinearLayout) view.findViewById(R.id.product_info_layout);

        // A null URL is handed to Picasso as is.
        String imageUrl=getArguments().getString(IMAGE_URL_KEY);
		String description=getArguments().getString(DESCRIPTION_KEY, null);

		// Picasso loads the image asynchronously, so it can appear after the dialog is already on
		// screen.
		Picasso.with(getActivity()).load(imageUrl).into(productImage);
		// With a description, the info block is aligned left and top beside the text. Without one,
		// the text view is removed and the block is centred horizontally at the top.
		if(description!=null){
			productDescription.setText(description);
            productInfoLayout.setGravity(Gravity.LEFT|Gravity.TOP);
		}else{
			productDescription.setVisibility(View.GONE);
            productInfoLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		}
		Button openCartButton=(Button) view.findViewById(R.id.open_cart_button);
		openCartButton.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("open_cart_button")));
		openCartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if(buttonsListener!=null){
                    buttonsListener.onOpenCartClicked();
                }
				// The listener runs before the dismiss, so it acts while the dialog is still
				// showing.
				getDialog().dismiss();
			}
		});
		Button continueButton=(Button) view.findViewById(R.id.continue_button);
		continueButton.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("continue_button")));
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if(buttonsListener!=null){
                    buttonsListener.onContinueClicked();
                }
				getDialog().dismiss();
			}
		});

		m_dialog.setTitle(null);
		m_dialog.setContentView(view);
		// This is set on the Dialog itself, so back presses and outside taps do not close it and
		// only the two buttons do.
		m_dialog.setCancelable(false);
		m_dialog.show();
		return m_dialog;
	}
}
