package com.norbevia.asv;

import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionInt;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.RunOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RunOptionInt;
import com.norbevia.developer.schemas.bibus._3.RunOptionProp;
import com.norbevia.developer.schemas.bibus._3.RunOptionString;
import com.norbevia.developer.schemas.bibus._3.RunOptionStringArray;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.OptionUtils;

/**
 *
 * Class that resolves options
 *
 */
public class ResolveOptionsUtil {

    /**
     * Used when the secondary.threshold property is blank, absent, not a number or cannot be read.
     */
    private static int SECONDARY_THRESHOLD_DEFAULT = 60;

    /**
     * Obtain the run options for a report
     *
     * @param stepTarget
     * @return Option[]
     */
    public static Option[] resolveOptions(BaseStepObject stepTarget ) {
        // Obtain the options specified at the container level
        Option[] containerOptions = getOptions(stepTarget, 2);

        // Now the options from the parent step. E.g. For detailed and drill through
        final Option[] stepOptions = getOptions(stepTarget, 1);

        // The options of the target itself
        Option[] targetOptions = getOptions(stepTarget, 0);

        // And finally the options that are specified with the submit
        final Option[] submitOptions = getSubmitOptions(stepTarget);

        // Now merge them, the wait thresholds first
        Option[] resolvedOptions = targetOptions;
        // containerOptions is null when the target has fewer than two ancestors, and stepOptions
        // is null when it has no parent.
        resolvedOptions = OptionUtils.mergeOptions(resolvedOptions, containerOptions);
        resolvedOptions = OptionUtils.mergeOptions(resolvedOptions, stepOptions);
        // Only the submit merge passes true. resolveConditionOptions merges its submit options
        // without it.
        resolvedOptions = OptionUtils.mergeOptions(resolvedOptions, submitOptions, true);
        // The fixed wait thresholds go in as the first argument, the reverse of the other merges.
        resolvedOptions = OptionUtils.mergeOptions(makeWaitThresholdOptions(), resolvedOptions);

        debugLogOptions(resolvedOptions);

        return resolvedOptions;
    }

    /**
     * Returns an Option[] of the options that should be used for this conditions action.
     * Base on the container, condtional action
     * @param agent
     * @return
     */
    public static Option[] resolveConditionOptions(BaseAgent agent)
    {
        // Obtain the options specified at the container level
        Option[] containerOptions = getOptions(agent, 2);

        // Now the options from the parent step. E.g. For detailed and drill through
        final Option[] stepOptions = getOptions(agent, 1);
        // And finally get the options that are specified with the submit
        final Option[] submitOptions = getSubmitOptions(agent);

        // The agent's own options at level 0 are not read here, so the merge starts from the
        // parent step's options.
        Option[] resolvedOptions = stepOptions;
        resolvedOptions = OptionUtils.mergeOptions(resolvedOptions, containerOptions);
        resolvedOptions = OptionUtils.mergeOptions(resolvedOptions, stepOptions);
        resolvedOptions = OptionUtils.mergeOptions(resolvedOptions, submitOptions);
        resolvedOptions = OptionUtils.mergeOptions(makeWaitThresholdOptions(), resolvedOptions);

        debugLogOptions(resolvedOptions);

        return resolvedOptions;
    }

    public static Option[] resolveSubmitOptions(BaseStepObject stepTarget )
    {
        // Returns the nearest non-null submit options from the target upward, not merged with any
        // other level.
        return getSubmitOptions(stepTarget);
    }

    /**
     * Obtain the options of an ancestor of this object up the tree the specified number of levels. If no such
     * ancestor exists, return null.
     *
     * @param levels int the number of levels to climb
     *
     * @return Option[] the options of the ancestor
     */
    private static Option[] getOptions(BaseStepObject obj, final int levels) {
        // Level 0 is obj itself, 1 its parent and 2 its grandparent. Climbing past the root gives
        // null rather than an exception.
        BaseStepObject ancestor = obj;
        for (int i = 0; i < levels; i++) {
            ancestor = ancestor == null ? null : ancestor.getParent();
        }
        if (ancestor == null) {
            return null;
        }
        return ancestor.getOptions();
    }

    /**
     * Obtain the first submit options found on this object or its ancestors. If none exist, return null.
     *
     * @return Option[] the submit options
     */
    private static Option[] getSubmitOptions(BaseStepObject obj) {
        Option[] options = null;
        BaseStepObject ancestor = obj;
        // A non-null but empty array stops the search, hiding submit options set higher up. A null
        // obj returns null.
        while ((ancestor != null) && (options == null)) {
            options = ancestor.getSubmitOptions();
            ancestor = ancestor.getParent();
        }

        return options;
    }

