/*
 * Jackson model of one news entry: title, body text and date, all kept as the strings the reply
 * sends.
 */
package com.vallaro.model.News;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsItem {

    private String title;
    private String text;
    private String news_date;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getNews_date() {
        return news_date;
    }
}
