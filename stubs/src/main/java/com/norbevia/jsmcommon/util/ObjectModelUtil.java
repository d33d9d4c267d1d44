// Stand-in for the platform's jsmcommon object model helpers (ObjectModelUtil).
package com.norbevia.jsmcommon.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.norbevia.developer.schemas.bibus._3.AnyURIProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.BoundRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.HierarchicalParmValueItem;
import com.norbevia.developer.schemas.bibus._3.Parameter;
import com.norbevia.developer.schemas.bibus._3.ParameterCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterDataTypeEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.developer.schemas.bibus._3.UnboundedEndRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.UnboundedStartRangeParmValueItem;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;

/**
 * Helpers over the bibus object model: search paths, array properties, parameters and
 * severities.
 */
public final class ObjectModelUtil {

    /** The properties needed to check what a user may do with an object and to address it. */
    public static final PropEnum[] PERMISSSION_PROPS = new PropEnum[] { PropEnum.objectClass, PropEnum.searchPath,
            PropEnum.storeID, PropEnum.defaultName, PropEnum.permissions, PropEnum.policies, PropEnum.owner };

    /** Severities from least to most severe. */
    private static final String[] SEVERITY_ORDER = { "debug", "info", "warn", "error", "fatal" };

    private ObjectModelUtil() {
    }

    // ---- search paths

    /**
     * @return the store ID search path of the object, storeID('&lt;guid&gt;'); null for null
     */
    public static SearchPathSingleObject getSearchPath(Guid storeID) {
        if (storeID == null || storeID.get_value() == null) {
            return null;
        }
        return new SearchPathSingleObject("storeID('" + storeID.get_value() + "')");
    }

    /**
     * @param storeID a store ID, as a {@link Guid} or as its text
     * @return the store ID search path; null for null
     */
    public static SearchPathSingleObject getSearchPathFromGuid(Object storeID) {
        if (storeID instanceof Guid) {
            return getSearchPath((Guid) storeID);
        }
        return storeID == null ? null : getSearchPath(new Guid(storeID.toString()));
    }

    /**
     * @return the object's search path; its store ID search path when it has no search path;
     *         null when it has neither, or for null
     */
    public static String getSearchPath(BaseClass object) {
        if (object == null) {
            return null;
        }
        if (object.getSearchPath() != null && object.getSearchPath().getValue() != null) {
            return object.getSearchPath().getValue();
        }
        SearchPathSingleObject byStoreID = object.getStoreID() == null ? null : getSearchPath(object.getStoreID().getValue());
        return byStoreID == null ? null : byStoreID.get_value();
    }

    /**
     * @return the search path of the object at the index of the array property, or null when
     *         there is no such object or it has no search path
     */
    public static SearchPathSingleObject getSearchPath(BaseClassArrayProp objects, int index) {
        String path = getSearchPath(getBaseClass(objects, index));
        return path == null || path.length() == 0 ? null : new SearchPathSingleObject(path);
    }

    /**
     * @return the search path object for the text; null for null
     */
    public static SearchPathSingleObject makeSearPathSingleObject(String searchPath) {
        return searchPath == null ? null : new SearchPathSingleObject(searchPath);
    }

    /**
     * @return the search path object for the text; null for null
     */
    public static SearchPathSingleObject makeSearchPath(String searchPath) {
        return makeSearPathSingleObject(searchPath);
    }

    /**
     * @return whether the search path designates an agent (its last step is an agent definition
     *         or an agent definition view)
     */
    public static boolean isAgentSearchPath(String searchPath) {
        if (searchPath == null) {
            return false;
        }
        String lastStep = lastStep(searchPath.trim());
        return lastStep.startsWith("agentDefinition[") || lastStep.equals("agentDefinition")
                || lastStep.startsWith("agentDefinitionView[") || lastStep.equals("agentDefinitionView");
    }

