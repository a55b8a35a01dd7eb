/*
 * Stand-in test library: replaces the func-test framework's FuncTestCase, a JUnit 3 TestCase
 * whose setUp builds the environment, the backdoor and the administration, then calls setUpTest().
 */
package com.atlassian.jira.functest.framework;

import com.atlassian.jira.functest.framework.backdoor.Backdoor;
import com.atlassian.jira.webtests.util.JIRAEnvironmentData;
import com.atlassian.jira.webtests.util.LocalTestEnvironmentData;

import junit.framework.TestCase;

public abstract class FuncTestCase extends TestCase
{
    private final JIRAEnvironmentData environmentData = new LocalTestEnvironmentData();
    protected Backdoor backdoor;
    protected Administration administration;

    @Override
    protected final void setUp() throws Exception
    {
        super.setUp();
        backdoor = new Backdoor(environmentData);
        administration = new Administration(environmentData);
        setUpTest();
    }

    protected void setUpTest()
    {
    }

    protected JIRAEnvironmentData getEnvironmentData()
    {
        return environmentData;
    }
}
