// Stand-in part of the content manager stand-in: a parsed content manager search path.
package com.norbevia.standin.cm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A search path, parsed. Forms understood:
 * <ul>
 * <li>a start: {@code /class} (a root folder of the store), {@code storeID('id')},
 * {@code CAMID("id")} (an account), {@code ~} (the caller's account), {@code ~~} (the caller's
 * own folder, kept in the account);</li>
 * <li>then child steps {@code /class} or {@code /*}, each with predicates: {@code [@name='x']}
 * or any {@code [@property='x']}, {@code [last()]}, {@code [not(@property)]},
 * {@code [containsReferences(@property, <search path>)]}.</li>
 * </ul>
 * Anything else is malformed: {@link #parse} throws an IllegalArgumentException saying why.
 */
final class SearchPath {

    enum Start { ROOT, STORE_ID, CAMID, MY_ACCOUNT, MY_FOLDER }

    enum Test { LAST, LACKS, CONTAINS_REFERENCES, EQUALS }

    /** One step: the class of the children it selects ("*": any) and its predicates. */
    static final class Step {
        final String className;
        final List<Predicate> predicates;

        Step(String className, List<Predicate> predicates) {
            this.className = className;
            this.predicates = predicates;
        }

        /** The value of the step's [@name='...'] predicate, or null. */
        String name() {
            for (int i = 0; i < predicates.size(); i++) {
                Predicate p = predicates.get(i);
                if (p.test == Test.EQUALS && "name".equals(p.property)) {
                    return p.value;
                }
            }
            return null;
        }
    }

    /** One predicate of a step. */
    static final class Predicate {
        final Test test;
        final String property;
        final String value;
        final SearchPath references;

        Predicate(Test test, String property, String value, SearchPath references) {
            this.test = test;
            this.property = property;
            this.value = value;
            this.references = references;
        }
    }

    final String text;
    final Start start;
    /** The store ID or account ID the path starts from (STORE_ID, CAMID). */
    final String startID;
    /** The steps; for a ROOT start the first step selects the root folder. */
    final List<Step> steps;

    private SearchPath(String text, Start start, String startID, List<Step> steps) {
        this.text = text;
        this.start = start;
        this.startID = startID;
        this.steps = Collections.unmodifiableList(steps);
    }

    /** The path without its last step (null when it has only its start). */
    SearchPath parent() {
        if (steps.isEmpty() || (start == Start.ROOT && steps.size() == 1)) {
            return null;
        }
        return new SearchPath(text, start, startID, new ArrayList<Step>(steps.subList(0, steps.size() - 1)));
    }

    /** The last step, or null when the path is only its start. */
    Step last() {
        return steps.isEmpty() ? null : steps.get(steps.size() - 1);
    }

    /** The account ID a CAMID("...") path names; the text itself when it is no CAMID path. */
    static String accountID(String camidPath) {
        if (camidPath == null) {
            return null;
        }
        String text = camidPath.trim();
        if (text.startsWith("CAMID(") && text.endsWith(")")) {
            try {
                Cursor c = new Cursor(text, 6);
                String id = c.quoted();
                if (c.pos == text.length() - 1) {
                    return id;
                }
            } catch (IllegalArgumentException e) {
                // not a plain CAMID path: the text names the account as it is
            }
        }
        return text;
    }

    static SearchPath parse(String text) {
        if (text == null || text.trim().length() == 0) {
            throw new IllegalArgumentException("The search path is empty.");
        }
        String s = text.trim();
        Cursor c = new Cursor(s, 0);
        Start start;
        String startID = null;
        if (s.startsWith("~~")) {
            start = Start.MY_FOLDER;
            c.pos = 2;
        } else if (s.startsWith("~")) {
            start = Start.MY_ACCOUNT;
            c.pos = 1;
        } else if (s.startsWith("storeID(")) {
            start = Start.STORE_ID;
            c.pos = 8;
            startID = c.quoted();
            c.expect(')');
        } else if (s.startsWith("CAMID(")) {
            start = Start.CAMID;
            c.pos = 6;
            startID = c.quoted();
            c.expect(')');
        } else if (s.startsWith("/")) {
            start = Start.ROOT;
        } else {
            throw c.malformed("a search path starts with /, storeID(...), CAMID(...), ~ or ~~");
        }
        List<Step> steps = new ArrayList<Step>();
        while (!c.atEnd()) {
            c.expect('/');
            if (!c.atEnd() && c.peek() == '/') {
                throw c.malformed("the descendant step // is not supported");
            }
            String className = c.name();
            List<Predicate> predicates = new ArrayList<Predicate>();
            while (!c.atEnd() && c.peek() == '[') {
                predicates.add(predicate(c.bracketed()));
            }
            steps.add(new Step(className, predicates));
        }
        if (start == Start.ROOT && steps.isEmpty()) {
            throw c.malformed("/ alone selects nothing");
        }
        return new SearchPath(s, start, startID, steps);
    }

    private static Predicate predicate(String body) {
        String p = body.trim();
        if (p.equals("last()")) {
            return new Predicate(Test.LAST, null, null, null);
        }
        if (p.startsWith("not(") && p.endsWith(")")) {
            Cursor c = new Cursor(p.substring(4, p.length() - 1).trim(), 0);
            c.expect('@');
            String property = c.name();
            if (!c.atEnd()) {
                throw c.malformed("not(...) takes one @property");
            }
            return new Predicate(Test.LACKS, property, null, null);
        }
        if (p.startsWith("containsReferences(") && p.endsWith(")")) {
            String args = p.substring("containsReferences(".length(), p.length() - 1);
            Cursor c = new Cursor(args, 0);
            c.skipBlanks();
            c.expect('@');
            String property = c.name();
            c.skipBlanks();
            c.expect(',');
            SearchPath references = parse(args.substring(c.pos));
            return new Predicate(Test.CONTAINS_REFERENCES, property, null, references);
        }
        if (p.startsWith("@")) {
            Cursor c = new Cursor(p, 1);
            String property = c.name();
            c.skipBlanks();
            c.expect('=');
            c.skipBlanks();
            String value = c.quoted();
            c.skipBlanks();
            if (!c.atEnd()) {
                throw c.malformed("[@property='value'] takes one quoted value");
            }
            return new Predicate(Test.EQUALS, property, value, null);
        }
        throw new IllegalArgumentException("Unknown predicate [" + body + "]");
    }

    public String toString() {
        return text;
    }

    /** Reads a path text from left to right. */
    private static final class Cursor {
        final String s;
        int pos;

        Cursor(String s, int pos) {
            this.s = s;
            this.pos = pos;
        }

        boolean atEnd() {
            return pos >= s.length();
        }

        char peek() {
            return s.charAt(pos);
        }

        void skipBlanks() {
            while (!atEnd() && Character.isWhitespace(peek())) {
                pos++;
            }
        }

        void expect(char ch) {
            if (atEnd() || peek() != ch) {
                throw malformed("'" + ch + "' expected");
            }
            pos++;
        }

        /** A class or property name, or "*". */
        String name() {
            if (!atEnd() && peek() == '*') {
                pos++;
                return "*";
            }
            int begin = pos;
            while (!atEnd() && (Character.isLetterOrDigit(peek()) || peek() == '_' || peek() == '-' || peek() == '.')) {
                pos++;
            }
            if (pos == begin) {
                throw malformed("a name expected");
            }
            return s.substring(begin, pos);
        }

        /** A text in single or double quotes. */
        String quoted() {
            if (atEnd() || (peek() != '\'' && peek() != '"')) {
                throw malformed("a quoted text expected");
            }
            char quote = peek();
            int end = s.indexOf(quote, pos + 1);
            if (end < 0) {
                throw malformed("unclosed quote");
            }
            String value = s.substring(pos + 1, end);
            pos = end + 1;
            return value;
        }

        /** The text inside the [...] at the cursor; brackets in quotes or nested brackets are kept. */
        String bracketed() {
            int depth = 0;
            char quote = 0;
            for (int i = pos; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (quote != 0) {
                    if (ch == quote) {
                        quote = 0;
                    }
                } else if (ch == '\'' || ch == '"') {
                    quote = ch;
                } else if (ch == '[') {
                    depth++;
                } else if (ch == ']') {
                    depth--;
                    if (depth == 0) {
                        String body = s.substring(pos + 1, i);
                        pos = i + 1;
                        return body;
                    }
                }
            }
            throw malformed("unclosed [");
        }

        IllegalArgumentException malformed(String why) {
            return new IllegalArgumentException("Malformed search path \"" + s + "\" at position " + pos + ": " + why + ".");
        }
    }
}
