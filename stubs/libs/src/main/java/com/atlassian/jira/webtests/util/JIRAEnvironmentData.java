/*
 * Stand-in test library: replaces the func-test framework's JIRAEnvironmentData; it is the
 * testkit's, so one environment fits the clients of both.
 */
package com.atlassian.jira.webtests.util;

public interface JIRAEnvironmentData extends com.atlassian.jira.testkit.client.JIRAEnvironmentData
{
}
