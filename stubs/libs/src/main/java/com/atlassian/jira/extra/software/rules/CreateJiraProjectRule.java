/*
 * Stand-in test library: replaces the wiki-link plug-in's CreateJiraProjectRule: a project made
 * through the backdoor before the suite, led by admin, and deleted after it.
 */
package com.atlassian.jira.extra.software.rules;

import com.atlassian.jira.testkit.client.Backdoor;

import org.junit.rules.ExternalResource;

public class CreateJiraProjectRule extends ExternalResource
{
    private static final String KEY = "SWPROJ";

    private final Backdoor backdoor;

    public CreateJiraProjectRule(Backdoor backdoor)
    {
        this.backdoor = backdoor;
    }

    @Override
    protected void before()
    {
        backdoor.project().addProject("Software Project", KEY, "admin");
    }

    @Override
    protected void after()
    {
        backdoor.project().deleteProject(KEY);
    }

    public String getProjectKey()
    {
        return KEY;
    }
}
