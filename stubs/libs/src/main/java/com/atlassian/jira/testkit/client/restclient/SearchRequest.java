/*
 * Stand-in test library: replaces the testkit's SearchRequest, a JQL search.
 */
package com.atlassian.jira.testkit.client.restclient;

import org.codehaus.jackson.annotate.JsonProperty;

public class SearchRequest
{
    @JsonProperty
    private String jql;

    public SearchRequest jql(String jql)
    {
        this.jql = jql;
        return this;
    }
}
