/*
 * Stand-in test library: replaces the testkit's SearchClient, over the search REST.
 */
package com.atlassian.jira.testkit.client.restclient;

import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.atlassian.jira.testkit.client.RestApiClient;

import javax.ws.rs.core.MediaType;

public class SearchClient extends RestApiClient<SearchClient>
{
    public SearchClient(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public SearchResult getSearch(SearchRequest request)
    {
        return resourceRoot(environmentData.getBaseUrl().toExternalForm()).path("rest/api/2/search")
                .type(MediaType.APPLICATION_JSON_TYPE).post(SearchResult.class, request);
    }
}
