/*
 * Stand-in test library: replaces the testkit's Status, an issue's status.
 */
package com.atlassian.jira.testkit.client.restclient;

import org.codehaus.jackson.annotate.JsonProperty;

public class Status
{
    @JsonProperty
    private String name;

    public String name()
    {
        return name;
    }
}
