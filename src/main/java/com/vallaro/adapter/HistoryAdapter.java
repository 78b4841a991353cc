/*
 * Lists past orders. Each row shows the prefixed order number, the total with a currency sign, a
 * status icon and status text, and one text line per ordered product. The server's status string
 * is mapped through HistoryOrderStatus, and the icon and text are chosen from that status with the
 * order date passed in. Row views are held in a holder on the tag, but the product lines are
 * rebuilt on every bind because their number varies per order.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.History.HistoryOrder;
import com.vallaro.model.History.HistoryProduct;
import com.vallaro.model.HistoryOrderStatus;
import com.vallaro.singletons.CacheResSingleton;

import java.util.List;

public class HistoryAdapter extends ArrayAdapter<HistoryOrder> {

    /**
     * Fixed row layout, so the constructor takes no layout argument.
     */
    private static final int layoutResourceID = R.layout.custom_history_item;
    private LayoutInflater mInflater;
    private Context mContext;
    List<HistoryOrder> historyOrderList;

    public HistoryAdapter(Context context, List<HistoryOrder> historyOrders)
    {
        super(context, R.layout.custom_history_item, historyOrders);
        mContext = context;
        historyOrderList = historyOrders;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return historyOrderList.size();
    }

    @Override
    public HistoryOrder getItem(int position) {
        return historyOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryOrderHolder orderHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResourceID, parent, false);

            orderHolder = new HistoryOrderHolder();
            orderHolder.orderIdText = (TextView) convertView.findViewById(R.id.order_id_text);
            orderHolder.TotalSumValueText = (TextView) convertView.findViewById(R.id.totalSumValueText);
            orderHolder.statusImage = (ImageView) convertView.findViewById(R.id.status_image);
            orderHolder.StatusValueText = (TextView) convertView.findViewById(R.id.statusValueText);

            orderHolder.historyProductList = (LinearLayout) convertView.findViewById(R.id.history_product_list);

            convertView.setTag(orderHolder);
        } else {
            orderHolder = (HistoryOrderHolder) convertView.getTag();
        }
        HistoryOrder currentOrder = getItem(position);
        final HistoryOrderStatus status = HistoryOrderStatus.getByServerName(currentOrder.getStatus());
        orderHolder.statusImage.setImageResource(status.getImageResource(currentOrder.getDate()));
        // Prefix and currency sign are read from the dictionary on each bind and joined with no
        // space added. For example, a total of 450 shows as 450 followed directly by the sign.
        orderHolder.orderIdText.setText(getOrderPreffix() + currentOrder.getId());
        orderHolder.TotalSumValueText.setText(currentOrder.getTotal_sum() + getRubleSign());
        final Pair<String, String> text = status.getTextRes(currentOrder.getDate());
        // A null pair or a null first element hides the status line; only the pair's first element
        // is ever shown.
        final String textStr = (text != null ? text.first : null);
        if (textStr!= null)
        {
            orderHolder.StatusValueText.setText(textStr);
            orderHolder.StatusValueText.setVisibility(View.VISIBLE);
        }
        else orderHolder.StatusValueText.setVisibility(View.GONE);


        // Clears the product lines left from the order this row showed before, so a reused row
        // does not stack products from several orders.
        orderHolder.historyProductList.removeAllViews();
        for (HistoryProduct prod: currentOrder.getProducts())
        {
            TextView item = new TextView(getContext());

            String text1 = prod.getTitle();
            // The count is added only when it is above one, as grey HTML. For example, title Soup
            // with count 3 becomes Soup <font color='grey'>x3</font>, shown as Soup followed by a
            // grey x3.
            if (prod.getCount() > 1) text1+=" <font color='grey'>x"+ prod.getCount() + "</font>";

            item.setText(Html.fromHtml(text1));
            // Font, white colour and 14sp size are set in code because these lines are created
            // here, not inflated from a layout.
            item.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/RFGRegular.ttf"));
            item.setTextColor(mContext.getResources().getColor(R.color.textColorWhite));
            item.setTextSize(14.0f);
            orderHolder.historyProductList.addView(item);
        }

        return convertView;
    }

    @NonNull
    private String getRubleSign() {
        return CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ruble_sign"));
    }

    @NonNull
    private String getOrderPreffix() {
        return CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("order_id_prefix"));
    }

    private static class HistoryOrderHolder {
        ImageView statusImage;
        TextView orderIdText;
        TextView TotalSumValueText;
        TextView StatusValueText;
        LinearLayout historyProductList;
    }
}
