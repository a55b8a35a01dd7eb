/*
 * Functional tests of project creation, editing and key handling on a two-node cluster, driven
 * through the backdoor and admin clients of the injected nodes. The Parameterized runner, fed
 * empty parameter rows by data(), repeats each test several times. Tests create projects under
 * three fixed keys, mostly through node1, and check the results either on node1 or by reading
 * through node2. Every test wraps its work in try/finally and deletes all three keys through the
 * cleaner, whether or not it used them. This means each repetition and the next test start with
 * none of these keys present.
 */
package it.com.tormevex.jira.plugins.ha.func;

import com.atlassian.jira.functest.framework.backdoor.ProjectControlExt;
import com.atlassian.jira.plugins.ha.testapi.client.ClusterCleaner;
import com.atlassian.jira.plugins.ha.testapi.test.JiraCluster;
import com.atlassian.jira.plugins.ha.testapi.test.JiraCluster.Node;
import com.atlassian.jira.rest.api.issue.IssueCreateResponse;
import com.atlassian.jira.testkit.client.restclient.Issue;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.junit.Ignore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.atlassian.jira.plugins.ha.testapi.test.JiraHaWebTestRules.forFuncTest;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.core.Is.is;
import static org.hamcrest.core.IsCollectionContaining.hasItem;
import static org.hamcrest.core.IsNot.not;

@Ignore("Flaky test, @jdoe is investigating...")
@RunWith(Parameterized.class)
public class ProjectsTest {

    // Runs every test TEST_REPEAT_COUNT times
    @Parameterized.Parameters
    public static List<Object[]> data() {
        // Builds four rows of zero-length Object arrays; each row passes no constructor arguments,
        // so JUnit constructs the class and runs every test once per row.
        return Arrays.asList(new Object[TEST_REPEAT_COUNT][0]);
    }

    private static final Logger log = LoggerFactory.getLogger(ProjectsTest.class);
    private static final String PROJECT_KEY_1 = "AMF";
    private static final String PROJECT_KEY_2 = "BLA";
    private static final String PROJECT_KEY_3 = "TST";
    /**
     * Read by data() before any instance exists; being a compile-time constant it can be used
     * there even though it is declared below.
     */
    private static final int TEST_REPEAT_COUNT = 4;

    @Rule
    public ExpectedException exception = ExpectedException.none();

    @Rule
    public TestRule rules = forFuncTest(this);

    @Inject
    private JiraCluster cluster;
    @Inject
    private Node node1;
    @Inject
    private Node node2;

    @Inject
    private ClusterCleaner cleaner;

    @Test
    public void testNewProjectVisibleOnAnotherNode() throws InterruptedException {
        try {
            log.debug("testNewProjectVisibleOnAllNodes");
            final long projectId = node1.backdoor().project().addProject("Test new project", PROJECT_KEY_1, cluster.adminUsername());
            // The key is looked up on node2, so the id only comes back once node1's new project is
            // visible there; equal ids show both nodes see the same project.
            final long projectId1 = node2.backdoor().project().getProjectId(PROJECT_KEY_1);
            log.debug("Project ID from a random but different node: " + projectId1);
            assertThat("Should see the project in all nodes.", projectId1, is(projectId));
        }
        finally {
            // Deleting all three keys, not just the one used, clears leftovers from other tests
            // and earlier repetitions.
            cleaner.safelyDeleteProject(PROJECT_KEY_1);
            cleaner.safelyDeleteProject(PROJECT_KEY_2);
            cleaner.safelyDeleteProject(PROJECT_KEY_3);
        }
    }

    @Test
    public void testKeyCannotBeUsedAgain() {
        try {
            final long projectId = project().addProject("Test key reuse", PROJECT_KEY_1, cluster.adminUsername());
            assertThat(project().getProjectKeys(projectId), hasItem(PROJECT_KEY_1));

            // PROJECT_KEY_3 becomes an extra key of the first project, alongside PROJECT_KEY_1.
            project().addProjectKey(projectId, PROJECT_KEY_3);
            log.info("Keys: " + project().getProjectKeys(projectId));

            long blahId = project().addProject("Blah", PROJECT_KEY_2, cluster.adminUsername());
            // Set only here so that a failure in any earlier step still fails the test normally;
            // the finally cleanup runs before the rule checks the thrown exception.
            exception.expect(Exception.class);
            // Giving the second project a key already held by the first project is expected to
            // throw.
            project().editProjectKey(blahId, PROJECT_KEY_3);
        }
        finally {
            cleaner.safelyDeleteProject(PROJECT_KEY_1);
            cleaner.safelyDeleteProject(PROJECT_KEY_2);
            cleaner.safelyDeleteProject(PROJECT_KEY_3);
        }
    }

