/*
 * Stand-in test library: replaces the func-test framework's FuncTestLogger, which writes a test's
 * notes to the standard output.
 */
package com.atlassian.jira.functest.framework.log;

public class FuncTestLogger
{
    public void log(Object message)
    {
        System.out.println(message);
    }
}
