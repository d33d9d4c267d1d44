// Stand-in for the platform's content store: the in-memory tree of bibus objects behind the content manager stand-in.
package com.norbevia.standin.cm;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.Base64BinaryMIMEProp;
import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.developer.schemas.bibus._3.ClassEnumProp;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.MultilingualToken;
import com.norbevia.developer.schemas.bibus._3.MultilingualTokenProp;
import com.norbevia.developer.schemas.bibus._3.Nil;
import com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp;
import com.norbevia.developer.schemas.bibus._3.OrderEnum;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.RefProp;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;

/**
 * The objects of the content manager stand-in. Three root folders exist from the start:
 * {@code /content} (public folders), {@code /transientStateFolder} (agent states) and
 * {@code /directory} (the accounts, each found by its CAMID("id") path). Every object gets a
 * store ID and a search path; references to other objects (a property holding objects, e.g.
 * {@code definition}, {@code taskObject}) are kept by store ID, so a reference to a deleted
 * object is gone, as in a content manager; one given by a store ID alone (no search path) to an
 * object that is not there is answered as given, its class and store ID, as a reference to an
 * object the caller cannot reach. Requests that the store cannot serve throw an
 * IllegalArgumentException saying why; all operations are serialized on the store.
 */
final class ContentStore {

    static final String[] ROOT_FOLDERS = { "content", "transientStateFolder", "directory" };

    /** The properties returned when a request asks for none. */
    private static final Set<String> BASIC_PROPS = new HashSet<String>(
            Arrays.asList("defaultName", "objectClass", "searchPath", "storeID"));

    /** The properties the store computes; a caller cannot set them. */
    private static final Set<String> COMPUTED_PROPS = new HashSet<String>(
            Arrays.asList("searchPath", "storeID", "objectClass", "parent"));

    /** What the caller may do with an object when its permissions were not stated (security is not checked). */
    private static final String[] ALL_PERMISSIONS = { "read", "write", "execute", "traverse", "setPolicy" };

    /** The locale of the names the store gives objects that have only a default name. */
    private static final String STORE_LOCALE = "en";

    private final List<StoreEntry> roots = new ArrayList<StoreEntry>();
    private final Map<String, StoreEntry> byID = new HashMap<String, StoreEntry>();
    private final Map<String, StoreEntry> accounts = new HashMap<String, StoreEntry>();

    ContentStore() {
        for (int i = 0; i < ROOT_FOLDERS.length; i++) {
            StoreEntry root = new StoreEntry(newStoreID(), ROOT_FOLDERS[i], null, new BaseClass(), null, null);
            roots.add(root);
            byID.put(root.storeID, root);
        }
    }

    /** How many objects the store holds, root folders included. */
    synchronized int size() {
        return byID.size();
    }

    // ---- requests

    /**
     * The objects the path selects, sorted, with the properties asked for.
     *
     * @param caller the caller's account ID (for ~ and ~~), or null
     */
    synchronized BaseClass[] query(String path, PropEnum[] properties, Sort[] sortBy, RefProp[] refProps, String caller) {
        List<StoreEntry> found = new ArrayList<StoreEntry>(find(path, caller));
        sort(found, sortBy);
        BaseClass[] result = new BaseClass[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = view(found.get(i), properties, refProps);
        }
        return result;
    }

    /**
     * Adds a copy of the object under the one object the parent path selects.
     *
     * @param attachments the contents of the attachments sent with the add, by content ID; an
     *                    object's {@code data} "[attribute]&lt;content id&gt;" takes that content
     * @return the added object with the properties asked back
     */
    synchronized BaseClass add(String parentPath, BaseClass object, PropEnum[] returnProperties,
            Map<String, byte[]> attachments, String caller) {
        StoreEntry parent = single(parentPath, caller, "parent");
        if (object == null || object instanceof Nil || object.getClass() == BaseClass.class) {
            throw new IllegalArgumentException("Only an object of a class can be added (got "
                    + (object == null ? "none" : object.getClass().getSimpleName()) + ").");
        }
        BaseClass stored = BeanProperties.copy(object);
        attachData(stored, attachments);
        StoreEntry entry = insert(parent, classOf(object), nameOf(stored), stored, null, null);
        return view(entry, returnProperties, null);
    }

