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
