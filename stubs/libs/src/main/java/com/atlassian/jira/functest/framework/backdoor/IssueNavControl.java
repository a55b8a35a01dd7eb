/*
 * Stand-in test library: replaces the func-test framework's IssueNavControl backdoor.
 */
package com.atlassian.jira.functest.framework.backdoor;

import com.atlassian.jira.testkit.client.BackdoorControl;
import com.atlassian.jira.testkit.client.JIRAEnvironmentData;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;

public class IssueNavControl extends BackdoorControl<IssueNavControl>
{
    public IssueNavControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** The metadata of the issue's change history, newest first. */
    public List<JsonNode> getHistoryMetadata(String issueKey)
    {
        String json = createResource().path("issueNav").path("historyMetadata").queryParam("issueKey", issueKey).get(String.class);
        try
        {
            return MAPPER.readValue(json, new TypeReference<List<JsonNode>>() { });
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }
}