    /**
     * Sets the properties given (those not null) on the object each one's search path (or store
     * ID) selects; a new defaultName renames the object. The computed properties and the
     * caller's permissions are not set.
     */
    synchronized BaseClass[] update(BaseClass[] objects, PropEnum[] returnProperties, String caller) {
        BaseClass[] result = new BaseClass[objects == null ? 0 : objects.length];
        for (int i = 0; i < result.length; i++) {
            StoreEntry entry = single(pathOf(objects[i]), caller, "updated");
            BaseClass changes = objects[i];
            List<String> names = BeanProperties.names(changes.getClass());
            for (int j = 0; j < names.size(); j++) {
                String property = names.get(j);
                Object value = BeanProperties.get(changes, property);
                if (value == null || COMPUTED_PROPS.contains(property) || property.equals("permissions")
                        || !BeanProperties.has(entry.object, property)
                        || BeanProperties.type(changes.getClass(), property).isPrimitive()) {
                    continue;
                }
                if (property.equals("defaultName")) {
                    String name = (String) BeanProperties.unwrap(value);
                    checkUnique(entry.parent, entry.className, name, entry);
                    entry.name = name;
                }
                BeanProperties.set(entry.object, property, BeanProperties.copy((Serializable) value));
            }
            stampReferences(entry);
            result[i] = view(entry, returnProperties, null);
        }
        return result;
    }

    /**
     * Deletes every object each search path (or store ID) selects, with all it holds when
     * recursive; a path that selects nothing deletes nothing.
     *
     * @return how many objects were removed, those below the selected ones included
     */
    synchronized int delete(BaseClass[] objects, boolean recursive, String caller) {
        int removed = 0;
        for (int i = 0; objects != null && i < objects.length; i++) {
            List<StoreEntry> found = find(pathOf(objects[i]), caller);
            for (int j = 0; j < found.size(); j++) {
                StoreEntry entry = found.get(j);
                if (entry.parent == null) {
                    throw new IllegalArgumentException("The root folder " + entry.searchPath() + " cannot be deleted.");
                }
                if (!byID.containsKey(entry.storeID)) {
                    continue;
                }
                if (!recursive && !entry.children.isEmpty()) {
                    throw new IllegalArgumentException("The object " + entry.searchPath() + " holds "
                            + entry.children.size() + " object(s); it can only be deleted recursively.");
                }
                entry.parent.children.remove(entry);
                removed += forget(entry);
            }
        }
        return removed;
    }

    // ---- loading

    /**
     * Places a loaded object where its searchPath property says: under the object its parent
     * path selects, as its last step names it (class, [@name='...']); an object whose search
     * path is CAMID("id") is an account. A storeID property, when given, is kept.
     */
    synchronized StoreEntry load(BaseClass object) {
        String path = object.getSearchPath() == null ? null : object.getSearchPath().getValue();
        if (path == null || path.trim().length() == 0) {
            throw new IllegalArgumentException("A " + object.getClass().getSimpleName()
                    + " of the content has no searchPath to say where it goes.");
        }
        String storeID = object.getStoreID() == null || object.getStoreID().getValue() == null ? null
                : object.getStoreID().getValue().get_value();
        if (storeID != null && byID.containsKey(storeID)) {
            throw new IllegalArgumentException("The store ID " + storeID + " of " + path + " is taken.");
        }
        BaseClass stored = BeanProperties.copy(object);
        if (path.trim().startsWith("CAMID(")) {
            String accountID = SearchPath.accountID(path);
            if (accounts.containsKey(accountID)) {
                throw new IllegalArgumentException("The account " + path + " is there already.");
            }
            return insert(root("directory"), classOf(object), nameOf(stored), stored, storeID, accountID);
        }
        SearchPath parsed = SearchPath.parse(path);
        SearchPath parentPath = parsed.parent();
        if (parentPath == null) {
            throw new IllegalArgumentException("The root folders /content, /transientStateFolder and /directory"
                    + " are the store's own: " + path + " cannot be loaded.");
        }
        StoreEntry parent = single(path, parentPath, null, "parent of the");
        SearchPath.Step last = parsed.last();
        if (last.className.equals("*") || last.predicates.size() > (last.name() == null ? 0 : 1)) {
            throw new IllegalArgumentException("The last step of " + path + " must be a class with at most [@name='...'].");
        }
        String className = object.getClass() == BaseClass.class ? last.className : classOf(object);
        if (!className.equals(last.className)) {
            throw new IllegalArgumentException("The path " + path + " names a " + last.className + " but the object is a "
                    + className + ".");
        }
        String name = nameOf(stored);
        if (last.name() != null) {
            if (name != null && !name.equals(last.name())) {
                throw new IllegalArgumentException("The path " + path + " names the object " + last.name()
                        + " but its defaultName is " + name + ".");
            }
            name = last.name();
            TokenProp defaultName = new TokenProp();
            defaultName.setValue(name);
            stored.setDefaultName(defaultName);
        }
        return insert(parent, className, name, stored, storeID, null);
    }

