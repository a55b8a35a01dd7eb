/*
 * Test client that asks the triggers diagnostics REST resource for the failed transitions of one
 * workflow transition and trigger. The URL is built from the server base URL through three layered
 * helper methods. toResponse reads the response body as an untyped List.
 */
package it.com.tormevex.jira.plugin.triggers.functest.rest;

import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.atlassian.jira.testkit.client.RestApiClient;
import com.atlassian.jira.testkit.client.restclient.Response;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.List;

/**
 * RestApiClient for the functional tests of the triggers diagnostics REST resource.
 */
public class DiagnosticsClient extends RestApiClient<DiagnosticsClient>
{
    private final String rootPath;

    public DiagnosticsClient(final JIRAEnvironmentData environmentData)
    {
        super(environmentData);
        rootPath = environmentData.getBaseUrl().toExternalForm();
    }

    /**
     * actionId and triggerId are converted with toString, so a null for either throws
     * NullPointerException once the request is built. For example, a workflow name, 11 and 1 give
     * <base>/rest/triggers/1.0/diagnostics/transitions/failed?workflowName=...&actionId=11&triggerId=1.
     */
    public Response<? extends List> getFailedTriggers(final String workflowName, final Integer actionId, final Long triggerId)
    {
        return toResponse(new Method()
        {
            @Override
            public ClientResponse call()
            {
                return createFailedTransitionsResource(workflowName, actionId, triggerId).get(ClientResponse.class);
            }
        }, List.class);
    }

    private WebResource createFailedTransitionsResource(final String workflowName, final Integer actionId, final Long triggerId)
    {
        return createDiagnosticsResource().path("transitions").path("failed").queryParam("workflowName", workflowName)
                .queryParam("actionId", actionId.toString()).queryParam("triggerId", triggerId.toString());
    }

    private WebResource createDiagnosticsResource()
    {
        return createTriggersResource().path("diagnostics");
    }

    private WebResource createTriggersResource()
    {
        return resourceRoot(rootPath).path("rest").path("triggers").path("1.0");
    }
}
