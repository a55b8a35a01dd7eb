/*
 * Stand-in test library: replaces the func-test framework's Navigation, which moves the tester
 * to pages of the instance.
 */
package com.atlassian.jira.functest.framework;

import com.atlassian.jira.testkit.client.JIRAEnvironmentData;

import java.io.IOException;

import org.htmlunit.WebClient;

public class Navigation
{
    private final JIRAEnvironmentData environmentData;
    private final WebClient tester;

    public Navigation(JIRAEnvironmentData environmentData, WebClient tester)
    {
        this.environmentData = environmentData;
        this.tester = tester;
    }

    /** Opens the page at the path below the instance's base URL. */
    public void gotoPage(String path)
    {
        try
        {
            tester.getPage(environmentData.getBaseUrl().toExternalForm() + path);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }
}
