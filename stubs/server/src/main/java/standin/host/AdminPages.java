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
    }

    private static Http.Reply admin(Http.Request request, Http.Handler page) throws IOException
    {
        return StandInHost.model.isGlobalAdmin(request.user) ? page.handle(request) : Http.Reply.errors(403, "You must be a global administrator.");
    }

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

    private AdminPages()
    {
    }
}
