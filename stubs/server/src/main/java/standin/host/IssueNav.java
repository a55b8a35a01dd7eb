/*
 * Stand-in host: the issue navigator plug-in's parts of the stand-in issue-tracker server: the
 * search renderer's query actions and the view-issue page with its script batches.
 */
package standin.host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class IssueNav
{
    /** The system searchers, by group, in the order the host shows them. */
    static final String[] DETAILS = { "Project", "Summary", "Type", "Status", "Priority", "Resolution", "Creator",
            "Affects Version", "Fix Version", "Component", "% Limits", "Link types", "Environment", "Description", "Comment",
            "Label", "Query" };
    static final String[] DATES = { "Created Date", "Updated Date", "Resolution Date", "Due Date" };
    static final String[] PEOPLE = { "Assignee", "Reporter" };

    /** The web-resource contexts that the view-issue page requires. */
    private static final String[] VIEW_ISSUE_CONTEXTS = { "atl.general", "jira.view.issue" };

    static void register(Http.Router router)
    {
        router.add("POST", "/secure/QueryComponent!Default\\.jspa", IssueNav::searchers);
        router.add("POST", "/secure/QueryComponent!Jql\\.jspa", IssueNav::searchers);
        router.add("GET", "/browse/([A-Z][A-Z0-9_]*-[0-9]+)", IssueNav::viewIssue);
    }

    /**
     * The searchers the caller may see. Logged-in users see every custom field's searcher;
     * anonymous callers only those of fields shown in a project that anyone may browse.
     */
    private static Http.Reply searchers(Http.Request request) throws IOException
    {
        Model model = StandInHost.model;
        List<String> details = new ArrayList<>(List.of(DETAILS));
        for (Model.CustomField field : model.customFields)
        {
            if (request.user != null || model.projects.stream().anyMatch(p -> model.canBrowse(null, p) && field.isShownIn(p)))
            {
                details.add(field.name);
            }
        }
        List<Map<String, Object>> groups = List.of(group("details", "Details", details), group("dates", "Dates", List.of(DATES)),
                group("people", "People", List.of(PEOPLE)));
        return Http.Reply.ok(Map.of("searchers", Map.of("groups", groups)));
    }

    private static Map<String, Object> group(String type, String title, List<String> names)
    {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("type", type);
        group.put("title", title);
        List<Map<String, String>> searchers = new ArrayList<>();
        names.forEach(name -> searchers.add(Map.of("name", name)));
        group.put("searchers", searchers);
        return group;
    }

    private static Http.Reply viewIssue(Http.Request request)
    {
        Model.Issue issue = StandInHost.model.issue(request.group(1));
        if (issue == null)
        {
            return Http.Reply.html(404, "Issue does not exist", "<div class=\"error\">The issue " + Http.escape(request.group(1)) + " does not exist.</div>");
        }
        return Http.Reply.html("[" + issue.key + "] " + issue.summary, scripts(VIEW_ISSUE_CONTEXTS)
                + "<a id=\"key-val\" href=\"/jira/browse/" + issue.key + "\">" + issue.key + "</a>"
                + "<h1 id=\"summary-val\">" + Http.escape(issue.summary) + "</h1>"
                + "<span id=\"status-val\">" + Http.escape(issue.status) + "</span>");
    }

    /** The script tags of a page: the superbatch, then the batch of the page's contexts without it. */
    private static String scripts(String... contexts)
    {
        String batch = "<script src=\"/jira/s/en_US/1/_/download/contextbatch/js/%s/batch.js\"></script>";
        return String.format(batch, "_super") + String.format(batch, String.join(",", contexts) + ",-_super");
    }

    private IssueNav()
    {
    }
}
