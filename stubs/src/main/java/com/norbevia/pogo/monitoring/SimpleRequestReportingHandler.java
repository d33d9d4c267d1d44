// Stand-in for the dispatcher's (pogo) SimpleRequestReportingHandler: a handler that reports requests.
package com.norbevia.pogo.monitoring;

import java.util.logging.Logger;

import com.norbevia.pogo.pdk.Handler;

/**
 * A monitoring handler of the dispatcher; requests are reported to its request reporter, a
 * java.util.logging logger named after the handler.
 */
public class SimpleRequestReportingHandler extends Handler
{
    public Logger getRequestReporter()
    {
        return Logger.getLogger("pogo.requests." + getName());
    }
}
