/*
 * Stand-in test library: replaces the nimble func-test framework's NimbleFuncTestCase, a JUnit 4
 * base whose beforeMethod restores the class's @Restore data before each test, or its
 * @RestoreOnce data before its first test, and whose afterMethod runs after each test.
 */
package com.atlassian.jira.nimblefunctests.framework;

import com.atlassian.jira.functest.framework.Administration;
import com.atlassian.jira.functest.framework.log.FuncTestLogger;
import com.atlassian.jira.nimblefunctests.annotation.Restore;
import com.atlassian.jira.nimblefunctests.annotation.RestoreOnce;
import com.atlassian.jira.webtests.util.JIRAEnvironmentData;
import com.atlassian.jira.webtests.util.LocalTestEnvironmentData;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;

public abstract class NimbleFuncTestCase
{
    private static final Set<Class<?>> RESTORED_ONCE = new HashSet<>();

    protected final JIRAEnvironmentData environmentData = new LocalTestEnvironmentData();
    protected final Administration administration = new Administration(environmentData);
    protected final FuncTestLogger log = new FuncTestLogger();

    @Before
    public void beforeMethod()
    {
        Restore restore = getClass().getAnnotation(Restore.class);
        RestoreOnce restoreOnce = getClass().getAnnotation(RestoreOnce.class);
        if (restore != null)
        {
            administration.restoreData(restore.value());
        }
        else if (restoreOnce != null && RESTORED_ONCE.add(getClass()))
        {
            administration.restoreData(restoreOnce.value());
        }
    }

    @After
    public void afterMethod()
    {
    }
}