    /**
     * Builds a new pair on each call: the primary wait threshold is fixed at 10 and the secondary
     * comes from setSecondaryWaitThreshold.
     */
    private static Option[] makeWaitThresholdOptions()
    {
        Option[] options = new Option[2];

        AsynchOptionInt primaryWaitThresholdOption = new AsynchOptionInt();
        primaryWaitThresholdOption.setName(AsynchOptionEnum.primaryWaitThreshold);
        primaryWaitThresholdOption.setValue(10);

        AsynchOptionInt secondaryWaitThresholdOption = setSecondaryWaitThreshold();

        options[0] = primaryWaitThresholdOption;
        options[1] = secondaryWaitThresholdOption;

        return options;
    }

    /**
     * Builds the secondary wait threshold option, taken from the "secondary.threshold" property when it is set.
     */
    private static AsynchOptionInt setSecondaryWaitThreshold()
    {
        AsynchOptionInt secondaryWaitThresholdOption = new AsynchOptionInt();
        secondaryWaitThresholdOption.setName(AsynchOptionEnum.secondaryWaitThreshold);
        // The default is set first so it stands when the property is blank, not a number or cannot be read.
        secondaryWaitThresholdOption.setValue(SECONDARY_THRESHOLD_DEFAULT);
        try
        {
            String tmpStr = CRNProperties.getInstance().getProperty("secondary.threshold");
            if ((tmpStr != null) && (tmpStr.trim().length() > 0))
            {
                // The value is trimmed before parsing, so " 90 " gives 90.
                secondaryWaitThresholdOption.setValue(Integer.valueOf(tmpStr.trim()));
            }
        }
        catch (PropertiesException | NumberFormatException e)
        {
            secondaryWaitThresholdOption.setValue(SECONDARY_THRESHOLD_DEFAULT);
        }
        return secondaryWaitThresholdOption;
    }

    // Debug Methods

    /**
     * Logs the content of the given Option[] to an internal buffer for debugging
     *
     * @param options Option[] The options that will be logged
     */
    private static void debugLogOptions(Option[] options) {
        // Null options log nothing. The whole list goes out as a single debug message.
        if (options != null) {
            StringBuffer buffer = new StringBuffer(5000);
            buffer.append("******* Submitting report with options\n");
            for (int i = 0; i < options.length; i++) {
                // A null entry prints as an empty line.
                buffer.append(getOptionString(options[i]) + "\n");
            }
            buffer.append("******* end options\n");
            SDSLogger.getLogger(ASVCategory.TRACE).debug(buffer.toString());
        }
    }

    /**
     * Obtains a human readable representation of the given option
     *
     * @param option Option The option to convert to a string
     *
     * @return String The human readable representation of the option
     */
    private static String getOptionString(Option option) {
        if (option == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(OptionUtils.getOptionName(option));
        buffer.append(" = ");
        buffer.append(getOptionValueString(option));

        return buffer.toString();
    }

    /**
     * Obtains a human readable representation of the given option value
     *
     * @param option Object The value to convert to a string
     *
     * @return String The human readable representation of the value
     */
    private static String getOptionValueString(Object option) {
        // RunOptionProp recurses into its wrapped value. DeliveryOption and unlisted types print
        // their class name, and null prints "null".
        StringBuffer buffer = new StringBuffer(100);
        if (option instanceof RunOptionBoolean) {
            RunOptionBoolean bool = (RunOptionBoolean) option;
            buffer.append(String.valueOf(bool.isValue()));
        } else if (option instanceof RunOptionString) {
            RunOptionString string = (RunOptionString) option;
            buffer.append(string.getValue());
        } else if (option instanceof RunOptionEnum) {
            RunOptionEnum enumer = (RunOptionEnum) option;
            buffer.append(enumer.getValue());
        } else if (option instanceof RunOptionProp) {
            RunOptionProp prop = (RunOptionProp) option;
            buffer.append(getOptionValueString(prop.getValue()));
        } else if (option instanceof RunOptionInt) {
            RunOptionInt integer = (RunOptionInt) option;
            buffer.append(String.valueOf(integer.getValue()));
        } else if (option instanceof RunOptionStringArray) {
            RunOptionStringArray array = (RunOptionStringArray) option;
            // Values are joined with ", ", so {"a","b"} prints a, b. A null value array prints
            // nothing.
            String[] values = array != null ? array.getValue() : new String[0];
            if (values == null) {
                values = new String[0];
            }
            for (int i = 0; i < values.length; i++) {
                if (i != 0) {
                    buffer.append(", ");
                }
                buffer.append(values[i]);
            }
        } else if (option instanceof DeliveryOption) {
            buffer.append(option.getClass().getName());
        } else {
            buffer.append(option != null ? option.getClass().getName() : "null");
        }

        return buffer.toString();
    }

   
    
}
