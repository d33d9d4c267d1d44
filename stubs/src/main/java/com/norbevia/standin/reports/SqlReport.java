// Stand-in for the platform's report engine: runs the SQL query of a report specification through JDBC.
package com.norbevia.standin.reports;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.Parameter;
import com.norbevia.developer.schemas.bibus._3.ParameterCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

/**
 * Runs the query of a {@link ReportSpecification}. Its SQL is the inner query; when the query has
 * a selection, filters or a sort, they are laid over it:
 * {@code SELECT <item> AS "<name>", ... FROM (<sql>) AS q WHERE <filters> ORDER BY <sort>}, where
 * {@code [column]} in an item's expression is a column of the SQL and {@code [name]} in a filter
 * is a data item (or a column). Each {@code ?name?} takes the values of the parameter of that name
 * (several values become a list, for {@code IN (?name?)}).
 */
final class SqlReport {

    /** A bracketed reference, possibly qualified ([a].[b]); group 1 is its last name. */
    private static final Pattern REFERENCE = Pattern.compile("(?:\\[[^\\]]*\\]\\s*\\.\\s*)*\\[([^\\]]*)\\]");

    /** A parameter marker ?name?; group 1 is the name. */
    private static final Pattern MARKER = Pattern.compile("\\?([A-Za-z_][A-Za-z0-9_ ]*?)\\?");

    private final ReportSpecification specification;
    private final ReportDataSource dataSource;

    SqlReport(ReportSpecification specification, ReportDataSource dataSource) {
        this.specification = specification;
        this.dataSource = dataSource;
    }

    /** The parameters the query asks for, in the order they first appear, typed as the database sees them. */
    BaseParameter[] getParameters() throws SDKClientException {
        Connection connection = dataSource.open();
        try {
            String sql = compose(connection);
            List<String> names = markerNames(sql);
            Map<String, Integer> firstPositions = new LinkedHashMap<String, Integer>();
            for (int i = 0; i < names.size(); i++) {
                if (!firstPositions.containsKey(names.get(i))) {
                    firstPositions.put(names.get(i), Integer.valueOf(i + 1));
                }
            }
            List<BaseParameter> parameters = new ArrayList<BaseParameter>();
            PreparedStatement statement = connection.prepareStatement(replaceMarkers(sql, null, null));
            try {
                ParameterMetaData metaData = statement.getParameterMetaData();
                for (Map.Entry<String, Integer> entry : firstPositions.entrySet()) {
                    Parameter parameter = new Parameter();
                    parameter.setName(entry.getKey());
                    parameter.setType(ObjectModelUtil.getParameterType(
                            DatasetWriter.xsType(metaData.getParameterType(entry.getValue().intValue()))));
                    parameter.setCapabilities(new ParameterCapabilityEnum[] {
                        ParameterCapabilityEnum.discreteValue, ParameterCapabilityEnum.multivalued });
                    parameters.add(parameter);
                }
            } finally {
                statement.close();
            }
            return parameters.toArray(new BaseParameter[parameters.size()]);
        } catch (SQLException e) {
            throw new SDKClientException("The report's query is not valid: " + e.getMessage(), e);
        } finally {
            ReportDataSource.close(connection);
        }
    }

