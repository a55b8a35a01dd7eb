/*
 * Stand-in host: the administration pages of the stand-in issue-tracker server, plain HTML with
 * forms, for global administrators only.
 */
package standin.host;

import java.io.IOException;

final class AdminPages
{
    private static final String WORKFLOWS = "/secure/admin/workflows/ListWorkflows.jspa";

    static void register(Http.Router router)
    {
        router.add("GET", WORKFLOWS, request -> admin(request, AdminPages::workflows));
        router.add("POST", "/secure/admin/workflows/PublishDraftWorkflow.jspa", request -> admin(request, AdminPages::publishDraft));
        router.add("POST", "/secure/admin/workflows/AddWorkflow.jspa", request -> admin(request, AdminPages::addWorkflow));
        router.add("POST", "/secure/admin/workflows/EditWorkflow.jspa", request -> admin(request, AdminPages::renameWorkflow));
        router.add("POST", "/secure/admin/workflows/CreateDraftWorkflow.jspa", request -> admin(request, AdminPages::createDraft));
        router.add("POST", "/secure/admin/workflows/AddWorkflowStep.jspa", request -> admin(request, AdminPages::addStep));
        router.add("POST", "/secure/project/EditProject.jspa", request -> admin(request, AdminPages::editProject));
    }

    private static Http.Reply admin(Http.Request request, Http.Handler page) throws IOException
    {
        return StandInHost.model.isGlobalAdmin(request.user) ? page.handle(request) : Http.Reply.errors(403, "You must be a global administrator.");
    }

    /**
     * Unlike the real issue tracker's workflow list, which also shows each workflow's description,
     * status, schemes and steps, this page gives only each name and, where a draft exists, a
     * Publish form.
     */
    private static Http.Reply workflows(Http.Request request)
    {
        StringBuilder rows = new StringBuilder("<table id=\"workflows\">");
        for (Model.Workflow workflow : StandInHost.model.workflows)
        {
            rows.append("<tr><td class=\"workflow-name\">").append(Http.escape(workflow.name)).append("</td><td>");
            if (workflow.draft != null)
            {
                rows.append("<form method=\"post\" action=\"PublishDraftWorkflow.jspa\"><input type=\"hidden\" name=\"workflowName\" value=\"")
                        .append(Http.escape(workflow.name)).append("\"><input type=\"submit\" value=\"Publish\"></form>");
            }
            rows.append("</td></tr>");
        }
        return Http.Reply.html("Workflows", rows.append("</table>").toString());
    }

    /** The draft, triggers included, becomes the live workflow, and the draft is gone. */
    private static Http.Reply publishDraft(Http.Request request) throws IOException
    {
        Model.Workflow workflow = StandInHost.model.workflow(request.form("workflowName"));
        if (workflow == null || workflow.draft == null)
        {
            return Http.Reply.errors(400, "No draft of the workflow '" + request.form("workflowName") + "' exists.");
        }
        workflow.transitions = workflow.draft.transitions;
        workflow.draft = null;
        return workflows(request);
    }

    private static Http.Reply addWorkflow(Http.Request request) throws IOException
    {
        Model model = StandInHost.model;
        if (model.workflow(request.form("newWorkflowName")) != null)
        {
            return Http.Reply.errors(400, "A workflow with this name already exists.");
        }
        Model.Workflow workflow = new Model.Workflow();
        workflow.name = request.form("newWorkflowName");
        workflow.description = request.form("description");
        model.workflows.add(workflow);
        return workflows(request);
    }

    private static Http.Reply renameWorkflow(Http.Request request) throws IOException
    {
        Model model = StandInHost.model;
        Model.Workflow workflow = model.workflow(request.form("workflowName"));
        String newName = request.form("newWorkflowName");
        if (workflow == null || workflow.system || model.workflow(newName) != null)
        {
            return Http.Reply.errors(400, "The workflow cannot be renamed to '" + newName + "'.");
        }
        for (Model.WorkflowScheme scheme : model.workflowSchemes)
        {
            if (workflow.name.equals(scheme.defaultWorkflow))
            {
                scheme.defaultWorkflow = newName;
            }
        }
        workflow.name = newName;
        return workflows(request);
    }

    /** Gives the workflow a draft, a copy of it, unless it has one. */
    private static Http.Reply createDraft(Http.Request request) throws IOException
    {
        Model.Workflow workflow = StandInHost.model.workflow(request.form("workflowName"));
        // Any workflow that is not a system one gets a draft here, active or not, whereas the real
        // issue tracker drafts only active workflows and edits inactive ones in place.
        if (workflow == null || workflow.system)
        {
            return Http.Reply.errors(400, "No draft can be made of the workflow '" + request.form("workflowName") + "'.");
        }
        if (workflow.draft == null)
        {
            workflow.draft = Http.JSON.readValue(Http.JSON.writeValueAsString(workflow), Model.Workflow.class);
        }
        return workflows(request);
    }

    /** Adds a step to the workflow, or to its draft in the draft mode. */
    private static Http.Reply addStep(Http.Request request) throws IOException
    {
        Model.Workflow workflow = StandInHost.model.workflow(request.form("workflowName"));
        Model.Workflow target = workflow != null && "draft".equals(request.form("workflowMode")) ? workflow.draft : workflow;
        if (target == null || target.system || target.steps.contains(request.form("stepName")))
        {
            return Http.Reply.errors(400, "The step '" + request.form("stepName") + "' cannot be added.");
        }
        target.steps.add(request.form("stepName"));
        return workflows(request);
    }

    private static Http.Reply editProject(Http.Request request) throws IOException
    {
        Model.Project project = StandInHost.model.project(Long.parseLong(request.form("pid")));
        if (project == null)
        {
            return Http.Reply.errors(404, "No project with the id " + request.form("pid"));
        }
        project.name = request.form("name");
        project.description = request.form("description");
        project.url = request.form("url");
        return Http.Reply.html("Project " + project.key, "<h1 id=\"project-name\">" + Http.escape(project.name) + "</h1>");
    }

    private AdminPages()
    {
    }
}
