/*
 * Text property whose value is kept as is, with no parsing, in both its text and SharedPreferences
 * forms; the three-argument constructor also registers it in a non-null item.
 */
package sk.zalmezo.framework.basics.properties;

import android.content.SharedPreferences;

import sk.zalmezo.framework.basics.Item;
import sk.zalmezo.framework.basics.Property;

/**
 * property typu Text
 */
public class PropertyText extends Property {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set when the name-only constructor is used; getValueAsText then returns null.
     */
    private String value;

    public PropertyText(Item item, String name, String value) {
        super(name);
        setValue(value);
        if (item != null) {
            item.setProperty(this);
        }
    }

    public PropertyText(String name, String value) {
        super(name);
        setValue(value);
    }

    public PropertyText(String name) {
        super(name);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getValueAsText() {
        return value;
    }

    @Override
    public void setValueFromText(String value) {
        this.value = value;
    }

    @Override
    public void setValueFromSharedPreferences(SharedPreferences preferences) {
        // The current value is the default for a missing key, so it survives a read when nothing
        // was saved.
        setValue(preferences.getString(getName(), getValue()));
    }

    @Override
    public void setValueToSharedPreferences(SharedPreferences.Editor editor) {
        editor.putString(getName(), getValue());
    }

}
