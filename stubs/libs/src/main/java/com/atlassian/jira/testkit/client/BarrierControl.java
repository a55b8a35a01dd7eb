/*
 * Stand-in test library: replaces the testkit's BarrierControl: a named barrier on one node holds
 * the work that waits on it while it is raised.
 */
package com.atlassian.jira.testkit.client;

public class BarrierControl extends BackdoorControl<BarrierControl>
{
    public BarrierControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** Raises the barrier, runs the runnable, and lowers the barrier again, whatever happened. */
    public void raiseBarrierAndRun(String barrierName, Runnable runnable)
    {
        createResource().path("barrier").path(barrierName).post();
        try
        {
            runnable.run();
        }
        finally
        {
            createResource().path("barrier").path(barrierName).delete();
        }
    }
}
