// Stand-in for the platform's report data source: the JDBC database that report queries and stored procedures run against.
package com.norbevia.standin.reports;

import com.norbevia.jsmcommon.soap.client.SDKClientException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The database behind the report stand-ins, reached through its JDBC URL (the settings'
 * {@code dataSource.url}, an in-process HSQLDB). {@link #get()} gives the one the stand-ins were
 * registered with, for any stand-in that needs the same data.
 */
public final class ReportDataSource {

    private static volatile ReportDataSource current;

    private final String url;

    ReportDataSource(String url) {
        if (url == null || url.trim().length() == 0) {
            throw new IllegalArgumentException("No JDBC URL was given for the report data source.");
        }
        this.url = url.trim();
    }

    /** The data source the report stand-ins were last registered with; null before any registration. */
    public static ReportDataSource get() {
        return current;
    }

    static void setCurrent(ReportDataSource dataSource) {
        current = dataSource;
    }

    public String getUrl() {
        return url;
    }

    /** A new connection to the database (auto-commit on); the caller closes it. */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, "SA", "");
    }

    /** A new connection for a service call; a database that can't be reached is the service's fault. */
    Connection open() throws SDKClientException {
        try {
            return getConnection();
        } catch (SQLException e) {
            throw new SDKClientException("The report data source " + url + " can't be reached: "
                    + e.getMessage(), e);
        }
    }

    /** Closes a connection that {@link #open()} gave. */
    static void close(Connection connection) {
        try {
            connection.close();
        } catch (SQLException e) {
            // nothing was left to do on it
        }
    }

    /**
     * Runs the SQL script, statement by statement, in one connection. Statements end with ";";
     * a ";" inside quotes, comments or a BEGIN ... END block does not end one.
     *
     * @return the number of statements run
     */
    int runScript(File script) throws IOException, SQLException {
        String text = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
        List<String> statements = splitStatements(text);
        Connection connection = getConnection();
        try {
            Statement statement = connection.createStatement();
            try {
                for (String sql : statements) {
                    try {
                        statement.execute(sql);
                    } catch (SQLException e) {
                        throw new SQLException("The statement [" + sql + "] of " + script + " failed: "
                                + e.getMessage(), e);
                    }
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
        return statements.size();
    }

    /** The statements of a script, without their ending ";" and without comments. */
    static List<String> splitStatements(String text) {
        List<String> statements = new ArrayList<String>();
        StringBuilder statement = new StringBuilder();
        StringBuilder word = new StringBuilder();
        String lastWord = "";
        int depth = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '-' && i + 1 < text.length() && text.charAt(i + 1) == '-') {
                int end = text.indexOf('\n', i);
                i = end < 0 ? text.length() : end;
                continue;
            }
            if (Character.isLetterOrDigit(c) || c == '_') {
                word.append(c);
                statement.append(c);
                i++;
                continue;
            }
            if (word.length() > 0) {
                String w = word.toString().toUpperCase(Locale.ENGLISH);
                depth += blockChange(lastWord, w);
                lastWord = w;
                word.setLength(0);
            }
            if (c == '\'' || c == '"') {
                int end = text.indexOf(c, i + 1);
                while (end > 0 && end + 1 < text.length() && text.charAt(end + 1) == c) {
                    end = text.indexOf(c, end + 2);
                }
                end = end < 0 ? text.length() - 1 : end;
                statement.append(text, i, end + 1);
                i = end + 1;
                continue;
            }
            if (c == ';' && depth <= 0) {
                add(statements, statement);
                depth = 0;
                lastWord = "";
            } else {
                statement.append(c);
            }
            i++;
        }
        add(statements, statement);
        return statements;
    }

    /**
     * How a word changes the block depth: BEGIN and CASE open a block, END closes one; the word
     * after an END that names what it ends (END IF, END LOOP, ...) takes back the END's close,
     * except END CASE, which closes the CASE.
     */
    private static int blockChange(String previousWord, String word) {
        if (previousWord.equals("END")) {
            if (word.equals("IF") || word.equals("LOOP") || word.equals("WHILE") || word.equals("FOR")
                    || word.equals("REPEAT")) {
                return 1;
            }
            if (word.equals("CASE")) {
                return 0;
            }
        }
        if (word.equals("BEGIN") || word.equals("CASE")) {
            return 1;
        }
        return word.equals("END") ? -1 : 0;
    }

    private static void add(List<String> statements, StringBuilder statement) {
        String sql = statement.toString().trim();
        if (sql.length() > 0) {
            statements.add(sql);
        }
        statement.setLength(0);
    }
}
