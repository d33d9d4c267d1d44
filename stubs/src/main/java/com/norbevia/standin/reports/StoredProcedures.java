// Stand-in for the platform's query framework: runs, validates and describes the stored procedures a query framework command names.
package com.norbevia.standin.reports;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

/**
 * A query framework command on a stored procedure of the report data source:
 * {@code <qs:command><connection>...</connection><update|validate><updateSet><modelPath>...</modelPath>
 * <updateSubject name="subject1">procedureName</updateSubject></updateSet></update|validate></qs:command>}.
 * "update" calls the procedure once per row of parameter values (one JDBC batch per request);
 * "validate" checks the procedure and its parameters without calling it. The model path is not
 * used: there is one data source. Answers are query framework responses:
 * {@code <response><parameters><item><name/><type/></item>...</parameters></response>},
 * {@code <response><messageFolder><message code="...">text</message></messageFolder></response>}.
 */
final class StoredProcedures {

    /** Message code of a procedure the data source does not have. */
    static final String UNKNOWN_PROCEDURE = "QFS-SP-0001";
    /** Message code of a procedure parameter that was given no value. */
    static final String MISSING_PARAMETER = "QFS-SP-0002";

    /** A parsed command. */
    static final class Command {
        final String name;
        final String procedure;

        Command(String name, String procedure) {
            this.name = name;
            this.procedure = procedure;
        }
    }

    /** A procedure found in the data source, with its input parameters in call order. */
    private static final class Procedure {
        final String qualifiedName;
        final List<String> inputs = new ArrayList<String>();
        final List<Integer> inputTypes = new ArrayList<Integer>();

        Procedure(String qualifiedName) {
            this.qualifiedName = qualifiedName;
        }
    }

    private final ReportDataSource dataSource;

    StoredProcedures(ReportDataSource dataSource) {
        this.dataSource = dataSource;
    }

    static Command parse(String specification) throws SDKClientException {
        Document document;
        try {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = reader.read(new StringReader(specification == null ? "" : specification));
        } catch (DocumentException e) {
            throw new SDKClientException("The query framework command can't be read: " + e.getMessage(), e);
        } catch (SAXException e) {
            throw new SDKClientException("The query framework command can't be read: " + e.getMessage(), e);
        }
        Element root = document.getRootElement();
        if (!root.getName().equals("command")) {
            throw new SDKClientException("The query framework specification is not a command but a " + root.getName() + ".");
        }
        for (Iterator<?> it = root.elementIterator(); it.hasNext();) {
            Element command = (Element) it.next();
            if (command.getName().equals("connection")) {
                continue;
            }
            Element updateSet = command.element("updateSet");
            Element subject = updateSet == null ? null : updateSet.element("updateSubject");
            if (subject == null || subject.getTextTrim().length() == 0) {
                throw new SDKClientException("The query framework command " + command.getName() + " names no procedure (updateSet/updateSubject).");
            }
            return new Command(command.getName(), subject.getTextTrim());
        }
        throw new SDKClientException("The query framework specification holds no command.");
    }

    /** The response listing the procedure's input parameters, or a message when there is no such procedure. */
    String describeParameters(Command command) throws SDKClientException {
        Connection connection = dataSource.open();
        try {
            Procedure procedure = find(connection, command.procedure);
            Element response = DocumentHelper.createElement("response");
            if (procedure == null) {
                addMessage(response, UNKNOWN_PROCEDURE, unknown(command.procedure));
            } else {
                Element parameters = response.addElement("parameters");
                for (int i = 0; i < procedure.inputs.size(); i++) {
                    Element item = parameters.addElement("item");
                    item.addElement("name").setText(procedure.inputs.get(i));
                    item.addElement("type").setText(DatasetWriter.xsType(procedure.inputTypes.get(i).intValue()));
                }
            }
            return response.asXML();
        } catch (SQLException e) {
            throw new SDKClientException("The stored procedure " + command.procedure + " can't be read: " + e.getMessage(), e);
        } finally {
            ReportDataSource.close(connection);
        }
    }

    /** The response of a validate command: a message per problem with the procedure and the values given. */
    String validate(Command command, ParameterValue[] values) throws SDKClientException {
        Connection connection = dataSource.open();
        try {
            Element response = DocumentHelper.createElement("response");
            Element folder = response.addElement("messageFolder");
            Procedure procedure = find(connection, command.procedure);
            if (procedure == null) {
                addMessage(response, UNKNOWN_PROCEDURE, unknown(command.procedure));
            } else {
                for (String input : procedure.inputs) {
                    if (valueOf(input, values) == null) {
                        folder.addElement("message").addAttribute("code", MISSING_PARAMETER)
                                .setText("The stored procedure " + command.procedure + " needs a value for " + input + ".");
                    }
                }
            }
            return response.asXML();
        } catch (SQLException e) {
            throw new SDKClientException("The stored procedure " + command.procedure + " can't be read: " + e.getMessage(), e);
        } finally {
            ReportDataSource.close(connection);
        }
    }

