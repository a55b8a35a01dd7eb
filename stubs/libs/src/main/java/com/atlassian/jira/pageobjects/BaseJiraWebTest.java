/*
 * Stand-in test library: replaces the page objects' BaseJiraWebTest: the shared product, backdoor
 * and page binder; before each test it fills the suite's @Inject fields from the binder's shared
 * objects and restores the data of the class's @Restore.
 */
package com.atlassian.jira.pageobjects;

import com.atlassian.integrationtesting.runner.restore.Restore;
import com.atlassian.jira.pageobjects.config.EnvironmentBasedProductInstance;
import com.atlassian.jira.testkit.client.Backdoor;
import com.atlassian.pageobjects.PageBinder;

import org.junit.Before;

public abstract class BaseJiraWebTest
{
    protected static final JiraTestedProduct jira = new JiraTestedProduct(new EnvironmentBasedProductInstance());
    protected static final Backdoor backdoor = jira.backdoor();
    protected static final PageBinder pageBinder = jira.getPageBinder();

    @Before
    public void injectAndRestore() throws IllegalAccessException
    {
        pageBinder.fill(this);
        Restore restore = getClass().getAnnotation(Restore.class);
        if (restore != null)
        {
            backdoor.restoreDataFromResource(restore.value());
        }
    }
}
