/*
 * Functional tests that drive the workflow trigger REST endpoints through WorkflowTriggerClient
 * against a running instance whose users and workflows come from a restored data file. setUpTest
 * restores that data, builds a fresh TriggerConfigurationBean keyed to the sample trigger type,
 * and creates a client. Each test logs in as sysadmin, admin, user or projectadmin and then adds,
 * reads or removes triggers on transitions of workflows in different states: the inactive "My
 * Workflow", the system workflow "jira", an active workflow without a draft and an active workflow
 * with a draft. Private helpers wrap the login, call and assert sequence, and the failure helpers
 * expect a 400 (or a given status) with exactly one matching error message. The client keeps
 * whichever login was set last, and the shared config bean is rewritten by the add-failure helper,
 * so the order of calls inside a test matters.
 */
package it.com.tormevex.jira.plugin.triggers.functest;

import com.atlassian.jira.functest.framework.FuncTestCase;
import com.atlassian.jira.plugin.triggers.api.WorkflowMode;
import com.atlassian.jira.plugin.triggers.api.WorkflowTriggerDefinition;
import com.atlassian.jira.plugin.triggers.impl.WorkflowTriggerIconProvider;
import com.atlassian.jira.plugin.triggers.rest.TriggerConfigurationBean;
import com.atlassian.jira.plugin.triggers.rest.TriggerInformationBean;
import com.atlassian.jira.plugin.triggers.rest.WorkflowTriggerTypeBean;
import com.atlassian.jira.testkit.client.restclient.Response;

import it.com.tormevex.jira.plugin.triggers.functest.rest.WorkflowTriggerClient;

import java.util.Arrays;
import java.util.List;

import org.hamcrest.Matcher;
import org.hamcrest.core.Is;

import static it.com.tormevex.jira.plugin.triggers.functest.rest.WorkflowTriggerClient.STATUS_BAD_REQUEST;
import static it.com.tormevex.jira.plugin.triggers.functest.rest.WorkflowTriggerClient.STATUS_NOT_FOUND;
import static it.com.tormevex.jira.plugin.triggers.functest.rest.WorkflowTriggerClient.STATUS_OK;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.stringContainsInOrder;
import static org.junit.Assert.assertThat;

public class TestWorkflowTriggerResource extends FuncTestCase {

    /**
     * Must equal the server's per-transition trigger cap: testTriggerLimit adds exactly this many
     * triggers and expects the next add to fail with a message that includes this number.
     */
    private static final int TRIGGER_LIMIT_PER_TRANSITION = 50;

    /**
     * Every request runs as the user passed to the most recent loginAs call, so helpers log in
     * before each request and tests log back in as admin after a failure helper has switched
     * users.
     */
    private WorkflowTriggerClient configClient;
    /**
     * Request body for add calls, rebuilt in each setUpTest; testAddTriggerFailure overwrites its
     * key, and that change stays in place for the rest of the test unless a helper sets the key
     * again.
     */
    private TriggerConfigurationBean config;

    /**
     * Guards the data restore in setUpTest so it only runs while this flag is still false on the
     * current instance.
     */
    private volatile boolean dataLoaded = false;

    @Override
    protected void setUpTest() {
        // Base setup runs first because the restore and the client below use the base class's
        // backdoor and environment data.
        super.setUpTest();
        // A new bean each time means a key changed by a failure helper in an earlier test never
        // leaks into this one.
        config = new TriggerConfigurationBean();
        if(!dataLoaded) {
            // Loads the users and the workflows that the tests refer to by name, such as "My
            // Workflow", "jira" and the two "Simple Issue Tracking Workflow" variants.
            backdoor.restoreDataFromResource("xml/wf-triggers-users-test.zip");
            dataLoaded = true;
        }
        // Default key for successful adds; the add, get and remove assertions expect this same key
        // back from the server.
        config.setTriggerDefinitionKey("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger");
        // Built after the restore so it points at the same test environment that now holds the
        // loaded data.
        configClient = new WorkflowTriggerClient(getEnvironmentData());
    }

    /**
     * Both admin roles run the full cycle on the same transition; each cycle removes the trigger
     * it added, so the second run also starts from zero and its "exactly one trigger" check still
     * holds.
     */
    public void testAddGetRemoveTriggerWhenWorkflowIsInactiveAsAdminUser() {
        testAddGetRemoveTriggerWhenWorkflowIsInactive("sysadmin");
        testAddGetRemoveTriggerWhenWorkflowIsInactive("admin");
    }

