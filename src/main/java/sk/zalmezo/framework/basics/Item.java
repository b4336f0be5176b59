package sk.zalmezo.framework.basics;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * objekt do ktoreho sa daju vkladat properties a je serializovatelný
 * a text properties je mozne ulozit do SharedPreferences
 */

public class Item implements Serializable {

    private static final long serialVersionUID = 1L;
    private LinkedHashMap<String, Property> properties = new LinkedHashMap<String, Property>();

    public Item() {
    }

    public void setProperty(Property property) {
        // A property with the same name as an existing one replaces it and keeps its original
        // position.
        properties.put(property.getName(), property);
    }

    public Property getProperty(String name) {
        return properties.get(name);
    }

    public LinkedHashMap<String, Property> getProperties() {
        return properties;
    }

}
