/*
 * Stand-in test library: replaces the issue navigator's SlomoClient: delays set on the host for
 * the requests whose URL matches a pattern, until removed.
 */
package com.atlassian.jira.plugin.issuenav.client;

import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.atlassian.jira.testkit.client.RestApiClient;
import com.sun.jersey.api.client.WebResource;

import java.util.Map;

public class SlomoClient extends RestApiClient<SlomoClient>
{
    public SlomoClient(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    private WebResource patterns()
    {
        return resourceRoot(environmentData.getBaseUrl().toExternalForm()).path("rest").path("slomo").path("1.0").path("pattern");
    }

    public SlomoPattern setDelay(String pattern, long delay)
    {
        return patterns().type("application/json").post(SlomoPattern.class, Map.of("pattern", pattern, "delay", delay));
    }

    public void removeDelay(long id)
    {
        patterns().path(Long.toString(id)).delete();
    }
}
