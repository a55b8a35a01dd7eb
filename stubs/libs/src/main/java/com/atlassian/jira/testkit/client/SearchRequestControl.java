/*
 * Stand-in test library: replaces the testkit's SearchRequestControl backdoor: saved filters.
 */
package com.atlassian.jira.testkit.client;

import java.util.Map;

public class SearchRequestControl extends BackdoorControl<SearchRequestControl>
{
    public SearchRequestControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** Saves a filter of the owner's and gives its id. */
    public String createFilter(String owner, String jql, String name, String description)
    {
        return createResource().path("searchRequests").type("application/json")
                .post(String.class, Map.of("owner", owner, "jql", jql, "name", name, "description", description)).replace("\"", "");
    }
}
