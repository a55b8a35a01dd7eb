/*
 * Stand-in test library: replaces the func-test framework's FuncTestCase, a JUnit 3 TestCase
 * whose setUp builds the environment, the backdoor, the administration and a headless HTML tester
 * logged in as admin, then calls setUpTest().
 */
package com.atlassian.jira.functest.framework;

import com.atlassian.jira.functest.framework.backdoor.Backdoor;
import com.atlassian.jira.webtests.util.JIRAEnvironmentData;
import com.atlassian.jira.webtests.util.LocalTestEnvironmentData;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import junit.framework.TestCase;

import org.htmlunit.WebClient;

public abstract class FuncTestCase extends TestCase
{
    private final JIRAEnvironmentData environmentData = new LocalTestEnvironmentData();
    protected Backdoor backdoor;
    protected Administration administration;
    protected Navigation navigation;
    protected WebClient tester;

    @Override
    protected final void setUp() throws Exception
    {
        super.setUp();
        backdoor = new Backdoor(environmentData);
        administration = new Administration(environmentData);
        // Here the tester is an HtmlUnit client that sends admin's basic credentials with every
        // request, whereas the framework's FuncTestCase uses a JWebUnit WebTester.
        tester = new WebClient();
        tester.getOptions().setJavaScriptEnabled(false);
        tester.getOptions().setCssEnabled(false);
        tester.getOptions().setThrowExceptionOnFailingStatusCode(false);
        tester.addRequestHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        navigation = new Navigation(environmentData, tester);
        setUpTest();
    }

    @Override
    protected final void tearDown() throws Exception
    {
        tester.close();
        super.tearDown();
    }

    protected void setUpTest()
    {
    }

    protected JIRAEnvironmentData getEnvironmentData()
    {
        return environmentData;
    }
}
