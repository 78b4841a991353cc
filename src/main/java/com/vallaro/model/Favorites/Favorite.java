/*
 * Holds one favorite product as Jackson binds it from JSON. Plain fields map one-to-one to JSON
 * keys through their getters and setters. The two modifier fields are typed Object, so whatever
 * JSON value arrives binds as-is. The map and list helpers read those fields back: a JSON object
 * becomes Modifier instances, and any other shape gives null.
 */
package com.vallaro.model.Favorites;

import com.vallaro.model.Products.Modifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Without ignoreUnknown, any JSON key that has no matching setter would make Jackson throw during
 * binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Favorite
{
    private String id;
    private String name;
    private String title;
    private String description;
    private String short_description;
    private String pic;
    private String group_id;
    private String iiko_product_id;
    private String trad2pan_id;
    private String iiko_price;
    /**
     * Bound as an int, unlike the string-typed prices and counts around it, so a non-numeric JSON
     * value here fails binding.
     */
    private int price_with_modifiers;
    private String has_modifiers;
    private String max_modifiers_count;
    /**
     * Left as Object. Jackson binds a JSON object here as a Map and an array as a List, so readers
     * go through getModifiersMap or getModifiersList rather than casting.
     */
    private Object modifiers;
    /**
     * Bound the same raw way as modifiers. getCustomModifiersList expects a JSON object whose keys
     * are ids and whose values are counts.
     */
    private Object custom_modifiers;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getShort_description()
    {
        return short_description;
    }

    public void setShort_description(String short_description)
    {
        this.short_description = short_description;
    }

    public String getPic()
    {
        return pic;
    }

    public void setPic(String pic)
    {
        this.pic = pic;
    }

    public String getGroup_id()
    {
        return group_id;
    }

    public void setGroup_id(String group_id)
    {
        this.group_id = group_id;
    }

    public String getIiko_product_id()
    {
        return iiko_product_id;
    }

    public void setIiko_product_id(String iiko_product_id)
    {
        this.iiko_product_id = iiko_product_id;
    }

    public String getTrad2pan_id()
    {
        return trad2pan_id;
    }

    public void setTrad2pan_id(String trad2pan_id)
    {
        this.trad2pan_id = trad2pan_id;
    }

    public String getIiko_price()
    {
        return iiko_price;
    }

    public void setIiko_price(String iiko_price)
    {
        this.iiko_price = iiko_price;
    }

    public int getPrice_with_modifiers()
    {
        return price_with_modifiers;
    }

    public void setPrice_with_modifiers(int price_with_modifiers)
    {
        this.price_with_modifiers = price_with_modifiers;
    }

    public String getHas_modifiers()
    {
        return has_modifiers;
    }

    public void setHas_modifiers(String has_modifiers)
    {
        this.has_modifiers = has_modifiers;
    }

    public String getMax_modifiers_count()
    {
        return max_modifiers_count;
    }

    public void setMax_modifiers_count(String max_modifiers_count)
    {
        this.max_modifiers_count = max_modifiers_count;
    }

    public Object getModifiers()
    {
        return modifiers;
    }

    public void setModifiers(Object modifiers)
    {
        this.modifiers = modifiers;
    }

    public Map<String, String> getModifiersMap()
    {
        // Gives null for anything that is not a Map, such as a JSON array or an absent key; the
        // list helper uses this to detect that case.
        return (modifiers instanceof Map) ? (HashMap) modifiers : null;
    }

    public List<Modifier> getModifiersList()
    {
        // Stays null when modifiers is not a map, so callers get null there rather than an empty
        // list. An empty map gives an empty list.
        List<Modifier> modifiers = null;

        if (getModifiersMap() != null)
        {
            modifiers = new ArrayList<Modifier>();
            ObjectMapper mapper = new ObjectMapper();

            // Only the map's values are converted and its keys are dropped, so each value must
            // itself carry the Modifier's fields. Output order follows the map's iteration order.
            for (Object iter_modifier : getModifiersMap().values())
            {
                // convertValue fills a Modifier from the nested map by Jackson's usual property
                // binding.
                modifiers.add( mapper.convertValue(iter_modifier, Modifier.class) );
            }
        }

        return modifiers;
    }

    public Object getCustom_modifiers()
    {
        return custom_modifiers;
    }

    public void setCustom_modifiers(Object custom_modifiers)
    {
        this.custom_modifiers = custom_modifiers;
    }

    public HashMap<String, String> getCustomModifiersMap()
    {
        // Tests for HashMap rather than Map. Jackson's default map for an Object field is a
        // LinkedHashMap, which passes this test.
        return (custom_modifiers instanceof HashMap) ? (HashMap) custom_modifiers : null;
    }

    public List<Modifier> getCustomModifiersList()
    {
        List<Modifier> modifiers = null;

        if (getCustomModifiersMap() != null)
        {
            modifiers = new ArrayList<Modifier>();

            // Each entry becomes one Modifier, with the key as its id and the value as its count.
            // For example, {"12": "2"} yields id "12" with count 2.
            for (Map.Entry<String, String> entry : getCustomModifiersMap().entrySet())
            {
                Modifier new_modifier = new Modifier();
                new_modifier.setId(entry.getKey());
                // A value that is not a decimal integer string makes Integer.parseInt throw
                // NumberFormatException, which aborts the whole list.
                new_modifier.setCount( Integer.parseInt(entry.getValue()) );

                modifiers.add(new_modifier);
            }
        }

        return modifiers;
    }

    @Override
    public String toString()
    {
        // Prints every field, including the raw modifier objects through their own toString.
        return "Favorite{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", short_description='" + short_description + '\'' +
                ", pic='" + pic + '\'' +
                ", group_id='" + group_id + '\'' +
                ", iiko_product_id='" + iiko_product_id + '\'' +
                ", trad2pan_id='" + trad2pan_id + '\'' +
                ", iiko_price='" + iiko_price + '\'' +
                ", price_with_modifiers=" + price_with_modifiers +
                ", has_modifiers='" + has_modifiers + '\'' +
                ", max_modifiers_count='" + max_modifiers_count + '\'' +
                ", modifiers=" + modifiers +
                ", custom_modifiers=" + custom_modifiers +
                '}';
    }
}
