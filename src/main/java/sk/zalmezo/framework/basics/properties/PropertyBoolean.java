/*
 * Boolean property that converts its value to and from text and to and from SharedPreferences
 * under its own name. The three-argument constructor also registers it in the given item,
 * replacing any property there with the same name.
 */
package sk.zalmezo.framework.basics.properties;

import android.content.SharedPreferences;

import sk.zalmezo.framework.basics.Item;
import sk.zalmezo.framework.basics.Property;

/**
 * property typu Boolean
 */
public class PropertyBoolean extends Property {

    private static final long serialVersionUID = 1L;

    private boolean value;

    public PropertyBoolean(Item item, String name, boolean value) {
        super(name);
        setValue(value);
        if (item != null) {
            item.setProperty(this);
        }
    }

    public PropertyBoolean(String name, boolean value) {
        super(name);
        setValue(value);
    }

    public PropertyBoolean(String name) {
        super(name);
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    public String getValueAsText() {
        return value + "";
    }

    @Override
    public void setValueFromText(String value) {
        try {
            // Any text other than "true" in any letter case, null included, yields false.
            this.value = Boolean.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setValueFromSharedPreferences(SharedPreferences preferences) {
        // The current value is the default, so a missing key leaves it unchanged.
        setValue(preferences.getBoolean(getName(), getValue()));
    }

    @Override
    public void setValueToSharedPreferences(SharedPreferences.Editor editor) {
        editor.putBoolean(getName(), getValue());
    }

}
