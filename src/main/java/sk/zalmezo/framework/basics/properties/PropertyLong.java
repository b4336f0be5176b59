/*
 * Long property with text and SharedPreferences conversion under its name; the three-argument
 * constructor also adds it to a non-null item, overwriting any same-named property.
 */
package sk.zalmezo.framework.basics.properties;

import android.content.SharedPreferences;

import sk.zalmezo.framework.basics.Item;
import sk.zalmezo.framework.basics.Property;

public class PropertyLong extends Property {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 if only the name is given.
     */
    private long value;

    public PropertyLong(Item item, String name, long value) {
        super(name);
        setValue(value);
        if (item != null) {
            item.setProperty(this);
        }
    }

    public PropertyLong(String name, long value) {
        super(name);
        setValue(value);
    }

    public PropertyLong(String name) {
        super(name);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String getValueAsText() {
        return value + "";
    }

    @Override
    public void setValueFromText(String value) {
        // Text like "" or "3.5" fails to parse; the exception is printed and the value is left as
        // it was.
        try {
            this.value = Long.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setValueFromSharedPreferences(SharedPreferences preferences) {
        // An absent key keeps the current value, because it is the default passed in.
        setValue(preferences.getLong(getName(), getValue()));
    }

    @Override
    public void setValueToSharedPreferences(SharedPreferences.Editor editor) {
        editor.putLong(getName(), getValue());
    }

}
