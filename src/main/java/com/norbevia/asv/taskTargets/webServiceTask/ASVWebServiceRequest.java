/*
 * Turns a web service task into one SOAP call and its outcome. readOperation is the hub: it
 * fetches the WSDL, picks the service, port and binding operation from the parameter map, and
 * fills the endpoint, SOAPAction, style, use, operation QName and input and output item lists.
 * initialiseRequest, validate and createParameters all run it, so whichever ran last decides what
 * a later execute calls. execute converts each input string with toValue, builds an Axis Call from
 * that state, invokes it, and maps the reply through toResult, or through faultDetails on a SOAP
 * fault. The schema helpers walk the WSDL's schema DOM directly to find element and type
 * declarations.
 */
package com.norbevia.asv.taskTargets.webServiceTask;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.IAGSWSDLConstants;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.Parameter;
import com.norbevia.developer.schemas.bibus._3.ParameterDataTypeEnum;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.DocumentDeserializerFactory;
import org.apache.axis.encoding.ser.DocumentSerializerFactory;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.XMLUtils;
import org.apache.wsif.WSIFMessage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One call of a web service task. The WSDL at the task's target URI describes the service, port
 * and operation named in the parameter map; the operation is invoked with an Axis dynamic call on
 * the port's SOAP address, its input parts taken from the parameter map (one value each), and its
 * output parts come back in an ASVWebServiceResult. RPC and document (wrapped or bare) SOAP 1.1
 * bindings are understood; input values are sent as the simple XSD type the WSDL declares.
 */
public class ASVWebServiceRequest implements IAGSWSDLConstants {

	/**
	 * Namespace of the two run-context headers that addHeaders sends.
	 */
	private static final String BIBUS_NS = "http://developer.norbevia.com/schemas/bibus/3/";
	/**
	 * Only this XML Schema namespace counts as XSD in isTyped, isComplex and toValue. A type from
	 * any other namespace is treated as complex and read back as XML.
	 */
	private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
	/**
	 * Classpath resource read by createService on every execute. When it is absent, a default Axis
	 * client service is used instead.
	 */
	private static final String CLIENT_WSDD = "/com/norbevia/asv/service/asvClientDeploy.wsdd";

	/**
	 * Passed as the first message parameter of every AgentServiceException thrown here.
	 */
	private final String m_taskName;

	/**
	 * Set only by initialiseRequest. addHeaders reads it when execute runs, so changes a caller
	 * makes to the map after initialising still reach the headers.
	 */
	private HashMap m_attributes;
	private HashMap m_parameters;

	/**
	 * These eight fields are written together at the end of readOperation, after every check has
	 * passed. A failing readOperation therefore leaves the previous operation intact.
	 */
	private Definition m_definition;
	private String m_endpoint;
	private String m_soapAction;
	/**
	 * One of "rpc", "wrapped" or "document"; m_use is "encoded" or "literal".
	 */
	private String m_style;
	private String m_use;
	private QName m_operationName;
	/**
	 * Items in part order, or sequence order for wrapped style. execute passes values to Axis by
	 * position, so this order must match the addParameter calls.
	 */
	private List m_inputs;
	/**
	 * The first item becomes the call's return value and the rest become OUT parameters.
	 */
	private List m_outputs;

	/** An input or output value of the operation: its (element or part) name and XML type. */
	private static class Item {
		final QName name;
		final QName type;

		Item(QName name, QName type) {
			this.name = name;
			// A null type becomes anyType, so item.type is never null and isComplex treats an
			// undeclared type as XML.
			this.type = (type == null) ? Constants.XSD_ANYTYPE : type;
		}
	}

	public ASVWebServiceRequest(String taskName) {
		m_taskName = taskName;
	}

	/**
	 * Reads the WSDL and finds the operation to call. The maps are kept: execute reads the input
	 * values from the parameter map, and the headers from the attribute map, as they are then.
	 */
	public void initialiseRequest(HashMap attributes, HashMap parameters) throws AgentServiceException {
		// The maps are stored before readOperation runs. If it throws, execute sees the new maps
		// paired with the operation state from the last successful read.
		m_attributes = attributes;
		m_parameters = parameters;
		readOperation(attributes, parameters);
	}

