/*
 * Stand-in test library: replaces the host's IssueCreateResponse, the answer to an issue create.
 */
package com.atlassian.jira.rest.api.issue;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueCreateResponse
{
    @JsonProperty
    private String id;
    @JsonProperty
    private String key;

    public String id()
    {
        return id;
    }

    public String key()
    {
        return key;
    }
}
