/*
 * Stand-in test library: replaces the testkit's IssuesControl, over the issue REST.
 */
package com.atlassian.jira.testkit.client;

import com.atlassian.jira.rest.api.issue.IssueCreateResponse;
import com.atlassian.jira.testkit.client.restclient.Issue;
import com.atlassian.jira.testkit.client.restclient.IssueClient;
import com.sun.jersey.api.client.WebResource;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class IssuesControl extends BackdoorControl<IssuesControl>
{
    public IssuesControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public IssueCreateResponse createIssue(String projectKey, String summary)
    {
        return createIssue(projectKey, summary, null);
    }

    public IssueCreateResponse createIssue(String projectKey, String summary, String reporter)
    {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("project", Map.of("key", projectKey));
        fields.put("summary", summary);
        if (reporter != null)
        {
            fields.put("reporter", Map.of("name", reporter));
        }
        return issues().type(MediaType.APPLICATION_JSON_TYPE).post(IssueCreateResponse.class, Map.of("fields", fields));
    }

    /** Creates a sub-task of the parent, in the project with the id. */
    public IssueCreateResponse createSubtask(String projectId, String parentKey, String summary)
    {
        Map<String, Object> fields = Map.of("project", Map.of("id", projectId), "parent", Map.of("key", parentKey), "summary", summary);
        return issues().type(MediaType.APPLICATION_JSON_TYPE).post(IssueCreateResponse.class, Map.of("fields", fields));
    }

    public Issue getIssue(String issueKey)
    {
        return new IssueClient(environmentData).get(issueKey);
    }

    public void setSummary(String issueKey, String summary)
    {
        issues().path(issueKey).type(MediaType.APPLICATION_JSON_TYPE).put(Map.of("fields", Map.of("summary", summary)));
    }

    private WebResource issues()
    {
        return resourceRoot(environmentData.getBaseUrl().toExternalForm()).path("rest/api/2/issue");
    }
}
