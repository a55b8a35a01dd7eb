/*
 * Stand-in test library: replaces the func-test framework's Administration, the way into the
 * instance's administration pages.
 */
package com.atlassian.jira.functest.framework;

import com.atlassian.jira.functest.framework.admin.ProjectAdministration;
import com.atlassian.jira.functest.framework.admin.ViewWorkflows;
import com.atlassian.jira.functest.framework.backdoor.Backdoor;
import com.atlassian.jira.testkit.client.JIRAEnvironmentData;

public class Administration
{
    private final JIRAEnvironmentData environmentData;

    public Administration(JIRAEnvironmentData environmentData)
    {
        this.environmentData = environmentData;
    }

    /** Restores the data file xml/NAME. */
    public void restoreData(String name)
    {
        new Backdoor(environmentData).restoreData(name);
    }

    public void restoreBlankInstance()
    {
        new Backdoor(environmentData).restoreBlankInstance();
    }

    public ViewWorkflows workflows()
    {
        return new ViewWorkflows(environmentData);
    }

    public ProjectAdministration project()
    {
        return new ProjectAdministration(environmentData);
    }
}
