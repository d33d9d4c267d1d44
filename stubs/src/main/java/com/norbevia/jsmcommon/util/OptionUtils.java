// Stand-in for the platform's jsmcommon option helpers (OptionUtils).
package com.norbevia.jsmcommon.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.RunOptionAnyURI;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;

/**
 * Finding, removing and merging options. Each option family (run, delivery, asynch, ...) names
 * its options with its own enumeration, so an option's name is read by calling its getName()
 * reflectively. Two options are "the same option" when their names are of the same enumeration
 * and have the same value.
 */
public final class OptionUtils {

    /** Name of the run option giving the folder for temporary objects. */
    private static final String TEMPORARY_OBJECT_LOCATION = "temporaryObjectLocation";

    private OptionUtils() {
    }

    /**
     * Merges two option lists; an option of the second list replaces every option of the same
     * name in the first, at the place of the first of them, and options new to the first list
     * are added after it. Null lists count as empty; null entries are dropped.
     *
     * @return the merged options, never null
     */
    public static Option[] mergeOptions(Option[] options, Option[] overrides) {
        return mergeOptions(options, overrides, false);
    }

    /**
     * As {@link #mergeOptions(Option[], Option[])}; with ignoreEmptyValues an option of the
     * second list whose value is null, empty text or an empty array is left out, so it neither
     * replaces nor adds anything.
     */
    public static Option[] mergeOptions(Option[] options, Option[] overrides, boolean ignoreEmptyValues) {
        List<Option> merged = new ArrayList<Option>();
        for (int i = 0; options != null && i < options.length; i++) {
            if (options[i] != null) {
                merged.add(options[i]);
            }
        }
        for (int i = 0; overrides != null && i < overrides.length; i++) {
            Option override = overrides[i];
            if (override == null || (ignoreEmptyValues && hasEmptyValue(override))) {
                continue;
            }
            String key = nameKey(getNameEnum(override));
            int position = -1;
            if (key != null) {
                for (int j = merged.size() - 1; j >= 0; j--) {
                    if (key.equals(nameKey(getNameEnum(merged.get(j))))) {
                        merged.remove(j);
                        position = j;
                    }
                }
            }
            if (position < 0) {
                merged.add(override);
            } else {
                merged.add(position, override);
            }
        }
        return merged.toArray(new Option[merged.size()]);
    }

    /**
     * @return the value of the option's name ("outputFormat", "runContext", ...), or null when
     *         it has none
     */
    public static String getOptionName(Option option) {
        Object name = getNameEnum(option);
        return name == null ? null : name.toString();
    }

    /**
     * @param nameEnum an option name of any family, e.g. AsynchOptionEnum.runContext
     * @return the first option with that name, or null
     */
    public static Option findFirstOptionWithNameEnum(Option[] options, Object nameEnum) {
        String key = nameKey(nameEnum);
        for (int i = 0; key != null && options != null && i < options.length; i++) {
            if (options[i] != null && key.equals(nameKey(getNameEnum(options[i])))) {
                return options[i];
            }
        }
        return null;
    }

    /**
     * @return the options without those of the given name; null for null
     */
    public static Option[] removeOptionsWithNameEnum(Option[] options, Object nameEnum) {
        if (options == null) {
            return null;
        }
        String key = nameKey(nameEnum);
        List<Option> kept = new ArrayList<Option>();
        for (int i = 0; i < options.length; i++) {
            if (options[i] != null && (key == null || !key.equals(nameKey(getNameEnum(options[i]))))) {
                kept.add(options[i]);
            }
        }
        return kept.toArray(new Option[kept.size()]);
    }

    /**
     * @param name the value of an option name, of any family (e.g. "saveOutput")
     * @return the options without those whose name has that value; null for null
     */
    public static Option[] removeOption(Option[] options, String name)
            throws LocalizableException, EMFSecurityException {
        if (options == null) {
            return null;
        }
        List<Option> kept = new ArrayList<Option>();
        for (int i = 0; i < options.length; i++) {
            if (options[i] != null && (name == null || !name.equals(getOptionName(options[i])))) {
                kept.add(options[i]);
            }
        }
        return kept.toArray(new Option[kept.size()]);
    }

    /**
     * Adds (or replaces) the run option naming the folder where the report server keeps the
     * temporary objects of a run.
     *
     * @param location the folder, as the "temporaryObjectLocation" setting gives it
     * @throws PropertiesException when the setting gives no location
     */
    public static Option[] addTemporaryObjectLocationRunOption(Option[] options, String location)
            throws PropertiesException {
        if (location == null || location.trim().length() == 0) {
            throw new PropertiesException(I18NCode.MSG_CONFIG_PROPERTY_EXCP,
                    new Object[] { TEMPORARY_OBJECT_LOCATION, "not set" });
        }
        RunOptionAnyURI option = new RunOptionAnyURI();
        option.setName(RunOptionEnum.fromString(TEMPORARY_OBJECT_LOCATION));
        option.setValue(location.trim());
        return mergeOptions(options, new Option[] { option });
    }

    /** The option's name enumeration value, read through its getName(); null if it has none. */
    private static Object getNameEnum(Option option) {
        if (option == null) {
            return null;
        }
        try {
            Method getName = option.getClass().getMethod("getName");
            return getName.invoke(option);
        } catch (Exception e) {
            return null;
        }
    }

    /** Identifies an option name across families: its enumeration class and value. */
    private static String nameKey(Object nameEnum) {
        return nameEnum == null ? null : nameEnum.getClass().getName() + ':' + nameEnum;
    }

    private static boolean hasEmptyValue(Option option) {
        Object value;
        try {
            Method getValue = option.getClass().getMethod("getValue");
            value = getValue.invoke(option);
        } catch (Exception e) {
            // options with a primitive value (isValue()) always have one
            return false;
        }
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).length() == 0;
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }
}
