/*
 * Integer property with text and SharedPreferences conversion under its name; the three-argument
 * constructor also adds it to a non-null item, overwriting any same-named property.
 */
package sk.zalmezo.framework.basics.properties;

import android.content.SharedPreferences;

import sk.zalmezo.framework.basics.Item;
import sk.zalmezo.framework.basics.Property;

/**
 * property typu Integer
 */
public class PropertyInt extends Property {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0 when the name-only constructor is used.
     */
    private int value;

    public PropertyInt(Item item, String name, int value) {
        super(name);
        setValue(value);
        if (item != null) {
            item.setProperty(this);
        }
    }

    public PropertyInt(String name, int value) {
        super(name);
        setValue(value);
    }

    public PropertyInt(String name) {
        super(name);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String getValueAsText() {
        return value + "";
    }

    @Override
    public void setValueFromText(String value) {
        try {
            // Unparsable text such as "12x" or "" throws, which is caught and printed, so the old
            // value stays.
            this.value = Integer.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setValueFromSharedPreferences(SharedPreferences preferences) {
        // Passing the current value as default means an absent key keeps it.
        setValue(preferences.getInt(getName(), getValue()));
    }

    @Override
    public void setValueToSharedPreferences(SharedPreferences.Editor editor) {
        editor.putInt(getName(), getValue());
    }

}
