/*
 * Stand-in host: the issue fields that the navigator shows as columns and sorts by: each with its
 * id, its name in JQL, its name, its column header and whether results can be ordered by it; the
 * custom fields follow the system ones. People show by their display names.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

final class Fields
{
    record Field(String id, String jql, String name, String header, boolean orderable, Function<Model.Issue, Object> value)
    {
    }

    private static final List<Field> SYSTEM = List.of(new Field("issuetype", "issuetype", "Issue Type", "T", true, i -> i.type),
            new Field("issuekey", "key", "Key", "Key", true, i -> i.key), new Field("summary", "summary", "Summary", "Summary", true, i -> i.summary),
            new Field("status", "status", "Status", "Status", true, i -> i.status), new Field("created", "created", "Created", "Created", true, i -> i.created),
            new Field("updated", "updated", "Updated", "Updated", true, i -> i.updated), new Field("duedate", "due", "Due Date", "Due", true, i -> i.due),
            new Field("resolution", "resolution", "Resolution", "Resolution", true, i -> i.resolution),
            new Field("assignee", "assignee", "Assignee", "Assignee", true, i -> person(i.assignee)),
            new Field("lastViewed", "lastViewed", "Last Viewed", "Last Viewed", true, i -> i.lastViewed),
            new Field("reporter", "reporter", "Reporter", "Reporter", true, i -> person(i.reporter)),
            new Field("components", "component", "Component/s", "Components", true, i -> i.components),
            new Field("fixVersions", "fixVersion", "Fix Version/s", "Fix Version/s", true, i -> i.fixVersions),
            new Field("versions", "affectedVersion", "Affects Version/s", "Affects Version/s", true, i -> i.versions),
            new Field("thumbnail", "thumbnail", "Images", "Images", false, i -> null));

    static List<Field> all(Model model)
    {
        List<Field> fields = new ArrayList<>(SYSTEM);
        model.customFields.forEach(custom -> fields.add(new Field(custom.id, "\"" + custom.name + "\"", custom.name, custom.name,
                String.valueOf(custom.type).endsWith(":version"), i -> null)));
        return fields;
    }

    /** The field named, by its id, its name in JQL or its name, in any case. */
    static Field field(Model model, String named)
    {
        return all(model).stream().filter(f -> f.id.equalsIgnoreCase(named) || f.jql.replace("\"", "").equalsIgnoreCase(named) || f.name.equalsIgnoreCase(named))
                .findFirst().orElse(null);
    }

    /** The order of the query's ORDER BY, each field's values compared as text, empty values last. */
    static Comparator<Model.Issue> order(Model model, List<String[]> orderBy)
    {
        Comparator<Model.Issue> order = (a, b) -> 0;
        for (String[] sort : orderBy)
        {
            Field field = field(model, sort[0]);
            Comparator<Model.Issue> byField = Comparator.<Model.Issue, String>comparing(i -> field == null ? null : text(field.value.apply(i), true),
                    Comparator.nullsLast(Comparator.naturalOrder()));
            order = order.thenComparing("DESC".equals(sort[1]) ? (a, b) -> byField.compare(b, a) : byField);
        }
        return order;
    }

    /** A value as text: for sorting, the first of a list in lower case (null where empty); else a list joined, empty as "". */
    static String text(Object value, boolean forSorting)
    {
        if (!forSorting)
        {
            return value instanceof List<?> list ? String.join(", ", list.stream().map(String::valueOf).toList()) : value == null ? "" : value.toString();
        }
        Object first = value instanceof List<?> list ? (list.isEmpty() ? null : list.get(0)) : value;
        return first == null ? null : first.toString().toLowerCase(Locale.ROOT);
    }

    /** A person's display name, or the user name of one the host does not know; null where empty. */
    static String person(String name)
    {
        Model.User user = StandInHost.model.user(name);
        return user == null ? name : user.displayName;
    }

    private Fields()
    {
    }
}
