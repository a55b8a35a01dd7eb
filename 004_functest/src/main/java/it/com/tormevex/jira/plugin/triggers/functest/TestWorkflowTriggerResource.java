/*
 * Integration tests for the workflow trigger REST resource, run through a REST client against a
 * running instance whose data the backdoor restores from a zip. Each test logs in as one of four
 * users and adds, reads or removes triggers on one transition of a workflow. It then checks either
 * the success response or the exact error message and status. The shared client keeps the user
 * from its last loginAs call, and the shared configuration bean keeps the last trigger key set on
 * it, so every helper logs in first and sets the key it needs.
 */
package it.com.tormevex.jira.plugin.triggers.functest;

import com.atlassian.jira.plugin.triggers.api.WorkflowMode;
import com.atlassian.jira.plugin.triggers.api.WorkflowTriggerDefinition;
import com.atlassian.jira.plugin.triggers.impl.WorkflowTriggerIconProvider;
import com.atlassian.jira.plugin.triggers.rest.TriggerConfigurationBean;
import com.atlassian.jira.plugin.triggers.rest.TriggerInformationBean;
import com.atlassian.jira.plugin.triggers.rest.WorkflowTriggerTypeBean;
import com.atlassian.jira.testkit.client.Backdoor;
import com.atlassian.jira.testkit.client.restclient.Response;
import com.atlassian.jira.webtests.util.LocalTestEnvironmentData;

import it.com.tormevex.jira.plugin.triggers.functest.rest.WorkflowTriggerClient;

import java.util.Arrays;
import java.util.List;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertThat;

/**
 * Rest API integration test, run against a real instance through the REST client.
 */
public class TestWorkflowTriggerResource {

    /**
     * The four login names come from the restored data. Across the tests, ADMIN and SYSADMIN pass
     * the permission check, while USER and PROJECT_ADMIN are always refused with the
     * global-administrator message.
     */
    private static final String ADMIN = "admin";

    private static final String SYSADMIN = "sysadmin";

    private static final String USER = "user";

    private static final String PROJECT_ADMIN = "projectadmin";

    /**
     * testTriggerLimit adds this many triggers to one transition, then expects the next add to
     * fail with a message containing this number.
     */
    private static final int TRIGGER_LIMIT_PER_TRANSITION = 50;

    /**
     * One mutable bean is shared by all tests. beforeEach resets its key to the sample trigger,
     * and testAddTriggerFailure overwrites it with the unique-sample-trigger key, so within a test
     * any add made after a failure helper uses the unique key.
     */
    private static final TriggerConfigurationBean config = new TriggerConfigurationBean();

    private static final LocalTestEnvironmentData environmentData = new LocalTestEnvironmentData();

    /**
     * Used to check that the data import is ready and to restore the test data set, both in setup
     * and after the limit test.
     */
    private static final Backdoor backdoor = new Backdoor(environmentData);

    /**
     * Shared client whose session is whichever user loginAs set last, so each step that needs a
     * given user logs in again.
     */
    private static final WorkflowTriggerClient configClient = new WorkflowTriggerClient(environmentData);

    @BeforeClass
    public static void setup() {
        // Without a ready instance every REST call would fail, so the class stops here with one
        // clear error.
        if (!backdoor.dataImport().isSetUp()) {
            throw new IllegalStateException("JIRA failed to come up.");
        }

        // Every test relies on this data: the four user names above, the workflows "My Workflow",
        // "jira", "DEV: Simple Issue Tracking Workflow" (active, no draft) and "MP: Simple Issue
        // Tracking Workflow" (active, with draft), and their transitions 11 and 4. It is restored
        // once per class, so each test removes the triggers it adds; the limit test restores it.
        backdoor.restoreDataFromResource("xml/wf-triggers-users-test.zip");
    }

    /**
     * Puts back the sample-trigger key, because a failure helper in an earlier test may have left
     * the unique key on the shared bean.
     */
    @Before
    public void beforeEach() {
        config.setTriggerDefinitionKey("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger");
    }

