/*
 * Stand-in test library: replaces the func-test framework's NoAlertControl backdoor: while it is
 * on, the stand-in host's pages show no alerts.
 */
package com.atlassian.jira.functest.framework.backdoor;

import com.atlassian.jira.testkit.client.ApplicationPropertiesControl;
import com.atlassian.jira.testkit.client.JIRAEnvironmentData;

public class NoAlertControl
{
    private final ApplicationPropertiesControl properties;

    public NoAlertControl(JIRAEnvironmentData environmentData)
    {
        properties = new ApplicationPropertiesControl(environmentData);
    }

    public void enable()
    {
        properties.setString("standin.noalert", "true");
    }

    public void disable()
    {
        properties.setString("standin.noalert", null);
    }
}
