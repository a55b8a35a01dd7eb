/*
 * Stand-in test library: replaces the testkit's Issue, an issue read from the issue REST.
 */
package com.atlassian.jira.testkit.client.restclient;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Issue
{
    public String id;
    public String key;
    public IssueFields fields;

    /** The parts of an issue that a read may expand. */
    public enum Expand
    {
    }
}
