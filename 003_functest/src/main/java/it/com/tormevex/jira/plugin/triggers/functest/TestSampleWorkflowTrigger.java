/*
 * Functional tests that attach a sample trigger to transitions of a workflow draft, publish the
 * draft, and fire the trigger through a sample REST endpoint, then check that the issue moves
 * between To Do and In Progress. setUpTest restores user data and builds three clients that share
 * the environment: configClient adds triggers as admin, sampleClient fires them, and issueClient
 * reads the issue status back. The tests that add triggers publish the draft before firing them.
 */
package it.com.tormevex.jira.plugin.triggers.functest;

import com.atlassian.jira.functest.framework.FuncTestCase;
import com.atlassian.jira.plugin.triggers.api.WorkflowTriggerDefinition;
import com.atlassian.jira.plugin.triggers.rest.TriggerConfigurationBean;
import com.atlassian.jira.testkit.client.JIRAEnvironmentData;
import com.atlassian.jira.testkit.client.RestApiClient;
import com.atlassian.jira.testkit.client.restclient.Issue;
import com.atlassian.jira.testkit.client.restclient.IssueClient;
import com.atlassian.jira.testkit.client.restclient.Response;
import com.google.common.collect.Lists;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import it.com.tormevex.jira.plugin.triggers.functest.rest.WorkflowTriggerClient;

import java.util.List;

import org.hamcrest.CoreMatchers;
import org.hamcrest.core.Is;
import org.junit.Assert;

public class TestSampleWorkflowTrigger extends FuncTestCase
{
    /**
     * Number of automatic transitions the limit test expects the server to carry out before it
     * refuses further ones; the test fires exactly this many, then one more.
     */
    private static final int HARD_CODED_AIT_LIMIT = 50;
    private static final String WF_NAME_ACTIVE_DRAFT = "MP: Simple Issue Tracking Workflow";
    private static final String SAMPLE_TRIGGER_KEY = "com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger";
    private static final String ISSUE_KEY = "MP-1";
    public static final String IN_PROGRESS = "In Progress";
    public static final String TO_DO = "To Do";
    /**
     * Transition ids in the restored workflow: 11 moves an issue from To Do to In Progress, and 31
     * moves it back.
     */
    private final int START_PROGRESS_TRANSITION = 11;
    private final int STOP_PROGRESS_TRANSITION = 31;
    private WorkflowTriggerClient configClient;
    private SampleWorkflowTriggerClient sampleClient;
    private IssueClient issueClient;
    private TriggerConfigurationBean config;

    private volatile boolean dataLoaded = false;

    @Override
    protected void setUpTest()
    {
        super.setUpTest();
        // A fresh bean per test carries only the sample trigger's definition key, and the same
        // bean is sent for every trigger the test adds.
        config = new TriggerConfigurationBean();
        if (!dataLoaded)
        {
            backdoor.restoreData("wf-triggers-users-test.zip");
            dataLoaded = true;
        }
        config.setTriggerDefinitionKey(SAMPLE_TRIGGER_KEY);
        configClient = new WorkflowTriggerClient(getEnvironmentData());
        sampleClient = new SampleWorkflowTriggerClient(getEnvironmentData());
        issueClient = new IssueClient(getEnvironmentData());
    }

    public void testRaiseSampleWorkflowTrigger()
    {
        configClient.loginAs("admin", "admin");

        // Only the status code is checked; the issue's status is not read afterwards.
        Response raiseTrigger = sampleClient.raiseSampleWorkflowTrigger(ISSUE_KEY);
        Assert.assertThat(raiseTrigger.statusCode, Is.is(WorkflowTriggerClient.STATUS_OK));
    }

    public void testSampleWorkflowTrigger()
    {
        Issue issue = issueClient.get(ISSUE_KEY, new Issue.Expand[0]);
        assertEquals(TO_DO, issue.fields.status.name());

        addSampleTrigger(START_PROGRESS_TRANSITION);
        // The trigger was added to the draft, which is published here before the trigger is
        // raised.
        administration.workflows().goTo().publishDraft(WF_NAME_ACTIVE_DRAFT).publish();

        Response raiseTrigger = sampleClient.loginAs("user").raiseSampleWorkflowTrigger(ISSUE_KEY);
        Assert.assertThat(raiseTrigger.statusCode, Is.is(WorkflowTriggerClient.STATUS_OK));

        issue = issueClient.get(ISSUE_KEY);

        // verify trigger metadata
        String triggerMetadataType = backdoor.issueNavControl().getHistoryMetadata(ISSUE_KEY).get(0)
                .get("type").getTextValue();

        // Raising the trigger as a plain user moved the issue through transition 11.
        assertEquals(IN_PROGRESS, issue.fields.status.name());
        // The first history metadata entry must carry the sample trigger's class name as its type,
        // which ties the status change to the trigger.
        Assert.assertThat(triggerMetadataType,
                CoreMatchers.equalTo("com.atlassian.jira.plugin.triggers.samples.SampleWorkflowTrigger"));
    }

