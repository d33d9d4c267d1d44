// Stand-in for the platform's web-service type RssOptionEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of the options of an RSS (news item) task.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class RssOptionEnum implements Serializable {

    private static final Map<String, RssOptionEnum> TABLE = new HashMap<String, RssOptionEnum>();

    public static final String _createItem = "createItem";
    public static final String _deleteItem = "deleteItem";
    public static final String _itemDescription = "itemDescription";
    public static final String _itemName = "itemName";
    public static final String _itemScreenTip = "itemScreenTip";
    public static final String _itemTarget = "itemTarget";
    public static final String _itemURI = "itemURI";

    public static final RssOptionEnum createItem = new RssOptionEnum(_createItem);
    public static final RssOptionEnum deleteItem = new RssOptionEnum(_deleteItem);
    public static final RssOptionEnum itemDescription = new RssOptionEnum(_itemDescription);
    public static final RssOptionEnum itemName = new RssOptionEnum(_itemName);
    public static final RssOptionEnum itemScreenTip = new RssOptionEnum(_itemScreenTip);
    public static final RssOptionEnum itemTarget = new RssOptionEnum(_itemTarget);
    public static final RssOptionEnum itemURI = new RssOptionEnum(_itemURI);

    private final String value;

    protected RssOptionEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static RssOptionEnum fromValue(String value) {
        RssOptionEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown RssOptionEnum value: " + value);
        }
        return found;
    }

    public static RssOptionEnum fromString(String value) {
        return fromValue(value);
    }

    public boolean equals(Object obj) {
        return obj == this;
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value;
    }

    /** Keeps the instances canonical across serialization. */
    public Object readResolve() throws ObjectStreamException {
        return fromValue(value);
    }
}