    @Test
    public void testProjectDeleteRemovesKeys() {
        try {
            final long projectId = project().addProject("Test edit", PROJECT_KEY_1, cluster.adminUsername());
            project().addProjectKey(projectId, PROJECT_KEY_2);
            project().addProjectKey(projectId, PROJECT_KEY_3);

            // Deleting by the first key is expected to release PROJECT_KEY_2 and PROJECT_KEY_3 as
            // well, so the following addProject can reuse PROJECT_KEY_2 and own it.
            project().deleteProject(PROJECT_KEY_1);
            long blahId = project().addProject("Blah", PROJECT_KEY_2, cluster.adminUsername());

            assertThat(project().getProjectKeys(blahId), hasItem(PROJECT_KEY_2));
        }
        finally {
            cleaner.safelyDeleteProject(PROJECT_KEY_1);
            cleaner.safelyDeleteProject(PROJECT_KEY_2);
            cleaner.safelyDeleteProject(PROJECT_KEY_3);
        }
    }

    @Test
    public void testProjectEditIsVisibleOnAnotherNode() {
        try {
            final long projectId1 = node1.backdoor().project().addProject("Test edit", PROJECT_KEY_1, cluster.adminUsername());
            // The edit goes through node1's admin interface rather than the backdoor; only the new
            // name is read back on node2.
            node1.admin().project().editProject(projectId1, "New name", "Description can change.", "http://no.where.com/no/url");
            final long projectId2 = node2.backdoor().project().getProjectId(PROJECT_KEY_1);
            log.debug("Project ID from another random but different node: " + projectId2);
            String name = node2.backdoor().project().getProjectName(projectId2);
            assertThat("Should see project modifications in all nodes.", name, is("New name"));
        }
        finally {
            cleaner.safelyDeleteProject(PROJECT_KEY_1);
            cleaner.safelyDeleteProject(PROJECT_KEY_2);
            cleaner.safelyDeleteProject(PROJECT_KEY_3);
        }
    }

    @Test
    public void testKeyRenamedWhileBackgroundReindexing() throws Exception {
        try {
            final long projectId = project().addProject("Test rename while background reindexing", PROJECT_KEY_1, cluster.adminUsername());
            IssueCreateResponse response = node1.backdoor().issues().createIssue(PROJECT_KEY_1, "Test issue");
            final String issueId = response.id();
            final String issueKey = response.key();

            // Holds the 'backgroundReindex' barrier on node1 while a full background reindex is
            // started and the key is renamed from PROJECT_KEY_1 to PROJECT_KEY_2 without waiting
            // for its reindex; the rename is issued only after the reindex has been started.
            node1.backdoor().barrier().raiseBarrierAndRun("backgroundReindex", new Runnable() {
                @Override
                public void run() {
                    node1.backdoor().indexing().startInBackground();
                    project().editProjectKeyNoWaitForReindex(projectId, PROJECT_KEY_2);
                }
            });

            // Waits for node1's background reindex and then for cluster sync, so node2 is read
            // only after both have settled.
            node1.backdoor().indexing().getInBackgroundProgress().waitForCompletion();
            cluster.waitForSync();

            // The issue is fetched on node2 by its original key; the test expects the same id back
            // but a key that no longer matches the old one.
            final Issue issue = node2.backdoor().issues().getIssue(issueKey);
            assertThat(issue.id, is(issueId));
            assertThat(issue.key, not(is(issueKey)));
        }
        finally {
            cleaner.safelyDeleteProject(PROJECT_KEY_1);
            cleaner.safelyDeleteProject(PROJECT_KEY_2);
            cleaner.safelyDeleteProject(PROJECT_KEY_3);
        }
    }

    protected ProjectControlExt project() {
        // Every helper call goes to node1's backdoor project control.
        return node1.backdoor().project();
    }
}
