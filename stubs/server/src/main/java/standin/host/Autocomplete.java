/*
 * Stand-in host: what the advanced JQL box shows as the user types: whether the query is well
 * formed, by the one JQL reader, and the suggestions for its last part (field names, then the
 * operators of the field's type, then its values), each with the query it makes.
 */
package standin.host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Autocomplete
{
    private static final List<String> USER_FIELDS = List.of("assignee", "reporter", "creator");
    private static final List<String> DATE_FIELDS = List.of("created", "createdDate", "updated", "updatedDate", "due", "duedate", "resolved");
    private static final List<String> FIELDS = List.of("affectedVersion", "assignee", "component", "created", "createdDate", "creator", "due",
            "duedate", "filter", "fixVersion", "issuetype", "key", "priority", "project", "reporter", "resolution", "resolved", "status", "summary",
            "text", "updated", "updatedDate");
    private static final List<String> DATE_FUNCTIONS = List.of("currentLogin()", "endOfDay()", "endOfMonth()", "endOfWeek()", "endOfYear()",
            "lastLogin()", "now()", "startOfDay()", "startOfMonth()", "startOfWeek()", "startOfYear()");
    /** Where a clause starts: the query's start, or after AND, OR, NOT or a parenthesis. */
    private static final String CLAUSE_START = "(?is)(^|.*(?:\\b(?:and|or|not)\\s+|\\(\\s*))";
    private static final Pattern VALUE = Pattern.compile(CLAUSE_START + "(\\w+)\\s*(=|!=|<=|>=|<|>|~|!~|(?:not |was |was not )?in|is(?: not)?|was(?: not)?)\\s+(\\S*)");
    private static final Pattern OPERATOR = Pattern.compile(CLAUSE_START + "(\\w+)\\s+");
    private static final Pattern FIELD = Pattern.compile(CLAUSE_START + "(\\w*)");

    static void register(Http.Router router)
    {
        router.add("GET", "/rest/api/2/jql/input", Autocomplete::input);
    }

    private static Http.Reply input(Http.Request request) throws IOException
    {
        String jql = request.query("jql") == null ? "" : request.query("jql");
        List<Map<String, String>> suggestions = new ArrayList<>();
        Matcher value = VALUE.matcher(jql);
        Matcher operator = OPERATOR.matcher(jql);
        Matcher field = FIELD.matcher(jql);
        if (value.matches())
        {
            String head = jql.substring(0, value.start(4));
            String typed = value.group(4);
            for (String[] option : values(value.group(2), request.user))
            {
                suggest(suggestions, option[0], head + option[1], typed, option[0].toLowerCase(Locale.ROOT).contains(typed.toLowerCase(Locale.ROOT)));
            }
        }
        else if (operator.matches() && FIELDS.stream().anyMatch(f -> f.equalsIgnoreCase(operator.group(2))))
        {
            for (String op : operators(operator.group(2)))
            {
                suggest(suggestions, op, jql + op + " ", "", true);
            }
        }
        else if (field.matches() && !field.group(2).isEmpty())
        {
            String head = jql.substring(0, field.start(2));
            for (String name : FIELDS)
            {
                suggest(suggestions, name, head + name + " ", field.group(2), name.toLowerCase(Locale.ROOT).startsWith(field.group(2).toLowerCase(Locale.ROOT)));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("valid", Jql.wellFormed(jql));
        answer.put("suggestions", suggestions);
        return Http.Reply.ok(answer);
    }

    /** Adds the suggestion where it matches, its label with the typed part in bold. */
    private static void suggest(List<Map<String, String>> suggestions, String label, String query, String typed, boolean matches)
    {
        if (matches)
        {
            int at = label.toLowerCase(Locale.ROOT).indexOf(typed.toLowerCase(Locale.ROOT));
            String html = typed.isEmpty() ? Http.escape(label) : Http.escape(label.substring(0, at)) + "<b>" + Http.escape(label.substring(at, at + typed.length()))
                    + "</b>" + Http.escape(label.substring(at + typed.length()));
            suggestions.add(Map.of("html", html, "query", query));
        }
    }

    private static List<String> operators(String field)
    {
        if (USER_FIELDS.stream().anyMatch(field::equalsIgnoreCase))
        {
            return List.of("=", "!=", "is", "is not", "in", "not in", "was", "was not", "was in", "was not in", "changed");
        }
        if (DATE_FIELDS.stream().anyMatch(field::equalsIgnoreCase))
        {
            return List.of("=", "!=", "is", "is not", "in", "not in", "<", "<=", ">", ">=");
        }
        if (List.of("summary", "text").contains(field.toLowerCase(Locale.ROOT)))
        {
            return List.of("~", "!~", "is", "is not");
        }
        return field.equalsIgnoreCase("filter") ? List.of("=", "!=", "in", "not in") : List.of("=", "!=", "is", "is not", "in", "not in");
    }

    /** The values of the field, as labels and the text each puts in the query. */
    private static List<String[]> values(String field, Model.User user)
    {
        Model model = StandInHost.model;
        List<String[]> values = new ArrayList<>();
        // Only user, date, project and filter fields get value suggestions here; for any other
        // field, such as status or priority, the list stays empty, while the real issue tracker
        // also suggests their values.
        if (USER_FIELDS.stream().anyMatch(field::equalsIgnoreCase))
        {
            model.users.forEach(u -> values.add(new String[] { u.displayName + " - " + u.email + " (" + u.name + ")", u.name }));
            values.add(new String[] { "currentUser()", "currentUser()" });
        }
        else if (DATE_FIELDS.stream().anyMatch(field::equalsIgnoreCase))
        {
            DATE_FUNCTIONS.forEach(function -> values.add(new String[] { function, function }));
        }
        else if (field.equalsIgnoreCase("project"))
        {
            model.projects.forEach(p -> values.add(new String[] { p.name + " (" + p.key + ")", p.name.contains(" ") ? "\"" + p.name + "\"" : p.name }));
        }
        else if (field.equalsIgnoreCase("filter"))
        {
            Navigator.filters(model, user).forEach(f -> values.add(new String[] { f.name, "\"" + f.name + "\"" }));
        }
        return values;
    }

    private Autocomplete()
    {
    }
}
