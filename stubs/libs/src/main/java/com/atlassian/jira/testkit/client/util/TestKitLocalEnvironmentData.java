/*
 * Stand-in test library: replaces the testkit's TestKitLocalEnvironmentData: the stand-in host on
 * localhost, at the port of the system property standin.port, as LocalTestEnvironmentData.
 */
package com.atlassian.jira.testkit.client.util;

import com.atlassian.jira.webtests.util.LocalTestEnvironmentData;

public class TestKitLocalEnvironmentData extends LocalTestEnvironmentData
{
}
