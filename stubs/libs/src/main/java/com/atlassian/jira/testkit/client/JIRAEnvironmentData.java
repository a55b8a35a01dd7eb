/*
 * Stand-in test library: replaces the testkit's JIRAEnvironmentData, the address of the instance
 * under test.
 */
package com.atlassian.jira.testkit.client;

import java.net.URL;

public interface JIRAEnvironmentData
{
    URL getBaseUrl();
}
