/*
 * Message object carrying one integer action under the property name "ACTION", so a handler can
 * read it back with getProperty("ACTION").
 */
package sk.zalmezo.framework.basics.containers;

import sk.zalmezo.framework.basics.Item;
import sk.zalmezo.framework.basics.properties.PropertyInt;

public class HandlerMessage extends Item {

    private static final long serialVersionUID = 1L;

    public HandlerMessage(int action) {
        setProperty(new PropertyInt("ACTION", action));
    }

}