    /**
     * Runs the query with the parameter values and returns its rows as an XML dataset.
     *
     * @param maxRows at most this many rows; 0 or less: all
     * @param locale  the locale of the presentation values
     */
    byte[] run(ParameterValue[] values, int maxRows, Locale locale) throws SDKClientException {
        Connection connection = dataSource.open();
        try {
            String sql = compose(connection);
            List<String> bound = new ArrayList<String>();
            PreparedStatement statement = connection.prepareStatement(replaceMarkers(sql, values, bound));
            try {
                for (int i = 0; i < bound.size(); i++) {
                    statement.setString(i + 1, bound.get(i));
                }
                if (maxRows > 0) {
                    statement.setMaxRows(maxRows);
                }
                ResultSet rows = statement.executeQuery();
                try {
                    return new DatasetWriter(locale).write(rows);
                } finally {
                    rows.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new SDKClientException("The report's query failed: " + e.getMessage(), e);
        } finally {
            ReportDataSource.close(connection);
        }
    }

    /** The query's SQL with the selection, filters and sort laid over it; markers left in. */
    private String compose(Connection connection) throws SDKClientException, SQLException {
        String sql = specification.getSql();
        List<ReportSpecification.DataItem> items = specification.getDataItems();
        List<String> filters = specification.getFilters();
        List<ReportSpecification.SortItem> sorts = specification.getSortItems();
        if (items.isEmpty() && filters.isEmpty() && sorts.isEmpty()) {
            return sql;
        }
        List<String> columns = new ArrayList<String>();
        PreparedStatement statement = connection.prepareStatement(replaceMarkers(sql, null, null));
        try {
            ResultSetMetaData metaData = statement.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                columns.add(metaData.getColumnLabel(i));
            }
        } finally {
            statement.close();
        }
        Map<String, String> itemSql = new LinkedHashMap<String, String>();
        if (items.isEmpty()) {
            for (String column : columns) {
                itemSql.put(column, "q." + quote(column));
            }
        }
        for (ReportSpecification.DataItem item : items) {
            if (item.name == null || item.expression.length() == 0) {
                throw new SDKClientException("A data item of the report's query has no name or no expression.");
            }
            itemSql.put(item.name, resolve(item.expression, columns, null, "data item " + item.name));
        }
        StringBuilder composed = new StringBuilder("SELECT ");
        String separator = "";
        for (Map.Entry<String, String> item : itemSql.entrySet()) {
            composed.append(separator).append(item.getValue()).append(" AS ").append(quote(item.getKey()));
            separator = ", ";
        }
        composed.append(" FROM (").append(sql).append(") AS q");
        separator = " WHERE ";
        for (String filter : filters) {
            composed.append(separator).append('(').append(resolve(filter, columns, itemSql, "filter " + filter)).append(')');
            separator = " AND ";
        }
        separator = " ORDER BY ";
        for (ReportSpecification.SortItem sort : sorts) {
            if (!itemSql.containsKey(sort.dataItem)) {
                throw new SDKClientException("The report sorts by [" + sort.dataItem + "], which is no data item of its query.");
            }
            composed.append(separator).append(quote(sort.dataItem)).append(sort.descending ? " DESC" : " ASC");
            separator = ", ";
        }
        return composed.toString();
    }

    /**
     * The expression with each [reference] replaced: by a data item's SQL (when items are given and
     * one has that name), else by the SQL column of that name (case ignored).
     */
    private static String resolve(String expression, List<String> columns, Map<String, String> items, String where)
            throws SDKClientException {
        String[] parts = expression.split("'", -1);
        StringBuilder resolved = new StringBuilder();
        for (int p = 0; p < parts.length; p++) {
            if (p > 0) {
                resolved.append('\'');
            }
            if (p % 2 == 1) {
                resolved.append(parts[p]); // inside a string literal
                continue;
            }
            Matcher matcher = REFERENCE.matcher(parts[p]);
            int last = 0;
            while (matcher.find()) {
                resolved.append(parts[p], last, matcher.start());
                resolved.append(reference(matcher.group(1), columns, items, where));
                last = matcher.end();
            }
            resolved.append(parts[p].substring(last));
        }
        return resolved.toString();
    }

    private static String reference(String name, List<String> columns, Map<String, String> items, String where)
            throws SDKClientException {
        if (items != null) {
            if (items.containsKey(name)) {
                return "(" + items.get(name) + ")";
            }
            for (Map.Entry<String, String> item : items.entrySet()) {
                if (item.getKey().equalsIgnoreCase(name)) {
                    return "(" + item.getValue() + ")";
                }
            }
        }
        for (String column : columns) {
            if (column.equalsIgnoreCase(name)) {
                return "q." + quote(column);
            }
        }
        throw new SDKClientException("The " + where + " of the report refers to [" + name
                + "], which is no " + (items != null ? "data item or " : "") + "column of its query's SQL " + columns + ".");
    }

    /** The parameter names of the markers, in the order they appear (outside string literals). */
    private static List<String> markerNames(String sql) {
        List<String> names = new ArrayList<String>();
        String[] parts = sql.split("'", -1);
        for (int p = 0; p < parts.length; p += 2) {
            Matcher matcher = MARKER.matcher(parts[p]);
            while (matcher.find()) {
                names.add(matcher.group(1));
            }
        }
        return names;
    }

    /**
     * The JDBC form of the SQL: each marker becomes one "?" (values null), or one "?" per value of
     * its parameter, the values being added to bound in order.
     */
    private static String replaceMarkers(String sql, ParameterValue[] values, List<String> bound)
            throws SDKClientException {
        String[] parts = sql.split("'", -1);
        StringBuilder jdbc = new StringBuilder();
        for (int p = 0; p < parts.length; p++) {
            if (p > 0) {
                jdbc.append('\'');
            }
            if (p % 2 == 1) {
                jdbc.append(parts[p]);
                continue;
            }
            Matcher matcher = MARKER.matcher(parts[p]);
            int last = 0;
            while (matcher.find()) {
                jdbc.append(parts[p], last, matcher.start());
                if (bound == null) {
                    jdbc.append('?');
                } else {
                    List<String> uses = valuesOf(matcher.group(1), values);
                    for (int i = 0; i < uses.size(); i++) {
                        jdbc.append(i == 0 ? "?" : ", ?");
                    }
                    bound.addAll(uses);
                }
                last = matcher.end();
            }
            jdbc.append(parts[p].substring(last));
        }
        return jdbc.toString();
    }

    /** The values ("use" values) given for the parameter; the name's case is ignored when nothing matches it exactly. */
    private static List<String> valuesOf(String name, ParameterValue[] values) throws SDKClientException {
        ParameterValue value = ObjectModelUtil.findParameter(values, name);
        for (int i = 0; value == null && values != null && i < values.length; i++) {
            if (values[i] != null && name.equalsIgnoreCase(values[i].getName())) {
                value = values[i];
            }
        }
        List<String> uses = new ArrayList<String>();
        ParmValueItem[] items = value == null ? null : value.getValue();
        for (int i = 0; items != null && i < items.length; i++) {
            String use = ObjectModelUtil.getParameterValue(items[i]);
            if (use != null) {
                uses.add(use);
            }
        }
        if (uses.isEmpty()) {
            throw new SDKClientException("The report needs a value for its parameter '" + name + "'.");
        }
        return uses;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
