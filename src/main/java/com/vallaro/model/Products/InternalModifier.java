/*
 * Wraps a Modifier as mutable selection state holding count, how many times it was added, and
 * value, derived from count. For a default modifier the two are inverted, and any count above one
 * spills into a linked InternalModifier's value. setCount recomputes value from count, while
 * setCountByValue and setValueForFav go the other way. A linked modifier must be attached with
 * setLinked_modifier before counts change, or its value is not updated.
 */
package com.vallaro.model.Products;

public class InternalModifier {

    private String id;              // id срвера
    private int count;              //сколько раз добавили модификатор (считаем)

    private String iiko_price;     // цена модификатора на сервере

    private String pic;             // картинка
    private String title;           // название
    private String description;     // описание

    private boolean is_default = false;
    private boolean is_topping = false;
    private boolean is_linked = false;

    private String linked_modifier_id = null;

    private InternalModifier linked_modifier = null;
    private String modifierGroup;

    private int value;

    /**
     * is_topping is true only for the exact string "1", and null gives false. An inverted_modifier
     * of 1 makes this a default modifier preselected once; setCount(1) then sets value 0, and the
     * linked branch is skipped because no linked modifier is attached yet.
     */
    public InternalModifier(Modifier modifier) {

        setId(modifier.getId());
        setIiko_price(modifier.getIiko_price());
        setPic(modifier.getPic());
        setTitle(modifier.getTitle());
        setDescription(modifier.getDescription());
        setIs_topping(modifier.getIs_topping() != null ? modifier.getIs_topping().equals("1") : false);
        setModifierGroup(modifier.getModifierGroup());

        if (modifier.getInverted_modifier() == 1) {
            setIs_default(true);
            setCount(1);

        }

    }

    /**
     * Clamps count at zero, then goes through setCount so value and the linked value follow; a
     * default modifier at count 1 ends with count 0 and value 1.
     */
    public void decrease() {
        count--;
        if (count < 0) count = 0;
        setCount(count);
    }

    public void increase() {
        count++;
        setCount(count);
    }

    public int getCount() {
        return count;
    }

    /**
     * For a non-default modifier value equals count. For a default one, count 0 gives value 1 and
     * count 1 gives value 0, both resetting the linked value to 0; a count n above 1 gives value 0
     * and linked value n-1, so count 3 gives linked value 2.
     */
    public void setCount(int _count) {
        this.count = _count;
        if (isDefault()) {
            if (_count == 0) {
                setValue(1);
                if (getLinked_modifier() != null) getLinked_modifier().setValue(0);
            } else if (_count == 1) {
                setValue(0);
                if (getLinked_modifier() != null) getLinked_modifier().setValue(0);
            } else {
                setValue(0);
                if (getLinked_modifier() != null) getLinked_modifier().setValue(_count - 1);
            }
        } else {
            setValue(_count);
        }

    }



    /**
     * Sets value first, then derives count, and setCount rewrites value again: a default modifier
     * restored with value 3 ends with count 3, value 0 and linked value 2. Linked modifiers take
     * count equal to value, without the inversion.
     */
    public void setValueForFav(int _value) {

        setValue(_value);
        if(is_linked()){
            setCount(_value);
        } else {
            if (isDefault()) {
                if (_value == 1){
                    setCount(0);
                } else if (_value == 0) {
                    setCount(1);
                } else {
                    setCount(_value);
                }
            } else {
                setCount(_value);
            }

        }

    }

    /**
     * Calculate current count with current value
     */
    public void setCountByValue() {
        // Writes count directly, so value is left untouched: a default modifier with value 0 and
        // linked value 2 gets count 3, with value 1 it gets count 2, and any other value gives
        // count 0.
        int _count = 0;
        if (isDefault()) {
            if (getValue() == 0) {
                _count += 1;
                if (getLinked_modifier() != null) {
                    _count = 1 + getLinked_modifier().getValue();
                }
            } else if (getValue() == 1) {
                _count += 0;
                if (getLinked_modifier() != null) {
                    _count += getLinked_modifier().getValue();
                }
            }
        } else {
            _count += getValue();
        }
        this.count = _count;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIiko_price() {
        return iiko_price;
    }

    public void setIiko_price(String iiko_price) {
        this.iiko_price = iiko_price;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDefault() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public boolean is_linked() {
        return is_linked;
    }

    public void setIs_linked(boolean is_linked) {
        this.is_linked = is_linked;
    }

    public boolean isTopping() {
        return is_topping;
    }

    public void setIs_topping(boolean is_topping) {
        this.is_topping = is_topping;
    }

    public String getLinked_modifier_id() {
        return linked_modifier_id;
    }

    public void setLinked_modifier_id(String linked_modifier_id) {
        this.linked_modifier_id = linked_modifier_id;
    }

    public InternalModifier getLinked_modifier() {
        return linked_modifier;
    }

    public void setLinked_modifier(InternalModifier linked_modifier) {
        this.linked_modifier = linked_modifier;
    }

    /**
     * A null argument keeps any existing linked modifier; otherwise a fresh wrapper is built and
     * marked linked, which makes setValueForFav skip the default inversion for it.
     */
    public void setLinked_modifier(Modifier linked_modifier) {
        if(linked_modifier!=null) {
            this.linked_modifier = new InternalModifier(linked_modifier);
            this.linked_modifier.setIs_linked(true);
        }
    }

    public boolean isSeparator() {
        return false;
    }

    public String getModifierGroup() {
        return modifierGroup;
    }

    public void setModifierGroup(String modifierGroup) {
        this.modifierGroup = modifierGroup;
    }
}
