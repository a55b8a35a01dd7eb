/*
 * Stand-in test library: replaces the wiki-link plug-in's CreateJiraUserTestRule: a user made
 * through the backdoor before the suite (the password is the user name), and deleted after it.
 */
package com.atlassian.jira.extra.software.rules;

import com.atlassian.jira.testkit.client.Backdoor;

import org.junit.rules.ExternalResource;

public class CreateJiraUserTestRule extends ExternalResource
{
    private static final String USER = "softwareuser";

    private final Backdoor backdoor;

    public CreateJiraUserTestRule(Backdoor backdoor)
    {
        this.backdoor = backdoor;
    }

    @Override
    protected void before()
    {
        backdoor.usersAndGroups().addUser(USER);
    }

    @Override
    protected void after()
    {
        backdoor.usersAndGroups().deleteUser(USER);
    }

    public String getUserName()
    {
        return USER;
    }
}
