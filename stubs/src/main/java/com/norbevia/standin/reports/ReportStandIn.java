// Stand-in for the platform's report execution services: registers the monitor and batch report service stand-ins and their data source.
package com.norbevia.standin.reports;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Logger;

import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.IClientBase;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Sets up report execution from the settings: the JDBC data source {@code dataSource.url}, filled
 * by the SQL script {@code dataSource.init} (optional; relative to the working folder; run at each
 * registration), and the ports of the monitor service and the batch report service.
 */
public final class ReportStandIn {

    private ReportStandIn() {
    }

    public static void register(ICCLConfiguration settings) throws IOException, SQLException {
        final ReportDataSource dataSource = new ReportDataSource(settings.getProperty("dataSource.url"));
        String init = settings.getProperty("dataSource.init");
        if (init != null && init.trim().length() > 0) {
            int statements = dataSource.runScript(new File(init.trim()));
            Logger.getLogger(ReportStandIn.class.getPackage().getName()).info(
                    "Report data source " + dataSource.getUrl() + ": " + statements + " statements of " + init.trim() + " run.");
        }
        ReportDataSource.setCurrent(dataSource);

        final Conversations monitorConversations = new Conversations();
        Client.instance().register(Client.ServiceEnum.MONITOR_SERVICE, new Client.PortFactory() {
            public IClientBase createPort(JobBiBusHeaders headers) {
                return new MonitorServicePort(headers, dataSource, monitorConversations);
            }
        });
        final Conversations reportConversations = new Conversations();
        Client.instance().register(Client.ServiceEnum.BATCH_REPORT, new Client.PortFactory() {
            public IClientBase createPort(JobBiBusHeaders headers) {
                return new BatchReportServicePort(headers, dataSource, reportConversations);
            }
        });
    }
}
