/*
 * Stand-in test library: replaces the testkit's IssueFields, the fields of an issue.
 */
package com.atlassian.jira.testkit.client.restclient;

public class IssueFields
{
    public String summary;
    public Status status;
}
