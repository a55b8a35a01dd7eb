/*
 * Stand-in test library: replaces the func-test framework's WorkflowsControlExt backdoor.
 */
package com.atlassian.jira.functest.framework.backdoor;

import com.atlassian.jira.testkit.client.BackdoorControl;
import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.sun.jersey.api.client.ClientResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

public class WorkflowsControlExt extends BackdoorControl<WorkflowsControlExt>
{
    public WorkflowsControlExt(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** The workflow with the name, or null where there is none. */
    public Workflow getWorkflowDetailed(String name)
    {
        ClientResponse response = createResource().path("workflow").queryParam("name", name).get(ClientResponse.class);
        return response.getStatus() == 404 ? null : response.getEntity(Workflow.class);
    }

    /** Deletes the workflow with the name. */
    public void deleteWorkflow(String name)
    {
        createResource().path("workflow").queryParam("name", name).delete();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Workflow
    {
        @JsonProperty
        private String description;
        @JsonProperty
        private boolean hasDraft;

        public String getDescription()
        {
            return description;
        }

        public boolean isHasDraft()
        {
            return hasDraft;
        }
    }
}
