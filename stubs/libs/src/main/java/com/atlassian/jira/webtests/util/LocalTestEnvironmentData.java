/*
 * Stand-in test library: replaces the func-test framework's LocalTestEnvironmentData. The instance
 * is the stand-in host on localhost, at the port of the system property standin.port.
 */
package com.atlassian.jira.webtests.util;

import java.net.MalformedURLException;
import java.net.URL;

public class LocalTestEnvironmentData implements JIRAEnvironmentData
{
    private final URL baseUrl;

    public LocalTestEnvironmentData()
    {
        try
        {
            baseUrl = new URL("http://localhost:" + Integer.getInteger("standin.port", 2990) + "/jira");
        }
        catch (MalformedURLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public URL getBaseUrl()
    {
        return baseUrl;
    }
}
