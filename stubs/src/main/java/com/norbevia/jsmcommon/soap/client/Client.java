// Stand-in for the platform's service locator that hands out client ports of the platform's services.
package com.norbevia.jsmcommon.soap.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.ports.BatchReportServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.DeliveryServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.IClientBase;
import com.norbevia.jsmcommon.soap.client.ports.MonitorServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Hands out a fresh client port of a platform service for each use. The services themselves
 * are stand-ins that register a {@link PortFactory} for their service. A port asked of a service
 * that nobody registered fails on its first call with an {@link SDKClientException} saying so.
 */
public final class Client {

    /** The platform services the agent service calls, with the port type each one offers. */
    public enum ServiceEnum {
        CONTENT_MANAGER_SERVICE("contentManagerService", ContentManagerServiceClientPort.class),
        MONITOR_SERVICE("monitorService", MonitorServiceClientPort.class),
        BATCH_REPORT("batchReportService", BatchReportServiceClientPort.class),
        DELIVERY_SERVICE("deliveryService", DeliveryServiceClientPort.class);

        private final String serviceName;
        private final Class<? extends IClientBase> portType;

        ServiceEnum(String serviceName, Class<? extends IClientBase> portType) {
            this.serviceName = serviceName;
            this.portType = portType;
        }

        @Override
        public String toString() {
            return serviceName;
        }
    }

    /** Makes the ports of one service; a stand-in service registers one with {@link Client#register}. */
    public interface PortFactory {
        /** A new port for a caller with these headers; the port is closed after its use. */
        IClientBase createPort(JobBiBusHeaders headers);
    }

    private static final Client INSTANCE = new Client();

    private final Map<ServiceEnum, PortFactory> factories = new ConcurrentHashMap<ServiceEnum, PortFactory>();

    private Client() {
    }

    public static Client instance() {
        return INSTANCE;
    }

    /** Makes the factory the source of the service's ports, in place of any earlier one. */
    public void register(ServiceEnum service, PortFactory factory) {
        factories.put(service, factory);
    }

    public ContentManagerServiceClientPort getContentManagerServiceClient(JobBiBusHeaders headers) {
        return (ContentManagerServiceClientPort) port(ServiceEnum.CONTENT_MANAGER_SERVICE, headers);
    }

    public MonitorServiceClientPort getMonitorServiceClient(JobBiBusHeaders headers) {
        return (MonitorServiceClientPort) port(ServiceEnum.MONITOR_SERVICE, headers);
    }

    public BatchReportServiceClientPort getBatchReportServiceClient(JobBiBusHeaders headers) {
        return (BatchReportServiceClientPort) port(ServiceEnum.BATCH_REPORT, headers);
    }

    public DeliveryServiceClientPort getDeliveryServiceClient(JobBiBusHeaders headers) {
        return (DeliveryServiceClientPort) port(ServiceEnum.DELIVERY_SERVICE, headers);
    }

    /** The generic run port of the service. */
    public ServiceAPI getServiceAPI(JobBiBusHeaders headers, ServiceEnum service)
            throws LocalizableException, EMFSecurityException {
        PortFactory factory = factories.get(service);
        if (factory == null) {
            throw new SDKClientException(noStandIn(service));
        }
        IClientBase port = factory.createPort(headers);
        if (!(port instanceof ServiceAPI)) {
            if (port != null) {
                port.close();
            }
            throw new SDKClientException("The stand-in of the " + service + " offers no generic run port ("
                    + ServiceAPI.class.getSimpleName() + ").");
        }
        return (ServiceAPI) port;
    }

    /**
     * The generic run port of the service that runs the object. Any runnable object is run by
     * the monitor service, which passes it on to the service of its class.
     */
    public ServiceAPI getServiceAPI(JobBiBusHeaders headers, BaseClass runnable)
            throws LocalizableException, EMFSecurityException {
        if (runnable == null) {
            throw new SDKClientException("No object was given to find the service that runs it.");
        }
        return getServiceAPI(headers, ServiceEnum.MONITOR_SERVICE);
    }

    private IClientBase port(ServiceEnum service, JobBiBusHeaders headers) {
        PortFactory factory = factories.get(service);
        if (factory == null) {
            return failingPort(service, noStandIn(service));
        }
        IClientBase port = factory.createPort(headers);
        if (!service.portType.isInstance(port)) {
            return failingPort(service, "The stand-in of the " + service + " gave "
                    + (port == null ? "no port" : "a " + port.getClass().getName()) + ", not a "
                    + service.portType.getSimpleName() + ".");
        }
        return port;
    }

    private static String noStandIn(ServiceEnum service) {
        return "No stand-in is registered for the " + service + ".";
    }

    /** A port of the service whose every service call throws an SDKClientException with the message. */
    private static IClientBase failingPort(ServiceEnum service, String message) {
        return (IClientBase) Proxy.newProxyInstance(Client.class.getClassLoader(),
                new Class<?>[] { service.portType }, new FailingPort(service, message));
    }

    /** Answers the port housekeeping calls and fails every service call. */
    private static final class FailingPort implements InvocationHandler {
        private final ServiceEnum service;
        private final String message;

        FailingPort(ServiceEnum service, String message) {
            this.service = service;
            this.message = message;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class) {
                if (name.equals("equals")) {
                    return Boolean.valueOf(proxy == args[0]);
                }
                if (name.equals("hashCode")) {
                    return Integer.valueOf(System.identityHashCode(proxy));
                }
                return service + " port (" + message + ")";
            }
            if (method.getDeclaringClass() == IClientBase.class) {
                // close, signNextRequest and setLogCategory have nothing to do without a service.
                return name.equals("getPortName") ? service.toString() : null;
            }
            throw new SDKClientException(message);
        }
    }
}
