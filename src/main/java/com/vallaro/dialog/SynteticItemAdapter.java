/*
 * Supplies row titles and descriptions for products in a synthetic product group. Each text comes
 * first from the group's attribute for that product, looked up by groupId. The adapter falls back
 * to the product's own title or short description when that lookup returns null.
 */
package com.vallaro.dialog;

import android.content.Context;

import com.vallaro.model.Products.Syntetic.Product;
import com.vallaro.model.Products.Syntetic.SynteticProduct;

import java.util.List;

public class SynteticItemAdapter extends ItemAdapter {
	private final SynteticProduct sProduct;
	private final String groupId;

	public SynteticItemAdapter(final Context context,
							   final List<Product> listItems, final SynteticProduct sProduct, final String groupId) {
		super(context, listItems);
		this.sProduct = sProduct;
		this.groupId = groupId;
	}

	@Override
	public String getTitle(final Product item) {
		final String pricePostfix = "";

		String title = sProduct.getAttributeTitleByProduct(item, groupId);
		return (title != null ? title + pricePostfix : item.getTitle() + pricePostfix);
	}

	@Override
	public String getDescription(final Product item) {
		String descr = sProduct.getAttributeDescrByProduct(item, groupId);
		// Only null triggers the fallback; an empty attribute description is returned unchanged.
		if(descr == null) {
			descr = item.getShort_description();
		}
		return descr;
	}
}
