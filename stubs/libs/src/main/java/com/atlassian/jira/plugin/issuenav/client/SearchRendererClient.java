/*
 * Stand-in test library: replaces the issue navigator plug-in's SearchRendererClient, the client
 * of the search renderer's query actions.
 */
package com.atlassian.jira.plugin.issuenav.client;

import com.atlassian.jira.plugin.issuenav.service.SearchResults;
import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.atlassian.jira.testkit.client.RestApiClient;
import com.atlassian.jira.testkit.client.restclient.Response;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.representation.Form;

import javax.ws.rs.core.MediaType;

public class SearchRendererClient extends RestApiClient<SearchRendererClient>
{
    public SearchRendererClient(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** The searchers of the default query. */
    public SearchResults getMulti()
    {
        return getMultiResponse("decorator", "none").body;
    }

    /** The default query action, posted with one form field. */
    public Response<SearchResults> getMultiResponse(String name, String value)
    {
        return toResponse(() -> post("QueryComponent!Default.jspa", name, value), SearchResults.class);
    }

    public SearchResults getMultiForJql(String jql)
    {
        return toResponse(() -> getMultiForJqlResponse(jql), SearchResults.class).body;
    }

    public ClientResponse getMultiForJqlResponse(String jql)
    {
        return post("QueryComponent!Jql.jspa", "jql", jql);
    }

    private ClientResponse post(String action, String name, String value)
    {
        Form form = new Form();
        form.add(name, value);
        return resourceRoot(environmentData.getBaseUrl().toExternalForm()).path("secure").path(action)
                .type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, form);
    }
}
