/*
 * Functional tests that check user and group changes made through node1's backdoor become visible
 * on node2 once the cluster has synchronized. Each test changes state on node1, calls waitForSync
 * on a cluster built over both nodes, then asserts on node2, and sometimes on node1 as well. After
 * every test, a cleaner bound to node2 deletes the fixed user and group and waits for sync again.
 * Tests rely on this because they all reuse the same names.
 */
package it.com.tormevex.jira.plugins.ha.func;

import com.atlassian.jira.plugins.ha.testapi.client.ClusterCleaner;
import com.atlassian.jira.plugins.ha.testapi.test.JiraCluster;
import com.atlassian.jira.plugins.ha.testapi.test.JiraHaWebTestRules;
import com.atlassian.jira.testkit.beans.UserDTO;
import com.atlassian.jira.testkit.client.UsersAndGroupsControl;

import java.util.Arrays;

import javax.inject.Inject;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Functional tests for synchronizing users/groups across Jira cluster nodes
 */
@SuppressWarnings ({"ConstantConditions"})
public class UserManagementTest {
    // Shared by every test, so a later test can add them again only because the After hook removes
    // them.
    private static final String TEST_GROUP = "quilters";
    private static final String TEST_USER = "jbloggs";

    @Rule
    public TestRule rules = JiraHaWebTestRules.forFuncTest(this);

    @Inject private JiraCluster.Node node1;
    @Inject private JiraCluster.Node node2;

    // Created in setup rather than injected, so both fields are usable only after the Before hook
    // has run; the After hook depends on that.
    private ClusterCleaner cleaner;
    private JiraCluster jiraCluster;

    @Before
    public void setup() {
        // The cleaner works on node2, so node1 sees the deletions only after the sync in the After
        // hook.
        this.cleaner = new ClusterCleaner(node2);
        this.jiraCluster = new JiraCluster(Arrays.asList(node1, node2));
    }

    @Test
    public void userAddedOnOneNodeShouldBeVisibleOnAnother() {
        // These checks catch leftovers from an earlier test whose cleanup did not take effect,
        // instead of letting the test pass falsely.
        assertUserPresence(TEST_USER, node1, false);
        assertUserPresence(TEST_USER, node2, false);

        node1.backdoor().usersAndGroups().addUser(TEST_USER);
        jiraCluster.waitForSync();

        // Only node2 is checked after the sync; node1 is the node that received the write.
        assertUserPresence(TEST_USER, node2, true);
    }

    @Test
    public void userDeletedOnOneNodeShouldNotBeVisibleOnAnother() {
        node1.backdoor().usersAndGroups().addUser(TEST_USER);
        jiraCluster.waitForSync();
        assertUserPresence(TEST_USER, node1, true);
        assertUserPresence(TEST_USER, node2, true);

        node1.backdoor().usersAndGroups().deleteUser(TEST_USER);
        jiraCluster.waitForSync();
        assertUserPresence(TEST_USER, node1, false);
        assertUserPresence(TEST_USER, node2, false);
    }

    @Test
    public void userAddedToGroupOnOneNodeShouldBeInThatGroupOnAnother() {
        // Really hope that the following calls have already waited for the creation to have happened
        node1.backdoor().usersAndGroups().addUser(TEST_USER);
        node1.backdoor().usersAndGroups().addGroup(TEST_GROUP);
        node1.backdoor().usersAndGroups().addUserToGroup(TEST_USER, TEST_GROUP);

        jiraCluster.waitForSync();
        assertTestUserInTestGroup(node2, true);
    }

    private void assertTestUserInTestGroup(JiraCluster.Node node, boolean expectedValue) {
        MatcherAssert.assertThat(node.backdoor().usersAndGroups().isUserInGroup(TEST_USER, TEST_GROUP), Matchers.is(expectedValue));
    }

    @Test
    public void userRemovedFromGroupOnOneNodeShouldNotBeInThatGroupOnAnotherNode() {
        // may as well redo a bit of the set-up from earlier tests
        node1.backdoor().usersAndGroups().addUser(TEST_USER);
        node1.backdoor().usersAndGroups().addGroup(TEST_GROUP);
        node1.backdoor().usersAndGroups().addUserToGroup(TEST_USER, TEST_GROUP);
        jiraCluster.waitForSync();
        assertTestUserInTestGroup(node2, true);

        node1.backdoor().usersAndGroups().removeUserFromGroup(TEST_USER, TEST_GROUP);
        jiraCluster.waitForSync();
        assertTestUserInTestGroup(node2, false);
    }

    @Test
    public void emailAddressUpdatedOnOneNodeShouldBeVisibleOnAnother() {
        node1.backdoor().usersAndGroups().addUser(TEST_USER);
        UserDTO testUser = node1.backdoor().usersAndGroups().getUserByName(TEST_USER);
        // The new address is derived from the current one, so an existing "a@b" becomes "new.a@b"
        // and is sure to differ from the old value.
        String newEmail = "new." + testUser.getEmail();
        testUser.setEmail(newEmail);
        node1.backdoor().usersAndGroups().updateUser(testUser);
        jiraCluster.waitForSync();
        // This is read from node2 after the sync, so a match shows the update was replicated and
        // not just stored on node1.
        UserDTO userOnNode2 = node2.backdoor().usersAndGroups().getUserByName(TEST_USER);
        MatcherAssert.assertThat(userOnNode2.getEmail(), Matchers.is(newEmail));
    }

    private void assertUserPresence(String username, JiraCluster.Node node, boolean expectedPresence) {
        UsersAndGroupsControl users = node.backdoor().usersAndGroups();
        MatcherAssert.assertThat(users.userExists(username), Matchers.is(expectedPresence));
    }

    // Runs even when a test fails. The final sync makes the deletions reach both nodes before the
    // next test's precondition checks.
    @After public void deleteTestUser() {
        cleaner.safelyDeleteUser(TEST_USER);
        cleaner.safelyDeleteGroup(TEST_GROUP);
        jiraCluster.waitForSync();
    }
}
