/*
 * Shows news items as rows of date and title text from the list passed in, using a view holder so
 * recycled rows skip the findViewById lookups. Both text views get the RFGRegular font from the
 * app's assets each time a row is bound.
 */
package com.vallaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.News.NewsItem;

import java.util.List;

/**
 * NewsAdapter
 * custom Adapter for ListView for news item
 */
public class NewsAdapter extends ArrayAdapter<NewsItem> {
    private Context mContext;
    /**
     * Held by reference, so changes to this list show up in the count and rows once
     * notifyDataSetChanged is called.
     */
    List<NewsItem> newsItemList;
    private LayoutInflater mInflater;
    private int layoutResourceID;

    public NewsAdapter(Context context, int layoutResource, List<NewsItem> newsItems) {
        super(context, layoutResource, newsItems);
        mContext = context;
        layoutResourceID = layoutResource;
        newsItemList = newsItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return newsItemList.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return newsItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsItemHolder newsHolder;
        // New rows are inflated and their two text views cached in a holder on the tag; recycled
        // rows read the holder back.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResourceID, parent, false);
            newsHolder = new NewsItemHolder();
            newsHolder.ItemTimeText = (TextView) convertView.findViewById(R.id.newsTimeText);
            newsHolder.ItemText = (TextView) convertView.findViewById(R.id.newsText);
            convertView.setTag(newsHolder);
        } else {
            newsHolder = (NewsItemHolder) convertView.getTag();
        }
        // The context must be an Activity for this cast; the typeface is created from the asset on
        // each bind and set on both text views.
        Typeface fontTypeface = Typeface.createFromAsset(((Activity) mContext).getAssets(), "fonts/RFGRegular.ttf");

        newsHolder.ItemTimeText.setTypeface(fontTypeface);
        newsHolder.ItemText.setTypeface(fontTypeface);

        // getNews_date is shown as given; no date formatting happens here.
        newsHolder.ItemTimeText.setText(getItem(position).getNews_date());
        newsHolder.ItemText.setText(getItem(position).getTitle());
        return convertView;
    }

    private static class NewsItemHolder {
        TextView ItemTimeText;
        TextView ItemText;
    }
}
