/*
 * Browser tests checking where the user lands when leaving an issue in the split issue view for
 * its own page, either by clicking the issue key or by pressing "z". The tests check that the HAW
 * project page shows the project sidebar only when the sidebar dark feature is on. Each test sets
 * the feature state before logging in. setUp captures the feature state and tearDown restores it,
 * so one test's enable or disable does not carry into the next. The two nested page objects bind
 * the same project page; one of them also waits for the issue content.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver;

import com.atlassian.jira.nimblefunctests.annotation.RestoreOnce;
import com.atlassian.jira.plugin.issuenav.SidebarDarkFeatureState;
import com.atlassian.jira.plugin.issuenav.pageobjects.splitview.SplitLayout;
import com.atlassian.jira.projects.pageobjects.webdriver.page.sidebar.SidebarBrowseProjectPage;
import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

@RestoreOnce("TestIssueNavigation.zip")
public class TestRedirectToProjectNavigator extends KickassWebDriverTestCase
{

    /**
     * Built fresh in setUp from the backdoor dark-feature client; restore() in tearDown undoes
     * whatever enable() or disable() the test called.
     */
    private SidebarDarkFeatureState sidebarDarkFeatureState;

    /**
     * Page object used when no sidebar is expected; binding blocks until ready() finds the issue
     * content, so the sidebar check runs against a loaded page rather than a half-rendered one.
     */
    public static class ViewIssuePage extends SidebarBrowseProjectPage
    {
        @ElementBy (id = "issue-content")
        private PageElement issueContent;

        public ViewIssuePage(final String project)
        {
            super(project, false);
        }

        @WaitUntil
        public void ready()
        {
            // If the element never appears, the Poller timeout fails the bind and the test.
            Poller.waitUntilTrue(issueContent.timed().isPresent());
        }
    }


    /**
     * Same base page with no extra wait condition, bound in the tests that expect the sidebar to
     * appear.
     */
    public static class SidebarPage extends SidebarBrowseProjectPage
    {
        public SidebarPage(final String projectKey)
        {
            super(projectKey, false);
        }

    }

    @Before
    public void setUp() {
        sidebarDarkFeatureState = new SidebarDarkFeatureState(backdoor.darkFeatures());
    }

    @After
    public void tearDown()
    {
        sidebarDarkFeatureState.restore();
    }

    @Test
    public void testNavigationWithDarkfeatureOff()
    {
        // The flag is set before login so the issues page and the following navigation both load
        // with the sidebar feature off.
        sidebarDarkFeatureState.disable();
        SplitLayout splitLayout = logInToIssuesPageAsSysadmin().getSplitLayout();
        splitLayout.clickIssue("HAW-3");
        // Clicking the key in the issue detail panel leaves the split view for the issue's own
        // page in project HAW.
        splitLayout.getIssueDetail().getIssueKeyElement().click();
        ViewIssuePage viewIssuePage = product.getPageBinder()
                                             .bind(ViewIssuePage.class, "HAW");
        // waitUntilFalse passes only once the sidebar is absent, which is the expected result with
        // the feature off.
        Poller.waitUntilFalse(viewIssuePage.getSidebar().isPresent());
    }

    @Test
    public void testNavigationWithDarkfeatureOn()
    {
        sidebarDarkFeatureState.enable();
        SplitLayout splitLayout = logInToIssuesPageAsSysadmin().getSplitLayout();
        splitLayout.clickIssue("HAW-3");
        splitLayout.getIssueDetail().getIssueKeyElement().click();
        SidebarPage sidebarPage = product.getPageBinder()
                                             .bind(SidebarPage.class, "HAW");
        Poller.waitUntilTrue(sidebarPage.getSidebar().isPresent());

    }

    @Test
    public void testNavigationByKeyboardShortcutZWithDarkfeatureOff()
    {
        sidebarDarkFeatureState.disable();
        SplitLayout splitLayout = logInToIssuesPageAsSysadmin().getSplitLayout();
        splitLayout.clickIssue("HAW-3");
        // Typing "z" on the shortcut target replaces the key click; the page is then bound and
        // checked exactly as in the click tests.
        splitLayout.getKeyboardShortcutTarget().type("z");
        ViewIssuePage viewIssuePage = product.getPageBinder()
                                             .bind(ViewIssuePage.class, "HAW");
        Poller.waitUntilFalse(viewIssuePage.getSidebar().isPresent());
    }


    @Test
    public void testNavigationByKeyboardShortcutZWithDarkfeatureOn()
    {
        sidebarDarkFeatureState.enable();
        SplitLayout splitLayout = logInToIssuesPageAsSysadmin().getSplitLayout();
        splitLayout.clickIssue("HAW-3");
        splitLayout.getKeyboardShortcutTarget().type("z");
        SidebarPage sidebarPage = product.getPageBinder()
                                         .bind(SidebarPage.class, "HAW");
        Poller.waitUntilTrue(sidebarPage.getSidebar().isPresent());
    }
}
