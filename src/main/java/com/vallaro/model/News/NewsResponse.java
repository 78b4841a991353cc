/*
 * Jackson reply model that holds the news list one level down, under data.list, next to the
 * inherited status.
 */
package com.vallaro.model.News;

import com.vallaro.model.Status;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Reply of the news list: data.list holds the items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsResponse extends Status {

    /**
     * Both levels start non-null, so a reply lacking the data or list keys still yields an empty
     * list.
     */
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        private List<NewsItem> list = new ArrayList<NewsItem>();

        public List<NewsItem> getList() {
            return list;
        }
    }
}
