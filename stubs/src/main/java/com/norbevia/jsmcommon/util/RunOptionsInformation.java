// Stand-in for the platform's jsmcommon reader of run options (RunOptionsInformation).
package com.norbevia.jsmcommon.util;

import java.lang.reflect.Method;

import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;

/**
 * What the options sent with a request say about how to serve it.
 */
public class RunOptionsInformation {

    /** Name of the option giving the validation severity. */
    private static final String VALIDATION_SEVERITY = "validationSeverity";

    private final SeverityEnum m_validationSeverity;

    /**
     * @param options the request's options, may be null
     */
    public RunOptionsInformation(Option[] options) {
        m_validationSeverity = readSeverity(options);
    }

    /**
     * @return the severity of the "validationSeverity" option, or
     *         warn when the options have none
     */
    public SeverityEnum getValidationSeverity() {
        return m_validationSeverity;
    }

    private static SeverityEnum readSeverity(Option[] options) {
        for (int i = 0; options != null && i < options.length; i++) {
            if (options[i] != null && VALIDATION_SEVERITY.equals(OptionUtils.getOptionName(options[i]))) {
                Object value;
                try {
                    Method getValue = options[i].getClass().getMethod("getValue");
                    value = getValue.invoke(options[i]);
                } catch (Exception e) {
                    value = null;
                }
                if (value instanceof SeverityEnum) {
                    return (SeverityEnum) value;
                }
                if (value != null) {
                    try {
                        return SeverityEnum.fromString(value.toString());
                    } catch (IllegalArgumentException e) {
                        // not a severity: keep looking
                    }
                }
            }
        }
        return ValidationResultHandler.DEFAULT_SEVERITY;
    }
}
