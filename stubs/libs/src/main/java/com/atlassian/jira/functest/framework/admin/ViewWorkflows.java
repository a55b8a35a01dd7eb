/*
 * Stand-in test library: replaces the func-test framework's workflow administration pages. It
 * opens and submits the stand-in host's admin pages over HTTP, as admin.
 */
package com.atlassian.jira.functest.framework.admin;

import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.atlassian.jira.testkit.client.RestApiClient;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;

import javax.ws.rs.core.MediaType;

public class ViewWorkflows extends RestApiClient<ViewWorkflows>
{
    public ViewWorkflows(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** Opens the list of workflows. */
    public ViewWorkflows goTo()
    {
        check(page("ListWorkflows.jspa").get(ClientResponse.class));
        return this;
    }

    public PublishDraft publishDraft(String workflowName)
    {
        return new PublishDraft(workflowName);
    }

    /** Adds an inactive workflow with no steps. */
    public ViewWorkflows addWorkflow(String name, String description)
    {
        return submit("AddWorkflow.jspa", "newWorkflowName", name, "description", description);
    }

    /** The steps of the live workflow. */
    public WorkflowSteps workflowSteps(String workflowName)
    {
        return new WorkflowSteps(workflowName, "live");
    }

    public EditWorkflow edit(String workflowName)
    {
        return new EditWorkflow(workflowName);
    }

    /** Makes a draft of the workflow and opens the draft's steps. */
    public WorkflowSteps createDraft(String workflowName)
    {
        submit("CreateDraftWorkflow.jspa", "workflowName", workflowName);
        return new WorkflowSteps(workflowName, "draft");
    }

    /** The steps of a workflow, or of its draft. */
    public class WorkflowSteps
    {
        private final String workflowName;
        private final String workflowMode;

        WorkflowSteps(String workflowName, String workflowMode)
        {
            this.workflowName = workflowName;
            this.workflowMode = workflowMode;
        }

        /** Adds a step; the stand-in's steps are their own statuses, so no status is linked. */
        public WorkflowSteps add(String stepName, String linkedStatus)
        {
            submit("AddWorkflowStep.jspa", "workflowName", workflowName, "workflowMode", workflowMode, "stepName", stepName);
            return this;
        }
    }

    public class EditWorkflow
    {
        private final String workflowName;

        EditWorkflow(String workflowName)
        {
            this.workflowName = workflowName;
        }

        public RenameWorkflow rename()
        {
            return new RenameWorkflow(workflowName);
        }
    }

    /** The rename form of a workflow. */
    public class RenameWorkflow
    {
        private final String workflowName;
        private String newName;

        RenameWorkflow(String workflowName)
        {
            this.workflowName = workflowName;
        }

        public RenameWorkflow setNameTo(String newName)
        {
            this.newName = newName;
            return this;
        }

        public ViewWorkflows submit()
        {
            return ViewWorkflows.this.submit("EditWorkflow.jspa", "workflowName", workflowName, "newWorkflowName", newName);
        }
    }

    /** The publish form of a workflow's draft. */
    public class PublishDraft
    {
        private final String workflowName;

        PublishDraft(String workflowName)
        {
            this.workflowName = workflowName;
        }

        public ViewWorkflows publish()
        {
            return submit("PublishDraftWorkflow.jspa", "workflowName", workflowName);
        }
    }

    /** Submits a form of the workflow pages, its fields given as name, value pairs. */
    ViewWorkflows submit(String action, String... fields)
    {
        Form form = new Form();
        for (int i = 0; i < fields.length; i += 2)
        {
            form.add(fields[i], fields[i + 1]);
        }
        check(page(action).type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, form));
        return this;
    }

    private WebResource page(String action)
    {
        return resourceRoot(environmentData.getBaseUrl().toExternalForm()).path("secure/admin/workflows").path(action);
    }

    private static void check(ClientResponse response)
    {
        String page = response.getEntity(String.class);
        if (response.getStatus() != 200)
        {
            throw new IllegalStateException("The page answered " + response.getStatus() + ": " + page);
        }
    }
}
