// Stand-in for the platform's report data service: reads the layout data of saved report outputs in sessions.
package com.norbevia.standin.rds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSGeneralFault;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetReportDataRequest;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.OutputType;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.rds.bibus.ReportDataServiceLocator;
import com.norbevia.developer.schemas.rds.bibus.ReportDataServicePort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * The report data service of the stand-in installation, served at the {@code internalDispatcher}
 * address. A getReportData request starts a session that reads, in the background, the saved
 * output the request names ({@link SavedOutput}) and picks the cells its filters select
 * ({@link LayoutData}); getOutput polls the session until it is done, then the session ends.
 */
public final class ReportDataStandIn {

    static final Logger LOG = Logger.getLogger(ReportDataStandIn.class.getPackage().getName());

    /** Seconds a poll that names no wait time is held while its session works. */
    private static final int DEFAULT_WAIT_SECONDS = 10;

    private static final AtomicInteger SESSIONS = new AtomicInteger();

    private final Map<String, Future<OutputType>> sessions = new ConcurrentHashMap<String, Future<OutputType>>();
    private final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable work) {
            Thread thread = new Thread(work, "report data session");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ReportDataStandIn() {
    }

    /**
     * Serves the report data service at the address the setting {@code internalDispatcher} names
     * (none: no report data service is served).
     */
    public static void register(ICCLConfiguration settings) throws MalformedURLException {
        String address = settings.getProperty("internalDispatcher");
        if (address == null || address.trim().length() == 0) {
            return;
        }
        final ReportDataStandIn service = new ReportDataStandIn();
        ReportDataServiceLocator.register(new URL(address.trim()), new ReportDataServiceLocator.PortFactory() {
            public ReportDataServicePort createPort(URL at) {
                return new ReportDataPort(at, service);
            }
        });
    }

    /** Starts a session reading what the request asks for, as the caller the header names; returns its id. */
    String start(BiBusHeader header, final GetReportDataRequest request) {
        final String id = "rdsSession" + SESSIONS.incrementAndGet();
        final JobBiBusHeaders caller = new JobBiBusHeaders(header);
        sessions.put(id, workers.submit(new Callable<OutputType>() {
            public OutputType call() throws Exception {
                return new ReportDataReader(caller, id).read(request);
            }
        }));
        return id;
    }

    /**
     * The output of the session if it is done within the wait (the session ends then), or null
     * while it still works.
     *
     * @throws CCSGeneralFault when there is no such session, or its reading failed
     */
    OutputType poll(String id, Integer waitSeconds) throws CCSGeneralFault {
        Future<OutputType> session = sessions.get(id);
        if (session == null) {
            throw new CCSGeneralFault("There is no report data session " + id + " (it ended or never began).");
        }
        try {
            OutputType output = session.get(waitSeconds == null ? DEFAULT_WAIT_SECONDS : waitSeconds.intValue(),
                    TimeUnit.SECONDS);
            sessions.remove(id);
            return output;
        } catch (TimeoutException e) {
            return null;
        } catch (ExecutionException e) {
            sessions.remove(id);
            Throwable cause = e.getCause();
            if (cause instanceof CCSGeneralFault) {
                throw (CCSGeneralFault) cause;
            }
            throw new CCSGeneralFault("Report data session " + id + " failed: " + cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CCSGeneralFault("The poll of report data session " + id + " was interrupted.");
        }
    }
}
