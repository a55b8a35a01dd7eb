/*
 * Stand-in host: the issue REST resources of the stand-in issue-tracker server (issues, search
 * with the JQL clauses the suites send, server info), computed from the model.
 */
package standin.host;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.codehaus.jackson.JsonNode;

final class Issues
{
    /** The host's build number. */
    static final int BUILD_NUMBER = 820000;

    static void register(Http.Router router)
    {
        router.add("GET", "/rest/api/2/issue/([^/]+)", request -> {
            Model.Issue issue = StandInHost.model.issue(request.group(1));
            return issue == null ? Http.Reply.errors(404, "Issue Does Not Exist") : Http.Reply.ok(bean(issue));
        });
        router.add("POST", "/rest/api/2/issue", Issues::create);
        router.add("PUT", "/rest/api/2/issue/([^/]+)", request -> {
            Model.Issue issue = StandInHost.model.issue(request.group(1));
            if (issue == null)
            {
                return Http.Reply.errors(404, "Issue Does Not Exist");
            }
            JsonNode summary = Http.JSON.readTree(request.body).path("fields").path("summary");
            if (!summary.isMissingNode())
            {
                issue.summary = summary.getTextValue();
            }
            return Http.Reply.empty(204);
        });
        router.add("POST", "/rest/api/2/search", Issues::search);
        router.add("GET", "/rest/api/2/serverInfo", request -> Http.Reply.ok(Map.of("buildNumber", BUILD_NUMBER, "version", "8.20.0")));
    }

    private static Map<String, Object> bean(Model.Issue issue)
    {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("summary", issue.summary);
        fields.put("status", Map.of("name", issue.status));
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("id", Long.toString(issue.id));
        bean.put("key", issue.key);
        bean.put("fields", fields);
        return bean;
    }

    private static Http.Reply create(Http.Request request) throws IOException
    {
        Model model = StandInHost.model;
        JsonNode fields = Http.JSON.readTree(request.body).path("fields");
        JsonNode projectField = fields.path("project");
        Model.Project project = projectField.has("key") ? model.project(projectField.path("key").getTextValue()) : model.project(projectField.path("id").asLong());
        if (project == null)
        {
            return Http.Reply.errors(400, "valid project is required");
        }
        Model.Issue issue = new Model.Issue();
        issue.id = Model.nextId(model.issues, i -> i.id);
        issue.project = project.key;
        issue.key = project.key + "-" + (model.issues.stream().filter(i -> i.project.equals(project.key))
                .mapToLong(i -> Long.parseLong(i.key.substring(i.key.lastIndexOf('-') + 1))).max().orElse(0) + 1);
        issue.summary = fields.path("summary").getTextValue();
        issue.reporter = fields.path("reporter").path("name").getTextValue();
        issue.parent = fields.path("parent").path("key").getTextValue();
        List<String> steps = model.workflowOf(project).steps;
        issue.status = steps.isEmpty() ? "Open" : steps.get(0);
        model.issues.add(issue);
        return Http.Reply.json(201, Map.of("id", Long.toString(issue.id), "key", issue.key));
    }

    /** The issues that the JQL finds, leaving out archived projects. */
    private static Http.Reply search(Http.Request request) throws IOException
    {
        Model model = StandInHost.model;
        Predicate<Model.Issue> matches;
        try
        {
            matches = Jql.matcher(Jql.read(Http.JSON.readTree(request.body).path("jql").getTextValue()).where(), model, request.user);
        }
        catch (Jql.Invalid e)
        {
            return Http.Reply.errors(400, e.getMessage());
        }
        // Only issues of archived projects are left out here; browse permission is not checked,
        // unlike the real search, which returns only the issues the user may see.
        List<Map<String, Object>> issues = model.issues.stream().filter(i -> !model.project(i.project).archived).filter(matches)
                .map(Issues::bean).collect(Collectors.toList());
        return Http.Reply.ok(Map.of("total", issues.size(), "issues", issues));
    }

    private Issues()
    {
    }
}