    /** Turns the references of every object into store ID references, once all are loaded. */
    synchronized void stampReferences() {
        List<StoreEntry> all = new ArrayList<StoreEntry>(byID.values());
        for (int i = 0; i < all.size(); i++) {
            stampReferences(all.get(i));
        }
    }

    // ---- search paths

    /** The objects the path selects, in store order. */
    synchronized List<StoreEntry> find(String path, String caller) {
        return evaluate(SearchPath.parse(path), caller);
    }

    private List<StoreEntry> evaluate(SearchPath path, String caller) {
        List<StoreEntry> current = new ArrayList<StoreEntry>();
        int first = 0;
        switch (path.start) {
        case ROOT:
            current = select(roots, path.steps.get(0), caller);
            first = 1;
            break;
        case STORE_ID:
            addIfFound(current, byID.get(path.startID));
            break;
        case CAMID:
            addIfFound(current, accounts.get(path.startID));
            break;
        default:
            // ~ is the caller's account; ~~, the caller's own folder, is kept in the account
            addIfFound(current, caller == null ? null : accounts.get(caller));
            break;
        }
        for (int i = first; i < path.steps.size(); i++) {
            Set<StoreEntry> next = new LinkedHashSet<StoreEntry>();
            for (int j = 0; j < current.size(); j++) {
                next.addAll(select(current.get(j).children, path.steps.get(i), caller));
            }
            current = new ArrayList<StoreEntry>(next);
        }
        return current;
    }

    private List<StoreEntry> select(List<StoreEntry> candidates, SearchPath.Step step, String caller) {
        List<StoreEntry> selected = new ArrayList<StoreEntry>();
        for (int i = 0; i < candidates.size(); i++) {
            StoreEntry e = candidates.get(i);
            if (step.className.equals("*") || step.className.equals(e.className)) {
                selected.add(e);
            }
        }
        for (int p = 0; p < step.predicates.size(); p++) {
            SearchPath.Predicate predicate = step.predicates.get(p);
            if (predicate.test == SearchPath.Test.LAST) {
                selected = selected.isEmpty() ? selected : Collections.singletonList(selected.get(selected.size() - 1));
                continue;
            }
            Set<StoreEntry> referenced = predicate.test == SearchPath.Test.CONTAINS_REFERENCES
                    ? new HashSet<StoreEntry>(evaluate(predicate.references, caller)) : null;
            List<StoreEntry> kept = new ArrayList<StoreEntry>();
            for (int i = 0; i < selected.size(); i++) {
                StoreEntry e = selected.get(i);
                boolean keep;
                if (predicate.test == SearchPath.Test.LACKS) {
                    keep = !hasProperty(e, predicate.property);
                } else if (predicate.test == SearchPath.Test.EQUALS) {
                    keep = propertyEquals(e, predicate.property, predicate.value);
                } else {
                    keep = refersTo(e, predicate.property, referenced);
                }
                if (keep) {
                    kept.add(e);
                }
            }
            selected = kept;
        }
        return selected;
    }

