/*
 * Browser tests that call the issue navigator's JavaScript API while the split layout is shown,
 * checking each call against the visible page or against the value it returns. Every test logs in
 * as sysadmin on the issues page and calls methods on the object from getIssuesAPI; most also bind
 * the split layout first. Tests that need a request still in flight first register a server-side
 * delay through slomoClient. The returned pattern is kept in slomoPattern so that removeSlomoDelay
 * can take it out after the test. The flag checks bind GlobalFlags and look for a success-styled
 * or error-styled message element.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.jsapi;

import com.atlassian.jira.pageobjects.elements.AuiFlag;
import com.atlassian.jira.pageobjects.elements.GlobalFlags;
import com.atlassian.jira.plugin.issuenav.client.SlomoClient;
import com.atlassian.jira.plugin.issuenav.client.SlomoPattern;
import com.atlassian.jira.plugin.issuenav.pageobjects.AdvancedQueryComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.BasicQueryComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssueDetailComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.fields.InlineSummaryField;
import com.atlassian.jira.plugin.issuenav.pageobjects.filter.Filters;
import com.atlassian.jira.plugin.issuenav.pageobjects.splitview.SplitLayout;
import com.atlassian.pageobjects.elements.query.Poller;

import org.hamcrest.MatcherAssert;
import org.junit.After;
import org.junit.Test;
import org.openqa.selenium.By;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.core.Is.is;

public class TestApiInSplitView extends TestApi {

    /**
     * Created per test in setUpTest from environmentData, after the base setup has run.
     */
    private SlomoClient slomoClient;

    /**
     * Stays null unless delayIssueLoad or delayIssueSave ran; JUnit creates a fresh instance for
     * each test, so it starts null every time.
     */
    private SlomoPattern slomoPattern = null;

    @Override
    protected void setUpTest() {
        super.setUpTest();
        slomoClient = new SlomoClient(environmentData);
    }

    @After
    public void removeSlomoDelay() {
        // Only tests that registered a delay have anything to remove; the other tests skip the
        // server call.
        if (slomoPattern != null) {
            slomoClient.removeDelay(slomoPattern.id);
        }
    }

    @Test
    public void testApiMethodEditFieldOnSelectedIssue() {
        final IssueDetailComponent issueDetail = getSplitLayout("?jql=", "PERU-1").getIssueDetail();
        getIssuesAPI().editFieldOnSelectedIssue("summary");
        Poller.waitUntilTrue(issueDetail.summary().isInEditMode());
    }

    @Test
    public void testApiMethodHasSavesInProgress() {
        final SplitLayout splitLayout = getSplitLayout("?jql=", "PERU-1");
        final InlineSummaryField summaryField = splitLayout.getIssueDetail().summary();

        // The delay must be in place before save() so the save request is still pending when
        // hasSavesInProgress is queried right afterwards.
        delayIssueSave();
        summaryField.switchToEdit().fill("New summary").save();
        MatcherAssert.assertThat(getIssuesAPI().hasSavesInProgress(), is(true));
    }

    @Test
    public void testApiMethodIsCurrentlyLoadingIssue() {
        final SplitLayout splitLayout = getSplitLayout("?jql=", "PERU-1");
        // Registered before nextIssue so the issue load is still running at the moment
        // isCurrentlyLoadingIssue is read.
        delayIssueLoad();
        splitLayout.nextIssue(false);
        MatcherAssert.assertThat(getIssuesAPI().isCurrentlyLoadingIssue(), is(true));
    }

    @Test
    public void testApiMethodIsSelectedIssueAccessibleWithValidIssue() {
        getSplitLayout("?jql=", "PERU-1");
        MatcherAssert.assertThat(getIssuesAPI().isSelectedIssueAccessible(), is(true));
    }

    @Test
    public void testApiMethodIsSelectedIssueAccessibleWithInvalid() {
        // The key names a project absent from the restored data, so the selected issue cannot be
        // shown and the API must report false.
        getSplitLayout("?jql=", "FAKEPROJECT-1");

        MatcherAssert.assertThat(getIssuesAPI().isSelectedIssueAccessible(), is(false));
    }

    @Test
    public void testApiMethodRefreshSelectedIssue() {
        final SplitLayout splitLayout = getSplitLayout("?jql=", "PERU-1");
        // The summary is changed on the server only, so the page keeps the old text until
        // refreshSelectedIssue reloads it; waitUntilSummaryIs then polls for the new value.
        backdoor.issues().setSummary("PERU-1", "This is the new summary");
        getIssuesAPI().refreshSelectedIssue();
        splitLayout.getIssueDetail().waitUntilSummaryIs("This is the new summary");
    }

    @Test
    public void testApiMethodShowInlineIssueLoadError() {
        flags.enableFlags();
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=");
        issueNavPage.getSplitLayout();
        // Checking for no error flag first proves that the flag seen afterwards was raised by
        // showInlineIssueLoadError.
        MatcherAssert.assertThat(hasErrorFlag(), is(false));
        getIssuesAPI().showInlineIssueLoadError();
        MatcherAssert.assertThat(hasErrorFlag(), is(true));

    }

    @Test
    public void testApiMethodUpdateIssue() {
        flags.enableFlags();
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        SplitLayout splitLayout = issueNavPage.getSplitLayout();
        backdoor.issues().setSummary("PERU-1", "This is the new summary");
        // The argument is passed as a JavaScript object-literal string naming the issue's id and
        // key; the test expects a success flag and the new summary to appear.
        getIssuesAPI().updateIssue("{id: 10004, key: 'PERU-1'}");
        MatcherAssert.assertThat(hasSuccessFlag(), is(true));
        splitLayout.getIssueDetail().waitUntilSummaryIs("This is the new summary");
    }

    @Test
    public void testApiMethodIssueIsVisible() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        issueNavPage.getSplitLayout();
        MatcherAssert.assertThat(getIssuesAPI().issueIsVisible(), is(true));

        // Logs in and loads the page a second time so the invisible case starts from a fresh
        // navigator.
        final IssuesPage issueNavPage2 = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        // The query contradicts itself, so it matches no issues and no issue detail can be
        // visible.
        issueNavPage2.getSplitLayout().getAdvancedQuery().searchAndWait("project = Sumbawa && project != Sumbawa");
        MatcherAssert.assertThat(getIssuesAPI().issueIsVisible(), is(false));
    }

    @Test
    public void testApiMethodOpenFocusShifter() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        issueNavPage.getSplitLayout();

        getIssuesAPI().openFocusShifter();
        MatcherAssert.assertThat(isShifterDialogOpen(), is(true));

    }

    @Test
    public void testApiMethodFocusSearchWithBasicSearch() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        BasicQueryComponent queryComp = issueNavPage.getSplitLayout().getBasicQuery();
        // Moving focus to the body first means a passing assertion can only come from focusSearch
        // moving it back to the query field.
        setFocusOnBody();

        getIssuesAPI().focusSearch();
        MatcherAssert.assertThat(queryComp.isFocused(), is(true));
    }
    
    @Test
    public void testApiMethodFocusSearchWithAdvancedSearch() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        AdvancedQueryComponent queryComp = issueNavPage.getSplitLayout().getAdvancedQuery();
        setFocusOnBody();

        getIssuesAPI().focusSearch();
        MatcherAssert.assertThat(queryComp.isFocused(), is(true));
    }

    @Test
    public void testApiMethodGetSelectedIssueId() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "SUM-1");
        issueNavPage.getSplitLayout();

        // The expected id is the one the restored data assigns to SUM-1.
        MatcherAssert.assertThat(getIssuesAPI().getSelectedIssueId(), is(10004L));
    }

    @Test
    public void testApiMethodGetSelectedIssueKey() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "SUM-1");
        issueNavPage.getSplitLayout();

        MatcherAssert.assertThat(getIssuesAPI().getSelectedIssueKey(), is("SUM-1"));
    }

    @Test
    public void testApiMethodNextIssue() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "SUM-1");
        final SplitLayout splitLayout = issueNavPage.getSplitLayout();
        // With an empty JQL the results list PERU-1 right after SUM-1; testApiMethodPrevIssue
        // relies on the same order in reverse.
        getIssuesAPI().nextIssue();
        MatcherAssert.assertThat(splitLayout.getSelectedIssue().getIssueKey(), is("PERU-1"));
    }

    @Test
    public void testApiMethodPrevIssue() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        final SplitLayout splitLayout = issueNavPage.getSplitLayout();
        getIssuesAPI().prevIssue();
        MatcherAssert.assertThat(splitLayout.getSelectedIssue().getIssueKey(), is("SUM-1"));
    }

    @Test
    public void testApiMethodSwitchLayouts() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        issueNavPage.getSplitLayout();
        // Switching twice must return to the split layout, so both directions are covered from one
        // starting state.
        getIssuesAPI().switchLayouts();
        MatcherAssert.assertThat(issueNavPage.isListLayout(), is(true));
        getIssuesAPI().switchLayouts();
        MatcherAssert.assertThat(issueNavPage.isSplitLayout(), is(true));
    }

    @Test
    public void testApiMethodIsQueryValidForValidQuery() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        issueNavPage.getSplitLayout();
        MatcherAssert.assertThat(getIssuesAPI().isQueryValid(), is(true));
    }

    @Test
    public void testApiMethodIsQueryValidForInvalidQuery() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        issueNavPage.getSplitLayout().getAdvancedQuery().searchAndWait("invalidQuery");
        MatcherAssert.assertThat(getIssuesAPI().isQueryValid(), is(false));
    }

    @Test
    public void testApiMethodIsFullScreenIssueVisible() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        issueNavPage.getSplitLayout();
        MatcherAssert.assertThat(getIssuesAPI().isFullScreenIssueVisible(), is(false));
    }

    @Test
    public void testApiMethodToggleFilterPanel() {
        final IssuesPage issueNavPage = logInToIssuesPageAsSysadmin("?jql=", "PERU-1");
        final Filters filters = issueNavPage.getFilters();

        // Forcing the panel docked gives the toggles a known start: the first call must undock it,
        // and the second must dock it again.
        if (!filters.isDocked()) {
            filters.dock();
        }

        getIssuesAPI().toggleFilterPanel();
        MatcherAssert.assertThat(filters.isDocked(), is(false));

        getIssuesAPI().toggleFilterPanel();
        MatcherAssert.assertThat(filters.isDocked(), is(true));
    }

    /**
     * Returns true when a flag with the success message class exists; if no flag container is
     * present at all, the assertion fails the test instead of returning false.
     */
    private boolean hasSuccessFlag() {
        final GlobalFlags flags = product.getPageBinder().bind(GlobalFlags.class);
        MatcherAssert.assertThat(flags.isPresent(), equalTo(true));

        final AuiFlag flag = flags.getFlagWithElement(By.className("aui-message-success"));
        return (flag != null);
    }

    /**
     * Same as hasSuccessFlag but matches the error message class; the assertion inside fails the
     * test when no flags are present.
     */
    private boolean hasErrorFlag() {
        final GlobalFlags flags = product.getPageBinder().bind(GlobalFlags.class);
        MatcherAssert.assertThat(flags.isPresent(), equalTo(true));

        final AuiFlag flag = flags.getFlagWithElement(By.className("aui-message-error"));
        return (flag != null);
    }

    private void delayIssueLoad() {
        // Delays requests whose URL matches the pattern by 2000; the returned pattern replaces any
        // earlier one in slomoPattern.
        slomoPattern = slomoClient.setDelay(".*AjaxIssueAction.*", 2000L);
    }

    private void delayIssueSave() {
        slomoPattern = slomoClient.setDelay(".*AjaxIssueAction.*", 2000L);
    }

    /**
     * Logs in as sysadmin with the given query and selected issue key, then binds the split
     * layout.
     */
    private SplitLayout getSplitLayout(final String query, final String issueKey) {
        return logInToIssuesPageAsSysadmin(query, issueKey).getSplitLayout();
    }
}
