/*
 * Stand-in test library: replaces the testkit's ServerInfo.
 */
package com.atlassian.jira.testkit.client.restclient;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Reads only the build number; the testkit's ServerInfo also gives other fields, such as the
 * version.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerInfo
{
    @JsonProperty
    private int buildNumber;

    public int getBuildNumber()
    {
        return buildNumber;
    }
}
