/*
 * Double property with text and SharedPreferences conversion; SharedPreferences holds it as a
 * float, while the text form keeps full double precision. The three-argument constructor also
 * registers it in a non-null item.
 */
package sk.zalmezo.framework.basics.properties;

import android.content.SharedPreferences;

import sk.zalmezo.framework.basics.Item;
import sk.zalmezo.framework.basics.Property;

public class PropertyDouble extends Property {

    private static final long serialVersionUID = 1L;

    private double value;

    public PropertyDouble(Item item, String name, double value) {
        super(name);
        setValue(value);
        if (item != null) {
            item.setProperty(this);
        }
    }

    public PropertyDouble(String name, double value) {
        super(name);
        setValue(value);
    }

    public PropertyDouble(String name) {
        super(name);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public String getValueAsText() {
        return value + "";
    }

    @Override
    public void setValueFromText(String value) {
        try {
            // Text that does not parse, such as "1,5" or null, is caught and printed, leaving the
            // previous value.
            this.value = Double.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setValueFromSharedPreferences(SharedPreferences preferences) {
        // The read-back value is the float-rounded one: 0.1 is stored as a float and comes back as
        // about 0.10000000149.
        setValue(preferences.getFloat(getName(), (float)getValue()));
    }

    @Override
    public void setValueToSharedPreferences(SharedPreferences.Editor editor) {
        editor.putFloat(getName(), (float)getValue());
    }

}
