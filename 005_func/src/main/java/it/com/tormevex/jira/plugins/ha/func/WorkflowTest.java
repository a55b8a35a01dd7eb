/*
 * Parameterized JUnit tests that run two workflow scenarios, each repeated several times, against
 * one injected node. The node's admin pages and backdoor create and change workflows, and, in the
 * draft scenario, also a project and workflow schemes. Backdoor reads then check the results.
 * Every entity has a fixed name, so each test deletes everything it may have created in a finally
 * block; without that, the next repetition would collide with leftovers. The injected cluster is
 * used only to supply the admin username as project lead.
 */
package it.com.tormevex.jira.plugins.ha.func;

import com.atlassian.jira.functest.framework.backdoor.WorkflowsControlExt;
import com.atlassian.jira.plugins.ha.testapi.client.ClusterCleaner;
import com.atlassian.jira.plugins.ha.testapi.test.JiraCluster;
import com.atlassian.jira.plugins.ha.testapi.test.JiraHaWebTestRules;
import com.atlassian.jira.testkit.beans.WorkflowSchemeData;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.hamcrest.MatcherAssert;
import org.hamcrest.core.Is;
import org.hamcrest.core.IsNull;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class WorkflowTest {
    /**
     * Name of the workflow set as the default in the draft workflow scheme.
     */
    private static final String JIRA_WORKFLOW_NAME = "jira";
    private static final String WORKFLOW_NAME = "Test Workflow";
    private static final String WORKFLOW_NAME_NEW = "Another Workflow";
    private static final String WORKFLOW_DESC = "Desc";
    private static final String WORKFLOW_SCHEME_NAME = "Test Workflow Scheme";
    private static final String PROJECT_KEY = "REP";
    /**
     * Number of times the runner repeats each test, through data().
     */
    private static final int TEST_REPEAT_COUNT = 4;

    @Rule
    public TestRule rules = JiraHaWebTestRules.forFuncTest(this);

    @Inject
    private JiraCluster.Node node;
    @Inject
    private JiraCluster cluster;
    @Inject
    private ClusterCleaner cleaner;

    @Parameterized.Parameters
    public static List<Object[]> data() {
        // new Object[4][0] gives four zero-length arrays, so the list has four empty parameter
        // sets. The runner therefore runs every test four times, passing no constructor arguments.
        return Arrays.asList(new Object[TEST_REPEAT_COUNT][0]);
    }

    @Test
    public void testPublishedWorkflowVisibleOnOtherNode() {
        try {
            node.admin().workflows().goTo().addWorkflow(WORKFLOW_NAME, WORKFLOW_DESC);
            //add to make sure we have at least one step
            node.admin().workflows().goTo().workflowSteps(WORKFLOW_NAME).add("Step 1", null);
            //rename workflow to make sure it is propagated correctly
            node.admin().workflows().goTo().edit(WORKFLOW_NAME).rename().setNameTo(WORKFLOW_NAME_NEW).submit();
            //backdoor!
            WorkflowsControlExt.Workflow workflow = node.backdoor().workflow().getWorkflowDetailed(WORKFLOW_NAME_NEW);
            // Reads the workflow under its new name, which shows that the description was kept
            // through the rename.
            MatcherAssert.assertThat("Workflow description must be correct.", workflow.getDescription(), Is.is(WORKFLOW_DESC));
            // Adding a step under the new name shows that the renamed workflow can still be
            // edited.
            node.admin().workflows().goTo().workflowSteps(WORKFLOW_NAME_NEW).add("Step 2", null);
        } finally {
            // Both names are deleted because a failure before or after the rename can leave either
            // one behind.
            cleaner.safelyDeleteWorkflow(WORKFLOW_NAME);
            cleaner.safelyDeleteWorkflow(WORKFLOW_NAME_NEW);
        }
    }

    @Test
    public void testDraftWorkflowVisibleOnOtherNode() {
        try {
            node.admin().workflows().goTo().addWorkflow(WORKFLOW_NAME, WORKFLOW_DESC);
            //add to make sure we have at least one step
            node.admin().workflows().goTo().workflowSteps(WORKFLOW_NAME).add("Step 1", null);
            node.admin().workflows().goTo().workflowSteps(WORKFLOW_NAME).add("Step 2", null);
            // Project with key REP, led by the cluster's admin user, which the scheme below is
            // assigned to.
            node.backdoor().project().addProject("Test Project", PROJECT_KEY, cluster.adminUsername());
            WorkflowSchemeData workflowScheme = node.backdoor().workflowSchemes().createScheme(new WorkflowSchemeData().setName(WORKFLOW_SCHEME_NAME).setDefaultWorkflow(WORKFLOW_NAME));
            // Once the project uses the scheme, the workflow is edited through a draft below
            // rather than directly.
            node.backdoor().project().setWorkflowScheme(PROJECT_KEY, workflowScheme.getId());
            node.admin().workflows().goTo().createDraft(WORKFLOW_NAME).add("Step 3", null);
            WorkflowsControlExt.Workflow workflow = node.backdoor().workflow().getWorkflowDetailed(WORKFLOW_NAME);
            MatcherAssert.assertThat("Workflow should have a draft.", workflow.isHasDraft(), Is.is(true));
            // Creates a draft of the assigned scheme and changes its default workflow to "jira".
            WorkflowSchemeData draftWorkflowScheme = node.backdoor().workflowSchemes().createDraft(workflowScheme);
            node.backdoor().workflowSchemes().updateDraftScheme(workflowScheme.getId(), new WorkflowSchemeData().setDefaultWorkflow(JIRA_WORKFLOW_NAME));
            MatcherAssert.assertThat("Workflow scheme should have a draft.", draftWorkflowScheme.isDraft(), Is.is(true));
            WorkflowSchemeData classicWorkflowScheme = node.backdoor().workflowSchemes().getWorkflowSchemeByName("classic");
            // Moves the project to the "classic" scheme while both drafts exist. The next
            // assertions expect each draft to be left as a separate non-draft copy named "Copy of
            // ...".
            node.backdoor().project().setWorkflowScheme(PROJECT_KEY, classicWorkflowScheme.getId());
            draftWorkflowScheme = node.backdoor().workflowSchemes().getWorkflowSchemeByName("Copy of " + WORKFLOW_SCHEME_NAME);
            MatcherAssert.assertThat("Workflow scheme draft has been made its own scheme?", draftWorkflowScheme.isDraft(), Is.is(false));
            workflow = node.backdoor().workflow().getWorkflowDetailed("Copy of " + WORKFLOW_NAME);
            MatcherAssert.assertThat("Workflow draft has been made its own scheme?", workflow, Is.is(IsNull.notNullValue()));
        } finally {
            // Deletes the project first, then both schemes, then the workflows. This removes
            // whatever refers to a workflow before the workflow itself.
            cleaner.safelyDeleteProject(PROJECT_KEY);
            cleaner.safelyDeleteWorkflowScheme("Copy of " + WORKFLOW_SCHEME_NAME);
            cleaner.safelyDeleteWorkflowScheme(WORKFLOW_SCHEME_NAME);
            cleaner.safelyDeleteWorkflow("Copy of " + WORKFLOW_NAME);
            cleaner.safelyDeleteWorkflow(WORKFLOW_NAME);
        }
    }
}
