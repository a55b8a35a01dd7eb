/*
 * Stand-in host: the issue navigator plug-in's parts of the stand-in issue-tracker server: the
 * search renderer's query actions, the view-issue page with its script batches, and the issue
 * details that the pages load through AJAX.
 */
package standin.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
        router.add("GET|POST", "/secure/AjaxIssueAction(!default)?\\.jspa", IssueNav::issueDetails);
        router.add("GET|POST", "/secure/IssueAction\\.jspa", IssueNav::issueActions);
        router.add("GET", "/secure/MoveIssueLink\\.jspa", IssueNav::moveSubtask);
    }

    /**
     * The searchers the caller may see. Logged-in users see every custom field's searcher;
     * anonymous callers only those of fields shown in a project that anyone may browse, and none
     * while the navigator's flag that keeps custom field data from them is on.
     */
    private static Http.Reply searchers(Http.Request request) throws IOException
    {
        Model model = StandInHost.model;
        List<String> details = new ArrayList<>(List.of(DETAILS));
        boolean hideFromAnonymous = model.siteDarkFeatures.contains("com.atlassian.jira.issuenav.anonymous.prevent.cf.data.enabled");
        for (Model.CustomField field : model.customFields)
        {
            if (request.user != null || !hideFromAnonymous && model.projects.stream().anyMatch(p -> model.canBrowse(null, p) && field.isShownIn(p)))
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

    /** An issue's own page; its details are loaded by the page's script, as in the navigator's split view. */
    private static Http.Reply viewIssue(Http.Request request)
    {
        Model.Issue issue = StandInHost.model.issue(request.group(1));
        if (issue == null)
        {
            return Http.Reply.html(404, "Issue does not exist", "<div class=\"error\">The issue " + Http.escape(request.group(1)) + " does not exist.</div>");
        }
        Model.Project project = StandInHost.model.project(issue.project);
        return Navigator.page(request, "[" + issue.key + "] " + issue.summary, scripts(VIEW_ISSUE_CONTEXTS)
                + (StandInHost.model.siteDarkFeatures.contains(ProjectPages.ISSUE_SIDEBAR) ? ProjectPages.sidebar(project) : "") + "<div id=\"issue-content\" class=\"issue-container\" data-key=\""
                + issue.key + "\" data-id=\"" + issue.id + "\" data-accessible=\"" + StandInHost.model.canBrowse(request.user, project) + "\"></div>");
    }

    /** The details of an issue the user may browse, as the split view and the issue's page show them; a summary posted is saved first. */
    private static Http.Reply issueDetails(Http.Request request)
    {
        Model model = StandInHost.model;
        Model.Issue issue = model.issue(String.valueOf(request.query("issueKey")));
        if (issue == null || !model.canBrowse(request.user, model.project(issue.project)))
        {
            return Http.Reply.html(404, "Issue", "<div class=\"issue-error\">The issue you are trying to view does not exist, or you do not have permission to view it.</div>");
        }
        if (request.method.equals("POST"))
        {
            issue.summary = request.form("summary");
        }
        return new Http.Reply(200, "text/html", ("<div class=\"issue-view\" data-issue-key=\"" + issue.key + "\" data-issue-id=\"" + issue.id + "\"><a id=\"key-val\" href=\"/jira/browse/"
                + issue.key + "\">" + issue.key + "</a><h1 id=\"summary-val\" class=\"editable-field\">" + Http.escape(issue.summary) + "</h1><span id=\"status-val\">"
                + Http.escape(issue.status) + "</span><span id=\"assignee-val\">" + Http.escape(displayName(issue.assignee))
                + "</span><button class=\"issue-actions-trigger\">Actions</button>" + subtasks(issue) + "</div>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An issue's actions: the transitions of its workflow from its status, and Assign to me; one
     * posted is performed, and the issue's status and assignee given back.
     */
    private static Http.Reply issueActions(Http.Request request) throws IOException
    {
        Model model = StandInHost.model;
        boolean perform = request.method.equals("POST");
        Model.Issue issue = model.issue(String.valueOf(perform ? request.form("issueKey") : request.query("issueKey")));
        if (issue == null || request.user == null || !model.canBrowse(request.user, model.project(issue.project)))
        {
            return Http.Reply.errors(404, "The issue does not exist, or you do not have permission to view it.");
        }
        List<Map<String, String>> actions = new ArrayList<>();
        model.workflowOf(model.project(issue.project)).transitions.stream().filter(t -> t.from.equals(issue.status))
                .forEach(t -> actions.add(Map.of("id", Integer.toString(t.id), "name", t.name, "to", t.to)));
        actions.add(Map.of("id", "assign-to-me", "name", "Assign to me"));
        if (!perform)
        {
            return Http.Reply.ok(actions);
        }
        Map<String, String> action = actions.stream().filter(a -> a.get("id").equals(request.form("action"))).findFirst().orElse(null);
        if (action == null)
        {
            return Http.Reply.errors(400, "The action is not available for " + issue.key + ".");
        }
        if (action.containsKey("to"))
        {
            issue.status = action.get("to");
        }
        else
        {
            issue.assignee = request.user.name;
        }
        return Http.Reply.ok(Map.of("status", issue.status, "assignee", displayName(issue.assignee)));
    }

    static String displayName(String username)
    {
        return username == null ? "Unassigned" : Fields.person(username);
    }

    private static List<Model.Issue> subtasksOf(Model.Issue parent)
    {
        return StandInHost.model.issues.stream().filter(i -> parent.key.equals(i.parent)).collect(Collectors.toList());
    }

    /** The issue's sub-tasks, in order, with links that move one up or down while the site's features allow them. */
    private static String subtasks(Model.Issue parent)
    {
        List<Model.Issue> subtasks = subtasksOf(parent);
        boolean movable = StandInHost.model.siteDarkFeatures.containsAll(List.of("com.atlassian.jira.issuetable.draggable.disabled",
                "com.atlassian.jira.issuetable.move.links.hidden.disabled"));
        StringBuilder table = new StringBuilder(subtasks.isEmpty() ? "" : "<table id=\"issuetable\" class=\"subtasks\">");
        for (int i = 0; i < subtasks.size(); i++)
        {
            String move = "<a href=\"/jira/secure/MoveIssueLink.jspa?id=" + parent.id + "&amp;currentSubTaskSequence=" + i + "&amp;subTaskSequence=";
            table.append("<tr id=\"issuerow").append(subtasks.get(i).id).append("\"><td class=\"stsummary\">").append(Http.escape(subtasks.get(i).summary))
                    .append("</td><td class=\"subtask-reorder\">").append(movable && i > 0 ? move + (i - 1) + "\"><span class=\"aui-iconfont-up\"></span></a>" : "")
                    .append(movable && i < subtasks.size() - 1 ? move + (i + 1) + "\"><span class=\"aui-iconfont-down\"></span></a>" : "").append("</td></tr>");
        }
        return table.append(subtasks.isEmpty() ? "" : "</table>").toString();
    }

    /** Moves the parent's sub-task at one place in its order to another, then shows the parent. */
    private static Http.Reply moveSubtask(Http.Request request)
    {
        Model model = StandInHost.model;
        Model.Issue parent = request.query("id") == null ? null : model.issues.stream().filter(i -> Long.toString(i.id).equals(request.query("id"))).findFirst().orElse(null);
        if (parent == null)
        {
            return Navigator.page(request, "Error", "<div class=\"aui-message aui-message-error\">Cannot move sub-task when no parent issue exists.</div>");
        }
        if (request.query("currentSubTaskSequence") == null || request.query("subTaskSequence") == null)
        {
            return Navigator.page(request, "Error", "<div class=\"aui-message aui-message-error\">Cannot move sub-task when current sequence is unset.</div>");
        }
        List<Model.Issue> subtasks = subtasksOf(parent);
        Model.Issue moved = subtasks.get(Integer.parseInt(request.query("currentSubTaskSequence")));
        Model.Issue other = subtasks.get(Integer.parseInt(request.query("subTaskSequence")));
        int movedAt = model.issues.indexOf(moved);
        model.issues.set(model.issues.indexOf(other), moved);
        model.issues.set(movedAt, other);
        return Http.Reply.redirect("/browse/" + parent.key);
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
