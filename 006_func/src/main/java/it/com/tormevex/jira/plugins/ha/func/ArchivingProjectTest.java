package it.com.tormevex.jira.plugins.ha.func;

import com.atlassian.jira.functest.framework.backdoor.IndexingControl;
import com.atlassian.jira.issue.index.IssueIndexingParams;
import com.atlassian.jira.plugins.ha.testapi.client.ClusterCleaner;
import com.atlassian.jira.plugins.ha.testapi.test.JiraCluster;
import com.atlassian.jira.plugins.ha.testapi.test.JiraHaWebTestRules;
import com.atlassian.jira.testkit.client.restclient.SearchRequest;
import com.atlassian.jira.testkit.client.restclient.SearchResult;

import javax.inject.Inject;

import org.hamcrest.core.Is;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Test archiving
 */
public class ArchivingProjectTest {

    /**
     * Both summaries created under these keys contain "HA", so the search in testDeindexing
     * matches issues from both projects.
     */
    private static final String PROJECT_KEY = "HSP";
    /**
     * This is the project that gets archived; cleanup restores it.
     */
    private static final String PROJECT_KEY_2 = "ARCH";

    // lowest build number on which project archiving is available
    public static final int MINIMAL_ARCHIVING_ENABLED_BUILD_NUMBER = 710000;

    @Rule
    public TestRule rules = JiraHaWebTestRules.forFuncTest(this);
    @Inject
    private JiraCluster.Node node1;
    @Inject
    private JiraCluster.Node node2;
    @Inject
    private JiraCluster cluster;
    @Inject
    private ClusterCleaner cleaner;

    @Before
    public void setUp() {
        // Assume skips rather than fails the test when either node is below build 710000, since
        // both nodes take part.
        Assume.assumeTrue(node1.backdoor().serverInfo().get().getBuildNumber() >= MINIMAL_ARCHIVING_ENABLED_BUILD_NUMBER);
        Assume.assumeTrue(node2.backdoor().serverInfo().get().getBuildNumber() >= MINIMAL_ARCHIVING_ENABLED_BUILD_NUMBER);
        // reindex to start fresh
        node1.backdoor().indexing().reindexAll();
        // Each node is reindexed on its own, because the searches and reindexing below run against
        // node2.
        node2.backdoor().indexing().reindexAll();
    }

    @Test
    public void testDeindexing() throws InterruptedException {
        try {
            // Given
            node1.backdoor().project().addProject("Homosapiens", PROJECT_KEY, "admin");
            node1.backdoor().issues().createIssue(PROJECT_KEY, "New HA Issue", "admin");
            node1.backdoor().project().addProject("Homosapiens2", PROJECT_KEY_2, "admin");
            // With two matching summaries, a count of 1 on node2 shows that only the archived
            // project's issue left the index.
            node1.backdoor().issues().createIssue(PROJECT_KEY_2, "New HA Issue 2", "admin");

            //wait until node2 is in sync
            cluster.waitForSync();

            //let's archive the second project
            node1.backdoor().project().archiveProject(PROJECT_KEY_2);
            //we must wait to make sure the archiving is consumed by all nodes
            cluster.waitForSync();

            //then
            SearchResult searchResult = node2.backdoor().search().getSearch(new SearchRequest().jql("summary ~ HA"));
            // we expect HA issue but not HA 2 because the project is archived
            Assert.assertThat("Should get 1 issue", searchResult.issues.size(), Is.is (1));

        } finally {
            // Runs in finally so the projects are removed even when an assertion fails.
            cleanup();
        }
    }

    @Test
    public void testReindexingAfterArchivingOnDifferentNode() {
        try {
            // Given
            node1.backdoor().project().addProject("Homosapiens", PROJECT_KEY, "admin");
            node1.backdoor().issues().createIssue(PROJECT_KEY, "New HA Issue");
            node1.backdoor().project().addProject("Homosapiens2", PROJECT_KEY_2, "admin");
            node1.backdoor().issues().createIssue(PROJECT_KEY_2, "New HA Issue 2");

            //archive
            cluster.waitForSync();
            // The archive is done on node1 while the reindex runs on node2, so node2 only learns
            // of the archive through sync.
            node1.backdoor().project().archiveProject(PROJECT_KEY_2);
            // Wait before reindexing so node2 has processed the archive first.
            cluster.waitForSync();

            // start reindeximg on the different node
            IndexingControl.IndexingProgress indexingProgress = node2.backdoor().indexing().startInBackground(IssueIndexingParams.INDEX_ISSUE_ONLY);
            // Progress is checked only after completion, so 100 is the expected final value.
            indexingProgress.waitForCompletion();

            //then
            Assert.assertThat(node2.backdoor().indexing().getIndexingTaskProgress(indexingProgress.getTaskId()), Is.is(100));
        } finally{
            cleanup();
        }
    }

    /**
     * Restores the archived project, then reindexes both nodes and deletes both projects, then
     * waits for sync so the next test starts from a common state.
     */
    private void cleanup() {
        node1.backdoor().project().restoreProject(PROJECT_KEY_2);
        // reindex on both nodes before deleting projects
        node1.backdoor().indexing().reindexAll();
        node2.backdoor().indexing().reindexAll();

        //and delete projects
        cleaner.safelyDeleteProject(PROJECT_KEY);
        cleaner.safelyDeleteProject(PROJECT_KEY_2);

        //wait for deindex
        cluster.waitForSync();
    }


}
