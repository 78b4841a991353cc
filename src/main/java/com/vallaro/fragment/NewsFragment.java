/*
 * Shows a list of news items fetched from the server as soon as the view is created. A loading
 * layout replaces the list until the NewsRequest callback binds a NewsAdapter or gives up. Tapping
 * an item shows its full text in a long toast.
 */
package com.vallaro.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.R;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.adapter.NewsAdapter;
import com.vallaro.model.News.NewsItem;
import com.vallaro.model.News.NewsResponse;
import com.vallaro.request.NewsRequest;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;

import java.util.List;

/**
 * Fragment with list of news
 */
public class NewsFragment extends ListFragment {
  public static final String FRAGMENT_NAME = "newsFrag";
  private NewsAdapter mNewsAdapter;
  /**
   * Null until a successful response arrives; it backs both the adapter and item-click lookups.
   */
  private List<NewsItem> mNewsItemList;

  private View mLoadingView;
  private View mNewsListView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_news, container, false);
    ((IFragmentActivity) getActivity())
        .restoreActionBar(CacheResSingleton.getInstance().getDictionaryString(
            CacheResSingleton.buildLabelName("news_title")));

    mLoadingView = view.findViewById(R.id.loading_layout);
    // android.R.id.list is the id a ListFragment expects for the list in a custom layout.
    mNewsListView = view.findViewById(android.R.id.list);

    // The request starts only after both views are found, because showLoadingView uses them.
    performNewsRequest();

    TextView loadingText = (TextView) view.findViewById(R.id.progress_text);
    loadingText.setText(CacheResSingleton.getInstance().getDictionaryString(
        CacheResSingleton.buildLabelName("loading")));

    TextView newsTitle = (TextView) view.findViewById(R.id.newsTitle);
    newsTitle.setText(CacheResSingleton.getInstance().getDictionaryString(
        CacheResSingleton.buildLabelName("news_title")));
    return view;
  }

  private void showLoadingView() {
    mLoadingView.setVisibility(View.VISIBLE);
    mNewsListView.setVisibility(View.GONE);
  }

  private void showNewsView() {
    mLoadingView.setVisibility(View.GONE);
    mNewsListView.setVisibility(View.VISIBLE);
  }

  /**
   * Every path out of the callback calls showNewsView except a success with no attached activity,
   * so the loading layout does not stay up after a failure.
   */
  private void performNewsRequest() {
    showLoadingView();

    RequestSender.getInstance().getSpiceManager().execute(new NewsRequest(), new RequestListener<NewsResponse>() {
      @Override
      public void onRequestFailure(SpiceException e) {
        BasketSingleton.getInstance().toastFailureRequest(e);
        // On failure the list is shown anyway, empty, after the toast.
        showNewsView();
      }

      @Override
      public void onRequestSuccess(NewsResponse news) {
        if (news == null) {
          // A null body shows a fixed, untranslated message instead of a dictionary label.
          Toast.makeText(getActivity(), "News failed", Toast.LENGTH_SHORT).show();
          showNewsView();
        } else {
          if (getActivity() != null) {
            // The adapter is built only with a live activity as its context.
            mNewsItemList = news.getData().getList();
            mNewsAdapter =
                new NewsAdapter(getActivity(), R.layout.custom_news_item, mNewsItemList);
            setListAdapter(mNewsAdapter);

            showNewsView();
          }
        }
      }
    });
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // position indexes mNewsItemList directly, since the same list was handed to the adapter in
    // the same order.
    Toast.makeText(getActivity(), mNewsItemList.get(position).getText(), Toast.LENGTH_LONG).show();
  }
}