	/**
	 * The target namespace of the WSDL read by initialiseRequest, or null before it.
	 */
	public Object getWsdlNamespace() {
		return (m_definition == null) ? null : m_definition.getTargetNamespace();
	}

	/**
	 * Invokes the operation once. A SOAP fault, or a call that fails on its way, gives a faulted
	 * result holding the fault string and details.
	 *
	 * @param inputParts values by input name; null takes them from the parameter map
	 * @param addRunContext whether to send the biBusHeader and the task options as SOAP headers
	 */
	public ASVWebServiceResult execute(Map inputParts, boolean addRunContext) throws AgentServiceException {
		// m_endpoint is null only until some readOperation succeeds, whether through
		// initialiseRequest, validate or createParameters.
		if (m_endpoint == null) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_OPR_FAIL_ERROR,
					new Object[] { m_taskName, "request not initialised" });
		}
		Object[] values = new Object[m_inputs.size()];
		for (int i = 0; i < values.length; i++) {
			Item item = (Item) m_inputs.get(i);
			// Lookup uses the local name only. From the parameter map, the first element of a
			// String[] value is taken.
			String text = (inputParts == null) ? first(m_parameters, item.name.getLocalPart())
					: (String) inputParts.get(item.name.getLocalPart());
			// Only an absent value is rejected here. An empty string passes and is then sent as
			// is, or fails in toValue for numeric and boolean types.
			if (text == null) {
				throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_PARAM_ERROR,
						new Object[] { m_taskName, item.name.getLocalPart() });
			}
			// For example, the text " 42 " for an xsd:int input becomes Integer 42.
			values[i] = toValue(item, text);
		}

		Call call;
		try {
			// A new Axis service and Call are built for every execute, so no call state carries
			// over between runs.
			call = (Call) createService().createCall();
			call.setTargetEndpointAddress(m_endpoint);
			// The SOAPAction is used only when the WSDL gives a non-empty one.
			if (m_soapAction != null && m_soapAction.length() > 0) {
				call.setUseSOAPAction(true);
				call.setSOAPActionURI(m_soapAction);
			}
			call.setOperationStyle(m_style);
			call.setOperationUse(m_use);
			call.setOperationName(m_operationName);
			// Literal use suppresses xsi:type attributes on the sent values.
			if ("literal".equals(m_use)) {
				call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
			}
			// Turning off multi-refs keeps Axis from sending shared values as href references.
			call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
			for (int i = 0; i < m_inputs.size(); i++) {
				Item item = (Item) m_inputs.get(i);
				// A simple XSD type outside the ten in isTyped, such as xsd:date, is declared as
				// xsd:string. This matches toValue, which returns the raw text for such types.
				call.addParameter(item.name, sentType(item.type), ParameterMode.IN);
			}
			for (int i = 0; i < m_outputs.size(); i++) {
				Item item = (Item) m_outputs.get(i);
				QName type = receivedType(item.type);
				// Without this mapping Axis could not deserialise unknown complex content. The
				// decoded value is ignored in toResult anyway.
				if (isComplex(type)) {
					// Lets complex content pass; its XML is then read from the response (toResult).
					call.registerTypeMapping(Document.class, type, DocumentSerializerFactory.class,
							DocumentDeserializerFactory.class, false);
				}
				// With outputs (a, b), a is the return QName and b becomes an OUT parameter that
				// is read back through getOutputParams.
				if (i == 0) {
					call.setReturnType(type);
					call.setReturnQName(item.name);
				} else {
					call.addParameter(item.name, type, ParameterMode.OUT);
				}
			}
			if (m_outputs.isEmpty()) {
				call.setReturnType(XMLType.AXIS_VOID);
			}
			// Header parsing errors land in the catch below and surface as an operation failure.
			addHeaders(call, addRunContext);
		} catch (Exception e) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_OPR_FAIL_ERROR,
					new Object[] { m_taskName, e.getMessage() }, e);
		}

		Object returned;
		try {
			returned = call.invoke(values);
		} catch (AxisFault fault) {
			return new ASVWebServiceResult(faultDetails(fault));
		} catch (RemoteException e) {
			// A transport failure carries only its message. String.valueOf turns a null message
			// into the text "null".
			return new ASVWebServiceResult(new String[] { XMLUtils.xmlEncodeString(String.valueOf(e.getMessage())) });
		}
		try {
			return toResult(call, returned);
		} catch (Exception e) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_OPR_FAIL_ERROR,
					new Object[] { m_taskName, e.getMessage() }, e);
		}
	}

	/**
	 * Checks that the WSDL, service, port and operation exist and that every input has a value
	 * of its declared type; each problem is added to the handler as an error.
	 */
	public void validate(HashMap attributes, HashMap parameters, ValidationResultHandler validateResult) {
		// On a lookup failure only that one message is added, and the input loop is skipped
		// because m_inputs could be stale or null.
		try {
			readOperation(attributes, parameters);
		} catch (AgentServiceException e) {
			validateResult.addValidationMessage(new I18NMessage(e.getI18NCode(), e.getParams(), SeverityEnum.error));
			return;
		}
		// Values are read from the parameters argument, not from m_parameters. toValue's result is
		// discarded: only its conversion check matters.
		for (int i = 0; i < m_inputs.size(); i++) {
			Item item = (Item) m_inputs.get(i);
			String text = first(parameters, item.name.getLocalPart());
			try {
				if (text == null) {
					throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_PARAM_ERROR,
							new Object[] { m_taskName, item.name.getLocalPart() });
				}
				toValue(item, text);
			} catch (AgentServiceException e) {
				validateResult.addValidationMessage(new I18NMessage(e.getI18NCode(), e.getParams(), SeverityEnum.error));
			}
		}
	}

	/**
	 * One string parameter per input of the operation, named as the input. The stored operation
	 * name may carry the "_[opr]_" marker, which is cut off here.
	 */
	public BaseParameter[] createParameters(HashMap attributes, HashMap parameters) throws AgentServiceException {
		// A shallow copy, so the caller's map keeps the operation name with its marker.
		HashMap named = new HashMap(parameters);
		String operation = first(parameters, WS_OPERATION);
		if (operation != null) {
			int n = operation.indexOf(WebServiceTaskRunnable.AGS_WS_OPRN_CONST);
			// The name is cut only when the marker starts after position 0. If the marker is
			// absent (-1) or leads the name, the name is left unchanged.
			if (n > 0) {
				named.put(WS_OPERATION, new String[] { operation.substring(0, n) });
			}
		}
		// This replaces the operation state a later execute would use.
		readOperation(attributes, named);

		BaseParameter[] result = new BaseParameter[m_inputs.size()];
		for (int i = 0; i < result.length; i++) {
			Parameter parameter = new Parameter();
			parameter.setName(((Item) m_inputs.get(i)).name.getLocalPart());
			// Every parameter is typed as a string, whatever its declared XSD type. Conversion
			// happens later, in toValue.
			parameter.setType(ParameterDataTypeEnum.xsdString);
			result[i] = parameter;
		}
		return result;
	}

	// ---- WSDL ----

	private void readOperation(HashMap attributes, HashMap parameters) throws AgentServiceException {
		String target = (String) attributes.get(WS_TARGET_URL);
		if (target == null || target.length() == 0) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_MISSING_TARGET_ERROR, new Object[] { m_taskName });
		}
		Definition definition;
		try {
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			// Verbose off keeps WSDL4J from writing progress messages to standard output.
			reader.setFeature("javax.wsdl.verbose", false);
			definition = reader.readWSDL(target);
		} catch (WSDLException e) {
			// Parser and invalid-WSDL fault codes give a parse error. Any other fault code, such
			// as an unreachable URI, gives a URI error.
			if (WSDLException.PARSER_ERROR.equals(e.getFaultCode()) || WSDLException.INVALID_WSDL.equals(e.getFaultCode())) {
				throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_PARSE_ERROR, new Object[] { m_taskName, target }, e);
			}
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_URI_ERROR, new Object[] { m_taskName, target }, e);
		}

		String serviceName = first(parameters, WS_SERVICE_NAME);
		Service service = null;
		// The first service in map iteration order that matches wins. A null service name matches
		// nothing and ends in the service error.
		for (Iterator it = definition.getAllServices().values().iterator(); it.hasNext() && service == null;) {
			Service candidate = (Service) it.next();
			if (matches(candidate.getQName(), serviceName)) {
				service = candidate;
			}
		}
		if (service == null) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_SERVICE_ERROR, new Object[] { m_taskName, serviceName });
		}

		// The task names the port, or the binding the port uses.
		String portName = first(parameters, WS_PORT);
		// An exact port name is tried first. Failing that, the loop accepts the first port whose
		// binding QName matches the same text.
		Port port = (portName == null) ? null : service.getPort(portName);
		for (Iterator it = service.getPorts().values().iterator(); it.hasNext() && port == null;) {
			Port candidate = (Port) it.next();
			if (candidate.getBinding() != null && matches(candidate.getBinding().getQName(), portName)) {
				port = candidate;
			}
		}
		// Only a SOAP 1.1 address element qualifies, so a port with none counts as not found.
		SOAPAddress address = (port == null) ? null : (SOAPAddress) find(port.getExtensibilityElements(), SOAPAddress.class);
		if (address == null || port.getBinding() == null) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_PORT_ERROR, new Object[] { m_taskName, portName });
		}

		String operationName = first(parameters, WS_OPERATION);
		BindingOperation operation = null;
		for (Iterator it = port.getBinding().getBindingOperations().iterator(); it.hasNext() && operation == null;) {
			BindingOperation candidate = (BindingOperation) it.next();
			// The match is exact and the first hit wins, so among overloaded operations the first
			// in binding order is used.
			if (candidate.getName().equals(operationName)) {
				operation = candidate;
			}
		}
		// An operation without an input message is rejected. A missing output is allowed and gives
		// no outputs.
		if (operation == null || operation.getOperation().getInput() == null) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_OPR_ERROR, new Object[] { m_taskName, operationName });
		}

		SOAPBinding soapBinding = (SOAPBinding) find(port.getBinding().getExtensibilityElements(), SOAPBinding.class);
		SOAPOperation soapOperation = (SOAPOperation) find(operation.getExtensibilityElements(), SOAPOperation.class);
		SOAPBody body = (operation.getBindingInput() == null) ? null
				: (SOAPBody) find(operation.getBindingInput().getExtensibilityElements(), SOAPBody.class);
		// The style defaults to document, and an operation-level style overrides the binding-level
		// one.
		String style = (soapBinding == null || soapBinding.getStyle() == null) ? "document" : soapBinding.getStyle();
		if (soapOperation != null && soapOperation.getStyle() != null) {
			style = soapOperation.getStyle();
		}

		m_definition = definition;
		m_endpoint = address.getLocationURI();
		m_soapAction = (soapOperation == null) ? null : soapOperation.getSoapActionURI();
		// Any use other than "encoded", including a missing soap:body, is treated as literal.
		m_use = (body != null && "encoded".equals(body.getUse())) ? "encoded" : "literal";
		Message input = operation.getOperation().getInput().getMessage();
		Message output = (operation.getOperation().getOutput() == null) ? null
				: operation.getOperation().getOutput().getMessage();
		if ("rpc".equals(style)) {
			m_style = "rpc";
			// The RPC operation namespace comes from soap:body when it is given, otherwise from
			// the WSDL's target namespace.
			String namespace = (body != null && body.getNamespaceURI() != null) ? body.getNamespaceURI()
					: definition.getTargetNamespace();
			m_operationName = new QName(namespace, operationName);
			m_inputs = rpcItems(input);
			m_outputs = rpcItems(output);
		} else {
			List schemas = new ArrayList();
			collectSchemas(definition, schemas, new ArrayList());
			List wrappedIn = wrappedItems(input, schemas);
			List wrappedOut = wrappedItems(output, schemas);
			// Wrapped style needs the input to be a wrapper, and the output to be either absent or
			// a wrapper too. Otherwise both sides are read as bare document parts.
			if (wrappedIn != null && (output == null || wrappedOut != null)) {
				m_style = "wrapped";
				// This is safe because a non-null wrappedIn implies exactly one part with an
				// element name.
				m_operationName = ((Part) input.getOrderedParts(null).get(0)).getElementName();
				m_inputs = wrappedIn;
				m_outputs = (wrappedOut == null) ? new ArrayList() : wrappedOut;
			} else {
				m_style = "document";
				m_operationName = new QName(definition.getTargetNamespace(), operationName);
				m_inputs = documentItems(input, schemas);
				m_outputs = documentItems(output, schemas);
			}
		}
	}

	private static List rpcItems(Message message) {
		List items = new ArrayList();
		if (message != null) {
			for (Iterator it = message.getOrderedParts(null).iterator(); it.hasNext();) {
				Part part = (Part) it.next();
				// RPC part accessors are unqualified. An element-based part has a null type name,
				// which becomes anyType.
				items.add(new Item(new QName("", part.getName()), part.getTypeName()));
			}
		}
		return items;
	}

	/** Bare document style: each part is a global element of a simple type. */
	private static List documentItems(Message message, List schemas) {
		List items = new ArrayList();
		if (message != null) {
			for (Iterator it = message.getOrderedParts(null).iterator(); it.hasNext();) {
				Part part = (Part) it.next();
				if (part.getElementName() == null) {
					items.add(new Item(new QName("", part.getName()), part.getTypeName()));
				} else {
					// A declaration that cannot be found leaves the type null, so the item is
					// treated as anyType and read back as XML.
					Element declaration = findGlobal(schemas, "element", part.getElementName());
					items.add(new Item(part.getElementName(), declaration == null ? null : typeOf(declaration)));
				}
			}
		}
		return items;
	}

	/**
	 * Wrapped document style: one part whose element holds a sequence of child elements. Returns
	 * the children, or null when the message is not of that form.
	 */
	private static List wrappedItems(Message message, List schemas) {
		// A wrapper must be exactly one part whose element has a global declaration.
		if (message == null || message.getOrderedParts(null).size() != 1) {
			return null;
		}
		QName elementName = ((Part) message.getOrderedParts(null).get(0)).getElementName();
		Element declaration = (elementName == null) ? null : findGlobal(schemas, "element", elementName);
		if (declaration == null) {
			return null;
		}
		// An inline complexType is used first, then a named one through the element's type
		// attribute.
		Element complexType = child(declaration, "complexType");
		if (complexType == null && declaration.hasAttribute("type")) {
			complexType = findGlobal(schemas, "complexType", resolve(declaration, declaration.getAttribute("type")));
		}
		Element sequence = (complexType == null) ? null : child(complexType, "sequence");
		if (sequence == null) {
			// A complexType with no child elements is a wrapper with no items. One whose content
			// is not a sequence, such as choice or complexContent, makes the message count as not
			// wrapped.
			return (complexType != null && firstChildElement(complexType) == null) ? new ArrayList() : null;
		}
		List items = new ArrayList();
		Element schema = schemaOf(sequence);
		// With elementFormDefault="qualified", local children take the schema's target namespace;
		// otherwise they have none.
		boolean qualified = "qualified".equals(schema.getAttribute("elementFormDefault"));
		for (Node node = sequence.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element) || !"element".equals(node.getLocalName())) {
				continue;
			}
			Element element = (Element) node;
			if (element.hasAttribute("ref")) {
				// A ref item takes the referenced global element's QName and declared type.
				QName ref = resolve(element, element.getAttribute("ref"));
				Element global = findGlobal(schemas, "element", ref);
				items.add(new Item(ref, global == null ? null : typeOf(global)));
			} else {
				String namespace = qualified ? schema.getAttribute("targetNamespace") : "";
				items.add(new Item(new QName(namespace, element.getAttribute("name")), typeOf(element)));
			}
		}
		return items;
	}

	private static void collectSchemas(Definition definition, List schemas, List seen) {
		// The seen list stops the recursion on import cycles, such as A importing B which imports
		// A, and on the same definition being reached twice.
		if (seen.contains(definition)) {
			return;
		}
		seen.add(definition);
		if (definition.getTypes() != null) {
			for (Iterator it = definition.getTypes().getExtensibilityElements().iterator(); it.hasNext();) {
				Object element = it.next();
				if (element instanceof Schema) {
					schemas.add(((Schema) element).getElement());
				}
			}
		}
		// getImports maps each namespace to a list of Import objects, hence the two nested loops.
		for (Iterator lists = definition.getImports().values().iterator(); lists.hasNext();) {
			for (Iterator it = ((List) lists.next()).iterator(); it.hasNext();) {
				Import imported = (Import) it.next();
				if (imported.getDefinition() != null) {
					collectSchemas(imported.getDefinition(), schemas, seen);
				}
			}
		}
	}

	/** A top-level declaration (element or complexType) of the given name. */
	private static Element findGlobal(List schemas, String kind, QName name) {
		for (Iterator it = schemas.iterator(); it.hasNext();) {
			Element schema = (Element) it.next();
			// Only schemas whose targetNamespace equals the name's namespace are searched.
			if (!name.getNamespaceURI().equals(schema.getAttribute("targetNamespace"))) {
				continue;
			}
			// Only the direct children of each schema element are examined, and the first match
			// wins.
			for (Node node = schema.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && kind.equals(node.getLocalName())
						&& name.getLocalPart().equals(((Element) node).getAttribute("name"))) {
					return (Element) node;
				}
			}
		}
		return null;
	}

	/** The declared simple type of an element, or anyType when it has none or a complex one. */
	private static QName typeOf(Element element) {
		// Whatever the type attribute names is returned, complex or simple. Only a missing
		// attribute, as with an inline type, gives anyType.
		if (!element.hasAttribute("type")) {
			return Constants.XSD_ANYTYPE;
		}
		return resolve(element, element.getAttribute("type"));
	}

	private static QName resolve(Element context, String prefixedName) {
		// For "tns:Foo" the prefix is "tns" and the local part "Foo". With no colon, colon is -1,
		// so the prefix is null (the default namespace) and substring(0) keeps the whole name. An
		// unbound prefix gives an empty namespace.
		int colon = prefixedName.indexOf(':');
		String prefix = (colon < 0) ? null : prefixedName.substring(0, colon);
		String namespace = context.lookupNamespaceURI(prefix);
		return new QName(namespace == null ? "" : namespace, prefixedName.substring(colon + 1));
	}

	private static Element schemaOf(Element element) {
		Node node = element;
		// Climbs to the nearest enclosing schema element, or returns null if there is none.
		// wrappedItems only passes nodes taken from the collected schemas.
		while (node != null && !(node instanceof Element && "schema".equals(node.getLocalName()))) {
			node = node.getParentNode();
		}
		return (Element) node;
	}

	private static Element child(Element parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && localName.equals(node.getLocalName())) {
				return (Element) node;
			}
		}
		return null;
	}

	private static Element firstChildElement(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static Object find(List extensibilityElements, Class kind) {
		for (Iterator it = extensibilityElements.iterator(); it.hasNext();) {
			Object element = it.next();
			// Returns the first element of that class, or null when none is present.
			if (kind.isInstance(element)) {
				return element;
			}
		}
		return null;
	}

	private static boolean matches(QName name, String wanted) {
		// Accepts either the local part or QName.toString's "{namespace}local" form. A null wanted
		// never matches.
		return wanted != null && (wanted.equals(name.getLocalPart()) || wanted.equals(name.toString()));
	}

	private static String first(Map parameters, String key) {
		Object value = parameters.get(key);
		// An empty array, a missing key, and any value that is neither String nor String[] all
		// give null.
		if (value instanceof String[]) {
			String[] values = (String[]) value;
			return (values.length == 0) ? null : values[0];
		}
		return (value instanceof String) ? (String) value : null;
	}

	// ---- values ----

	/** The XSD types sent and read as typed values; any other type travels as a string. */
	private static boolean isTyped(QName type) {
		if (!XSD_NS.equals(type.getNamespaceURI())) {
			return false;
		}
		String name = type.getLocalPart();
		// These ten are both sent and received as Java values. toValue converts every one of them
		// except string, which stays text.
		return name.equals("string") || name.equals("int") || name.equals("long") || name.equals("short")
				|| name.equals("byte") || name.equals("double") || name.equals("float") || name.equals("boolean")
				|| name.equals("decimal") || name.equals("integer");
	}

	private static QName sentType(QName type) {
		return isTyped(type) ? type : Constants.XSD_STRING;
	}

	/** A type outside the XSD simple types (or anyType): its value is read as XML. */
	private static boolean isComplex(QName type) {
		// For example, xsd:date is neither typed nor complex, so receivedType reads it as a
		// string.
		return !XSD_NS.equals(type.getNamespaceURI()) || Constants.XSD_ANYTYPE.equals(type);
	}

	/** Typed XSD values as they are, other simple XSD types as text, anything else as XML. */
	private static QName receivedType(QName type) {
		return (isTyped(type) || isComplex(type)) ? type : Constants.XSD_STRING;
	}

	private Object toValue(Item item, String text) throws AgentServiceException {
		// For a type outside the XSD namespace the name is empty, so the text is returned
		// unchanged.
		String name = XSD_NS.equals(item.type.getNamespaceURI()) ? item.type.getLocalPart() : "";
		// The trimmed text is used only for numbers and booleans; a string value keeps its
		// surrounding spaces.
		String trimmed = text.trim();
		try {
			if (name.equals("int")) {
				return Integer.valueOf(trimmed);
			} else if (name.equals("long")) {
				return Long.valueOf(trimmed);
			} else if (name.equals("short")) {
				return Short.valueOf(trimmed);
			} else if (name.equals("byte")) {
				return Byte.valueOf(trimmed);
			} else if (name.equals("double")) {
				return Double.valueOf(trimmed);
			} else if (name.equals("float")) {
				return Float.valueOf(trimmed);
			} else if (name.equals("decimal")) {
				return new BigDecimal(trimmed);
			} else if (name.equals("integer")) {
				return new BigInteger(trimmed);
			} else if (name.equals("boolean")) {
				// Only the exact texts true, 1, false and 0 are accepted, so "TRUE" is rejected.
				if (trimmed.equals("true") || trimmed.equals("1")) {
					return Boolean.TRUE;
				}
				if (trimmed.equals("false") || trimmed.equals("0")) {
					return Boolean.FALSE;
				}
				// The exception is thrown here only to share the catch below with the number
				// parsers.
				throw new NumberFormatException(trimmed);
			}
			return text;
		} catch (NumberFormatException e) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_WS_PARAM_ERROR,
					new Object[] { m_taskName, item.name.getLocalPart(), text }, e);
		}
	}

	private ASVWebServiceResult toResult(Call call, Object returned) throws Exception {
		Map outputParams = call.getOutputParams();
		String[] names = new String[m_outputs.size()];
		Class[] types = new Class[names.length];
		WSIFMessage outputs = new WSIFMessage();
		for (int i = 0; i < names.length; i++) {
			Item item = (Item) m_outputs.get(i);
			// Only the first output comes from the invoke result. Each output is then tried by
			// QName and then by local name in the output params.
			Object value = (i == 0) ? returned : null;
			if (value == null) {
				value = outputParams.get(item.name);
			}
			if (value == null) {
				value = outputParams.get(item.name.getLocalPart());
			}
			// Complex outputs discard the decoded value and take the element's XML from the
			// response instead.
			if (isComplex(item.type)) {
				value = responseXml(call, item.name);
				types[i] = String.class;
			} else if (value instanceof Integer) {
				types[i] = int.class;
			} else if (value instanceof Long) {
				types[i] = long.class;
			} else if (value instanceof Double) {
				types[i] = double.class;
			} else if (value instanceof Float) {
				types[i] = float.class;
			} else if (value instanceof Byte) {
				types[i] = byte.class;
			} else if (value instanceof Boolean) {
				types[i] = boolean.class;
			} else {
				// Values such as Short, BigDecimal, BigInteger or null fall through to XML-escaped
				// text, with null becoming an empty string.
				value = asText(value);
				types[i] = String.class;
			}
			names[i] = item.name.getLocalPart();
			outputs.setObjectPart(names[i], value);
		}
		return new ASVWebServiceResult(names, types, outputs);
	}

	/** Text of a simple output value for the result document. */
	private static String asText(Object value) {
		return (value == null) ? "" : XMLUtils.xmlEncodeString(value.toString());
	}

	/** The XML of an output element as the response carries it. */
	private static String responseXml(Call call, QName name) throws Exception {
		MessageElement body = (MessageElement) call.getMessageContext().getResponseMessage().getSOAPEnvelope().getBody();
		// An empty namespace becomes the DOM wildcard "*", which matches the local name in any
		// namespace.
		String namespace = (name.getNamespaceURI().length() == 0) ? "*" : name.getNamespaceURI();
		NodeList found = body.getAsDOM().getElementsByTagNameNS(namespace, name.getLocalPart());
		// The first match in document order is used. If nothing matches, the result is an empty
		// string.
		return (found.getLength() == 0) ? "" : XMLUtils.ElementToString((Element) found.item(0));
	}

	private static String[] faultDetails(AxisFault fault) {
		List details = new ArrayList();
		// The fault string always comes first, followed by the text content of each kept detail
		// element, with nested markup flattened to text.
		details.add(XMLUtils.xmlEncodeString(String.valueOf(fault.getFaultString())));
		Element[] elements = fault.getFaultDetails();
		for (int i = 0; elements != null && i < elements.length; i++) {
			// Axis adds its own hostname and stack trace details; only the service's are kept.
			if (!Constants.NS_URI_AXIS.equals(elements[i].getNamespaceURI())) {
				details.add(XMLUtils.xmlEncodeString(elements[i].getTextContent()));
			}
		}
		return (String[]) details.toArray(new String[details.size()]);
	}

	// ---- call set-up ----

	/** A client service with the bibus type mappings of the client WSDD, when it is there. */
	private static org.apache.axis.client.Service createService() {
		InputStream wsdd = ASVWebServiceRequest.class.getResourceAsStream(CLIENT_WSDD);
		// The WSDD is read on every execute. Without it the default client configuration is used.
		return (wsdd == null) ? new org.apache.axis.client.Service()
				: new org.apache.axis.client.Service(new FileProvider(wsdd));
	}

	/**
	 * The run context (biBusHeader and task options) when asked for, and the addressing and
	 * preview headers of a user service call whenever they are present.
	 */
	private void addHeaders(Call call, boolean addRunContext) throws Exception {
		if (addRunContext) {
			Object biBusHeader = m_attributes.get(BIBUS_HEADER);
			if (biBusHeader != null) {
				call.addHeader(new SOAPHeaderElement(BIBUS_NS, "biBusHeader", biBusHeader));
			}
			Object options = m_attributes.get("CONTEXT_HEADER");
			if (options != null) {
				call.addHeader(new SOAPHeaderElement(BIBUS_NS, "options", options));
			}
		}
		// These attributes hold XML text that is parsed into a DOM element. An empty or missing
		// value is skipped.
		String[] xmlHeaders = { "WSA_HEADER", "PREVIEW_HEADER" };
		for (int i = 0; i < xmlHeaders.length; i++) {
			String xml = (String) m_attributes.get(xmlHeaders[i]);
			if (xml != null && xml.length() > 0) {
				Element element = XMLUtils.newDocument(new InputSource(new StringReader(xml))).getDocumentElement();
				SOAPHeaderElement header = new SOAPHeaderElement(element);
				// Clearing the actor leaves the header with no actor attribute.
				header.setActor(null);
				call.addHeader(header);
			}
		}
	}
}
