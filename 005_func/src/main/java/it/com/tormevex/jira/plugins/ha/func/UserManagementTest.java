/*
 * Functional tests that make user and group changes through node1's backdoor and then read the
 * result back through node2, sometimes also through node1. Two helpers run the reads and the
 * Hamcrest assertions: one checks whether a named user exists on a given node, and one checks
 * whether the fixed user belongs to the fixed group. Every test uses the same username and group
 * name. The @After method deletes both after each test, so the opening absence checks in the first
 * test can hold.
 */
package it.com.tormevex.jira.plugins.ha.func;

import com.atlassian.jira.plugins.ha.testapi.client.ClusterCleaner;
import com.atlassian.jira.plugins.ha.testapi.test.JiraCluster;
import com.atlassian.jira.plugins.ha.testapi.test.JiraHaWebTestRules;
import com.atlassian.jira.testkit.beans.UserDTO;
import com.atlassian.jira.testkit.client.UsersAndGroupsControl;

import javax.inject.Inject;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class UserManagementTest {
    /**
     * Every test creates and deletes this one name, which is why cleanup after each test cannot be
     * skipped.
     */
    private static final String TEST_USER = "jbloggs";
    private static final String TEST_GROUP = "quilters";

    @Rule
    public TestRule rules = JiraHaWebTestRules.forFuncTest(this);

    @Inject
    private JiraCluster.Node node1;
    @Inject
    private JiraCluster.Node node2;
    @Inject
    private ClusterCleaner cleaner;


    @Test
    public void userAddedOnOneNodeShouldBeVisibleOnAnother() {
        // The user must be absent on both nodes first. Otherwise the later true on node2 would not
        // show that the addition was replicated.
        assertUserPresence(TEST_USER, node1, false);
        assertUserPresence(TEST_USER, node2, false);

        node1.backdoor().usersAndGroups().addUser(TEST_USER);

        // Only node2 is checked here, so this passes only if the user added through node1 can be
        // seen there.
        assertUserPresence(TEST_USER, node2, true);
    }

    @Test
    public void userDeletedOnOneNodeShouldNotBeVisibleOnAnother() {
        node1.backdoor().usersAndGroups().addUser(TEST_USER);
        // Both nodes must show the user before the deletion. Then the false checks below prove the
        // delete took effect, not that the add failed.
        assertUserPresence(TEST_USER, node1, true);
        assertUserPresence(TEST_USER, node2, true);

        node1.backdoor().usersAndGroups().deleteUser(TEST_USER);

        assertUserPresence(TEST_USER, node1, false);
        assertUserPresence(TEST_USER, node2, false);
    }

    @Test
    public void userAddedToGroupOnOneNodeShouldBeInThatGroupOnAnother() {
        node1.backdoor().usersAndGroups().addUser(TEST_USER);
        node1.backdoor().usersAndGroups().addGroup(TEST_GROUP);
        node1.backdoor().usersAndGroups().addUserToGroup(TEST_USER, TEST_GROUP);

        assertTestUserInTestGroup(node2, true);
    }

    /**
     * Reads membership of TEST_USER in TEST_GROUP on the given node. The names are fixed, so this
     * helper only works for those two constants.
     */
    private void assertTestUserInTestGroup(final JiraCluster.Node node, final boolean expectedValue) {
        boolean userInGroup = node.backdoor().usersAndGroups().isUserInGroup(TEST_USER, TEST_GROUP);
        MatcherAssert.assertThat(userInGroup, Matchers.is(expectedValue));
    }

    @Test
    public void userRemovedFromGroupOnOneNodeShouldNotBeInThatGroupOnAnotherNode() {
        node1.backdoor().usersAndGroups().addUser(TEST_USER);
        node1.backdoor().usersAndGroups().addGroup(TEST_GROUP);
        node1.backdoor().usersAndGroups().addUserToGroup(TEST_USER, TEST_GROUP);
        // Membership must first show on node2. Then the false result after the removal shows that
        // the removal itself reached node2.
        assertTestUserInTestGroup(node2, true);

        node1.backdoor().usersAndGroups().removeUserFromGroup(TEST_USER, TEST_GROUP);

        assertTestUserInTestGroup(node2, false);
    }

    @Test
    public void emailAddressUpdatedOnOneNodeShouldBeVisibleOnAnother() {
        node1.backdoor().usersAndGroups().addUser(TEST_USER);
        UserDTO testUser = node1.backdoor().usersAndGroups().getUserByName(TEST_USER);
        // Adding a prefix always gives a value different from the stored one: a current email "x"
        // becomes "new.x".
        String newEmail = "new." + testUser.getEmail();
        testUser.setEmail(newEmail);

        // Writes back the user read from node1 with a new email; node2 must then report the new
        // email.
        node1.backdoor().usersAndGroups().updateUser(testUser);

        // The user is read again from node2 rather than reusing testUser. This makes the check
        // reflect node2's own data.
        UserDTO userOnNode2 = node2.backdoor().usersAndGroups().getUserByName(TEST_USER);
        MatcherAssert.assertThat(userOnNode2.getEmail(), Matchers.is(newEmail));
    }


    /**
     * Checks for any username on any node. The read and the assert go through that node's own
     * users-and-groups control.
     */
    private void assertUserPresence(final String username, final JiraCluster.Node node, final boolean expectedPresence) {
        UsersAndGroupsControl users = node.backdoor().usersAndGroups();
        MatcherAssert.assertThat(users.userExists(username), Matchers.is(expectedPresence));
    }

    /**
     * Runs after every test, including those that never created the group. Both deletions are
     * always attempted, so no shared name carries into the next test.
     */
    @After
    public void deleteTestUser() {
        cleaner.safelyDeleteUser(TEST_USER);
        cleaner.safelyDeleteGroup(TEST_GROUP);
    }
}