    /**
     * Turns an agent's search path into the search path of the agent's latest output in the
     * given format: the output of that format of the hot list kept in the agent's state.
     *
     * @return the output search path; null for null
     */
    public static SearchPathSingleObject changeAgentpathsToAgentOutputPaths(SearchPathSingleObject agentPath, String format) {
        if (agentPath == null || agentPath.get_value() == null) {
            return null;
        }
        return new SearchPathSingleObject("/transientStateFolder/agentState[containsReferences(@definition, "
                + agentPath.get_value() + ")]/agentOutputHotList/output[@format='" + format + "']");
    }

    /** The last step of a search path; slashes inside predicates do not count. */
    private static String lastStep(String searchPath) {
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i < searchPath.length(); i++) {
            char c = searchPath.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && (c == '[' || c == '(')) {
                depth++;
            } else if (!quoted && (c == ']' || c == ')')) {
                depth--;
            } else if (!quoted && depth == 0 && c == '/') {
                start = i + 1;
            }
        }
        return searchPath.substring(start);
    }

    // ---- objects

    /**
     * @return the object at the index of the array property, or null when there is none
     */
    public static BaseClass getBaseClass(BaseClassArrayProp objects, int index) {
        return objects == null ? null : getBaseClass(objects.getValue(), index);
    }

    /**
     * @return the object at the index, or null when there is none
     */
    public static BaseClass getBaseClass(BaseClass[] objects, int index) {
        if (objects == null || index < 0 || index >= objects.length) {
            return null;
        }
        return objects[index];
    }

    /**
     * Queries the content manager for one object.
     *
     * @return the object with the properties asked for, or null when the search path finds none
     */
    public static BaseClass getBaseClass(ContentManagerServiceClientPort contentManager, SearchPathSingleObject searchPath,
            PropEnum[] properties) throws EMFSecurityException, SDKClientException {
        if (searchPath == null || searchPath.get_value() == null) {
            return null;
        }
        BaseClass[] found = contentManager.query(searchPath.get_value(), properties, new Sort[0], new QueryOptions());
        return getBaseClass(found, 0);
    }

    /**
     * @return a token property with the value
     */
    public static TokenProp makeTokenProp(String value) {
        TokenProp prop = new TokenProp();
        prop.setValue(value);
        return prop;
    }

    /**
     * @return the URI the property holds, or null when it holds none or only blanks
     */
    public static String getUri(AnyURIProp uri) {
        if (uri == null || uri.getValue() == null || uri.getValue().trim().length() == 0) {
            return null;
        }
        return uri.getValue();
    }

    // ---- parameters

    /**
     * @return the first parameter value of the name, or null
     */
    public static ParameterValue findParameter(ParameterValue[] values, String name) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i] != null && values[i].getName() != null && values[i].getName().equals(name)) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Merges two lists of parameter values: a value of the second list replaces the value of
     * the same name in the first, in its place; values new to the first list are added after
     * it. Null lists count as empty.
     *
     * @return the merged values, never null
     */
    public static ParameterValue[] mergeParameters(ParameterValue[] values, ParameterValue[] overrides) {
        List<ParameterValue> merged = new ArrayList<ParameterValue>();
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i] != null) {
                merged.add(values[i]);
            }
        }
        for (int i = 0; overrides != null && i < overrides.length; i++) {
            ParameterValue override = overrides[i];
            if (override == null) {
                continue;
            }
            boolean replaced = false;
            for (int j = 0; j < merged.size() && !replaced; j++) {
                String name = merged.get(j).getName();
                if (name != null && name.equals(override.getName())) {
                    merged.set(j, override);
                    replaced = true;
                }
            }
            if (!replaced) {
                merged.add(override);
            }
        }
        return merged.toArray(new ParameterValue[merged.size()]);
    }

    /**
     * The value an item passes: the "use" value of a simple item, of the node of a hierarchical
     * item, and of a range's start (or its end when it has no start).
     *
     * @return the value, or null when the item has none
     */
    public static String getParameterValue(ParmValueItem item) {
        SimpleParmValueItem simple = null;
        if (item instanceof SimpleParmValueItem) {
            simple = (SimpleParmValueItem) item;
        } else if (item instanceof HierarchicalParmValueItem) {
            simple = ((HierarchicalParmValueItem) item).getValue();
        } else if (item instanceof BoundRangeParmValueItem) {
            BoundRangeParmValueItem range = (BoundRangeParmValueItem) item;
            simple = range.getStart() != null ? range.getStart() : range.getEnd();
        } else if (item instanceof UnboundedEndRangeParmValueItem) {
            simple = ((UnboundedEndRangeParmValueItem) item).getStart();
        } else if (item instanceof UnboundedStartRangeParmValueItem) {
            simple = ((UnboundedStartRangeParmValueItem) item).getEnd();
        }
        return simple == null ? null : simple.getUse();
    }

    /**
     * @return whether the parameter declares the capability
     */
    public static boolean hasCapability(BaseParameter parameter, ParameterCapabilityEnum capability) {
        if (!(parameter instanceof Parameter) || capability == null) {
            return false;
        }
        ParameterCapabilityEnum[] capabilities = ((Parameter) parameter).getCapabilities();
        for (int i = 0; capabilities != null && i < capabilities.length; i++) {
            if (capability.equals(capabilities[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameter data type of a data item type, written in the schema form ("xs:int",
     * "xs:dateTime") or as the parameter type itself ("xsdInt", "memberUniqueName").
     *
     * @return the parameter type; xsdString for null or an unknown type
     */
    public static ParameterDataTypeEnum getParameterType(String type) {
        if (type == null || type.trim().length() == 0) {
            return ParameterDataTypeEnum.xsdString;
        }
        String name = type.trim();
        int colon = name.indexOf(':');
        if (colon >= 0) {
            String local = name.substring(colon + 1);
            name = local.equals("credential") ? local
                    : "xsd" + local.substring(0, Math.min(1, local.length())).toUpperCase(Locale.ENGLISH) + local.substring(Math.min(1, local.length()));
        }
        try {
            return ParameterDataTypeEnum.fromString(name);
        } catch (IllegalArgumentException e) {
            return ParameterDataTypeEnum.xsdString;
        }
    }

    /**
     * The prompt control a task prompt for a value of this data type is shown with: a date,
     * date-time, time or interval picker, or a text box.
     *
     * @param type the data item type ("xs:date", "xsdDate", ...)
     * @param name the name of the prompted parameter
     * @return the control name, e.g. "selectDate" or "textBox"
     */
    public static String getPromptType(String type, String name) {
        ParameterDataTypeEnum dataType = getParameterType(type);
        if (dataType == ParameterDataTypeEnum.xsdDate) {
            return "selectDate";
        }
        if (dataType == ParameterDataTypeEnum.xsdDateTime) {
            return "selectDateTime";
        }
        if (dataType == ParameterDataTypeEnum.xsdTime) {
            return "selectTime";
        }
        if (dataType == ParameterDataTypeEnum.xsdDuration) {
            return "selectInterval";
        }
        return "textBox";
    }

    // ---- severities

    /**
     * Orders severities: debug &lt; info &lt; warn &lt; error &lt; fatal; null is below all.
     *
     * @return negative, zero or positive as the first severity is below, equal to or above the
     *         second
     */
    public static int compareSeverity(SeverityEnum first, SeverityEnum second) {
        return Integer.compare(rank(first), rank(second));
    }

    private static int rank(SeverityEnum severity) {
        if (severity == null) {
            return -1;
        }
        for (int i = 0; i < SEVERITY_ORDER.length; i++) {
            if (SEVERITY_ORDER[i].equals(severity.getValue())) {
                return i;
            }
        }
        return -1;
    }
}
