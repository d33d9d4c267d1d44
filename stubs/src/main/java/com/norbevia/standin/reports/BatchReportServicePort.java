// Stand-in for the platform's batch report service: runs report, drill-through and query framework specifications.
package com.norbevia.standin.reports;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.activation.DataHandler;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.client.Stub;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailDrillThroughRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameters;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailQueryFrameworkOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.QueryFrameworkSpecification;
import com.norbevia.developer.schemas.bibus._3.ReportServiceDrillThroughSpecification;
import com.norbevia.developer.schemas.bibus._3.ReportServiceSpecification;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.BatchReportServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.datasource.DataSourceFactory;

/**
 * One caller's port of the batch report service. A report specification runs at once: its rows
 * as an XML dataset (rawXML, as the one attachment of the reply when the options ask for MIME,
 * else as the output page) or its layout's XHTML page (XHTML); the reply is "complete" and the
 * conversation keeps the output for getOutput and wait until it is released. Parameters are
 * answered "conversationComplete". A query framework command runs a stored procedure.
 */
final class BatchReportServicePort extends StandInPort implements BatchReportServiceClientPort, ServiceAPI {

    /** Message key of a failed service call ({0}: what failed), as SDKClientException uses it. */
    private static final I18NCode SERVICE_ERROR = new I18NCode("SDK_CLIENT_ERROR", "Server");

    private final ReportDataSource dataSource;
    private final Conversations conversations;
    private final ReplyBinding binding = new ReplyBinding();

    BatchReportServicePort(JobBiBusHeaders headers, ReportDataSource dataSource, Conversations conversations) {
        super(Client.ServiceEnum.BATCH_REPORT.toString(), headers);
        this.dataSource = dataSource;
        this.conversations = conversations;
    }

    public AsynchReply runSpecification(AsynchSpecification specification, ParameterValue[] parameters,
            Option[] options) throws EMFSecurityException, SDKClientException {
        begin("runSpecification");
        String text = specification == null || specification.getValue() == null ? null
                : specification.getValue().get_value();
        if (specification instanceof QueryFrameworkSpecification) {
            return runCommand(text, parameters, options);
        }
        if (specification instanceof ReportServiceDrillThroughSpecification) {
            return drillThrough(text, parameters, options);
        }
        if (specification instanceof ReportServiceSpecification) {
            ReportOutput output = ReportOutput.produce(text, parameters, options, dataSource, contentLocale());
            log("ran a report specification: " + output.format + ", " + output.data.length + " bytes");
            // The report has already run within this call when the reply is built, unlike the
            // platform's batch report service, which may first answer working or stillWorking and
            // need wait calls before the output is ready.
            return answer(Conversations.request(null, parameters, options), output, options);
        }
        throw new SDKClientException("The batch report service stand-in runs report, drill-through and query"
                + " framework specifications, not a " + (specification == null ? "null" : specification.getClass().getSimpleName()) + ".");
    }

    public AsynchReply runSpecification(QueryFrameworkSpecification specification, ParameterValue[] parameters,
            Option[] options) throws LocalizableException, EMFSecurityException {
        return runSpecification((AsynchSpecification) specification, parameters, options);
    }

