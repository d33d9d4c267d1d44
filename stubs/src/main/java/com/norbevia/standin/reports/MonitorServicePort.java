// Stand-in for the platform's monitor service: runs reports and report views, answers event queries and keeps the history of events.
package com.norbevia.standin.reports;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.HistoryDetail;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailAgentService;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailReportService;
import com.norbevia.developer.schemas.bibus._3.MonitorServiceSpecification;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.QueryFrameworkSpecification;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.MonitorServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

/**
 * One caller's port of the monitor service. {@code run} of a report or report view runs its
 * report's specification at once and, unless the options say saveOutput=false, saves the output
 * as a new report version under the object run (the reply names the version); the reply is
 * "complete" until released. Event queries and history are those of the task queue: history
 * details added to an event are kept with that event's task (TaskHistoryDetailRecord) and logged.
 */
final class MonitorServicePort extends StandInPort implements MonitorServiceClientPort, ServiceAPI {

    private final ReportDataSource dataSource;
    private final Conversations conversations;

    MonitorServicePort(JobBiBusHeaders headers, ReportDataSource dataSource, Conversations conversations) {
        super(Client.ServiceEnum.MONITOR_SERVICE.toString(), headers);
        this.dataSource = dataSource;
        this.conversations = conversations;
    }

    public AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameters, Option[] options)
            throws LocalizableException, EMFSecurityException {
        begin("run");
        String path = objectPath == null ? null : objectPath.get_value();
        if (path == null || path.length() == 0) {
            throw new SDKClientException("The monitor service was asked to run no object.");
        }
        ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(headers);
        try {
            ReportObjects.StoredReport report = ReportObjects.find(cm, path);
            ParameterValue[] values = ObjectModelUtil.mergeParameters(report.savedParameters, parameters);
            ReportOutput output = ReportOutput.produce(report.specification, values, options, dataSource, contentLocale());
            AsynchDetailReportOutput detail = new AsynchDetailReportOutput();
            if (ReportOutput.saveOutput(options)) {
                String locale = contentLocale().toString().replace('_', '-').toLowerCase();
                BaseClass version = ReportObjects.saveOutput(cm, path, report.specification, output.format, locale, output.data);
                detail.setOutputObjects(new BaseClass[] { version });
                log("ran " + path + ": " + output.format + " output of " + output.data.length + " bytes saved as "
                        + ReportObjects.pathOf(version));
            } else {
                detail.setOutputPages(new String[] { output.text() });
                log("ran " + path + ": " + output.format + " output of " + output.data.length + " bytes (not saved)");
            }
            return conversations.complete(Conversations.request(objectPath, parameters, options),
                    new AsynchDetail[] { detail }, null).reply;
        } finally {
            cm.close();
        }
    }

    /** Answers an event query (a MonitorServiceSpecification) from the task queue. */
    public AsynchReply runSpecification(AsynchSpecification specification, ParameterValue[] parameters,
            Option[] options) throws LocalizableException, EMFSecurityException {
        begin("runSpecification");
        if (!(specification instanceof MonitorServiceSpecification) || specification.getValue() == null) {
            throw new SDKClientException("The monitor service stand-in answers event queries (monitor service"
                    + " specifications) only.");
        }
        AsynchDetail[] events = EventQueries.answer(specification.getValue().get_value(), headers);
        return Conversations.closed(Conversations.request(null, parameters, options), events).reply;
    }

    /** Query framework commands are run by the batch report service, not by this one. */
    public AsynchReply runSpecification(QueryFrameworkSpecification specification, ParameterValue[] parameters,
            Option[] options) throws LocalizableException, EMFSecurityException {
        begin("runSpecification");
        throw new SDKClientException("The monitor service runs no query framework specifications; the batch report service does.");
    }

    /** Keeps the history details with the event's task and logs them. */
    public void add(String eventID, BaseClass[] objects, ParameterValue[] parameters, Option[] options)
            throws EMFSecurityException, SDKClientException {
        begin("add");
        if (eventID == null || eventID.length() == 0) {
            throw new SDKClientException("History details were sent without an event id.");
        }
        BaseHistoryDetail[] details = new BaseHistoryDetail[objects == null ? 0 : objects.length];
        for (int i = 0; i < details.length; i++) {
            if (!(objects[i] instanceof BaseHistoryDetail)) {
                throw new SDKClientException("Only history details can be added to the history of event " + eventID
                        + ", not a " + (objects[i] == null ? "null" : objects[i].getClass().getSimpleName()) + ".");
            }
            details[i] = (BaseHistoryDetail) objects[i];
        }
        new TaskHistoryDetailRecord(TaskID.fromEventId(eventID)).add(details);
        for (int i = 0; i < details.length; i++) {
            log("history of event " + eventID + ": " + describe(details[i]));
        }
    }

    public AsynchReply wait(AsynchRequest request, ParameterValue[] parameters, Option[] options)
            throws EMFSecurityException, SDKClientException {
        begin("wait");
        return conversations.find(request).reply;
    }

    public void release(AsynchRequest request) throws SDKClientException {
        begin("release");
        conversations.release(request);
    }

    /** A history detail as one log line: severity, then its message or the outputs it refers to. */
    private static String describe(BaseHistoryDetail detail) {
        StringBuilder text = new StringBuilder();
        text.append(detail.getSeverity() == null || detail.getSeverity().getValue() == null ? "-"
                : detail.getSeverity().getValue().getValue());
        if (detail instanceof HistoryDetail && ((HistoryDetail) detail).getDetail() != null) {
            text.append(' ').append(((HistoryDetail) detail).getDetail().getValue());
        } else {
            text.append(' ').append(detail.getClass().getSimpleName());
            BaseClass[] outputs = outputsOf(detail);
            for (int i = 0; i < outputs.length; i++) {
                text.append(i == 0 ? " output " : ", ").append(outputs[i] == null || outputs[i].getSearchPath() == null
                        ? "?" : outputs[i].getSearchPath().getValue());
            }
        }
        return text.toString();
    }

    /** The outputs an agent service or report service history detail refers to. */
    private static BaseClass[] outputsOf(BaseHistoryDetail detail) {
        BaseClassArrayProp output = null;
        if (detail instanceof HistoryDetailAgentService) {
            output = ((HistoryDetailAgentService) detail).getOutput();
        } else if (detail instanceof HistoryDetailReportService) {
            output = ((HistoryDetailReportService) detail).getOutput();
        }
        return output == null || output.getValue() == null ? new BaseClass[0] : output.getValue();
    }
}
