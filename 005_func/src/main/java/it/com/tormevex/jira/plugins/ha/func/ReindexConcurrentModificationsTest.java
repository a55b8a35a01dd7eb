/*
 * Functional tests that change data on a two-node cluster while a background reindex is running,
 * then check by JQL search that both nodes' indexes hold the changes. setup creates project HSP on
 * the reindexing node and sets the background reindex batch size to 1, keeping the previous value
 * for teardown. teardown also removes the project under either key. Tests hold named
 * 'backgroundReindex' barriers with raiseBarrierAndRun while they edit data. They then wait on
 * indexing progress and cluster sync before searching each node.
 */
package it.com.tormevex.jira.plugins.ha.func;

import com.atlassian.jira.functest.framework.backdoor.IndexingControl;
import com.atlassian.jira.plugins.ha.testapi.client.ClusterCleaner;
import com.atlassian.jira.plugins.ha.testapi.test.JiraCluster;
import com.atlassian.jira.plugins.ha.testapi.test.JiraCluster.Node;
import com.atlassian.jira.testkit.client.restclient.Issue;
import com.atlassian.jira.testkit.client.restclient.SearchRequest;
import com.atlassian.jira.testkit.client.restclient.SearchResult;

import java.util.List;

import javax.inject.Inject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import static com.atlassian.jira.plugins.ha.testapi.test.JiraHaWebTestRules.forFuncTest;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;

public class ReindexConcurrentModificationsTest {

    private static final String PROJECT_KEY = "HSP";
    private static final String MODIFIED_PROJECT_KEY = "NEW";
    /**
     * Application property that is read, overwritten and restored on reindexNode.
     */
    private static final String BATCH_SIZE_KEY = "jira.index.background.batch.size";

    @Rule
    public TestRule rules = forFuncTest(this);

    /**
     * Batch size read in setup and written back in teardown, so later tests see the value the
     * cluster had before.
     */
    private String originalBatchSize;

    @Inject
    private JiraCluster.Node reindexNode;
    @Inject
    private JiraCluster.Node replicationNode;
    @Inject
    private JiraCluster cluster;

    @Inject
    private ClusterCleaner cleaner;

    @Before
    public void setup() {
        reindexNode.backdoor().project().addProject("Homosapiens",PROJECT_KEY,"admin");
        originalBatchSize = reindexNode.backdoor().applicationProperties().getString(BATCH_SIZE_KEY);
        // With one issue per batch, a reindex over several issues runs in several batches, with
        // gaps between them in which other changes can arrive.
        reindexNode.backdoor().applicationProperties().setString(BATCH_SIZE_KEY, "1"); //batches of size 1
    }

    @After
    public void teardown() {
        cleaner.safelyDeleteProject(PROJECT_KEY);
        // One test renames HSP to NEW, so cleanup tries both keys.
        cleaner.safelyDeleteProject(MODIFIED_PROJECT_KEY);
        reindexNode.backdoor().applicationProperties().setString(BATCH_SIZE_KEY, originalBatchSize);
    }

    @Test
    public void projectKeyChangeIsReindexedOnBothNodes() throws Exception {
        String issueKey = reindexNode.backdoor().issues().createIssue(PROJECT_KEY, "An Issue").key();

        Long projectId = reindexNode.backdoor().project().getProjectId(PROJECT_KEY);

        // Lets the new project and issue reach replicationNode before any barrier is raised.
        cluster.waitForSync();

        // The outer barrier stays raised on reindexNode for the whole block. The inner one on
        // replicationNode is held only while the key is changed and until project indexing has
        // started on reindexNode.
        reindexNode.backdoor().barrier().raiseBarrierAndRun("backgroundReindex", () -> {
            replicationNode.backdoor().barrier().raiseBarrierAndRun("backgroundReindex", () -> {
                reindexNode.backdoor().project().editProjectKeyNoWaitForReindex(projectId, MODIFIED_PROJECT_KEY);

                IndexingControl.ProjectIndexingProgress projectIndexingProgress = reindexNode.backdoor().indexing().getProjectIndexingProgress(projectId);
                projectIndexingProgress.waitForIndexingStarted();
            });

            // After the inner barrier is lowered, the change is synced, and replicationNode's own
            // project reindex must finish while reindexNode's barrier is still up.
            cluster.waitForSync();

            IndexingControl.ProjectIndexingProgress projectIndexingProgress = replicationNode.backdoor().indexing().getProjectIndexingProgress(projectId);
            projectIndexingProgress.waitForCompletion();
        });

        // After the outer barrier is lowered, reindexNode's project reindex is awaited too, before
        // either index is searched.
        IndexingControl.ProjectIndexingProgress projectIndexingProgress = reindexNode.backdoor().indexing().getProjectIndexingProgress(projectId);
        projectIndexingProgress.waitForCompletion();

        // Derives the expected key, so HSP-1 becomes NEW-1; String.replace swaps every occurrence
        // of HSP in the key.
        String modifiedIssueKey = issueKey.replace(PROJECT_KEY, MODIFIED_PROJECT_KEY);
        final List<Issue> issuesOnNode1 = searchByProjectKey(reindexNode, MODIFIED_PROJECT_KEY);
        assertThat("Modified project key is indexed on node 1", issuesOnNode1, hasSize(1));
        assertThat("Issue has modified key on node 1", issuesOnNode1.get(0).key, is(modifiedIssueKey));

        final List<Issue> issuesOnNode2 = searchByProjectKey(replicationNode, MODIFIED_PROJECT_KEY);
        assertThat("Modified project key is indexed on node 2", issuesOnNode2, hasSize(1));
        assertThat("Issue has modified key on node 2", issuesOnNode2.get(0).key, is(modifiedIssueKey));
    }

