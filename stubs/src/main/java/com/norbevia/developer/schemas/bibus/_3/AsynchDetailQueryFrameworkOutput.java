// Stand-in for the platform's web-service type AsynchDetailQueryFrameworkOutput (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * The XML output of a query framework request.
 */
public class AsynchDetailQueryFrameworkOutput extends AsynchDetail {

    private XmlEncodedXML output;

    public AsynchDetailQueryFrameworkOutput() {
    }

    public XmlEncodedXML getOutput() {
        return output;
    }

    public void setOutput(XmlEncodedXML output) {
        this.output = output;
    }
}
