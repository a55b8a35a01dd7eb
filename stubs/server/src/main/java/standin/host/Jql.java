/*
 * Stand-in host: the one JQL reader of the stand-in issue-tracker server. It reads a query's form
 * (clauses joined by AND, OR and NOT, history predicates, an ORDER BY), which the validity
 * indicator shows, and turns it into a search over the model's issues.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses JQL text into nested AND, OR and NOT lists of clauses plus an ORDER BY, then turns that
 * form into a test over the model's issues; it reads more of the language than it can search.
 */
final class Jql
{
    private static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*'|!=|!~|>=|<=|[=~<>(),]|[^\\s\"'=!~<>(),]+)");
    /** Words that may not name a field unquoted. */
    private static final List<String> RESERVED = List.of("and", "or", "not", "in", "is", "was", "changed", "empty", "null",
            "order", "by", "asc", "desc", "field", "select", "from", "where");
    private static final List<String> PREDICATES = List.of("after", "before", "on", "by", "from", "to", "during");

    /** A query that is not well formed. */
    static final class Invalid extends Exception
    {
        Invalid(String message)
        {
            super(message);
        }
    }

    /** One clause: a field, an operator and its operand (values, or a function as "name()"). */
    record Clause(String field, String operator, List<String> operand)
    {
    }

    /** A read query: its clauses as nested lists (AND, OR, NOT, then the parts), and its sort. */
    record Query(Object where, List<String[]> orderBy)
    {
    }

    private final List<String> tokens = new ArrayList<>();
    private int at;

    private Jql(String text) throws Invalid
    {
        Matcher match = TOKEN.matcher(text);
        int end = 0;
        while (match.find() && match.start() == end)
        {
            tokens.add(match.group(1));
            end = match.end();
        }
        if (!text.substring(end).isBlank())
        {
            throw new Invalid("Error in the JQL Query: the character at position " + end + " is not expected.");
        }
    }

    static Query read(String text) throws Invalid
    {
        Jql reader = new Jql(text == null ? "" : text);
        Object where = reader.peek() == null || reader.isWord("order") ? null : reader.or();
        List<String[]> orderBy = new ArrayList<>();
        if (reader.accept("order"))
        {
            reader.expect("by");
            do
            {
                String field = reader.name();
                String direction = reader.accept("asc") ? "ASC" : reader.accept("desc") ? "DESC" : null;
                orderBy.add(new String[] { field, direction });
            }
            while (reader.accept(","));
        }
        if (reader.peek() != null)
        {
            throw new Invalid("Error in the JQL Query: Expecting either 'OR' or 'AND' but got '" + reader.peek() + "'.");
        }
        return new Query(where, orderBy);
    }

    /** Whether the query has the form of JQL, whatever its fields. */
    static boolean wellFormed(String text)
    {
        try
        {
            read(text);
            return true;
        }
        catch (Invalid e)
        {
            return false;
        }
    }

    private Object or() throws Invalid
    {
        List<Object> parts = new ArrayList<>(List.of("OR", and()));
        while (accept("or"))
        {
            parts.add(and());
        }
        return parts.size() == 2 ? parts.get(1) : parts;
    }

    private Object and() throws Invalid
    {
        List<Object> parts = new ArrayList<>(List.of("AND", not()));
        while (accept("and"))
        {
            parts.add(not());
        }
        return parts.size() == 2 ? parts.get(1) : parts;
    }

    private Object not() throws Invalid
    {
        if (accept("not"))
        {
            return List.of("NOT", not());
        }
        if (accept("("))
        {
            Object inner = or();
            expect(")");
            return inner;
        }
        String field = name();
        String operator;
        if (accept("not"))
        {
            expect("in");
            operator = "not in";
        }
        else if (accept("is"))
        {
            operator = accept("not") ? "is not" : "is";
        }
        else if (accept("was"))
        {
            operator = "was" + (accept("not") ? " not" : "") + (accept("in") ? " in" : "");
        }
        else if (accept("changed"))
        {
            predicates();
            return new Clause(field, "changed", List.of());
        }
        else if (peek() != null && List.of("=", "!=", "~", "!~", ">", ">=", "<", "<=", "in").contains(lower(peek())))
        {
            operator = lower(tokens.get(at++));
        }
        else
        {
            throw new Invalid("Error in the JQL Query: Expecting operator but got '" + (peek() == null ? "" : peek()) + "'.");
        }
        List<String> operand = operand(operator.endsWith("in"));
        predicates();
        return new Clause(field, operator, operand);
    }

    /** A value, a function, EMPTY, or a list in parentheses (which IN operators require). */
    private List<String> operand(boolean list) throws Invalid
    {
        if (accept("("))
        {
            List<String> values = new ArrayList<>();
            do
            {
                values.add(value());
            }
            while (accept(","));
            expect(")");
            return values;
        }
        String value = value();
        if (list && !value.endsWith("()"))
        {
            throw new Invalid("Error in the JQL Query: Expecting '(' but got '" + value + "'.");
        }
        return Arrays.asList(value.equalsIgnoreCase("empty") || value.equalsIgnoreCase("null") ? null : value);
    }

    private String value() throws Invalid
    {
        String value = name();
        if (accept("("))
        {
            while (!accept(")"))
            {
                value();
                accept(",");
            }
            return value + "()";
        }
        return value;
    }

    /** The history predicates that may follow WAS and CHANGED. */
    private void predicates() throws Invalid
    {
        while (peek() != null && PREDICATES.contains(lower(peek())))
        {
            operand(lower(tokens.get(at++)).equals("during"));
        }
    }

    /** A field name or value: a quoted string, or an unquoted word that is not reserved. */
    private String name() throws Invalid
    {
        String token = peek();
        if (token == null || token.length() == 1 && "=~<>(),".contains(token) || RESERVED.contains(lower(token)) && !List.of("empty", "null").contains(lower(token)))
        {
            throw new Invalid("Error in the JQL Query: Expecting a field name or value but got '" + (token == null ? "" : token) + "'.");
        }
        at++;
        return token.startsWith("\"") || token.startsWith("'") ? token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1") : token;
    }

    private String peek()
    {
        return at < tokens.size() ? tokens.get(at) : null;
    }

    /** Whether the next token is the word; && and || stand for AND and OR. */
    private boolean isWord(String word)
    {
        return word.equals(lower(peek())) || word.equals("and") && "&&".equals(peek()) || word.equals("or") && "||".equals(peek());
    }

    private boolean accept(String word)
    {
        if (isWord(word))
        {
            at++;
            return true;
        }
        return false;
    }

    private void expect(String word) throws Invalid
    {
        if (!accept(word))
        {
            throw new Invalid("Error in the JQL Query: Expecting '" + word + "' but got '" + (peek() == null ? "" : peek()) + "'.");
        }
    }

    private static String lower(String text)
    {
        return text == null ? null : text.toLowerCase(Locale.ROOT);
    }

    /** The issues the query finds: the clauses' test, for the user; unknown fields are refused. */
    static Predicate<Model.Issue> matcher(Object where, Model model, Model.User user) throws Invalid
    {
        if (where == null)
        {
            return issue -> true;
        }
        if (where instanceof Clause clause)
        {
            return clause(clause, model, user);
        }
        List<?> parts = (List<?>) where;
        Predicate<Model.Issue> result = matcher(parts.get(1), model, user);
        if (parts.get(0).equals("NOT"))
        {
            return result.negate();
        }
        for (Object part : parts.subList(2, parts.size()))
        {
            result = parts.get(0).equals("AND") ? result.and(matcher(part, model, user)) : result.or(matcher(part, model, user));
        }
        return result;
    }

    private static Predicate<Model.Issue> clause(Clause clause, Model model, Model.User user) throws Invalid
    {
        String field = lower(clause.field());
        List<String> values = new ArrayList<>();
        for (String value : clause.operand())
        {
            // Only currentUser() is evaluated; any other function stays the literal text "name()"
            // and is compared as such, whereas the real server evaluates its functions and rejects
            // unknown ones.
            values.add("currentuser()".equals(lower(value)) ? (user == null ? "" : user.name) : value);
        }
        Predicate<Model.Issue> test;
        if (clause.operator().matches("[<>]=?|was.*|changed"))
        {
            // Range operators, WAS and CHANGED are searched by the real server (dates, history)
            // but are refused here as invalid, so such a query shows an error instead of results.
            throw new Invalid("The operator '" + clause.operator() + "' is read but not searched by this host.");
        }
        if (clause.operator().contains("~"))
        {
            if (!List.of("summary", "text").contains(field))
            {
                throw new Invalid("The operator '" + clause.operator() + "' is not supported by the '" + clause.field() + "' field.");
            }
            List<String> words = words(values.get(0));
            // A text search here asks only whether every word of the value is among the summary's
            // words; the real text field also covers description and comments and matches through
            // its search index, with stemming and wildcards.
            test = issue -> words(issue.summary).containsAll(words);
        }
        else
        {
            java.util.function.Function<Model.Issue, Object> value = switch (field)
            {
                case "project" -> issue -> model.project(issue.project);
                case "issuetype", "type" -> issue -> issue.type;
                case "status" -> issue -> issue.status;
                case "assignee" -> issue -> issue.assignee;
                case "reporter" -> issue -> issue.reporter;
                case "component" -> issue -> issue.components;
                case "fixversion" -> issue -> issue.fixVersions;
                case "affectedversion" -> issue -> issue.versions;
                case "resolution" -> issue -> issue.resolution == null ? "Unresolved" : issue.resolution;
                case "key", "issuekey", "id" -> issue -> issue;
                case "summary" -> issue -> issue.summary;
                default -> throw new Invalid("Field '" + clause.field() + "' does not exist or you do not have permission to view it.");
            };
            test = issue -> values.stream().anyMatch(v -> same(value.apply(issue), v));
        }
        return clause.operator().startsWith("!") || clause.operator().contains("not") ? test.negate() : test;
    }

    /** Whether a field's value is the one named: a project by key or name, an issue by key or id. */
    private static boolean same(Object actual, String named)
    {
        if (actual instanceof List<?> list)
        {
            return named == null ? list.isEmpty() : list.stream().anyMatch(item -> same(item, named));
        }
        if (actual == null || named == null)
        {
            return actual == named;
        }
        if (actual instanceof Model.Project project)
        {
            return project.key.equalsIgnoreCase(named) || project.previousKeys.contains(named) || project.name.equalsIgnoreCase(named)
                    || Long.toString(project.id).equals(named);
        }
        if (actual instanceof Model.Issue issue)
        {
            return issue.key.equalsIgnoreCase(named) || Long.toString(issue.id).equals(named);
        }
        return actual.toString().equalsIgnoreCase(named);
    }

    static List<String> words(String text)
    {
        return new ArrayList<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("\\W+")));
    }
}