    /**
     * Calls the procedure once per row of the values (row i takes value i of each parameter), all
     * rows in one batch and one transaction; with no values it is called once.
     *
     * @return the response, saying how many calls were made
     */
    String update(Command command, ParameterValue[] values) throws SDKClientException {
        Connection connection = dataSource.open();
        try {
            Procedure procedure = find(connection, command.procedure);
            if (procedure == null) {
                throw new SDKClientException(unknown(command.procedure));
            }
            List<ParameterValue> columns = new ArrayList<ParameterValue>();
            int rows = values == null || values.length == 0 || values[0] == null || values[0].getValue() == null
                    ? 1 : values[0].getValue().length;
            for (String input : procedure.inputs) {
                ParameterValue value = valueOf(input, values);
                if (value == null || value.getValue() == null || value.getValue().length < rows) {
                    throw new SDKClientException("The stored procedure " + command.procedure + " needs "
                            + rows + " value(s) for its parameter " + input + ".");
                }
                columns.add(value);
            }
            StringBuilder call = new StringBuilder("{call ").append(procedure.qualifiedName).append('(');
            for (int i = 0; i < columns.size(); i++) {
                call.append(i == 0 ? "?" : ", ?");
            }
            call.append(")}");
            connection.setAutoCommit(false);
            CallableStatement statement = connection.prepareCall(call.toString());
            try {
                for (int row = 0; row < rows; row++) {
                    for (int i = 0; i < columns.size(); i++) {
                        ParmValueItem item = columns.get(i).getValue()[row];
                        String use = item == null ? null : ObjectModelUtil.getParameterValue(item);
                        if (use == null) {
                            statement.setNull(i + 1, procedure.inputTypes.get(i).intValue());
                        } else {
                            statement.setString(i + 1, use);
                        }
                    }
                    statement.addBatch();
                }
                statement.executeBatch();
                connection.commit();
            } catch (SQLException e) {
                connection.rollback();
                throw e;
            } finally {
                statement.close();
            }
            Element response = DocumentHelper.createElement("response");
            response.addElement("calls").setText(String.valueOf(rows));
            return response.asXML();
        } catch (SQLException e) {
            throw new SDKClientException("The stored procedure " + command.procedure + " failed: " + e.getMessage(), e);
        } finally {
            ReportDataSource.close(connection);
        }
    }

    /** The procedure of the name ([schema.]name, case ignored) in the data source's own schemas; null if none. */
    private static Procedure find(Connection connection, String name) throws SQLException {
        String schema = null;
        String procedureName = name;
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            schema = name.substring(0, dot);
            procedureName = name.substring(dot + 1);
        }
        DatabaseMetaData metaData = connection.getMetaData();
        String foundSchema = null;
        String foundName = null;
        ResultSet procedures = metaData.getProcedures(null, null, null);
        try {
            while (procedures.next() && foundName == null) {
                String procSchema = procedures.getString("PROCEDURE_SCHEM");
                if (procSchema != null && (procSchema.startsWith("SYSTEM") || procSchema.equals("INFORMATION_SCHEMA"))) {
                    continue;
                }
                if (procedures.getString("PROCEDURE_NAME").equalsIgnoreCase(procedureName)
                        && (schema == null || schema.equalsIgnoreCase(procSchema))) {
                    foundSchema = procSchema;
                    foundName = procedures.getString("PROCEDURE_NAME");
                }
            }
        } finally {
            procedures.close();
        }
        if (foundName == null) {
            return null;
        }
        Procedure procedure = new Procedure(foundSchema == null ? foundName : foundSchema + "." + foundName);
        ResultSet columns = metaData.getProcedureColumns(null, foundSchema, foundName, null);
        try {
            while (columns.next()) {
                int kind = columns.getInt("COLUMN_TYPE");
                if (kind == DatabaseMetaData.procedureColumnIn || kind == DatabaseMetaData.procedureColumnInOut) {
                    procedure.inputs.add(columns.getString("COLUMN_NAME"));
                    procedure.inputTypes.add(Integer.valueOf(columns.getInt("DATA_TYPE")));
                }
            }
        } finally {
            columns.close();
        }
        return procedure;
    }

    /** The values given for the procedure parameter (name compared ignoring case); null if none. */
    private static ParameterValue valueOf(String input, ParameterValue[] values) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i] != null && input.equalsIgnoreCase(values[i].getName())) {
                return values[i];
            }
        }
        return null;
    }

    private static void addMessage(Element response, String code, String text) {
        Element folder = response.element("messageFolder");
        if (folder == null) {
            folder = response.addElement("messageFolder");
        }
        folder.addElement("message").addAttribute("code", code).setText(text);
    }

    private static String unknown(String procedure) {
        return "The report data source has no stored procedure " + procedure + ".";
    }
}
