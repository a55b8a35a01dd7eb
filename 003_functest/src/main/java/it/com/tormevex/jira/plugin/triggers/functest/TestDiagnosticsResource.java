/*
 * Functional tests of the failed-transitions diagnostics REST endpoint, run against a server whose
 * data is restored from a bundled backup. Each test logs the DiagnosticsClient in as a user and
 * asks for the failures of action 11 in one workflow. The tests vary only the trigger id, then
 * check the status code and the size of the returned list.
 */
package it.com.tormevex.jira.plugin.triggers.functest;

import com.atlassian.jira.functest.framework.FuncTestCase;
import com.atlassian.jira.testkit.client.restclient.Response;

import it.com.tormevex.jira.plugin.triggers.functest.rest.DiagnosticsClient;
import it.com.tormevex.jira.plugin.triggers.functest.rest.WorkflowTriggerClient;

import java.util.List;

import org.hamcrest.CoreMatchers;
import org.hamcrest.Matchers;
import org.hamcrest.core.Is;
import org.junit.Assert;

public class TestDiagnosticsResource extends FuncTestCase
{
    private DiagnosticsClient diagnosticsClient;
    /**
     * Guards the restore so that it runs only while the flag is false on this instance. The
     * restore replaces the server data, and the failure counts expected below depend on that data.
     */
    private volatile boolean dataLoaded = false;

    @Override
    protected void setUpTest()
    {
        super.setUpTest();
        if (!dataLoaded)
        {
            backdoor.restoreDataFromResource("xml/wf-triggers-diagnostics-test.zip");
            dataLoaded = true;
        }
        diagnosticsClient = new DiagnosticsClient(getEnvironmentData());
    }

    public void testCheckNormalUser()
    {
        // A non-admin login must still get 200 and a list back; the length of the list is not
        // checked here.
        diagnosticsClient.loginAs("user");

        Response<? extends List> response = diagnosticsClient.getFailedTriggers("DEV: Simple Issue Tracking Workflow", 11, 1L);
        Assert.assertThat(response.statusCode, Is.is(WorkflowTriggerClient.STATUS_OK));
        Assert.assertThat(response.body, Matchers.notNullValue());
    }

    public void testCheckNoFailures()
    {
        diagnosticsClient.loginAs("admin");

        // With trigger id 1, the restored data is expected to hold no failures for action 11.
        Response<? extends List> response = diagnosticsClient.getFailedTriggers("DEV: Simple Issue Tracking Workflow", 11, 1L);
        Assert.assertThat(response.statusCode, Is.is(WorkflowTriggerClient.STATUS_OK));
        Assert.assertThat(response.body, Matchers.notNullValue());
        Assert.assertThat(response.body.size(), CoreMatchers.equalTo(0));
    }

    public void testCheckWithFailures()
    {
        diagnosticsClient.loginAs("admin");

        // Only the trigger id changes from the previous test, from 1 to 0; the restored data is
        // expected to hold exactly one failure for trigger 0.
        Response<? extends List> response = diagnosticsClient.getFailedTriggers("DEV: Simple Issue Tracking Workflow", 11, 0L);
        Assert.assertThat(response.statusCode, Is.is(WorkflowTriggerClient.STATUS_OK));
        Assert.assertThat(response.body, Matchers.notNullValue());
        Assert.assertThat(response.body.size(), CoreMatchers.equalTo(1));
    }
}
