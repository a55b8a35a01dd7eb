/*
 * Stand-in test library: replaces the testkit's IssueClient, over the issue REST.
 */
package com.atlassian.jira.testkit.client.restclient;

import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.atlassian.jira.testkit.client.RestApiClient;

public class IssueClient extends RestApiClient<IssueClient>
{
    public IssueClient(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** The issue with all its fields; the stand-in's issue REST has nothing left to expand. */
    public Issue get(String issueKey, Issue.Expand... expand)
    {
        return resourceRoot(environmentData.getBaseUrl().toExternalForm()).path("rest/api/2/issue").path(issueKey).get(Issue.class);
    }
}
