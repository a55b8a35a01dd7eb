/*
 * Stand-in test library: replaces the func-test framework's Backdoor, the testkit's with the
 * framework's own controls.
 */
package com.atlassian.jira.functest.framework.backdoor;

import com.atlassian.jira.testkit.client.JIRAEnvironmentData;

public class Backdoor extends com.atlassian.jira.testkit.client.Backdoor
{
    private final IssueNavControl issueNavControl;

    public Backdoor(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
        issueNavControl = new IssueNavControl(environmentData);
    }

    /** Restores the data file xml/NAME from the classpath. */
    public void restoreData(String name)
    {
        restoreDataFromResource("xml/" + name);
    }

    public FlagsControl flags()
    {
        return new FlagsControl(environmentData, this);
    }

    public IssueNavControl issueNavControl()
    {
        return issueNavControl;
    }

    @Override
    public ProjectControlExt project()
    {
        return new ProjectControlExt(environmentData);
    }

    public WorkflowsControlExt workflow()
    {
        return new WorkflowsControlExt(environmentData);
    }

    public IndexingControl indexing()
    {
        return new IndexingControl(environmentData);
    }
}