    /**
     * Non-admin users are refused with the global administrator message even on an inactive
     * workflow that admins are able to edit.
     */
    public void testAddTriggerWhenWorkflowIsInactiveAsNonAdminUser() {
        testAddTriggerFailure("user", "My Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testAddTriggerFailure("projectadmin", "My Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * One call reads LIVE and the other DRAFT; the same permission message is expected in both
     * modes for users without global admin rights.
     */
    public void testGetTriggerWhenWorkflowIsInactiveAsNonAdminUser() {
        testGetTriggerFailure("user", "My Workflow", WorkflowMode.LIVE, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testGetTriggerFailure("projectadmin", "My Workflow", WorkflowMode.DRAFT, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * An admin first creates a real trigger so that the non-admin removals fail on permission
     * rather than on a missing id.
     */
    public void testRemoveTriggerWhenWorkflowIsInactiveAsNonAdminUser() {
        configClient.loginAs("admin");
        final Response<? extends WorkflowTriggerDefinition> added = configClient.addTrigger("My Workflow", 11, config);
        assertThat(added.statusCode, Is.is(STATUS_OK));

        testRemoveTriggerFailure("user", "My Workflow", 11, added.body.getId(), "You must have global administrator rights in order to view/modify workflow triggers.");
        testRemoveTriggerFailure("projectadmin", "My Workflow", 11, added.body.getId(), "You must have global administrator rights in order to view/modify workflow triggers.");

        // Logging back in is required because the failure helper left the client logged in as
        // projectadmin, and this removal cleans up the trigger added above.
        configClient.loginAs("admin");
        final Response<? extends WorkflowTriggerDefinition> removed = configClient.removeTrigger("My Workflow", 11, added.body.getId());
        assertThat(removed.statusCode, Is.is(STATUS_OK));
    }

    /**
     * Admins get the system-workflow message while non-admins get the permission message, which
     * shows that the permission check is reported ahead of the system-workflow check.
     */
    public void testAddTriggerWhenSystemWorkflow() {
        testAddTriggerFailure("admin", "jira", 4, String.format("Workflow '%s' is a system worflow and cannot be modified.", "jira"));
        testAddTriggerFailure("sysadmin", "jira", 4, String.format("Workflow '%s' is a system worflow and cannot be modified.", "jira"));
        testAddTriggerFailure("user", "jira", 4, "You must have global administrator rights in order to view/modify workflow triggers.");
        testAddTriggerFailure("projectadmin", "jira", 4, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    public void testGetTriggerWhenSystemWorkflowAsNonAdminUser() {
        //"jira" is system workflow.
        testGetTriggerFailure("user", "jira", WorkflowMode.LIVE, 4, "You must have global administrator rights in order to view/modify workflow triggers.");
        testGetTriggerFailure("projectadmin", "jira", WorkflowMode.LIVE, 4, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * Trigger id 1 is passed only to fill the parameter; the permission message is expected
     * whether or not such a trigger exists.
     */
    public void testRemoveTriggerWhenSystemWorkflowAsNonAdminUser() {
        //"jira" is system workflow.
        testRemoveTriggerFailure("user", "jira", 4, 1l, "You must have global administrator rights in order to view/modify workflow triggers.");
        testRemoveTriggerFailure("projectadmin", "jira", 4, 1l, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * Admins may read the LIVE triggers of the system workflow, and the list is empty; asking for
     * DRAFT mode is refused with the system-workflow message instead.
     */
    public void testGetTriggerWhenSystemWorkflowAsAdminUser() {
        //"jira" is system workflow.
        Response<List<WorkflowTriggerDefinition>> triggers = getTriggerSuccessfully("admin", "jira", 4, WorkflowMode.LIVE);
        assertThat(triggers.body.size(), Is.is(0));

        triggers = getTriggerSuccessfully("sysadmin", "jira", 4, WorkflowMode.LIVE);
        assertThat(triggers.body.size(), Is.is(0));

        testGetTriggerFailure("admin", "jira", WorkflowMode.DRAFT, 4, "Workflow 'jira' is a system worflow and cannot be modified.");
        testGetTriggerFailure("sysadmin", "jira", WorkflowMode.DRAFT, 4, "Workflow 'jira' is a system worflow and cannot be modified.");
    }

    /**
     * An active workflow can only be changed through its draft, so adds by admins fail with the
     * no-draft message, while non-admins again see the permission message first.
     */
    public void testAddTriggerWhenActiveWorkflowHasNoDraft() {
        //"DEV: Simple Issue Tracking Workflow" is an active workflow in the system. It has no draft.
        testAddTriggerFailure("admin", "DEV: Simple Issue Tracking Workflow", 11, String.format("Workflow '%s' does not have a draft workflow and cannot be modified.", "DEV: Simple Issue Tracking Workflow"));
        testAddTriggerFailure("sysadmin", "DEV: Simple Issue Tracking Workflow", 11, String.format("Workflow '%s' does not have a draft workflow and cannot be modified.", "DEV: Simple Issue Tracking Workflow"));
        testAddTriggerFailure("user", "DEV: Simple Issue Tracking Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testAddTriggerFailure("projectadmin", "DEV: Simple Issue Tracking Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * LIVE reads by admins succeed and return an empty list, but DRAFT reads fail because there is
     * no draft to read from.
     */
    public void testGetTriggerWhenActiveWorkflowHasNoDraftAsAdminUser() {
        //"DEV: Simple Issue Tracking Workflow" is an active workflow in the system. It has no draft.
        Response<List<WorkflowTriggerDefinition>> triggers = getTriggerSuccessfully("admin", "DEV: Simple Issue Tracking Workflow", 11, WorkflowMode.LIVE);
        assertThat(triggers.body.size(), Is.is(0));

        triggers = getTriggerSuccessfully("sysadmin", "DEV: Simple Issue Tracking Workflow", 11, WorkflowMode.LIVE);
        assertThat(triggers.body.size(), Is.is(0));

        triggers = getTriggerSuccessfully("admin", "DEV: Simple Issue Tracking Workflow", 11, WorkflowMode.LIVE);
        assertThat(triggers.body.size(), Is.is(0));

        testGetTriggerFailure("admin", "DEV: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11, "Workflow 'DEV: Simple Issue Tracking Workflow' does not have a draft workflow and cannot be modified.");
        testGetTriggerFailure("sysadmin", "DEV: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11, "Workflow 'DEV: Simple Issue Tracking Workflow' does not have a draft workflow and cannot be modified.");
    }

    /**
     * Even read-only LIVE access is refused for users without global admin rights.
     */
    public void testGetTriggerWhenActiveWorkflowHasNoDraftAsNonAdminUser() {
        //"DEV: Simple Issue Tracking Workflow" is an active workflow in the system. It has no draft.
        testGetTriggerFailure("user", "DEV: Simple Issue Tracking Workflow", WorkflowMode.LIVE, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testGetTriggerFailure("projectadmin", "DEV: Simple Issue Tracking Workflow", WorkflowMode.LIVE, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    public void testRemoveTriggerWhenActiveWorkflowHasNoDraftAsNonAdminUser() {
        //"DEV: Simple Issue Tracking Workflow" is an active workflow in the system.
        testRemoveTriggerFailure("user", "DEV: Simple Issue Tracking Workflow", 11, 1l, "You must have global administrator rights in order to view/modify workflow triggers.");
        testRemoveTriggerFailure("projectadmin", "DEV: Simple Issue Tracking Workflow", 11, 1l, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * Runs the draft add, get and remove cycle for each admin role; each cycle ends with no
     * triggers, so the second role starts from the same empty state.
     */
    public void testAddGetRemoveTriggerWhenActiveWorkflowHasDraftAsAdmin() {
        testAddGetRemoveTriggerWhenActiveWorkflowHasDraft("admin");
        testAddGetRemoveTriggerWhenActiveWorkflowHasDraft("sysadmin");
    }

    /**
     * Having a draft does not relax the permission rule for non-admins.
     */
    public void testAddTriggerWhenActiveWorkflowHasDraftAsNonAdminUser() {
        //"MP: Simple Issue Tracking Workflow" is an active workflow. It has a draft.

        testAddTriggerFailure("user", "MP: Simple Issue Tracking Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testAddTriggerFailure("projectadmin", "MP: Simple Issue Tracking Workflow", 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    public void testGetTriggerWhenActiveWorkflowHasDraftAsNonAdminUser() {
        //"MP: Simple Issue Tracking Workflow" is an active workflow. It has a draft.
        testGetTriggerFailure("user", "MP: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
        testGetTriggerFailure("projectadmin", "MP: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11, "You must have global administrator rights in order to view/modify workflow triggers.");
    }

    /**
     * Id 900 does not exist on this transition, so the six-argument overload is used to expect 404
     * instead of 400, with the id repeated in the error message.
     */
    public void testRemoveTriggerWhenActiveDraftWorkflowWithInvalidTriggerIdAsAdminUser() {
        //"MP: Simple Issue Tracking Workflow" is an active workflow. It has a draft.
        testRemoveTriggerFailure("admin", "MP: Simple Issue Tracking Workflow", 11, 900l, "No trigger with the id '900' exists for the transition",STATUS_NOT_FOUND);
        testRemoveTriggerFailure("sysadmin", "MP: Simple Issue Tracking Workflow", 11, 900l, "No trigger with the id '900' exists for the transition",STATUS_NOT_FOUND);
    }

    /**
     * Same pattern as the inactive-workflow removal test, here against the draft of an active
     * workflow: admin adds, non-admins fail to remove, admin removes.
     */
    public void testRemoveTriggerActiveDraftWorkflowAsNonAdminUser() {

        configClient.loginAs("admin");
        //"MP: Simple Issue Tracking Workflow" is an active workflow. It has a draft.
        final Response<? extends WorkflowTriggerDefinition> added = configClient.addTrigger("MP: Simple Issue Tracking Workflow", 11, config);
        assertThat(added.statusCode, Is.is(STATUS_OK));

        testRemoveTriggerFailure("user", "MP: Simple Issue Tracking Workflow", 11, added.body.getId(), "You must have global administrator rights in order to view/modify workflow triggers.");
        testRemoveTriggerFailure("projectadmin", "MP: Simple Issue Tracking Workflow", 11, added.body.getId(), "You must have global administrator rights in order to view/modify workflow triggers.");

        // Switches back from projectadmin so that the cleanup removal is permitted.
        configClient.loginAs("admin");
        final Response<? extends WorkflowTriggerDefinition> removed = configClient.removeTrigger("MP: Simple Issue Tracking Workflow", 11, added.body.getId());
        assertThat(removed.statusCode, Is.is(STATUS_OK));
    }


    /**
     * An unknown workflow name is rejected with 400 for both admin roles, with the name quoted in
     * the message.
     */
    public void testCreateTriggerWithInvalidWorkflowNameAsAdmin() throws Exception {
        testAddTriggerFailure("admin", "foobar", 1, "No workflow named 'foobar' exists");
        testAddTriggerFailure("sysadmin", "foobar", 1, "No workflow named 'foobar' exists");
    }

    /**
     * Fills transition 11 of "My Workflow" up to the cap; the responses of these adds are not
     * checked, and the triggers are left in place once the test ends.
     */
    public void testTriggerLimit() throws Exception {
        configClient.loginAs("admin");
        for(int i=0;i<TRIGGER_LIMIT_PER_TRANSITION;i++) {
            configClient.addTrigger("My Workflow", 11, config);
        }
        // The message must hold these three pieces in this order, for example "...maximum allowed
        // number of triggers...50...My Workflow...", and the add still runs as admin because this
        // overload does not log in again.
        testAddTriggerFailure("My Workflow", 11, stringContainsInOrder(Arrays.asList("maximum allowed number of triggers",Integer.toString(TRIGGER_LIMIT_PER_TRANSITION), "My Workflow")));
    }

    /**
     * Uses its own client with no loginAs call and checks that the full list of trigger types
     * contains the sample type.
     */
    public void testGetTriggerTypes() {
        final WorkflowTriggerClient client = new WorkflowTriggerClient(getEnvironmentData());
        Response<List<WorkflowTriggerTypeBean>> triggerTypes = client.getTriggerTypes();
        // The expected bean is built with the same icon provider input so that its icon compares
        // equal to the one the server returns; hasItem relies on the bean's equality.
        WorkflowTriggerTypeBean expectedSampleTrigger = new WorkflowTriggerTypeBean("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger", "Sample Trigger Type", "Sample Trigger Type Sample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger Type",new WorkflowTriggerIconProvider("devtools-folder-open").getIcon(), false);

        assertThat(triggerTypes.statusCode, Is.is(STATUS_OK));
        assertThat(triggerTypes.body, hasItem(expectedSampleTrigger));
    }

    /**
     * Lists only the types that can be added to this transition in DRAFT mode, passed as the
     * mode's string form, and checks that the non-addable sample type is left out.
     */
    public void testNotEditableWorkflowTriggersAreNotReturnedWhenRetrievingTriggersForTransition() {
        final WorkflowTriggerClient client = new WorkflowTriggerClient(getEnvironmentData());
        WorkflowTriggerTypeBean nonAddableTrigger = new WorkflowTriggerTypeBean("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:non-addable-trigger", "You should not see me!", "",new WorkflowTriggerIconProvider("devtools-folder-open").getIcon(), false);

        Response<List<WorkflowTriggerTypeBean>> triggerTypes = client.getTriggerTypesForTransition("My Workflow", 11, WorkflowMode.DRAFT.toString());
        assertThat(triggerTypes.statusCode, Is.is(STATUS_OK));
        assertThat(triggerTypes.body, not(hasItem(nonAddableTrigger)));
    }

    /**
     * Resets the key first because an earlier failure helper may have changed it to the unique
     * sample trigger.
     */
    private void testAddGetRemoveTriggerWhenActiveWorkflowHasDraft(String username) {
        configClient.loginAs(username);
        config.setTriggerDefinitionKey("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger");
        Response<? extends WorkflowTriggerDefinition> response = configClient.addTrigger("MP: Simple Issue Tracking Workflow", 11, config);
        assertThat(response.statusCode, Is.is(STATUS_OK));
        assertThat(response.body, notNullValue());
        assertThat(response.body.getKey(), Is.is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));
        // The config bean carries only a key, so the created trigger is expected to have an empty
        // configuration map.
        assertThat(response.body.getTriggerConfiguration().size(), Is.is(0));

        // The new trigger shows up when reading the draft, since edits to an active workflow are
        // made on its draft.
        Response<List<WorkflowTriggerDefinition>> triggers = configClient.getTriggers("MP: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11);
        assertThat(triggers.statusCode,Is.is(STATUS_OK));
        assertThat(triggers.body, notNullValue());
        assertThat(triggers.body.size(), Is.is(1));
        assertThat(triggers.body.get(0).getKey(), Is.is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));

        // The info endpoint returns display fields (name, details, description) that come from the
        // trigger type rather than from the stored definition.
        Response<List<TriggerInformationBean>> triggersInfo = configClient.getTriggerInfo("MP: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11);
        assertThat(triggersInfo.statusCode,Is.is(STATUS_OK));
        assertThat(triggersInfo.body, notNullValue());
        assertThat(triggersInfo.body.size(), Is.is(1));
        assertThat(triggersInfo.body.get(0).getName(), Is.is("Sample Trigger Type"));
        assertThat(triggersInfo.body.get(0).getDetails(), Is.is("Sample description coming from plugin."));
        assertThat(triggersInfo.body.get(0).getDescription(), Is.is("Sample Trigger Type Sample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger Type"));

        // The removal response echoes the deleted definition, so its id and key can be compared
        // with what was added.
        Response<? extends WorkflowTriggerDefinition> removed = configClient.removeTrigger("MP: Simple Issue Tracking Workflow", 11, response.body.getId());
        assertThat(removed.statusCode, Is.is(STATUS_OK));
        assertThat(removed.body, notNullValue());
        assertThat(removed.body.getId(), Is.is(response.body.getId()));
        assertThat(removed.body.getKey(), Is.is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));

        // A final empty read proves the removal took effect and leaves the transition clean for
        // the next role's run.
        Response<List<WorkflowTriggerDefinition>> noTriggers = configClient.getTriggers("MP: Simple Issue Tracking Workflow", WorkflowMode.DRAFT, 11);
        assertThat(noTriggers.statusCode,Is.is(STATUS_OK));
        assertThat(noTriggers.body, notNullValue());
        assertThat(noTriggers.body.size(), Is.is(0));
    }

    /**
     * Same cycle as the draft variant, but an inactive workflow is edited and read directly in
     * LIVE mode.
     */
    private void testAddGetRemoveTriggerWhenWorkflowIsInactive(String username) {
        configClient.loginAs(username);
        Response<? extends WorkflowTriggerDefinition> added = configClient.addTrigger("My Workflow", 11, config);
        assertThat(added.statusCode, Is.is(STATUS_OK));
        assertThat(added.body, notNullValue());
        assertThat(added.body.getKey(), Is.is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));
        assertThat(added.body.getTriggerConfiguration().size(), Is.is(0));

        Response<List<WorkflowTriggerDefinition>> triggers = configClient.getTriggers("My Workflow", WorkflowMode.LIVE, 11);
        assertThat(triggers.statusCode,Is.is(STATUS_OK));
        assertThat(triggers.body, notNullValue());
        assertThat(triggers.body.size(), Is.is(1));
        assertThat(triggers.body.get(0).getKey(), Is.is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));

        Response<List<TriggerInformationBean>> triggersInfo = configClient.getTriggerInfo("My Workflow", WorkflowMode.LIVE, 11);
        assertThat(triggersInfo.statusCode,Is.is(STATUS_OK));
        assertThat(triggersInfo.body, notNullValue());
        assertThat(triggersInfo.body.size(), Is.is(1));
        assertThat(triggersInfo.body.get(0).getName(), Is.is("Sample Trigger Type"));
        assertThat(triggersInfo.body.get(0).getDetails(), Is.is("Sample description coming from plugin."));
        assertThat(triggersInfo.body.get(0).getDescription(), Is.is("Sample Trigger Type Sample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger TypeSample Trigger Type"));

        Response<? extends WorkflowTriggerDefinition> removed = configClient.removeTrigger("My Workflow", 11, added.body.getId());
        assertThat(removed.statusCode, Is.is(STATUS_OK));
        assertThat(removed.body, notNullValue());
        assertThat(removed.body.getId(), Is.is(added.body.getId()));
        assertThat(removed.body.getKey(), Is.is("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:sample-trigger"));

        Response<List<WorkflowTriggerDefinition>> noTriggers = configClient.getTriggers("My Workflow", WorkflowMode.LIVE, 11);
        assertThat(noTriggers.statusCode,Is.is(STATUS_OK));
        assertThat(noTriggers.body, notNullValue());
        assertThat(noTriggers.body.size(), Is.is(0));
    }

    /**
     * Logs in and then delegates, turning the expected text into an exact-match matcher.
     */
    private void testAddTriggerFailure(String username, String workflowName, Integer transitionId, String expectedErrorMsg) {
        configClient.loginAs(username);
        testAddTriggerFailure(workflowName, transitionId, Is.is(expectedErrorMsg));
    }

    /**
     * Switches the key to the unique sample trigger before adding; the error list must hold
     * exactly one entry, since contains with a single matcher rejects extra messages. The caller
     * must already be logged in.
     */
    private void testAddTriggerFailure(String workflowName, Integer transitionId, Matcher<String> expectedErrorMsg) {
        config.setTriggerDefinitionKey("com.atlassian.jira.plugins.jira-sample-transition-triggers-plugin:unique-sample-trigger");
        Response<? extends WorkflowTriggerDefinition> response = configClient.addTrigger(workflowName, transitionId, config);
        assertThat(response.statusCode, Is.is(STATUS_BAD_REQUEST));
        assertThat(response.entity.errorMessages, contains(expectedErrorMsg));
    }

    /**
     * Default form expecting 400, used for permission failures.
     */
    private void testRemoveTriggerFailure(String username, String workflowName, Integer transitionId, Long triggerId, String expectedErrorMsg) {
        testRemoveTriggerFailure(username, workflowName, transitionId, triggerId, expectedErrorMsg, STATUS_BAD_REQUEST);
    }
    /**
     * Logs in, removes, then checks both the status and that the error list is exactly the one
     * expected message.
     */
    private void testRemoveTriggerFailure(String username, String workflowName, Integer transitionId, Long triggerId, String expectedErrorMsg, int expectedStatusCode) {
        configClient.loginAs(username);
        final Response<? extends WorkflowTriggerDefinition> removed = configClient.removeTrigger(workflowName, transitionId, triggerId);
        assertThat(removed.statusCode, Is.is(expectedStatusCode));
        assertThat(removed.entity.errorMessages, contains(expectedErrorMsg));
    }

    /**
     * Reads through getTriggersWithFailure, which returns a raw List response, and asserts a 400
     * with exactly one matching error message.
     */
    private void testGetTriggerFailure(String username, String workflowName, WorkflowMode workflowMode, Integer transitionIdParam, String expectedErrorMsg) {
        configClient.loginAs(username);
        final Response<List> triggers = configClient.getTriggersWithFailure(workflowName, workflowMode, transitionIdParam);
        assertThat(triggers.statusCode, Is.is(STATUS_BAD_REQUEST));
        assertThat(triggers.entity.errorMessages, contains(expectedErrorMsg));
    }

    /**
     * Checks for a 200 and a non-null body, then returns the response so that callers can assert
     * on the list size.
     */
    private Response<List<WorkflowTriggerDefinition>> getTriggerSuccessfully(String username, String workflowName, Integer transitionId, WorkflowMode workflowMode) {
        configClient.loginAs(username);
        final Response<List<WorkflowTriggerDefinition>> triggers = configClient.getTriggers(workflowName, workflowMode, transitionId);
        assertThat(triggers.statusCode, Is.is(STATUS_OK));
        assertThat(triggers.body, notNullValue());
        return triggers;
    }
}