    public void testNoAutomaticTransitionsWhenLimitReached()
    {
        configClient.loginAs("admin", "admin");
        Issue issue = issueClient.get(ISSUE_KEY);
        assertEquals(TO_DO, issue.fields.status.name());

        configClient.loginAs("admin", "admin");

        //add trigger to go from To Do --> In Progress
        Response<? extends WorkflowTriggerDefinition> added = configClient.addTrigger(WF_NAME_ACTIVE_DRAFT, START_PROGRESS_TRANSITION, config);
        Assert.assertThat(added.statusCode, Is.is(WorkflowTriggerClient.STATUS_OK));

        //add trigger to go from In Progress --> To Do
        added = configClient.addTrigger(WF_NAME_ACTIVE_DRAFT, STOP_PROGRESS_TRANSITION, config);
        Assert.assertThat(added.statusCode, Is.is(WorkflowTriggerClient.STATUS_OK));

        administration.workflows().goTo().publishDraft(WF_NAME_ACTIVE_DRAFT).publish();

        // The index counter % 2 picks the status expected after each raise: raise 0 gives In
        // Progress, raise 1 gives To Do, and so on.
        List<String> statusList = Lists.newArrayList(IN_PROGRESS, TO_DO);

        //Should keep going To Do --> In Progress --> To Do
        for (int counter = 0; counter < HARD_CODED_AIT_LIMIT; counter++)
        {
            Response raiseTrigger = sampleClient.loginAs("user").raiseSampleWorkflowTrigger(ISSUE_KEY);
            Assert.assertThat(raiseTrigger.statusCode, Is.is(WorkflowTriggerClient.STATUS_OK));
            issue = issueClient.get(ISSUE_KEY);
            // For example, counter 49 gives 49 % 2 = 1, so after the fiftieth raise the issue is
            // expected back in To Do.
            assertEquals(statusList.get(counter % 2), issue.fields.status.name());
        }

        //But after HARD_CODED_AIT_LIMIT it should not transition anymore
        sampleClient.loginAs("user").raiseSampleWorkflowTrigger(ISSUE_KEY);
        issue = issueClient.get(ISSUE_KEY);
        // Another transition would give statusList.get(50 % 2), which is In Progress. Asserting
        // anything else shows the raise past the limit was not applied; the status code of that
        // raise is not checked.
        Assert.assertNotEquals(statusList.get(HARD_CODED_AIT_LIMIT % 2), issue.fields.status.name());
    }

    private void addSampleTrigger(final int actionId)
    {
        // Logs in as admin on every call, so the helper does not depend on who is logged in
        // beforehand.
        configClient.loginAs("admin", "admin");
        Response<? extends WorkflowTriggerDefinition> added = configClient.addTrigger(WF_NAME_ACTIVE_DRAFT, actionId, config);
        Assert.assertThat(added.statusCode, Is.is(WorkflowTriggerClient.STATUS_OK));
    }

    /**
     * Its inherited loginAs returns the client itself, which lets the tests chain loginAs("user")
     * with the raise.
     */
    private class SampleWorkflowTriggerClient extends RestApiClient<SampleWorkflowTriggerClient>
    {
        private final String rootPath;

        protected SampleWorkflowTriggerClient(final JIRAEnvironmentData environmentData)
        {
            super(environmentData);
            rootPath = environmentData.getBaseUrl().toExternalForm();
        }

        public Response raiseSampleWorkflowTrigger(final String issueKey)
        {
            // Builds <base>/rest/trigger-sample/1/trigger?issueKey=KEY and POSTs it with no body;
            // toResponse wraps the result without mapping the body to a type.
            final WebResource resource = resourceRoot(rootPath)
                    .path("rest")
                    .path("trigger-sample")
                    .path("1")
                    .path("trigger")
                    .queryParam("issueKey", issueKey);

            return toResponse(new Method()
            {
                @Override
                public ClientResponse call()
                {
                    return resource.post(ClientResponse.class);
                }
            });
        }
    }
}
