// Stand-in for the platform's web-service type AsynchDetailUnstructuredData (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Free XML data carried by a reply.
 */
public class AsynchDetailUnstructuredData extends AsynchDetail {

    private XmlEncodedXML data;

    public AsynchDetailUnstructuredData() {
    }

    public XmlEncodedXML getData() {
        return data;
    }

    public void setData(XmlEncodedXML data) {
        this.data = data;
    }
}