    private boolean hasProperty(StoreEntry e, String property) {
        if (property.equals("searchPath") || property.equals("storeID") || property.equals("objectClass")
                || property.equals("permissions")) {
            return true;
        }
        if (property.equals("parent")) {
            return e.parent != null;
        }
        if (property.equals("defaultName")) {
            return e.name != null;
        }
        Object value = BeanProperties.unwrap(BeanProperties.get(e.object, property));
        if (value instanceof BaseClass[]) {
            return !liveReferences((BaseClass[]) value).isEmpty();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).length > 0;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length > 0;
        }
        return value != null && value.toString().length() > 0;
    }

    private boolean propertyEquals(StoreEntry e, String property, String expected) {
        if (property.equals("storeID")) {
            return expected.equals(e.storeID);
        }
        if (property.equals("objectClass")) {
            return expected.equals(e.className);
        }
        if (property.equals("searchPath")) {
            return expected.equals(e.searchPath());
        }
        if ((property.equals("name") || property.equals("defaultName")) && expected.equals(e.name)) {
            return true;
        }
        Object value = BeanProperties.unwrap(BeanProperties.get(e.object, property));
        Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] { value };
        for (int i = 0; i < values.length; i++) {
            Object v = BeanProperties.unwrap(values[i]);
            if (v != null && expected.equals(v.toString())) {
                return true;
            }
        }
        return false;
    }

    private boolean refersTo(StoreEntry e, String property, Set<StoreEntry> targets) {
        Object value = BeanProperties.unwrap(BeanProperties.get(e.object, property));
        if (!(value instanceof BaseClass[])) {
            return false;
        }
        List<StoreEntry> live = liveReferences((BaseClass[]) value);
        for (int i = 0; i < live.size(); i++) {
            if (targets.contains(live.get(i))) {
                return true;
            }
        }
        return false;
    }

    // ---- references

    /** The object a reference names: by its store ID when it has one, else by its search path. */
    private StoreEntry resolve(BaseClass reference) {
        if (reference == null) {
            return null;
        }
        if (reference.getStoreID() != null && reference.getStoreID().getValue() != null) {
            return byID.get(reference.getStoreID().getValue().get_value());
        }
        if (reference.getSearchPath() != null && reference.getSearchPath().getValue() != null) {
            try {
                List<StoreEntry> found = find(reference.getSearchPath().getValue(), null);
                return found.isEmpty() ? null : found.get(0);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private List<StoreEntry> liveReferences(BaseClass[] references) {
        List<StoreEntry> live = new ArrayList<StoreEntry>();
        for (int i = 0; references != null && i < references.length; i++) {
            addIfFound(live, resolve(references[i]));
        }
        return live;
    }

    /** Gives each reference of the object that names a stored object by path that object's store ID. */
    private void stampReferences(StoreEntry entry) {
        List<String> names = BeanProperties.names(entry.object.getClass());
        for (int i = 0; i < names.size(); i++) {
            if (COMPUTED_PROPS.contains(names.get(i))) {
                continue;
            }
            Object value = BeanProperties.unwrap(BeanProperties.get(entry.object, names.get(i)));
            if (!(value instanceof BaseClass[])) {
                continue;
            }
            BaseClass[] references = (BaseClass[]) value;
            for (int j = 0; j < references.length; j++) {
                if (references[j] != null && references[j].getStoreID() == null) {
                    StoreEntry target = resolve(references[j]);
                    if (target != null) {
                        references[j].setStoreID(storeIDProp(target.storeID));
                    }
                }
            }
        }
    }

    // ---- what callers get back

    /**
     * A copy of the object with the properties asked for (the basic ones when none are asked);
     * references to deleted objects are left out, the others name the object's current search
     * path, or carry the properties a RefProp asks for.
     */
    private BaseClass view(StoreEntry e, PropEnum[] properties, RefProp[] refProps) {
        Set<String> wanted = new HashSet<String>();
        for (int i = 0; properties != null && i < properties.length; i++) {
            if (properties[i] != null) {
                wanted.add(properties[i].getValue());
            }
        }
        if (wanted.isEmpty()) {
            wanted = BASIC_PROPS;
        }
        BaseClass copy = BeanProperties.copy(e.object);
        List<String> names = BeanProperties.names(copy.getClass());
        for (int i = 0; i < names.size(); i++) {
            String property = names.get(i);
            if (!wanted.contains(property)) {
                BeanProperties.set(copy, property, null);
            } else if (!COMPUTED_PROPS.contains(property)
                    && BeanProperties.unwrap(BeanProperties.get(copy, property)) instanceof BaseClass[]) {
                BaseClassArrayProp references = (BaseClassArrayProp) BeanProperties.get(copy, property);
                references.setValue(referenceViews(references.getValue(), refPropOf(refProps, property)));
            }
        }
        if (wanted.contains("searchPath")) {
            StringProp searchPath = new StringProp();
            searchPath.setValue(e.searchPath());
            copy.setSearchPath(searchPath);
        }
        if (wanted.contains("storeID")) {
            copy.setStoreID(storeIDProp(e.storeID));
        }
        if (wanted.contains("objectClass")) {
            copy.setObjectClass(objectClass(e.className));
        }
        if (wanted.contains("defaultName") && e.name != null) {
            TokenProp defaultName = new TokenProp();
            defaultName.setValue(e.name);
            copy.setDefaultName(defaultName);
        }
        if (wanted.contains("name") && copy.getName() == null && e.name != null) {
            // an object given no names of its own is named by its default name, in the store's locale
            MultilingualTokenProp name = new MultilingualTokenProp();
            MultilingualToken token = new MultilingualToken();
            token.setLocale(STORE_LOCALE);
            token.setValue(e.name);
            name.setValue(new MultilingualToken[] { token });
            copy.setName(name);
        }
        if (wanted.contains("parent") && e.parent != null) {
            BaseClassArrayProp parent = new BaseClassArrayProp();
            parent.setValue(new BaseClass[] { reference(e.parent) });
            copy.setParent(parent);
        }
        if (wanted.contains("permissions") && (copy.getPermissions() == null || copy.getPermissions().getValue() == null)) {
            NmtokenArrayProp permissions = new NmtokenArrayProp();
            permissions.setValue(ALL_PERMISSIONS.clone());
            copy.setPermissions(permissions);
        }
        return copy;
    }

    private BaseClass[] referenceViews(BaseClass[] references, RefProp refProp) {
        List<BaseClass> views = new ArrayList<BaseClass>();
        for (int i = 0; references != null && i < references.length; i++) {
            StoreEntry target = resolve(references[i]);
            if (target != null) {
                views.add(refProp == null ? reference(target) : view(target, refProp.getProperties(), null));
            } else if (references[i] != null && references[i].getSearchPath() == null && references[i].getStoreID() != null) {
                // given by store ID only (no path), to an object that is not there: answered as given
                views.add(BeanProperties.copy(references[i]));
            }
        }
        return views.toArray(new BaseClass[views.size()]);
    }

    /** An object of the entry's class carrying only its search path and store ID. */
    private BaseClass reference(StoreEntry e) {
        BaseClass reference;
        try {
            reference = e.object.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            reference = new Nil();
        }
        StringProp searchPath = new StringProp();
        searchPath.setValue(e.searchPath());
        reference.setSearchPath(searchPath);
        reference.setStoreID(storeIDProp(e.storeID));
        return reference;
    }

    private static RefProp refPropOf(RefProp[] refProps, String property) {
        for (int i = 0; refProps != null && i < refProps.length; i++) {
            if (refProps[i] != null && refProps[i].getRefPropName() != null
                    && property.equals(refProps[i].getRefPropName().getValue())) {
                return refProps[i];
            }
        }
        return null;
    }

    // ---- helpers

    private void sort(List<StoreEntry> entries, final Sort[] sortBy) {
        if (sortBy == null || sortBy.length == 0) {
            return;
        }
        Collections.sort(entries, new Comparator<StoreEntry>() {
            public int compare(StoreEntry a, StoreEntry b) {
                for (int i = 0; i < sortBy.length; i++) {
                    if (sortBy[i] == null || sortBy[i].getPropName() == null) {
                        continue;
                    }
                    String property = sortBy[i].getPropName().getValue();
                    int order = compareValues(sortValue(a, property), sortValue(b, property));
                    if (order != 0) {
                        return OrderEnum.descending.equals(sortBy[i].getOrder()) ? -order : order;
                    }
                }
                return 0;
            }
        });
    }

    private static Object sortValue(StoreEntry e, String property) {
        if (property.equals("defaultName") || property.equals("name")) {
            return e.name;
        }
        if (property.equals("searchPath")) {
            return e.searchPath();
        }
        return BeanProperties.unwrap(BeanProperties.get(e.object, property));
    }

    /** Values that can be ordered are; a missing value comes last; others keep their order. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }

    private StoreEntry insert(StoreEntry parent, String className, String name, BaseClass stored, String storeID,
            String accountID) {
        if (accountID == null) {
            checkUnique(parent, className, name, null);
        }
        stored.setSearchPath(null);
        stored.setStoreID(null);
        stored.setObjectClass(null);
        stored.setParent(null);
        StoreEntry entry = new StoreEntry(storeID == null ? newStoreID() : storeID, className, name, stored, parent, accountID);
        parent.children.add(entry);
        byID.put(entry.storeID, entry);
        if (accountID != null) {
            accounts.put(accountID, entry);
        }
        stampReferences(entry);
        return entry;
    }

    private StoreEntry root(String className) {
        for (int i = 0; i < roots.size(); i++) {
            if (roots.get(i).className.equals(className)) {
                return roots.get(i);
            }
        }
        throw new IllegalStateException("No root folder " + className);
    }

    /** Two objects of a class under one parent cannot have the same name (an add fails then). */
    private static void checkUnique(StoreEntry parent, String className, String name, StoreEntry self) {
        if (name == null) {
            return;
        }
        for (int i = 0; i < parent.children.size(); i++) {
            StoreEntry sibling = parent.children.get(i);
            if (sibling != self && sibling.className.equals(className) && name.equals(sibling.name)) {
                throw new IllegalArgumentException("An object " + sibling.searchPath() + " exists already.");
            }
        }
    }

    /** Removes the entry and all below it from the indexes; returns how many they were. */
    private int forget(StoreEntry entry) {
        int count = 1;
        for (int i = 0; i < entry.children.size(); i++) {
            count += forget(entry.children.get(i));
        }
        byID.remove(entry.storeID);
        if (entry.accountID != null) {
            accounts.remove(entry.accountID);
        }
        return count;
    }

    /** The one object the path selects; the role names it in the error when there is none or more. */
    private StoreEntry single(String path, String caller, String role) {
        return single(path, SearchPath.parse(path), caller, role);
    }

    private StoreEntry single(String text, SearchPath path, String caller, String role) {
        List<StoreEntry> found = evaluate(path, caller);
        if (found.size() != 1) {
            throw new IllegalArgumentException("The " + role + " object " + text + (found.isEmpty()
                    ? " was not found." : " is not one object: the path selects " + found.size() + "."));
        }
        return found.get(0);
    }

    /** The search path an object of a request is named by: its searchPath, else its store ID. */
    private static String pathOf(BaseClass object) {
        if (object != null && object.getSearchPath() != null && object.getSearchPath().getValue() != null) {
            return object.getSearchPath().getValue();
        }
        if (object != null && object.getStoreID() != null && object.getStoreID().getValue() != null) {
            return "storeID('" + object.getStoreID().getValue().get_value() + "')";
        }
        throw new IllegalArgumentException("An object of the request has neither a searchPath nor a storeID.");
    }

    /** Sets the object's data to the content of the attachment its "[attribute]cid" data names. */
    private static void attachData(BaseClass object, Map<String, byte[]> attachments) {
        Object data = BeanProperties.get(object, "data");
        if (!(data instanceof Base64BinaryMIMEProp) || ((Base64BinaryMIMEProp) data).getValue() == null) {
            return;
        }
        String text = new String(((Base64BinaryMIMEProp) data).getValue(), StandardCharsets.UTF_8);
        if (!text.startsWith("[attribute]")) {
            return;
        }
        String contentID = contentID(text.substring("[attribute]".length()));
        byte[] content = attachments == null ? null : attachments.get(contentID);
        if (content == null) {
            throw new IllegalArgumentException("The data of the object names the attachment " + contentID
                    + ", which was not sent with the add.");
        }
        ((Base64BinaryMIMEProp) data).setValue(content);
    }

    /** A content ID without its "cid:" prefix and angle brackets. */
    static String contentID(String reference) {
        String id = reference.trim();
        if (id.startsWith("cid:")) {
            id = id.substring(4);
        }
        if (id.startsWith("<") && id.endsWith(">")) {
            id = id.substring(1, id.length() - 1);
        }
        return id;
    }

    private static String nameOf(BaseClass object) {
        String name = object.getDefaultName() == null ? null : object.getDefaultName().getValue();
        return name == null || name.length() == 0 ? null : name;
    }

    /** The class name of a bibus object: its Java class name as the schema writes it (agentDefinition). */
    static String classOf(BaseClass object) {
        return BeanProperties.decapitalize(object.getClass().getSimpleName());
    }

    private static ClassEnumProp objectClass(String className) {
        try {
            ClassEnumProp prop = new ClassEnumProp();
            prop.setValue(ClassEnum.fromString(className));
            return prop;
        } catch (IllegalArgumentException e) {
            // a class the schema's enumeration does not list (a folder): no objectClass value
            return null;
        }
    }

    private static GuidProp storeIDProp(String storeID) {
        GuidProp prop = new GuidProp();
        prop.setValue(new Guid(storeID));
        return prop;
    }

    private static void addIfFound(List<StoreEntry> list, StoreEntry entry) {
        if (entry != null) {
            list.add(entry);
        }
    }

    private static String newStoreID() {
        return "i" + UUID.randomUUID().toString().replace("-", "");
    }
}
