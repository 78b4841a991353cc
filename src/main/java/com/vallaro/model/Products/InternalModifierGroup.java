package com.vallaro.model.Products;

/**
 * Header row of a modifier group in the recipe list. It is a separator, so it takes no part in
 * prices and counts.
 */
public class InternalModifierGroup extends InternalModifier {

    private String groupName;

    public InternalModifierGroup(String groupName) {
        super(new Modifier());
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public boolean isSeparator() {
        return true;
    }
}
