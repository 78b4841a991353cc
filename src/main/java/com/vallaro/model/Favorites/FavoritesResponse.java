/*
 * Binds a reply whose data key lists Favorite items, next to the fields inherited from Status;
 * data starts as an empty list.
 */
package com.vallaro.model.Favorites;

import com.vallaro.model.Status;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoritesResponse extends Status
{
    private ArrayList<Favorite> data = new ArrayList<Favorite>();

    public ArrayList<Favorite> getData()
    {
        return data;
    }

    public void setData(ArrayList<Favorite> data)
    {
        this.data = data;
    }
}