    /** Runs the report (or report view) at the path as runSpecification runs a specification; nothing is saved. */
    public AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameters, Option[] options)
            throws LocalizableException, EMFSecurityException {
        begin("run");
        if (objectPath == null || objectPath.get_value() == null) {
            throw new SDKClientException("The batch report service was asked to run no object.");
        }
        ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(headers);
        try {
            ReportObjects.StoredReport report = ReportObjects.find(cm, objectPath.get_value());
            ParameterValue[] values = ObjectModelUtil.mergeParameters(report.savedParameters, parameters);
            ReportOutput output = ReportOutput.produce(report.specification, values, options, dataSource, contentLocale());
            log("ran " + objectPath.get_value() + ": " + output.format + ", " + output.data.length + " bytes");
            return answer(Conversations.request(objectPath, parameters, options), output, options);
        } finally {
            cm.close();
        }
    }

    public AsynchReply getParameters(SearchPathSingleObject reportPath, ParameterValue[] parameters, Option[] options)
            throws SDSServiceException {
        ContentManagerServiceClientPort cm = null;
        try {
            begin("getParameters");
            cm = Client.instance().getContentManagerServiceClient(headers);
            ReportObjects.StoredReport report = ReportObjects.find(cm, reportPath.get_value());
            BaseParameter[] declared = new SqlReport(new ReportSpecification(report.specification), dataSource).getParameters();
            AsynchDetailParameters detail = new AsynchDetailParameters();
            detail.setParameters(declared);
            return show(Conversations.closed(Conversations.request(reportPath, parameters, options),
                    new AsynchDetail[] { detail }));
        } catch (SDKClientException e) {
            throw new SDSServiceException(SERVICE_ERROR, new Object[] { e.getMessage() }, e);
        } catch (EMFSecurityException e) {
            throw new SDSServiceException(SERVICE_ERROR, new Object[] { e.getMessage() }, e);
        } finally {
            if (cm != null) {
                cm.close();
            }
        }
    }

    /** The input parameters of the command's stored procedure, as a query framework response. */
    public AsynchReply getParametersSpecification(QueryFrameworkSpecification specification,
            ParameterValue[] parameters, Option[] options) {
        String response;
        try {
            begin("getParametersSpecification");
            StoredProcedures.Command command = StoredProcedures.parse(specification.getValue().get_value());
            response = new StoredProcedures(dataSource).describeParameters(command);
        } catch (SDKClientException e) {
            // This call has no fault of its own: the failure is the response's message.
            response = "<response><messageFolder><message code=\"" + StoredProcedures.UNKNOWN_PROCEDURE + "\">"
                    + DatasetWriter.escape(e.getMessage()) + "</message></messageFolder></response>";
        }
        return show(Conversations.closed(Conversations.request(null, parameters, options),
                new AsynchDetail[] { queryFrameworkOutput(response) }));
    }

    /** Nothing of this service prompts, so there is nothing to forward: the conversation's result is given again. */
    public AsynchReply forward(AsynchRequest request, ParameterValue[] parameters, Option[] options) {
        try {
            // The parameters and options are ignored, and the conversation's stored reply is shown
            // again, unlike the platform's batch report service, where forward continues a
            // conversation, for instance with the answers to its prompts.
            return wait(request, parameters, options);
        } catch (SDKClientException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public AsynchReply wait(AsynchRequest request, ParameterValue[] parameters, Option[] options)
            throws SDKClientException {
        begin("wait");
        return show(conversations.find(request));
    }

    public AsynchReply getOutput(AsynchRequest request, ParameterValue[] parameters, Option[] options)
            throws SDKClientException {
        begin("getOutput");
        return show(conversations.find(request));
    }

    public void release(AsynchRequest request) throws SDKClientException {
        begin("release");
        conversations.release(request);
    }

    public Stub getBinding() {
        return binding;
    }

    /** The reply of a report run: the output as the reply's one attachment (MIME asked for) or as its page. */
    private AsynchReply answer(AsynchRequest request, ReportOutput output, Option[] options) {
        AsynchDetailReportOutput detail = new AsynchDetailReportOutput();
        AttachmentPart[] attachments = null;
        if (ReportOutput.asAttachment(options)) {
            String type = output.format.equals("XML") ? "text/xml" : "application/xhtml+xml";
            attachments = new AttachmentPart[] {
                new AttachmentPart(new DataHandler(DataSourceFactory.getDataSource(output.data, type))) };
        } else {
            detail.setOutputPages(new String[] { output.text() });
        }
        return show(conversations.complete(request, new AsynchDetail[] { detail }, attachments));
    }

    /** Runs a query framework command on a stored procedure. */
    private AsynchReply runCommand(String text, ParameterValue[] parameters, Option[] options) throws SDKClientException {
        StoredProcedures.Command command = StoredProcedures.parse(text);
        StoredProcedures procedures = new StoredProcedures(dataSource);
        String response;
        if (command.name.equals("update")) {
            response = procedures.update(command, parameters);
        } else if (command.name.equals("validate")) {
            response = procedures.validate(command, parameters);
        } else {
            throw new SDKClientException("The query framework stand-in runs update and validate commands, not " + command.name + ".");
        }
        log(command.name + " of stored procedure " + command.procedure + ": " + response);
        return show(conversations.complete(Conversations.request(null, parameters, options),
                new AsynchDetail[] { queryFrameworkOutput(response) }, null));
    }

    /**
     * A drill through to a report: the values given for parameters the target report asks for
     * are the values it is run with.
     */
    private AsynchReply drillThrough(String text, ParameterValue[] parameters, Option[] options)
            throws SDKClientException, EMFSecurityException {
        String target = drillTarget(text);
        ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(headers);
        try {
            ReportObjects.StoredReport report = ReportObjects.find(cm, target);
            BaseParameter[] declared = new SqlReport(new ReportSpecification(report.specification), dataSource).getParameters();
            Set<String> names = new HashSet<String>();
            for (int i = 0; i < declared.length; i++) {
                names.add(declared[i].getName());
            }
            List<ParameterValue> values = new ArrayList<ParameterValue>();
            for (int i = 0; parameters != null && i < parameters.length; i++) {
                if (parameters[i] != null && names.contains(parameters[i].getName())) {
                    values.add(parameters[i]);
                }
            }
            AsynchDetailDrillThroughRequest detail = new AsynchDetailDrillThroughRequest();
            detail.setParameters(values.toArray(new ParameterValue[values.size()]));
            return show(Conversations.closed(Conversations.request(new SearchPathSingleObject(target), parameters, options),
                    new AsynchDetail[] { detail }));
        } finally {
            cm.close();
        }
    }

    /** The target search path of a drill-through specification (reportTarget/targetSearchPath). */
    private static String drillTarget(String text) throws SDKClientException {
        try {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(new StringReader(text == null ? "" : text));
            Element reportTarget = document.getRootElement().element("reportTarget");
            Element path = reportTarget == null ? null : reportTarget.element("targetSearchPath");
            if (path == null || path.getTextTrim().length() == 0) {
                throw new SDKClientException("The drill-through specification names no target (reportTarget/targetSearchPath).");
            }
            return path.getTextTrim();
        } catch (DocumentException e) {
            throw new SDKClientException("The drill-through specification can't be read: " + e.getMessage(), e);
        } catch (SAXException e) {
            throw new SDKClientException("The drill-through specification can't be read: " + e.getMessage(), e);
        }
    }

    private static AsynchDetailQueryFrameworkOutput queryFrameworkOutput(String response) {
        AsynchDetailQueryFrameworkOutput detail = new AsynchDetailQueryFrameworkOutput();
        detail.setOutput(new XmlEncodedXML(response));
        return detail;
    }

    /** The reply, its attachments becoming those the binding gives. */
    private AsynchReply show(Conversations.Result result) {
        binding.setReplyAttachments(result.attachments);
        return result.reply;
    }
}
