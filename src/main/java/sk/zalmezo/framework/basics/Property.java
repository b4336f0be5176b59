/*
 * Subclasses hold the typed value and define its conversions to and from text and
 * SharedPreferences; the base keeps only the name, fixed at construction and serialized with the
 * object.
 */
package sk.zalmezo.framework.basics;

import android.content.SharedPreferences;

import java.io.Serializable;

/**
 * Named value of an Item; each subclass keeps its own typed value and stores it in
 * SharedPreferences under the name.
 */
public abstract class Property implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract String getValueAsText();

    public abstract void setValueFromText(String value);

    public abstract void setValueFromSharedPreferences(SharedPreferences preferences);

    public abstract void setValueToSharedPreferences(SharedPreferences.Editor editor);

}
