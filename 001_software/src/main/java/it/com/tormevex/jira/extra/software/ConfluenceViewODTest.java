/*
 * Checks the Confluence view link in a project's sidebar, using the project and user that the
 * inherited class rules create. Each test logs in directly to that project's summary page and
 * binds the link page object. With the sidebar as it loads, the link should show a new dot and no
 * lozenge; once the sidebar is expanded, it should show a lozenge and no dot.
 */
package it.com.tormevex.jira.extra.software;

import com.atlassian.jira.extra.software.pageobjects.ConfluenceViewSidebarLink;
import com.atlassian.jira.projects.pageobjects.webdriver.page.SummaryPage;
import com.atlassian.jira.projects.pageobjects.webdriver.page.sidebar.Sidebar;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.test.categories.OnDemandAcceptanceTest;

import javax.inject.Inject;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;

@Category(OnDemandAcceptanceTest.class)
public class ConfluenceViewODTest extends AbstractJiraToConfluenceCloudTest
{
    private static String PROJECT_KEY = "nothing";
    private static String TEST_USER;

    @Inject
    private PageBinder pageBinder;

    @Before
    public void setup() {
        // The class rules have already run when this executes, so the project key and user name
        // are available and replace the placeholder values.
        PROJECT_KEY=createJiraProjectRule.getProjectKey();
        TEST_USER=createJiraUserTestRule.getUserName();
    }

    @Test
    public void testConfluenceViewLinkInSidebar()
    {
        jira.quickLogin(TEST_USER, TEST_USER, SummaryPage.class, PROJECT_KEY);
        ConfluenceViewSidebarLink link = pageBinder.bind(ConfluenceViewSidebarLink.class);

        Assert.assertTrue(link.hasNewDot());
        Assert.assertFalse(link.hasNewLozenge());
    }

    @Test
    public void testConfluenceViewLinkInSidebarWithLozenge()
    {
        SummaryPage summaryPage = jira.quickLogin(TEST_USER, TEST_USER, SummaryPage.class, PROJECT_KEY);
        ConfluenceViewSidebarLink link = pageBinder.bind(ConfluenceViewSidebarLink.class);
        Sidebar sidebar = summaryPage.getSidebar();
        sidebar.expandSidebar();
        // The link is bound again after expanding, and visibility is polled, so the checks read
        // the expanded sidebar and not the earlier binding.
        link = pageBinder.bind(ConfluenceViewSidebarLink.class);
        Poller.waitUntilTrue(link.isVisible());
        Assert.assertFalse(link.hasNewDot());
        Assert.assertTrue(link.hasNewLozenge());
    }
}
