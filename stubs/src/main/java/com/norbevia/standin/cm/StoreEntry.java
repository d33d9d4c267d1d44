// Stand-in part of the content manager stand-in: one object kept in the in-memory content store.
package com.norbevia.standin.cm;

import java.util.ArrayList;
import java.util.List;

import com.norbevia.developer.schemas.bibus._3.BaseClass;

/**
 * An object of the store: its store ID, class, name, the bibus object with its stored
 * properties, its parent and its children in the order they were added.
 */
final class StoreEntry {

    final String storeID;
    final String className;
    /** The object's name (its defaultName); null for an object without one. */
    String name;
    /** The stored properties; the store's own copy, never handed out. */
    BaseClass object;
    final StoreEntry parent;
    final List<StoreEntry> children = new ArrayList<StoreEntry>();
    /** The account ID of an account (its search path is CAMID("id")); null for other objects. */
    final String accountID;

    StoreEntry(String storeID, String className, String name, BaseClass object, StoreEntry parent, String accountID) {
        this.storeID = storeID;
        this.className = className;
        this.name = name;
        this.object = object;
        this.parent = parent;
        this.accountID = accountID;
    }

    /**
     * The object's search path: CAMID("id") for an account, /class for a root folder,
     * parent/class[@name='name'] for a named object, storeID('id') for an object without a name.
     */
    String searchPath() {
        if (accountID != null) {
            return "CAMID(\"" + accountID + "\")";
        }
        if (parent == null) {
            return "/" + className;
        }
        if (name == null) {
            return "storeID('" + storeID + "')";
        }
        String quote = name.indexOf('\'') >= 0 ? "\"" : "'";
        return parent.searchPath() + "/" + className + "[@name=" + quote + name + quote + "]";
    }

    /** Whether the entry is this one or lies below it. */
    boolean isWithin(StoreEntry ancestor) {
        for (StoreEntry e = this; e != null; e = e.parent) {
            if (e == ancestor) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return className + " " + searchPath();
    }
}