    @Test
    public void concurrentModificationBetweenBatches() throws Exception {
        String issue1Key = reindexNode.backdoor().issues().createIssue(PROJECT_KEY, "Issue 1").key();
        String issue2Key = reindexNode.backdoor().issues().createIssue(PROJECT_KEY, "Issue 2").key();
        String issue1SummaryModified = "Issue 1 modified";
        String issue2SummaryModified = "Issue 2 modified";

        // Pausing scheduled reindexing on reindexNode leaves the reindex started here as the only
        // one during the block; the helper resumes it even if the block throws.
        withScheduledReindexingPaused(reindexNode, () -> {
            reindexNode.backdoor().barrier().raiseBarrierAndRun("backgroundReindex", () -> {
                // With batch size 1, the two issues are indexed in separate batches; the summaries
                // are changed on the other node only after indexing has started.
                final IndexingControl.IndexingProgress indexingProgress = reindexNode.backdoor().indexing().startInBackground();
                indexingProgress.waitForIndexingStarted();

                // Issue 2 is changed before issue 1, the reverse of their creation order.
                replicationNode.backdoor().issues().setSummary(issue2Key, issue2SummaryModified);
                replicationNode.backdoor().issues().setSummary(issue1Key, issue1SummaryModified);
            });

            reindexNode.backdoor().indexing().getInBackgroundProgress().waitForCompletion();
        });

        // Lets catch-up indexing finish on both nodes before the four searches, each of which
        // expects exactly one hit.
        waitForRecoveryToComplete();

        assertThat("Updates for issue 1 are indexed on node 2", searchBySummary(replicationNode, issue1SummaryModified), hasSize(1));
        assertThat("Updates for issue 2 are indexed on node 2", searchBySummary(replicationNode, issue2SummaryModified), hasSize(1));
        assertThat("Updates for issue 1 are indexed on node 1", searchBySummary(reindexNode, issue1SummaryModified), hasSize(1));
        assertThat("Updates for issue 2 are indexed on node 1", searchBySummary(reindexNode, issue2SummaryModified), hasSize(1));
    }

    private List<Issue> searchBySummary(Node node, String summary) {
        // The summary is placed inside double quotes in the JQL and limited to project HSP, so it
        // must not contain a double quote itself, and it finds issues only while the project keeps
        // that key.
        final SearchResult searchResult = node.backdoor().search().getSearch(new SearchRequest().jql("summary ~ \"" + summary + "\" AND project = " + PROJECT_KEY));
        return searchResult.issues;
    }

    private List<Issue> searchByProjectKey(Node node, String projectKey) {
        // Matches every issue in the project with that key; after the rename, the one issue should
        // be found under NEW.
        final SearchResult searchResult = node.backdoor().search().getSearch(new SearchRequest().jql("project = " + projectKey));
        return searchResult.issues;
    }

    private void withScheduledReindexingPaused(Node node, Runnable runnable) {
        // Resumed in finally, so a failing runnable does not leave the node with scheduled
        // reindexing paused.
        node.backdoor().indexing().pauseScheduledReindex();

        try {
            runnable.run();
        } finally {
            node.backdoor().indexing().startScheduledReindex();
        }
    }

    private void waitForRecoveryToComplete() {
        // The dummy issue created between the two syncs is one more change made after all the
        // test's updates; its key is discarded.
        cluster.waitForSync();

        //Create an issue on node 1, then wait for the cluster to sync again
        reindexNode.backdoor().issues().createIssue(PROJECT_KEY, "dummyIssueToWaitForRecoveryToComplete").key();

        // Returns only once the dummy issue, created after every change the test made, has been
        // synced.
        cluster.waitForSync();
    }
}
