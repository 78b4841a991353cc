/*
 * Models a step-built menu suggestion bound from JSON. The item carries display text, size, weight
 * and calorie strings, modifier limits and a list of step categories. Each StepModifierCategory
 * holds a name, integer amounts and its StepModifier options. Each option holds TripleProductCase
 * entries, and each case points to a TripleProductCaseModifier with price, name and picture. Data
 * flows one way, from JSON into these nested objects. There are no setters, so values are only
 * read through getters after binding.
 */
package com.vallaro.model.BasketModel;

import com.vallaro.model.Products.Syntetic.Attribute;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TripleMenuItem extends Suggestion implements Serializable {

    private String group_id;
    private String iiko_isIncludedInMenu;
    private String main_pic;
    private String short_description;
    private String product_size;
    private String product_weight;
    private String product_calorie;

    private String trad2pan_id;
    private String trad2pan_type;
    private int maxModifiersCount;
    private int modifiersPrice;
    private String freeSaucesCount;
    private String has_modifiers;

    /**
     * This list keeps its step order and has no initializer, so it stays null when the JSON lacks
     * this key; check it before iterating.
     */
    private List<StepModifierCategory> step_modifiers;

    public String getGroup_id() {
        return group_id;
    }

    public String getIiko_isIncludedInMenu() {
        return iiko_isIncludedInMenu;
    }

    public String getMain_pic() {
        return main_pic;
    }

    public String getShort_description() {
        return short_description;
    }

    public String getProduct_size() {
        return product_size;
    }

    public String getProduct_weight() {
        return product_weight;
    }

    public String getProduct_calorie() {
        return product_calorie;
    }

    public String getTrad2pan_id() {
        return trad2pan_id;
    }

    public String getTrad2pan_type() {
        return trad2pan_type;
    }

    public int getMaxModifiersCount() {
        return maxModifiersCount;
    }

    public int getModifiersPrice() {
        return modifiersPrice;
    }

    public String getFreeSaucesCount() {
        return freeSaucesCount;
    }

    public String getHas_modifiers() {
        return has_modifiers;
    }

    public List<StepModifierCategory> getStep_modifiers() {
        return step_modifiers;
    }

    /**
     * One step of the item: a name, a step name, the max_amount and min_amount integers (0 when
     * absent from the JSON) and the list of its options.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StepModifierCategory implements Serializable {
        private String name;
        private String step_name;
        private int max_amount;
        private int min_amount;
        /**
         * The JSON key synthetic_modifiers fills this field, so getModifiers returns that list.
         */
        @JsonProperty("synthetic_modifiers")
        private List<StepModifier> modifiers;

        public String getName() {
            return name;
        }

        public String getStep_name() {
            return step_name;
        }

        public int getMax_amount() {
            return max_amount;
        }

        public int getMin_amount() {
            return min_amount;
        }

        public List<StepModifier> getModifiers() {
            return modifiers;
        }
    }

    /**
     * One option within a step. Its picture and price are not stored on it but read through its
     * first case.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StepModifier implements Serializable {
        private String id;
        private String title;
        private String description;
        private int for_adult;
        private List<TripleProductCase> cases;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public List<TripleProductCase> getCases() {
            return cases;
        }

        /**
         * Reads the first case's modifier. It needs cases to be non-null and non-empty and that
         * case to have a modifier; otherwise it throws IndexOutOfBoundsException or
         * NullPointerException. Later cases are never consulted.
         */
        public String getPic() { return cases.get(0).getModifier().getPic(); }

        /**
         * Follows the same path as getPic and returns iiko_price of the first case's modifier as
         * the raw string, so "250" comes back as "250", unparsed.
         */
        public String getPrice() { return cases.get(0).getModifier().getIiko_price(); }
    }

    /**
     * Links an option to a product and a product modifier by id. It also holds an is_default flag
     * and a default count as integers, its attributes and the modifier with price and picture.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TripleProductCase implements Serializable {
        private String id;
        private String product_id;
        private String product_modifier_id;
        private int is_default;
        /**
         * Filled from the JSON key attributes.
         */
        @JsonProperty("attributes")
        private List<Attribute> attributesList;
        private TripleProductCaseModifier modifier;
        private int default_count;

        public String getId() {
            return id;
        }

        public int getIs_default() {
            return is_default;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getProduct_modifier_id() {
            return product_modifier_id;
        }

        public List<Attribute> getAttributesList() {
            return attributesList;
        }

        public TripleProductCaseModifier getModifier() {
            return modifier;
        }

        public int getDefault_count() {
            return default_count;
        }
    }

    /**
     * All prices here stay strings exactly as received, so any arithmetic on them needs parsing by
     * the caller.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TripleProductCaseModifier implements Serializable {
        private String iiko_price;
        private String iiko_real_price;
        private String iiko_name;
        private String iiko_description;
        private String pic;

        public String getIiko_price() {
            return iiko_price;
        }

        public String getIiko_real_price() {
            return iiko_real_price;
        }

        public String getPic() {
            return pic;
        }

        public String getIiko_name() {
            return iiko_name;
        }

        public String getIiko_description() {
            return iiko_description;
        }
    }
}
