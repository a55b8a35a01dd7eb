/*
 * Stand-in test library: replaces the testkit's WorkflowSchemesControl backdoor.
 */
package com.atlassian.jira.testkit.client;

import com.atlassian.jira.testkit.beans.WorkflowSchemeData;
import com.sun.jersey.api.client.WebResource;

import javax.ws.rs.core.MediaType;

public class WorkflowSchemesControl extends BackdoorControl<WorkflowSchemesControl>
{
    public WorkflowSchemesControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public WorkflowSchemeData createScheme(WorkflowSchemeData scheme)
    {
        return schemes().type(MediaType.APPLICATION_JSON_TYPE).post(WorkflowSchemeData.class, scheme);
    }

    /** Gives the scheme a draft, and answers the draft. */
    public WorkflowSchemeData createDraft(WorkflowSchemeData scheme)
    {
        return schemes().path(scheme.getId().toString()).path("draft").post(WorkflowSchemeData.class);
    }

    public WorkflowSchemeData updateDraftScheme(long parentId, WorkflowSchemeData draft)
    {
        return schemes().path(Long.toString(parentId)).path("draft").type(MediaType.APPLICATION_JSON_TYPE).put(WorkflowSchemeData.class, draft);
    }

    public WorkflowSchemeData getWorkflowSchemeByName(String name)
    {
        return schemes().queryParam("name", name).get(WorkflowSchemeData.class);
    }

    /** Deletes the scheme with the name. */
    public void deleteScheme(String name)
    {
        schemes().queryParam("name", name).delete();
    }

    private WebResource schemes()
    {
        return createResource().path("workflowscheme");
    }
}
