// Stand-in for the platform's report rendering: the output of a report specification in the format the run options ask for.
package com.norbevia.standin.reports;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import com.norbevia.developer.schemas.bibus._3.EncodingEnum;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.RunOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.RunOptionEncoding;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RunOptionInt;
import com.norbevia.developer.schemas.bibus._3.RunOptionStringArray;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.util.OptionUtils;

/**
 * The output of one run of a report specification. Two output formats are made: rawXML (the
 * rows of the query as an XML dataset; output format name "XML"), the default, and XHTML (the
 * XHTML page of the specification's layout; "XHTML").
 */
final class ReportOutput {

    /** The output's format as the content manager names it: "XML" or "XHTML". */
    final String format;
    final byte[] data;

    private ReportOutput(String format, byte[] data) {
        this.format = format;
        this.data = data;
    }

    /** Runs the specification with the parameter values as the options ask (outputFormat, verticalElements). */
    static ReportOutput produce(String specification, ParameterValue[] parameters, Option[] options,
            ReportDataSource dataSource, Locale locale) throws SDKClientException {
        ReportSpecification spec = new ReportSpecification(specification);
        String asked = outputFormat(options);
        if (asked == null || asked.equals("rawXML")) {
            byte[] dataset = new SqlReport(spec, dataSource).run(parameters, verticalElements(options), locale);
            return new ReportOutput("XML", dataset);
        }
        if (asked.equals("XHTML")) {
            String page = spec.getXhtmlPage();
            if (page == null) {
                throw new SDKClientException("The report specification has no XHTML page (an html element) in its layout.");
            }
            return new ReportOutput("XHTML", page.getBytes(StandardCharsets.UTF_8));
        }
        throw new SDKClientException("The report stand-in makes rawXML and XHTML outputs, not " + asked + ".");
    }

    String text() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /** The first output format of the options; null when they name none. */
    static String outputFormat(Option[] options) {
        Option option = OptionUtils.findFirstOptionWithNameEnum(options, RunOptionEnum.outputFormat);
        String[] formats = option instanceof RunOptionStringArray ? ((RunOptionStringArray) option).getValue() : null;
        return formats == null || formats.length == 0 ? null : formats[0];
    }

    /** The most rows (vertical elements) the options allow; 0: no limit. */
    static int verticalElements(Option[] options) {
        Option option = OptionUtils.findFirstOptionWithNameEnum(options, RunOptionEnum.verticalElements);
        return option instanceof RunOptionInt ? Math.max(0, ((RunOptionInt) option).getValue()) : 0;
    }

    /** Whether the options ask for the output to be saved; true when they don't say. */
    static boolean saveOutput(Option[] options) {
        Option option = OptionUtils.findFirstOptionWithNameEnum(options, RunOptionEnum.saveOutput);
        return !(option instanceof RunOptionBoolean) || ((RunOptionBoolean) option).isValue();
    }

    /** Whether the options ask for the output as a MIME attachment. */
    static boolean asAttachment(Option[] options) {
        Option option = OptionUtils.findFirstOptionWithNameEnum(options, RunOptionEnum.attachmentEncoding);
        return option instanceof RunOptionEncoding && EncodingEnum.MIME.equals(((RunOptionEncoding) option).getValue());
    }
}
