/*
 * Stand-in test library: replaces the page objects' EnvironmentBasedProductInstance: the stand-in
 * host on localhost, at the port of the system property standin.port, as for the REST clients.
 */
package com.atlassian.jira.pageobjects.config;

import com.atlassian.jira.webtests.util.LocalTestEnvironmentData;
import com.atlassian.pageobjects.ProductInstance;

public class EnvironmentBasedProductInstance implements ProductInstance
{
    @Override
    public String getBaseUrl()
    {
        return new LocalTestEnvironmentData().getBaseUrl().toExternalForm();
    }
}
