/*
 * Stand-in host: the backdoor REST resources for projects, workflows and workflow schemes of the
 * stand-in issue-tracker server, computed from the shared model.
 */
package standin.host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProjectsBackdoor
{
    static void register(Http.Router router)
    {
        String root = "/rest/backdoor/1\\.0/";
        router.add("POST", root + "project", ProjectsBackdoor::addProject);
        router.add("GET", root + "project/key/([^/]+)", request -> {
            Model.Project project = StandInHost.model.project(request.group(1));
            return project == null ? Http.Reply.errors(404, "No project with the key " + request.group(1)) : Http.Reply.ok(project.id);
        });
        router.add("GET", root + "project/([0-9]+)/name", request -> withProject(request, project -> Http.Reply.ok(project.name)));
        router.add("GET", root + "project/([0-9]+)/keys", request -> withProject(request, project -> {
            List<String> keys = new ArrayList<>(project.previousKeys);
            keys.add(0, project.key);
            return Http.Reply.ok(keys);
        }));
        router.add("POST", root + "project/([0-9]+)/keys/([^/]+)", request -> withProject(request, project -> {
            if (StandInHost.model.project(request.group(2)) != null)
            {
                return Http.Reply.errors(400, "The project key '" + request.group(2) + "' is already in use.");
            }
            project.previousKeys.add(request.group(2));
            return Http.Reply.empty(204);
        }));
        router.add("PUT", root + "project/([0-9]+)/key/([^/]+)", request -> withProject(request, project -> editKey(project, request.group(2))));
        router.add("DELETE", root + "project/key/([^/]+)", request -> {
            Model model = StandInHost.model;
            Model.Project project = model.project(request.group(1));
            if (project == null)
            {
                return Http.Reply.errors(404, "No project with the key " + request.group(1));
            }
            model.issues.removeIf(i -> i.project.equals(project.key));
            model.projects.remove(project);
            return Http.Reply.empty(204);
        });
        router.add("(POST|DELETE)", root + "project/key/([^/]+)/archive", request -> {
            Model.Project project = StandInHost.model.project(request.group(1));
            if (project == null)
            {
                return Http.Reply.errors(404, "No project with the key " + request.group(1));
            }
            project.archived = request.method.equals("POST");
            return Http.Reply.empty(204);
        });
        router.add("PUT", root + "project/key/([^/]+)/workflowscheme/([0-9]+)", ProjectsBackdoor::setWorkflowScheme);
        router.add("GET", root + "workflow", request -> {
            Model.Workflow workflow = StandInHost.model.workflow(request.query("name"));
            if (workflow == null)
            {
                return Http.Reply.errors(404, "No workflow named " + request.query("name"));
            }
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("name", workflow.name);
            bean.put("description", workflow.description);
            bean.put("hasDraft", workflow.draft != null);
            return Http.Reply.ok(bean);
        });
        router.add("DELETE", root + "workflow", request -> Backdoor.removed(StandInHost.model.workflows.removeIf(w -> !w.system && w.name.equals(request.query("name")))));
        router.add("POST", root + "workflowscheme", request -> {
            Model model = StandInHost.model;
            Model.WorkflowScheme scheme = request.body(Model.WorkflowScheme.class);
            scheme.id = Model.nextId(model.workflowSchemes, s -> s.id);
            model.workflowSchemes.add(scheme);
            return Http.Reply.ok(schemeBean(scheme, false));
        });
        router.add("GET", root + "workflowscheme", request -> {
            Model.WorkflowScheme scheme = StandInHost.model.workflowScheme(request.query("name"));
            return scheme == null ? Http.Reply.errors(404, "No workflow scheme named " + request.query("name")) : Http.Reply.ok(schemeBean(scheme, false));
        });
        router.add("DELETE", root + "workflowscheme", request -> Backdoor.removed(StandInHost.model.workflowSchemes.removeIf(s -> s.name.equals(request.query("name")))));
        router.add("(POST|PUT)", root + "workflowscheme/([0-9]+)/draft", request -> {
            Model.WorkflowScheme scheme = StandInHost.model.workflowScheme(Long.parseLong(request.group(1)));
            if (scheme == null)
            {
                return Http.Reply.errors(404, "No workflow scheme with the id " + request.group(1));
            }
            if (scheme.draftScheme == null)
            {
                scheme.draftScheme = new Model.WorkflowScheme();
                scheme.draftScheme.id = scheme.id;
                scheme.draftScheme.name = scheme.name;
                scheme.draftScheme.defaultWorkflow = scheme.defaultWorkflow;
            }
            if (request.method.equals("PUT"))
            {
                scheme.draftScheme.defaultWorkflow = request.body(Model.WorkflowScheme.class).defaultWorkflow;
            }
            return Http.Reply.ok(schemeBean(scheme.draftScheme, true));
        });
    }

    private interface ProjectAction
    {
        Http.Reply run(Model.Project project) throws IOException;
    }

    private static Http.Reply withProject(Http.Request request, ProjectAction action) throws IOException
    {
        Model.Project project = StandInHost.model.project(Long.parseLong(request.group(1)));
        return project == null ? Http.Reply.errors(404, "No project with the id " + request.group(1)) : action.run(project);
    }

    private static Http.Reply addProject(Http.Request request) throws IOException
    {
        Model model = StandInHost.model;
        Model.Project project = request.body(Model.Project.class);
        if (model.project(project.key) != null)
        {
            return Http.Reply.errors(400, "The project key '" + project.key + "' is already in use.");
        }
        project.id = Model.nextId(model.projects, p -> p.id);
        project.workflowScheme = "classic";
        project.browse.add("jira-users");
        project.administrators.add(project.lead);
        model.projects.add(project);
        return Http.Reply.ok(project.id);
    }

    /**
     * The project takes the new key, keeps the old one, and its issues take the new key; every
     * node then reindexes the project.
     */
    private static Http.Reply editKey(Model.Project project, String newKey) throws IOException
    {
        Model.Project holder = StandInHost.model.project(newKey);
        if (holder != null && holder != project)
        {
            return Http.Reply.errors(400, "The project key '" + newKey + "' is already in use.");
        }
        for (Model.Issue issue : StandInHost.model.issues)
        {
            if (issue.project.equals(project.key))
            {
                issue.project = newKey;
                issue.key = newKey + issue.key.substring(issue.key.lastIndexOf('-'));
            }
        }
        project.previousKeys.remove(newKey);
        project.previousKeys.add(project.key);
        project.key = newKey;
        Indexing.reindexProjectOnEveryNode(project.id);
        return Http.Reply.empty(204);
    }

    /**
     * Moves the project to the scheme. A scheme that no project uses any more leaves its draft
     * as the scheme "Copy of NAME"; a workflow that goes inactive leaves its draft as the
     * workflow "Copy of NAME".
     */
    private static Http.Reply setWorkflowScheme(Http.Request request) throws IOException
    {
        Model model = StandInHost.model;
        Model.Project project = model.project(request.group(1));
        Model.WorkflowScheme scheme = model.workflowScheme(Long.parseLong(request.group(2)));
        if (project == null || scheme == null)
        {
            return Http.Reply.errors(404, "No such project or workflow scheme.");
        }
        project.workflowScheme = scheme.name;
        for (Model.WorkflowScheme old : new ArrayList<>(model.workflowSchemes))
        {
            if (old.draftScheme != null && !model.isActive(old))
            {
                old.draftScheme.id = Model.nextId(model.workflowSchemes, s -> s.id);
                old.draftScheme.name = "Copy of " + old.name;
                model.workflowSchemes.add(old.draftScheme);
                old.draftScheme = null;
            }
        }
        for (Model.Workflow old : new ArrayList<>(model.workflows))
        {
            if (old.draft != null && !model.isActive(old))
            {
                old.draft.name = "Copy of " + old.name;
                model.workflows.add(old.draft);
                old.draft = null;
            }
        }
        return Http.Reply.empty(204);
    }

    private static Map<String, Object> schemeBean(Model.WorkflowScheme scheme, boolean draft)
    {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("id", scheme.id);
        bean.put("name", scheme.name);
        bean.put("defaultWorkflow", scheme.defaultWorkflow);
        bean.put("draft", draft);
        return bean;
    }

    private ProjectsBackdoor()
    {
    }
}
