// Stand-in for the platform's jsmcommon bibus header and envelope helpers (BiBusUtilities).
package com.norbevia.jsmcommon.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.SimpleType;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.RoutingInfo;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.pogo.pdk.BIBusEnvelope;

/**
 * Helpers around the biBusHeader SOAP header that every platform request carries.
 */
public final class BiBusUtilities {

    /** Namespace of the bibus types and of the biBusHeader element. */
    private static final String BIBUS_NS = "http://developer.norbevia.com/schemas/bibus/3/";

    /** Local name of the header element. */
    private static final String BIBUS_HEADER = "biBusHeader";

    private BiBusUtilities() {
    }

    /**
     * Reads the biBusHeader of the request Axis is serving on this thread, deserialized with the
     * engine's type mapping.
     *
     * @throws AxisFault when no request is being served, it has no biBusHeader, or the header
     *                   cannot be read
     */
    public static BiBusHeader extractBiBusHeader() throws AxisFault {
        MessageContext context = MessageContext.getCurrentContext();
        if (context == null || context.getRequestMessage() == null) {
            throw new AxisFault("No SOAP request is being served on this thread");
        }
        SOAPEnvelope envelope = context.getRequestMessage().getSOAPEnvelope();
        SOAPHeaderElement header = envelope.getHeaderByName(BIBUS_NS, BIBUS_HEADER);
        if (header == null) {
            throw new AxisFault("Client.NoBiBusHeader", "The request has no " + BIBUS_HEADER + " SOAP header", null, null);
        }
        try {
            return (BiBusHeader) header.getObjectValue(BiBusHeader.class);
        } catch (Exception e) {
            throw AxisFault.makeFault(e);
        }
    }

    /**
     * @return an independent copy of the header and everything in it; null for null
     */
    public static BiBusHeader getDeepCopy(BiBusHeader header) {
        return (BiBusHeader) ObjectCopyUtil.deepCopy(header);
    }

    /**
     * @return the operation a request envelope calls: the local name of the first element of
     *         its body; null when the body is empty or there is no envelope
     */
    public static String getOperation(BIBusEnvelope envelope) {
        if (envelope == null) {
            return null;
        }
        Iterator<?> elements = envelope.getBody().elementIterator();
        return elements.hasNext() ? ((Element) elements.next()).getName() : null;
    }

    /**
     * Routes the requests sent with the headers to the server group that serves the object.
     * The stand-in platform has a single server group, the default one, so the routing names
     * no group. The caller restores the routing it had.
     *
     * @param object  the object the request runs
     * @param headers the headers whose biBusHeader is routed
     */
    public static void setRoutingServerGroup(SearchPathSingleObject object, JobBiBusHeaders headers)
            throws SDSServiceException {
        if (object == null || headers == null || headers.getBiBusHeader() == null) {
            return;
        }
        headers.getBiBusHeader().setRouting(new RoutingInfo());
    }

    /**
     * @return a new SOAP envelope whose header holds the biBusHeader (written as its bean
     *         properties, one element each) and whose body is empty
     */
    public static BIBusEnvelope getHeadedEnvelope(BiBusHeader header) {
        BIBusEnvelope envelope = new BIBusEnvelope();
        if (header != null) {
            Element headerElement = envelope.getHeader().addElement(new QName(BIBUS_HEADER, Namespace.get("bus", BIBUS_NS)));
            writeProperties(headerElement, header, new IdentityHashMap<Object, Object>());
        }
        return envelope;
    }

    // ---- writing beans as XML

    private static void writeProperties(Element element, Object bean, Map<Object, Object> inProgress) {
        if (inProgress.put(bean, bean) != null) {
            throw new IllegalArgumentException("cyclic header content at " + bean.getClass().getName());
        }
        try {
            BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
            PropertyDescriptor[] properties = info.getPropertyDescriptors();
            for (int i = 0; i < properties.length; i++) {
                Method read = properties[i].getReadMethod();
                if (read != null) {
                    writeValue(element, properties[i].getName(), read.invoke(bean), inProgress);
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException("cannot read " + bean.getClass().getName(), e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot read " + bean.getClass().getName(), e);
        } finally {
            inProgress.remove(bean);
        }
    }

    private static void writeValue(Element parent, String name, Object value, Map<Object, Object> inProgress) {
        if (value == null) {
            return;
        }
        if (value.getClass().isArray() && !(value instanceof byte[])) {
            for (int i = 0; i < Array.getLength(value); i++) {
                writeValue(parent, name, Array.get(value, i), inProgress);
            }
            return;
        }
        Element element = parent.addElement(name);
        String text = simpleText(value);
        if (text != null) {
            element.setText(text);
        } else {
            writeProperties(element, value, inProgress);
        }
    }

    /** The text of a value written as simple content, or null for a bean. */
    private static String simpleText(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return value.toString();
        }
        if (value instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof Calendar) {
            return xsdDateTime(((Calendar) value).getTime());
        }
        if (value instanceof Date) {
            return xsdDateTime((Date) value);
        }
        if (value instanceof SimpleType) {
            try {
                Object inner = value.getClass().getMethod("get_value").invoke(value);
                return inner == null ? "" : inner.toString();
            } catch (ReflectiveOperationException e) {
                return value.toString();
            }
        }
        if (isEnumeration(value.getClass())) {
            return value.toString();
        }
        return null;
    }

    /** Enumeration classes of the bibus schema are read back with a static fromString(String). */
    private static boolean isEnumeration(Class<?> type) {
        try {
            return java.lang.reflect.Modifier.isStatic(type.getMethod("fromString", String.class).getModifiers());
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static String xsdDateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