    /**
     * The two users run one after the other on the same transition. The second user's check of
     * exactly one trigger holds only because the first call removed its own trigger.
     */
    @Test
    public void testAddGetRemoveTriggerWhenWorkflowIsInactiveAsAdminUser() {
        testAddGetRemoveTriggerWhenWorkflowIsInactive(SYSADMIN);
        testAddGetRemoveTriggerWhenWorkflowIsInactive(ADMIN);
    }

    @Test
    public void testAddTriggerWhenWorkflowIsInactiveAsNonAdminUser() {
        testAddTriggerFailure(USER, "My Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testAddTriggerFailure(PROJECT_ADMIN, "My Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * The two users read in different modes, and both get the permission error, so the refusal
     * does not depend on LIVE or DRAFT.
     */
    @Test
    public void testGetTriggerWhenWorkflowIsInactiveAsNonAdminUser() {
        testGetTriggerFailure(USER, "My Workflow", WorkflowMode.LIVE, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testGetTriggerFailure(PROJECT_ADMIN, "My Workflow", WorkflowMode.DRAFT, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * An admin adds a trigger first, so the non-admin removals target an id that really exists.
     */
    @Test
    public void testRemoveTriggerWhenWorkflowIsInactiveAsNonAdminUser() {
        configClient.loginAs(ADMIN);
        Response<? extends WorkflowTriggerDefinition> added = configClient.addTrigger("My Workflow", 11, config);
        assertThat(added.statusCode, is(WorkflowTriggerClient.STATUS_OK));

        testRemoveTriggerFailure(USER, "My Workflow", 11, added.body.getId(), "You must have global administrator rights in order to view/modify workflow triggers.");
        testRemoveTriggerFailure(PROJECT_ADMIN, "My Workflow", 11, added.body.getId(), "You must have global administrator rights in order to view/modify workflow triggers.");

        // The failure helpers left the session as PROJECT_ADMIN, so the client logs in as ADMIN
        // again before cleanup. A successful removal here also shows the refused attempts left the
        // trigger in place.
        configClient.loginAs(ADMIN);
        Response<? extends WorkflowTriggerDefinition> removed = configClient.removeTrigger("My Workflow", 11, added.body.getId());
        assertThat(removed.statusCode, is(WorkflowTriggerClient.STATUS_OK));
    }

    /**
     * On the system workflow, admins get the system-workflow message, whereas non-admins get the
     * permission message instead.
     */
    @Test
    public void testAddTriggerWhenSystemWorkflow() {
        testAddTriggerFailure(ADMIN, "jira", 4, String.format("Workflow '%s' is a system worflow and cannot be modified.", "jira"));
        testAddTriggerFailure(SYSADMIN, "jira", 4, String.format("Workflow '%s' is a system worflow and cannot be modified.", "jira"));
        testAddTriggerFailure(USER, "jira", 4, "You must have global administrator rights in order to view/modify workflow triggers.");
        testAddTriggerFailure(PROJECT_ADMIN, "jira", 4, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    @Test
    public void testGetTriggerWhenSystemWorkflowAsNonAdminUser() {
        testGetTriggerFailure(USER, "jira", WorkflowMode.LIVE, 4, "You must have global administrator rights in order to view/modify workflow triggers.");
        testGetTriggerFailure(PROJECT_ADMIN, "jira", WorkflowMode.LIVE, 4, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    @Test
    public void testRemoveTriggerWhenSystemWorkflowAsNonAdminUser() {
        // Trigger id 1 is not added by this test. The expected message is the permission error,
        // not a missing-trigger one.
        testRemoveTriggerFailure(USER, "jira", 4, 1L, "You must have global administrator rights in order to view/modify workflow triggers.");
        testRemoveTriggerFailure(PROJECT_ADMIN, "jira", 4, 1L, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * Reading the system workflow in LIVE mode is allowed and returns an empty list, while a DRAFT
     * read is refused with the system-workflow message.
     */
    @Test
    public void testGetTriggerWhenSystemWorkflowAsAdminUser() {
        Response<List<WorkflowTriggerDefinition>> triggers = getTriggerSuccessfully(ADMIN, "jira", 4, WorkflowMode.LIVE);
        assertThat(triggers.body.size(), is(0));

        triggers = getTriggerSuccessfully(SYSADMIN, "jira", 4, WorkflowMode.LIVE);
        assertThat(triggers.body.size(), is(0));

        testGetTriggerFailure(ADMIN, "jira", WorkflowMode.DRAFT, 4, "Workflow 'jira' is a system worflow and cannot be modified.");
        testGetTriggerFailure(SYSADMIN, "jira", WorkflowMode.DRAFT, 4, "Workflow 'jira' is a system worflow and cannot be modified.");
    }

    @Test
    public void testAddTriggerWhenActiveWorkflowHasNoDraft() {
        // Adding new trigger means that workflow needs to be changed something which is not possible without having 'draft' workflow.
        testAddTriggerFailure(ADMIN, "DEV: Simple Issue Tracking Workflow", 11, String.format("Workflow '%s' does not have a draft workflow and cannot be modified.", "DEV: Simple Issue Tracking Workflow"));
        testAddTriggerFailure(SYSADMIN, "DEV: Simple Issue Tracking Workflow", 11, String.format("Workflow '%s' does not have a draft workflow and cannot be modified.", "DEV: Simple Issue Tracking Workflow"));
        testAddTriggerFailure(USER, "DEV: Simple Issue Tracking Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testAddTriggerFailure(PROJECT_ADMIN, "DEV: Simple Issue Tracking Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * LIVE reads by both admins succeed with no triggers, whereas DRAFT reads fail because this
     * workflow has no draft.
     */
    @Test
    public void testGetTriggerWhenActiveWorkflowHasNoDraftAsAdminUser() {
        Response<List<WorkflowTriggerDefinition>> triggers = getTriggerSuccessfully(ADMIN, "DEV: Simple Issue Tracking Workflow", 11, WorkflowMode.LIVE);
        assertThat(triggers.body.size(), is(0));

        triggers = getTriggerSuccessfully(SYSADMIN, "DEV: Simple Issue Tracking Workflow", 11, WorkflowMode.LIVE);
        assertThat(triggers.body.size(), is(0));

        triggers = getTriggerSuccessfully(ADMIN, "DEV: Simple Issue Tracking Workflow", 11, WorkflowMode.LIVE);
        assertThat(triggers.body.size(), is(0));

        testGetTriggerFailure(ADMIN, "DEV: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11, "Workflow 'DEV: Simple Issue Tracking Workflow' does not have a draft workflow and cannot be modified.");
        testGetTriggerFailure(SYSADMIN, "DEV: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11, "Workflow 'DEV: Simple Issue Tracking Workflow' does not have a draft workflow and cannot be modified.");
    }

    @Test
    public void testGetTriggerWhenActiveWorkflowHasNoDraftAsNonAdminUser() {
        testGetTriggerFailure(USER, "DEV: Simple Issue Tracking Workflow", WorkflowMode.LIVE, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testGetTriggerFailure(PROJECT_ADMIN, "DEV: Simple Issue Tracking Workflow", WorkflowMode.LIVE, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }


    @Test
    public void testRemoveTriggerWhenActiveWorkflowHasNoDraftAsNonAdminUser() {
        testRemoveTriggerFailure(USER, "DEV: Simple Issue Tracking Workflow", 11, 1L, "You must have global administrator rights in order to view/modify workflow triggers.");
        testRemoveTriggerFailure(PROJECT_ADMIN, "DEV: Simple Issue Tracking Workflow", 11, 1L, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * Same round trip as the inactive case, but on the workflow that has a draft, with reads made
     * in DRAFT mode.
     */
    @Test
    public void testAddGetRemoveTriggerWhenActiveWorkflowHasDraftAsAdmin() {
        testAddGetRemoveTriggerWhenActiveWorkflowHasDraft(ADMIN);
        testAddGetRemoveTriggerWhenActiveWorkflowHasDraft(SYSADMIN);
    }

    @Test
    public void testAddTriggerWhenActiveWorkflowHasDraftAsNonAdminUser() {
        testAddTriggerFailure(USER, "MP: Simple Issue Tracking Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testAddTriggerFailure(PROJECT_ADMIN, "MP: Simple Issue Tracking Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    @Test
    public void testGetTriggerWhenActiveWorkflowHasDraftAsNonAdminUser() {
        testGetTriggerFailure(USER, "MP: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testGetTriggerFailure(PROJECT_ADMIN, "MP: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    @Test
    public void testRemoveTriggerWhenActiveDraftWorkflowWithInvalidTriggerIdAsAdminUser() {
        // Id 900 is not present on the transition, so the six-argument helper is used to expect
        // STATUS_NOT_FOUND instead of the default bad request.
        testRemoveTriggerFailure(ADMIN, "MP: Simple Issue Tracking Workflow", 11, 900L, "No trigger with the id '900' exists for the transition", WorkflowTriggerClient.STATUS_NOT_FOUND);
        testRemoveTriggerFailure(SYSADMIN, "MP: Simple Issue Tracking Workflow", 11, 900L, "No trigger with the id '900' exists for the transition", WorkflowTriggerClient.STATUS_NOT_FOUND);
    }

    @Test
    public void testCreateTriggerWithInvalidWorkflowNameAsAdmin() throws Exception
    {
        // No workflow by this name exists in the data, so the add fails on the name before
        // anything about transition 1 is checked in the expected message.
        testAddTriggerFailure(ADMIN, "foobar", 1, "No workflow named 'foobar' exists");
        testAddTriggerFailure(SYSADMIN, "foobar", 1, "No workflow named 'foobar' exists");
    }

    @Test
    public void testTriggerLimit() throws Exception
    {
    	// The ADMIN session set here is still active for the over-limit attempt below, which does
    	// not log in itself.
    	configClient.loginAs(ADMIN);
    	try
    	{
    		// Each add uses the sample-trigger key set by beforeEach. The responses are not
    		// checked; only the add that goes over the limit is.
    		for (int i = 0; i < TRIGGER_LIMIT_PER_TRANSITION; i++)
    		{
    			configClient.addTrigger("My Workflow", 11, config);
    		}
    		// The matcher needs the parts in this order within the single error message, for
    		// example "...maximum allowed number of triggers ... 50 ... My Workflow". This attempt
    		// is made with the unique-sample-trigger key that the helper sets.
    		testAddTriggerFailure("My Workflow",
    				11,
    				Matchers.stringContainsInOrder(Arrays.asList("maximum allowed number of triggers", Integer.toString(TRIGGER_LIMIT_PER_TRANSITION), "My Workflow")));
    	}
    	finally
    	{
    		// The data is restored again, so the triggers added here do not reach later tests on
    		// this transition, whatever the method order.
    		backdoor.restoreDataFromResource("xml/wf-triggers-users-test.zip");
    	}
    	// Confirms that the restore removed all triggers added by the loop from transition 11 in
    	// LIVE mode.
    	assertThat(configClient.getTriggers("My Workflow", WorkflowMode.LIVE, 11).body.size(), is(0));
    }

    @Test
    public void testGetTriggerTypes() {
        // A new client is built here and loginAs is never called on it.
        final WorkflowTriggerClient client = new WorkflowTriggerClient(environmentData);

        final Response<List<WorkflowTriggerTypeBean>> triggerTypes = client.getTriggerTypes();
        // hasItem compares with equals, so the listed type must match the key, name, description,
        // icon and flag given here.
        final WorkflowTriggerTypeBean expectedSampleTrigger = new WorkflowTriggerTypeBean(
            "com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger",
            "Sample Trigger Type",
            "Sample Trigger Type Sample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger Type",
            new WorkflowTriggerIconProvider("devtools-folder-open").getIcon(),
            false);

        assertThat(triggerTypes.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        // The list may hold other types; only the sample type is required to be present.
        assertThat(triggerTypes.body, hasItem(expectedSampleTrigger));
    }

    @Test
    public void testNotEditableWorkflowTriggersAreNotReturnedWhenRetrievingTriggersForTransition() {
        final WorkflowTriggerClient client = new WorkflowTriggerClient(environmentData);

        // Type whose presence would show that a non-addable trigger leaked into the per-transition
        // list.
        final WorkflowTriggerTypeBean nonAddableTrigger = new WorkflowTriggerTypeBean(
            "com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:non-addable-trigger",
            "You should not see me!",
            "",
            new WorkflowTriggerIconProvider("devtools-folder-open").getIcon(),
            false);

        // The mode is passed as the enum's string form, not as the enum.
        final Response<List<WorkflowTriggerTypeBean>> triggerTypes = client.getTriggerTypesForTransition("My Workflow", 11, WorkflowMode.DRAFT.toString());

        assertThat(triggerTypes.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(triggerTypes.body, not(hasItem(nonAddableTrigger)));
    }

    /**
     * Full add, list, info, remove and list round trip on the draft workflow for one user. It ends
     * with no triggers, so it can run again for another user.
     */
    private void testAddGetRemoveTriggerWhenActiveWorkflowHasDraft(String username) {
        configClient.loginAs(username);
        // The key is set again here, because the shared bean may hold the unique key from an
        // earlier failure helper.
        config.setTriggerDefinitionKey("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger");

        Response<? extends WorkflowTriggerDefinition> response = configClient.addTrigger("MP: Simple Issue Tracking Workflow", 11, config);
        assertThat(response.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(response.body, notNullValue());
        assertThat(response.body.getKey(), is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));
        // The bean carries only a key and no settings, so the stored trigger has an empty
        // configuration map.
        assertThat(response.body.getTriggerConfiguration().size(), is(0));

        Response<List<WorkflowTriggerDefinition>> triggers = configClient.getTriggers("MP: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11);
        assertThat(triggers.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(triggers.body, notNullValue());
        assertThat(triggers.body.size(), is(1));
        assertThat(triggers.body.get(0).getKey(), is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));

        // The info call returns the display name, details and description of the trigger type
        // rather than the stored definition.
        Response<List<TriggerInformationBean>> triggersInfo = configClient.getTriggerInfo("MP: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11);
        assertThat(triggersInfo.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(triggersInfo.body, notNullValue());
        assertThat(triggersInfo.body.size(), is(1));
        assertThat(triggersInfo.body.get(0).getName(), is("Sample Trigger Type"));
        assertThat(triggersInfo.body.get(0).getDetails(), is("Sample description coming from plugin."));
        assertThat(triggersInfo.body.get(0).getDescription(), is("Sample Trigger Type Sample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger Type"));

        // The removal responds with the removed definition, which must carry the same id and key
        // as the one added.
        Response<? extends WorkflowTriggerDefinition> removed = configClient.removeTrigger("MP: Simple Issue Tracking Workflow", 11, response.body.getId());
        assertThat(removed.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(removed.body, notNullValue());
        assertThat(removed.body.getId(), is(response.body.getId()));
        assertThat(removed.body.getKey(), is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));

        // The final empty list confirms the removal, and the next user or test starts from no
        // triggers on this transition.
        Response<List<WorkflowTriggerDefinition>> noTriggers = configClient.getTriggers("MP: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11);
        assertThat(noTriggers.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(noTriggers.body, notNullValue());
        assertThat(noTriggers.body.size(), is(0));
    }

    /**
     * Same round trip as the draft variant, but on the inactive workflow, reading in LIVE mode.
     * The trigger key comes from the shared bean, so it relies on beforeEach having set the sample
     * key.
     */
    private void testAddGetRemoveTriggerWhenWorkflowIsInactive(String username) {
        configClient.loginAs(username);

        Response<? extends WorkflowTriggerDefinition> added = configClient.addTrigger("My Workflow", 11, config);
        assertThat(added.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(added.body, notNullValue());
        assertThat(added.body.getKey(), is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));
        assertThat(added.body.getTriggerConfiguration().size(), is(0));

        Response<List<WorkflowTriggerDefinition>> triggers = configClient.getTriggers("My Workflow", WorkflowMode.LIVE, 11);
        assertThat(triggers.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(triggers.body, notNullValue());
        assertThat(triggers.body.size(), is(1));
        assertThat(triggers.body.get(0).getKey(), is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));

        Response<List<TriggerInformationBean>> triggersInfo = configClient.getTriggerInfo("My Workflow", WorkflowMode.LIVE, 11);
        assertThat(triggersInfo.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(triggersInfo.body, notNullValue());
        assertThat(triggersInfo.body.size(), is(1));
        assertThat(triggersInfo.body.get(0).getName(), is("Sample Trigger Type"));
        assertThat(triggersInfo.body.get(0).getDetails(), is("Sample description coming from plugin."));
        assertThat(triggersInfo.body.get(0).getDescription(), is("Sample Trigger Type Sample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger Type"));

        Response<? extends WorkflowTriggerDefinition> removed = configClient.removeTrigger("My Workflow", 11, added.body.getId());
        assertThat(removed.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(removed.body, notNullValue());
        assertThat(removed.body.getId(), is(added.body.getId()));
        assertThat(removed.body.getKey(), is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));

        Response<List<WorkflowTriggerDefinition>> noTriggers = configClient.getTriggers("My Workflow", WorkflowMode.LIVE, 11);
        assertThat(noTriggers.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(noTriggers.body, notNullValue());
        assertThat(noTriggers.body.size(), is(0));
    }

    /**
     * Logs in, then wraps the expected text with is(), so the one error message must match it
     * exactly.
     */
    private void testAddTriggerFailure(String username, String workflowName, Integer transitionId, String expectedErrorMsg) {
        configClient.loginAs(username);
        testAddTriggerFailure(workflowName, transitionId, is(expectedErrorMsg));
    }

    /**
     * Uses whatever session is current. contains() requires errorMessages to hold exactly one
     * entry, and that entry must satisfy the matcher.
     */
    private void testAddTriggerFailure(String workflowName, Integer transitionId, Matcher<String> expectedErrorMsg)
    {
        // The add is made with the unique-sample-trigger key, and this key stays on the shared
        // bean after the helper returns.
        config.setTriggerDefinitionKey("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:unique-sample-trigger");
        Response<? extends WorkflowTriggerDefinition> response = configClient.addTrigger(workflowName, transitionId, config);
        assertThat(response.statusCode, is(WorkflowTriggerClient.STATUS_BAD_REQUEST));
        assertThat(response.entity.errorMessages, contains(expectedErrorMsg));
    }

    /**
     * Most removal failures are bad requests, so this overload supplies STATUS_BAD_REQUEST.
     */
    private void testRemoveTriggerFailure(String username, String workflowName, Integer transitionId, Long triggerId, String expectedErrorMsg) {
        testRemoveTriggerFailure(username, workflowName, transitionId, triggerId, expectedErrorMsg, WorkflowTriggerClient.STATUS_BAD_REQUEST);
    }

    /**
     * Logs in as the given user, removes the trigger by id, and expects the given status plus
     * exactly one matching error message.
     */
    private void testRemoveTriggerFailure(String username, String workflowName, Integer transitionId, Long triggerId, String expectedErrorMsg, int statusCode) {
        configClient.loginAs(username);
        Response<? extends WorkflowTriggerDefinition> removed = configClient.removeTrigger(workflowName, transitionId, triggerId);
        assertThat(removed.statusCode, is(statusCode));
        assertThat(removed.entity.errorMessages, contains(expectedErrorMsg));
    }

    /**
     * Error-path read that uses the client's getTriggersWithFailure and a raw List response, and
     * expects a bad request with exactly one matching message.
     */
    private void testGetTriggerFailure(String username, String workflowName, WorkflowMode workflowMode, Integer transitionIdParam, String expectedErrorMsg) {
        configClient.loginAs(username);
        Response<List> triggers = configClient.getTriggersWithFailure(workflowName, workflowMode, transitionIdParam);
        assertThat(triggers.statusCode, is(WorkflowTriggerClient.STATUS_BAD_REQUEST));
        assertThat(triggers.entity.errorMessages, contains(expectedErrorMsg));
    }

    /**
     * Logs in, reads the triggers and checks only status and non-null body; callers check the size
     * themselves.
     */
    private Response<List<WorkflowTriggerDefinition>> getTriggerSuccessfully(String username, String workflowName, Integer transitionId, WorkflowMode workflowMode) {
        configClient.loginAs(username);
        Response<List<WorkflowTriggerDefinition>> triggers = configClient.getTriggers(workflowName, workflowMode, transitionId);
        assertThat(triggers.statusCode, is(WorkflowTriggerClient.STATUS_OK));
        assertThat(triggers.body, notNullValue());
        return triggers;
    }



}
