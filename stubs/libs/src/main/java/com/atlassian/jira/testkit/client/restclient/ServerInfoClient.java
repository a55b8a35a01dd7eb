/*
 * Stand-in test library: replaces the testkit's ServerInfoClient, over the server-info REST.
 */
package com.atlassian.jira.testkit.client.restclient;

import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.atlassian.jira.testkit.client.RestApiClient;

public class ServerInfoClient extends RestApiClient<ServerInfoClient>
{
    public ServerInfoClient(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public ServerInfo get()
    {
        return resourceRoot(environmentData.getBaseUrl().toExternalForm()).path("rest/api/2/serverInfo").get(ServerInfo.class);
    }
}
