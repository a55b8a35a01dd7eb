/*
 * Browser-driven integration tests for the issue view, run against issues from a restored data
 * archive or created through the backdoor. Each test moves the browser to a standalone or
 * search-embedded issue page and checks fields, comments, navigation, URLs, titles and archive
 * banners. setUpTest binds the trace context, reads the sidebar dark-feature state and logs in to
 * the issues page, leaving issuesPage and traceContext ready for the helpers below. chooseIssue
 * and goToIssuePageViaKey take a trace checkpoint, act on the results table, then block until the
 * subclass's view-issue trace key fires. The abstract methods let subclasses supply URL shapes,
 * error text and trace keys, so one set of tests covers each variant of the issue page.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.viewissue;

import com.atlassian.jira.nimblefunctests.annotation.Restore;
import com.atlassian.jira.pageobjects.components.JiraHeader;
import com.atlassian.jira.pageobjects.components.menu.IssuesMenu;
import com.atlassian.jira.pageobjects.dialogs.FormDialog;
import com.atlassian.jira.pageobjects.model.DefaultIssueActions;
import com.atlassian.jira.pageobjects.pages.viewissue.IssueMenu;
import com.atlassian.jira.pageobjects.pages.viewissue.MoveIssuePage;
import com.atlassian.jira.pageobjects.pages.viewissue.ViewIssuePage;
import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.SidebarDarkFeatureState;
import com.atlassian.jira.plugin.issuenav.client.SlomoClient;
import com.atlassian.jira.plugin.issuenav.client.SlomoPattern;
import com.atlassian.jira.plugin.issuenav.pageobjects.AuiErrorMessage;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssueDetailComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssueDetailPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssueErrorComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.ResultsTableComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.activitytabs.CommentsActivityTab;
import com.atlassian.jira.plugin.issuenav.pageobjects.splitview.SplitLayout;
import com.atlassian.jira.rest.api.issue.IssueFields;
import com.atlassian.jira.testkit.client.restclient.IssueClient;
import com.atlassian.jira.webtests.LicenseKeys;
import com.atlassian.pageobjects.DelayedBinder;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.query.AbstractTimedCondition;
import com.atlassian.pageobjects.elements.query.Poller;
import com.atlassian.pageobjects.elements.query.TimedQuery;
import com.google.common.base.Function;

import it.com.tormevex.jira.plugin.issuenav.webdriver.KickassWebDriverTestCase;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hamcrest.CoreMatchers;
import org.hamcrest.Matchers;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import static com.atlassian.jira.plugin.issuenav.pageobjects.ReadyForAction.PSYCHO_READY;
import static com.atlassian.jira.testkit.client.model.FeatureFlag.featureFlag;
import static com.google.common.collect.Lists.newArrayList;
import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

/**
 * The archive named here holds the fixed keys (XSS-17, BULK-4, QA-21 and others) and the counts
 * the assertions depend on, such as 19 comments on BULK-4 and 132 search results.
 */
@Restore ("TestInlineEdit.zip")
public abstract class TestViewIssue extends KickassWebDriverTestCase {
    // Current search page object; chooseIssue and goToIssuePageViaKey read the results table from
    // it, so tests reassign it whenever they return to search or re-bind, keeping it in step with
    // what the browser shows.
    protected IssuesPage issuesPage;
    // Supplies checkpoint/waitFor pairs; a wait only accepts trace events recorded after the given
    // checkpoint, which keeps an earlier page load from satisfying a later wait.
    protected TraceContext traceContext;
    protected SplitLayout splitLayout;

    // Read by tests whose expected URL or applicability differs when the sidebar feature is on;
    // some tests return early in that case.
    protected SidebarDarkFeatureState sidebarDarkFeatureState;

    // Credentials used by setUpTest and again by the invalid-issue test when it logs in a second
    // time.
    public static final String ADMIN_USER = "admin";
    public static final String ADMIN_PASS = "admin";

    @Override
    protected void setUpTest() {
        // The base setup runs first; then the trace context is bound before logging in, so
        // checkpoints taken by the helpers have a context to work with.
        super.setUpTest();
        traceContext = product.getPageBinder().bind(TraceContext.class);
        sidebarDarkFeatureState = new SidebarDarkFeatureState(backdoor.darkFeatures());
        // The returned page becomes the starting point that chooseIssue and the results-table
        // tests use.
        issuesPage = logInToBlankIssuesPage(ADMIN_USER, ADMIN_PASS);
    }

    @Test
    public void testEnableDisableInlineEdit()
    {
        // Two issues are needed so the check after disabling inline edit is made on a page freshly
        // loaded after the option changed, not on the one already open.
        final String key1 = backdoor.issues().createIssue("QA", "xxx").key;
        final String key2 = backdoor.issues().createIssue("QA", "yyy").key;

        ViewIssuePage viewIssuePage = product.goTo(ViewIssuePage.class, key1);
        // The issue-type field being editable is used as the sign that inline edit is active;
        // polling allows for the page's scripts to finish setting it up.
        Poller.waitUntilTrue("Dude, where's my kickass?", viewIssuePage.isIssueTypeEditable());

        disableInlineEdit();

        viewIssuePage = product.goTo(ViewIssuePage.class, key2);
        // After the application option is set, a newly loaded issue page must not offer the issue
        // type as editable.
        Poller.waitUntilFalse("Kickass was disabled but the issue page still is editable!?", viewIssuePage.isIssueTypeEditable());
    }

    @Test
    public void testEmptyDescription()
    {
        final String key = backdoor.issues().createIssue("QA", "xxx").key;
        final ViewIssuePage viewIssuePage = product.goTo(ViewIssuePage.class, key);
        // With inline edit on, an empty description is still rendered so it can be edited in
        // place.
        assertThat("Description should show when empty", viewIssuePage.hasDescription(), is(true));
    }

    @Test
    public void testEmptyDescriptionIsNotVisibleWithoutInlineEdit()
    {
        // Inline edit is turned off before the issue is created and viewed, so the empty
        // description is expected to be left out entirely.
        disableInlineEdit();

        final String key = backdoor.issues().createIssue("QA", "xxx").key;
        final ViewIssuePage viewIssuePage = product.goTo(ViewIssuePage.class, key);
        assertThat("Description should show when empty", viewIssuePage.hasDescription(), is(false));
    }

    @Test
    public void testDescriptionWithValueAlwaysShows()
    {
        final String key = backdoor.issues().createIssue("QA", "xxx").key;
        backdoor.issues().setDescription(key, "I am not empty");
        // Logs in as a different user than admin, showing that a description with a value is
        // rendered for that user too.
        final ViewIssuePage viewIssuePage = product.quickLogin("fred", "fred", ViewIssuePage.class, key);
        assertThat("Description should show with value", viewIssuePage.hasDescription(), is(true));
    }

    @Test
    public void testHiddenDescription()
    {
        final String key = backdoor.issues().createIssue("QA", "xxx").key;
        backdoor.issues().setDescription(key, "I am not empty");
        // Hiding the field in the default field configuration must suppress the description even
        // though it has a value.
        backdoor.fieldConfiguration().hideField("Default Field Configuration", "description");
        final ViewIssuePage viewIssuePage = product.goTo(ViewIssuePage.class, key);
        assertThat("Description should NOT show when hidden", viewIssuePage.hasDescription(), is(false));
    }

    @Test
    public void testShowingAndHidingFields()
    {
        final String key = backdoor.issues().createIssue("BULK", "xxx").key;
        // Environment is explicitly shown in the configuration, so its absence on the page below
        // comes from its being empty, not from being hidden.
        backdoor.fieldConfiguration().showField("Default Field Configuration", "environment");
        ViewIssuePage viewIssuePage = product.goTo(ViewIssuePage.class, key);
        Poller.waitUntilTrue(viewIssuePage.getTimedField("type").isVisible());
        Poller.waitUntilTrue(viewIssuePage.getTimedField("priority").isVisible());
        // Empty components and versions fields are rendered with the text "None" rather than
        // hidden, unlike an empty environment.
        Poller.waitUntilEquals("None", viewIssuePage.getTimedField("components").getText());
        Poller.waitUntilEquals("None", viewIssuePage.getTimedField("versions").getText());
        Poller.waitUntilEquals("None", viewIssuePage.getTimedField("fixfor").getText());
        Poller.waitUntilFalse(viewIssuePage.getTimedField("environment").isVisible());

        // Let's give environment a value to see it show up.
        final IssueFields issueFields = new IssueFields();
        issueFields.environment("environmentVal");
        // The value is set through the backdoor REST client, then the page is reloaded so the
        // server renders the new value.
        backdoor.issues().setIssueFields(key, issueFields);

        viewIssuePage = product.goTo(ViewIssuePage.class, key);
        Poller.waitUntilEquals("environmentVal", viewIssuePage.getTimedField("environment").getText());

        // Configuration identifiers and page field ids differ for some fields: the configuration
        // hides "fixVersions" while the page lookup below uses "fixfor".
        backdoor.fieldConfiguration().hideField("Default Field Configuration", "environment");        
        backdoor.fieldConfiguration().hideField("Default Field Configuration", "components");
        backdoor.fieldConfiguration().hideField("Default Field Configuration", "versions");
        backdoor.fieldConfiguration().hideField("Default Field Configuration", "fixVersions");
        backdoor.fieldConfiguration().hideField("Default Field Configuration", "labels");

        // Reload so the hidden configuration applies; each hidden field must now be absent even
        // where it previously showed "None" or a value.
        viewIssuePage = product.goTo(ViewIssuePage.class, key);
        Poller.waitUntilFalse(viewIssuePage.getTimedField("environment").isVisible());
        Poller.waitUntilFalse(viewIssuePage.getTimedField("components").isVisible());
        Poller.waitUntilFalse(viewIssuePage.getTimedField("versions").isVisible());
        Poller.waitUntilFalse(viewIssuePage.getTimedField("fixfor").isVisible());
        Poller.waitUntilFalse(viewIssuePage.getTimedField("labels").isVisible());
    }

    @Test
    public void testAddCommentFromAnchor()
    {
        final String key1 = backdoor.issues().createIssue("QA", "xxx").key;
        final String key2 = backdoor.issues().createIssue("QA", "yyy").key;

        ViewIssuePage viewIssuePage = product.goTo(ViewIssuePage.class, key1);

        // Without an anchor the add-comment module stays inactive.
        assertThat("add comment dialog is active", viewIssuePage.isAddCommentModuleActive(), is(false));

        // The third argument adds the "add-comment" anchor to the view-issue URL, which is
        // expected to open the add-comment module on load.
        ViewIssuePage viewIssuePage2 = product.goTo(ViewIssuePage.class, key2, "add-comment");

        assertThat("add comment dialog is not active", viewIssuePage2.isAddCommentModuleActive(), is(true));
    }

    @Test
    public void testViewIssueRedirectsIfInLowerCase()
    {
        final String key1 = backdoor.issues().createIssue("QA", "xxx").key;

        // Navigates with the raw driver, because the page object's own navigation would use the
        // key as given; the lowercase form of the URL is requested directly.
        product.getTester().getDriver().navigate().to(product.getProductInstance().getBaseUrl() + new ViewIssuePage(key1.toLowerCase()).getUrl());

        // Binding uses the original uppercase key, so it only succeeds once the server has
        // redirected to the canonical key.
        ViewIssuePage newIssuePage = product.getPageBinder().bind(ViewIssuePage.class, key1);

        assertThat(newIssuePage.getIssueKey(), is(key1));
        assertThat(product.getTester().getDriver().getCurrentUrl(), Matchers.endsWith("/" + key1));
    }

    @Test
    public void testAssigneeReporterAvatars()
    {
        final IssueDetailComponent issuePage = issuesPage.getResultsTable().navigateToIssueDetailPage("XSS-17");
        // Avatar URLs come from the restored data, so these query strings must match the users'
        // avatar settings in the archive.
        assertThat(issuePage.assignee().getAvatarURL(), containsString("/secure/useravatar?size=small&avatarId=10092"));
        assertThat(issuePage.reporter().getAvatarURL(), containsString("/secure/useravatar?size=small&ownerId=admin&avatarId=10060"));
    }

    @Test
    public void testComment()
    {
        // Opens XSS-17 with an empty search-parameter string, then binds the embedded component so
        // next-issue navigation is available.
        product.getPageBinder().navigateToAndBind(IssueDetailPage.class, "XSS-17", "");
        IssueDetailComponent issuePage = product.getPageBinder().bind(IssueDetailComponent.class, "XSS-17");

        // Moves to the following issue in the search context; the asserts below expect that issue
        // to start with exactly one visible comment, putting the two new ones at indexes 1 and 2
        // in oldest-first order.
        issuePage = issuePage.nextIssue();

        issuePage.addCommentUsingHeaderLink("OK, get a cup of tea.");
        issuePage.addCommentUsingFooterLink("OK, get a cup of coffee.");

        CommentsActivityTab commentsActivityTab = issuePage.activityTabs().openComments();
        assertEquals(3, commentsActivityTab.getVisibleComments().size());
        assertEquals("OK, get a cup of tea.", commentsActivityTab.getVisibleComments().get(1).getContents());
        assertEquals("OK, get a cup of coffee.", commentsActivityTab.getVisibleComments().get(2).getContents());
    }

    @Test
    public void testViewIssueRedirectsToNewKeyAfterMove()
    {
        ViewIssuePage viewIssuePage = product.goToViewIssue("XSS-17");

        IssueMenu issueMenu = viewIssuePage.getIssueMenu();
        // Opens the move wizard from the issue's operations menu.
        issueMenu.invoke(DefaultIssueActions.MOVE);

        final MoveIssuePage moveIssuePage = product.getPageBinder().bind(MoveIssuePage.class, "XSS-17");
        moveIssuePage.setNewProject("QA");
        // The target project's issue types are checked in this exact order before moving on.
        assertThat(newArrayList(moveIssuePage.getIssueTypes()), equalTo(asList("Bug", "New Feature", "Task", "Improvement", "Wish")));
        // Each next() advances one step of the wizard and move() submits; the returned page is the
        // issue under its new key, QA-37, which is the next free key in the restored QA project.
        final ViewIssuePage issuePage = moveIssuePage.next().next().move();

        assertEquals("Bug", issuePage.getDetailsSection().getIssueType());
        assertEquals("QA", issuePage.getProject());
        assertEquals("QA-37", issuePage.getIssueKey());

        // Requesting the old key's URL must redirect; binding with "QA-37" only succeeds after the
        // redirect, and the URL suffix check confirms the browser landed on the new key.
        product.getTester().getDriver().navigate().to(product.getProductInstance().getBaseUrl() + new ViewIssuePage("XSS-17").getUrl());

        ViewIssuePage newIssuePage = product.getPageBinder().bind(ViewIssuePage.class, "QA-37");

        assertEquals("QA-37", newIssuePage.getIssueKey());
        assertThat(product.getTester().getDriver().getCurrentUrl(), Matchers.endsWith("/QA-37"));
    }

    @Test
    public void testDeleteIssue()
    {
        IssueDetailComponent issuePage = chooseIssue("XSS-17");
        // Deleting from the search-embedded view reloads the search, so the wait is on the
        // search-finished trace rather than a view-issue trace.
        issuePage.deleteIssue("jira.search.finished");
        issuesPage = product.getPageBinder().bind(IssuesPage.class);
        assertFalse(issuesPage.getResultsTable().containsIssue("XSS-17"));
        // Second deletion is made from the standalone detail page; where the browser ends up
        // afterwards depends on the sidebar feature.
        product.getPageBinder().navigateToAndBind(IssueDetailPage.class, "XSS-16");
        issuePage = product.getPageBinder().bind(IssueDetailComponent.class, "XSS-16");
        issuePage.deleteIssue("jira.search.finished");

        if (sidebarDarkFeatureState.isEnabled())
        {
            // With the sidebar on, deletion is expected to land on the project's issue list
            // showing another issue under the open-issues filter.
            assertCurrentURLTimed("/projects/XSS/issues/XSS-6?filter=allopenissues");
        }
        else
        {
            assertCurrentURLTimed("/issues/?jql=");
        }
    }

    @Test
    public void testNavToViewIssue()
    {
        IssueDetailComponent issuePage = chooseIssue("XSS-17");
        assertEquals(issuePage.getIssueKey(), "XSS-17");
        assertCurrentURL(getIssueURL("XSS-17", ""));
        // Returning to search must keep the issue just viewed as the selected row.
        issuesPage = issuePage.returnToSearch();
        assertEquals(issuesPage.getResultsTable().getSelectedIssueKey(), "XSS-17");

        issuePage = chooseIssue("XSS-16");
        assertEquals(issuePage.getIssueKey(), "XSS-16");
        assertCurrentURL(getIssueURL("XSS-16", ""));
        issuesPage = issuePage.returnToSearch();

        // Sends a keystroke to the results table; "o" is expected to open the selected row, which
        // is still XSS-16 after the previous return.
        issuePage = goToIssuePageViaKey("o");
        assertEquals(issuePage.getIssueKey(), "XSS-16");
        assertCurrentURL(getIssueURL("XSS-16", ""));
    }

    @Test
    public void testSubtasksAreDraggable()
    {
        // The second argument is a search context (project=BULK) under which the sub-task list
        // must support drag-and-drop.
        IssueDetailComponent issuePage = goToIssuePage("BULK-20", "project=BULK");
        Poller.waitUntilTrue(issuePage.areSubtasksDraggableTimed());
    }

    @Test
    public void testActivityTabDoesNotRenderTheFullIssueInsideTheTab()
    {
        IssueDetailComponent issuePage = chooseIssue("XSS-17");
        // Checked before and after switching tabs, so loading the history tab by AJAX must not
        // embed a second copy of the issue's modules.
        assertFalse(issuePage.activityTabs().containsInternalModules());
        issuePage.activityTabs().openHistory();
        assertFalse(issuePage.activityTabs().containsInternalModules());
    }

    @Test
    public void testCustomFieldTabs()
    {
        final Map<String, Object> fields = new HashMap<>();
        // Sets a value on a custom field so the issue renders its custom-field tabs; the request
        // body has the REST form {"fields": {id: value}}.
        fields.put("customfield_10110", "Hello!");

        final Map<String, Object> request = new HashMap<>();
        request.put("fields", fields);
        new IssueClient(environmentData).update("XSS-17", request);

        IssueDetailComponent issuePage = issuesPage.getResultsTable().navigateToIssueDetailPage("XSS-17");
        // Selects the second tab (index 1); after an inline summary edit refreshes the issue, the
        // same tab must still be selected.
        issuePage.selectCustomFieldTab(1);

        issuePage.summary().editSaveWait("Aww yiss");
        assertEquals(1L, issuePage.getSelectedCustomFieldTabIndex());
    }

    @Test
    public void testBrowserBackFromViewIssue()
    {
        chooseIssue("XSS-12");
        // Browser history must restore the search page with the previously viewed issue still
        // selected.
        product.getTester().getDriver().navigate().back();
        issuesPage = product.getPageBinder().bind(IssuesPage.class);
        ResultsTableComponent resultTableComponent = issuesPage.getResultsTable();
        assertThat("Selected issue is XSS-12", resultTableComponent.getSelectedIssueKey(), containsString("XSS-12"));
    }

    @Test
    public void testReturnToSearchShowCorrectHighlightedIssue()
    {
        IssueDetailComponent issueDetailComponent = chooseIssue("XSS-5");
        // Navigate away, then back 1
        issueDetailComponent.nextIssue();
        issueDetailComponent.nextIssue();
        issueDetailComponent.previousIssue();
        issuesPage = issueDetailComponent.returnToSearch();

        ResultsTableComponent resultTableComponent = issuesPage.getResultsTable();
        // The matcher is built from the selected key and applied to the literal, so this passes
        // when the selected key is contained in "XSS-4".
        assertThat("Selected issue is XSS-4", "XSS-4", containsString(resultTableComponent.getSelectedIssueKey()));
        assertEquals("Paging should be on page one", "Showing results 1-50 of 132", issuesPage.getResultsCount());

        issueDetailComponent = chooseIssue("BULK-84");

        // These steps pass PSYCHO_READY and call ready() on each result before moving on; starting
        // at BULK-84, two steps forward reach BULK-82.
        issueDetailComponent.nextIssue(PSYCHO_READY).ready();
        issueDetailComponent.nextIssue(PSYCHO_READY).ready();
        issuesPage = issueDetailComponent.returnToSearch();
        resultTableComponent = issuesPage.getResultsTable();
        assertThat("Selected issue is BULK-82", "BULK-82", containsString(resultTableComponent.getSelectedIssueKey()));
        // Returning from an issue past the 50th result must restore paging to the second page
        // (51-100 of 132).
        assertThat("Paging should be on page two", "Showing results 51-100 of 132", containsString(issuesPage.getResultsCount()));
    }

    @Test
    public void testReturnSearchScrollsSelectedIssueIntoView()
    {
        ResultsTableComponent resultsTableComponent = issuesPage.getResultsTable();
        // Moves to page two, where the first row is selected; selecting the previous row then
        // picks an issue above the visible start.
        resultsTableComponent.goToNextPage();

        // Make an issue above the currently selected issue be selected
        final Tracer tracer = traceContext.checkpoint();
        resultsTableComponent.selectPreviousIssue();
        // Waits for the update started by the selection, using a tracer taken just before it, so
        // the scroll check that follows sees the settled page.
        issuesPage.waitForStableUpdate(tracer);

        // Scroll to the top of the page
        issuesPage.scrollToTop();

        // Precondition: after scrolling to the top, the selected row is out of view; the final
        // assertion then shows that returning to search scrolls it back in.
        assertEquals(false, resultsTableComponent.getSelectedIssue().isInView());
        String selectedIssueKey = resultsTableComponent.getSelectedIssueKey();

        // Go view the issue, then return to search
        issuesPage = chooseIssue(selectedIssueKey).returnToSearch();

        assertEquals(true, resultsTableComponent.getSelectedIssue().isInView());
    }


    @Test
    public void testReturnToSearchAfterTransitioning() throws InterruptedException
    {
        // The same scenario runs once for each way of leaving the issue: link, keyboard shortcut
        // and issues menu, each on its own issue.
        actuallyTestReturnToSearchAfterTransitioning("XSS-2", (issue) -> issue.returnToSearch());
        actuallyTestReturnToSearchAfterTransitioning("XSS-9", (issue) -> issue.returnToSearchUsingKeyboardShortcut());
        actuallyTestReturnToSearchAfterTransitioning("XSS-10", (issue) -> issue.returnToSearchUsingIssuesMenu());
    }

    private void actuallyTestReturnToSearchAfterTransitioning(String issueKey, Function<IssueDetailComponent, IssuesPage> function) throws InterruptedException
    {
        // One second of server delay; the test later sleeps twice this (2000 ms) so the delayed
        // response has arrived before the check.
        long delay = SECONDS.toMillis(1);
        SlomoClient slomoClient = new SlomoClient(environmentData);

        IssueDetailComponent issuePage = chooseIssue(issueKey);

        // set a delay on AjaxIssueAction!default.jspa
        SlomoPattern slomoPattern = slomoClient.setDelay(".*AjaxIssueAction!default\\.jspa.*", delay);
        try
        {
            // Starts a workflow transition and waits for the issue-update trace.
            issuePage.startProgress("jira.issue.update");

            // nav away from an issue after starting a transition, and wait for twice the slomo delay before returning
            function.apply(issuePage);

            // juuuust enough time to ensure the actual navigation to the Issues page
            // (and not back to the transitioning issue)
            Thread.sleep(delay * 2);
            // Once the delayed response arrives, the browser must stay on the search page and not
            // jump back to the transitioned issue.
            assertFalse(issuePage.isAt());
        }
        finally
        {
            // cleanup (in case the assertions fail)
            slomoClient.removeDelay(slomoPattern.id);
        }
    }

    @Test
    public void testGoToViewInvalidIssueShowsError() throws IOException
    {
        // Enables flags and logs in again; the returned page is not stored, so the results table
        // below comes from the issuesPage field set in setUpTest.
        flags.enableFlags();
        logInToBlankIssuesPage(ADMIN_USER, ADMIN_PASS);
        // Deleting the project removes XSS-12, so navigating to it must produce an error message
        // instead of the issue.
        backdoor.project().deleteProject("XSS");
        final ResultsTableComponent resultsTableComponent = issuesPage.getResultsTable();
        final AuiErrorMessage issueDoesNotExistPage = resultsTableComponent.navigateAndExpectError("XSS-12", getIssueURL("XSS-12", ""));
        assertThat("Test issue does not exist", issueDoesNotExistPage.getText(), containsString(getErrorMessage()));

        // The URL after the error is shaped by the subclass, which decides how an invalid key
        // appears in it.
        assertCurrentURL(getInvalidIssueURL("XSS-12", ""));
    }

    @Test
    public void shouldEditIssueOutsideOfSearchContext()
    {
        // XSS-17 is opened under a project=BULK search it does not belong to; the edit dialog must
        // still open for that issue.
        final IssueDetailComponent issuePage = goToIssuePage("XSS-17", "project=BULK");

        final FormDialog editDialog = issuePage.openEditDialog();
        assertTrue(editDialog.getTitle().contains("Edit Issue : XSS-17"));
    }

    @Test
    public void testViewIssueWithCommentPermaLinkRespectFocusedComment()
    {
        // Builds a comment permalink: the issue URL plus the query and anchor from
        // getUrlFragmentForCommentPermaLink for comment 10270.
        String frag = getIssueURL("XSS-17") + "?" + getUrlFragmentForCommentPermaLink("10270");
        IssueDetailComponent issueDetailComponent = directNavigateToViewIssueUrl(frag, "XSS-17");
        Poller.waitUntilTrue("The comment should be focused", issueDetailComponent.commentIsFocused("10270"));
        // The subclass decides what the browser URL becomes after a permalink load.
        assertCurrentURL(getBrowserUrlAfterLoadingWithCommentPermaLink("XSS-17", "10270"));
    }

    @Test
    public void testViewIssueShouldRespectTwixiePreferences()
    {
        issuesPage.getResultsTable();
        IssueDetailComponent issueDetailComponent = chooseIssue("BULK-84");

        // Expand details twixie
        if (!issueDetailComponent.isDetailsTwixieOpen())
        {
            issueDetailComponent.clickDetailsTwixie();
        }
        assertEquals("Details block should be expanded", true, issueDetailComponent.isDetailsTwixieOpen());
        // collapse details twixie
        issueDetailComponent.clickDetailsTwixie();
        assertEquals("Details block should be collapsed", false, issueDetailComponent.isDetailsTwixieOpen());

        // ensure twixie state was saved
        issueDetailComponent.returnToSearch().waitForResultsTable();
        issueDetailComponent = chooseIssue("BULK-84");
        assertEquals("Details block should be collapsed", false, issueDetailComponent.isDetailsTwixieOpen());

        String frag = getIssueURL("BULK-84");
        // A full page load from the URL checks the saved state is applied when the server renders
        // the page too.
        issueDetailComponent = directNavigateToViewIssueUrl(frag, "BULK-84");
        assertEquals("Details block should be collapsed", false, issueDetailComponent.isDetailsTwixieOpen());

        // Reopens the block so the saved preference is back at its default for later tests.
        issueDetailComponent.clickDetailsTwixie(); // set state back to default (twixie open)
    }

    @Test
    public void testIssueActionsKeepTheCorrectURLOnStandaloneViewIssue()
    {
        String frag = getIssueURL("BULK-84");
        IssueDetailComponent issue = directNavigateToViewIssueUrl(frag, "BULK-84");
        // The standalone issue URL must stay unchanged after each action below; a timed assertion
        // allows for scripts that rewrite the URL after the page loads.
        assertCurrentURLTimed("The url should be " + frag + " on page load", frag);

        issue.addCommentUsingFooterLink("hahahaha");
        assertCurrentURLTimed("The url should still be " + frag + " after adding a comment", frag);

        issue.addCommentUsingHeaderLink("hahahaha");
        assertCurrentURLTimed("The url should still be " + frag + " after adding a comment", frag);

        // Start a transition, then close all the flag messages
        issue.startProgress("jira.issue.update");
        // Flags raised by the transition are closed before the URL check.
        auiFlags.closeAllFlags();
        assertCurrentURLTimed("The url should still be " + frag + " after doing a workflow transition", frag);

        issue.summary().editSaveWait("POKEMON! Gotta Catch'em Alllllll");
        assertCurrentURLTimed("The url should still be " + frag + " after doing an inline edit", frag);
    }

    @Test
    public void testDefaultCommentCollapsingAmount()
    {
        final IssueDetailComponent issueDetailComponent = loadIssueFromTable("BULK-4");
        final CommentsActivityTab commentsActivityTab = issueDetailComponent.activityTabs().openComments();
        // With default settings BULK-4's 19 comments collapse to the 5 most recent.
        assertEquals("Number of comments has not been limited", 5L, commentsActivityTab.getVisibleComments().size());
    }

    @Test
    public void testNumberOfCommentsCollapsedCorrectly()
    {
        // With 19 comments and 5 shown, 14 would be hidden; since 14 is at least the minimum of 4,
        // collapsing still happens and 5 stay visible.
        backdoor.applicationProperties().setString("jira.comment.collapsing.minimum.hidden", "4");
        final IssueDetailComponent issueDetailComponent = loadIssueFromTable("BULK-4");
        final CommentsActivityTab commentsActivityTab = issueDetailComponent.activityTabs().openComments();
        assertEquals("Number of comments is limited", 5L, commentsActivityTab.getVisibleComments().size());
    }

    /**
     * BULK-4 // Should show all 19 comments
     */
    @Test
    public void testDisableCommentCollapsingDoesNotLimitComments()
    {
        // A minimum of 0 turns collapsing off, so all 19 comments render.
        backdoor.applicationProperties().setString("jira.comment.collapsing.minimum.hidden", "0");
        final IssueDetailComponent issueDetailComponent = loadIssueFromTable("BULK-4");
        final CommentsActivityTab commentsActivityTab = issueDetailComponent.activityTabs().openComments();
        assertEquals("Number of comments has not been limited", 19L, commentsActivityTab.getVisibleComments().size());
    }

    @Test
    public void testMinimumCommentsHiddenLargerThanPossibleHidden()
    {
        // Only 14 comments could be hidden (19 minus the 5 shown), fewer than the minimum of 15,
        // so collapsing is skipped and all 19 show.
        backdoor.applicationProperties().setString("jira.comment.collapsing.minimum.hidden", "15");
        backdoor.applicationProperties().setString("user.issues.per.page", "131");
        final IssueDetailComponent issueDetailComponent = loadIssueFromTable("BULK-4");
        final CommentsActivityTab commentsActivityTab = issueDetailComponent.activityTabs().openComments();
        assertEquals("Number of comments has not been limited", 19L, commentsActivityTab.getVisibleComments().size());
    }


    /**
     * BULK-4 // This should show 19 comments
     */
    @Test
    public void testShowMoreCommentsShowsAllComments()
    {
        // Expanding the collapsed list must reveal every comment, 19 for BULK-4.
        final CommentsActivityTab commentsActivityTab = loadIssueFromTable("BULK-4").activityTabs().openComments().showMoreComments();
        assertEquals("Number of comments when showing all is correct", 19L, commentsActivityTab.getVisibleComments().size());
    }

    /**
     * BULK-4 // The limited comments in descending order must match the latest five of all comments
     */
    @Test
    public void testLimitedCommentsSortedDescending()
    {
        assertLimitedCommentsAreInCorrectOrder(false);
    }

    // Compares the IDs visible while collapsed with the newest five after expanding; in this file
    // it is only called with ascending set to false.
    private void assertLimitedCommentsAreInCorrectOrder(boolean ascending)
    {
        final IssueDetailComponent issueDetailComponent = loadIssueFromTable("BULK-4");

        System.out.println("Opening comment panel");
        CommentsActivityTab commentsActivityTab = issueDetailComponent.activityTabs().openComments();

        // Sorting is chosen explicitly so which end holds the newest comments is known before the
        // lists are compared.
        if (ascending)
        {
            commentsActivityTab = commentsActivityTab.sortAscending();
        }
        else
        {
            commentsActivityTab = commentsActivityTab.sortDescending();
        }

        // IDs visible while the list is still collapsed, taken before showMoreComments changes the
        // same tab.
        final List<Long> limitedComments = commentsActivityTab.getVisibleCommentsIds();

        commentsActivityTab.showMoreComments();

        final List<Long> expandedComments = commentsActivityTab.getVisibleCommentsIds();
        final List<Long> latestExpandedComments;
        if (ascending)
        {
            // last 5 comments
            latestExpandedComments = expandedComments.subList(expandedComments.size() - 5, expandedComments.size());
        }
        else
        {
            // the first 5 comments
            latestExpandedComments = expandedComments.subList(0, 5);
        }

        assertEquals("Last 5 comments when limited must be the latest 5 comments", latestExpandedComments, limitedComments);
    }

    /**
     * BULK-4 has 19 comments // Viewing a comment that is not in the last 5 comments directly from a link will show
     * all comments and show the correct comment
     */
    @Test
    public void testFocusedCommentInHiddenCommentsShowsAllComments()
    {
        // Comment 10064 is outside BULK-4's newest five, so focusing it must expand the whole list
        // and hide the show-more link.
        String frag = getIssueURL("BULK-4") + "?" + getUrlFragmentForCommentPermaLink("10064");
        IssueDetailComponent issueDetailComponent = directNavigateToViewIssueUrl(frag, "BULK-4");
        CommentsActivityTab commentsActivityTab = issueDetailComponent.activityTabs().openComments();
        assertTrue("Comment is not visible when it should be", commentsActivityTab.isCommentVisible(10064));
        assertFalse("Show more comments should not be showing", commentsActivityTab.isShowMoreCommentsVisible());
    }

    /**
     * BULK-4 has 19 comments // Viewing a comment that is in the last 5 comments directly from a link will only show
     * five comments (and the focused comment will be visible)
     */
    @Test
    public void testFocusedCommentWithinVisibleCommentsDoesNotShowAllComments()
    {
        // Comment 10222 is among the newest five, so the list stays collapsed and the show-more
        // link remains.
        String frag = getIssueURL("BULK-4") + "?" + getUrlFragmentForCommentPermaLink("10222");
        IssueDetailComponent issueDetailComponent = directNavigateToViewIssueUrl(frag, "BULK-4");
        CommentsActivityTab commentsActivityTab = issueDetailComponent.activityTabs().openComments();
        assertTrue("Comment is not visible when it should be", commentsActivityTab.isCommentVisible(10222));
        assertTrue("Show more comments should be showing", commentsActivityTab.isShowMoreCommentsVisible());
    }

    /**
     * QA-21 has 5 comments // An issue below the collapse threshold shows all comments
     */
    @Test
    public void testIssueBelowCollapseThresholdShowsAllComments()
    {
        final IssueDetailComponent issueDetailComponent = loadIssueFromTable("QA-21");
        CommentsActivityTab commentsActivityTab = issueDetailComponent.activityTabs().openComments();
        // QA-21 has only 5 comments, nothing would be hidden, so no collapsing and no show-more
        // link.
        assertEquals("Should be displaying all five comments", 5L, commentsActivityTab.getVisibleComments().size());
        assertFalse("Show more comments should not be showing", commentsActivityTab.isShowMoreCommentsVisible());
    }

    @Test
    public void testAddingCommentDoesNotLosePager()
    {
        // Opens whatever row setUpTest left selected; after each kind of comment add, the
        // next/previous pager must still be present.
        IssueDetailComponent issueDetailComponent = chooseIssue(issuesPage.getResultsTable().getSelectedIssueKey());
        issueDetailComponent.addCommentUsingFooterLink("Some generic comment comment");
        Poller.waitUntilTrue(issueDetailComponent.hasNextPreviousPagerTimed());

        issueDetailComponent.addCommentUsingHeaderLink("Some generic comment comment");
        Poller.waitUntilTrue(issueDetailComponent.hasNextPreviousPagerTimed());
    }

    @Test
    public void testIssueContentShowsShareButton()
    {
        IssueDetailComponent issue = chooseIssue(issuesPage.getResultsTable().getSelectedIssueKey());
        // The share button is checked on load and again after each comment add, since adding a
        // comment refreshes the issue content.
        Poller.waitUntilTrue(issue.hasShareButton());

        issue.addCommentUsingFooterLink("test comment");
        Poller.waitUntilTrue(issue.hasShareButton());

        issue.addCommentUsingHeaderLink("test comment");
        Poller.waitUntilTrue(issue.hasShareButton());
    }

    @Test
    public void testPageTitle()
    {
        // Expected document title contains the issue key and summary; the search-page title
        // contains the navigator title and project-specific text from the restored data.
        final String issueTitle = "[XSS-17] asdasdasdasd 10:57am - Testing Bulk Move";
        final String issueNavTitle = "Issue Navigator - Testing Bulk Move";
        IssueDetailComponent issue = chooseIssue("XSS-17");

        Poller.waitUntil("View issue title should contain issue summary", pageTitle(), containsString(issueTitle));

        // Go back to the search page
        issue.returnToSearch();

        // Returning to search by script must replace the view-issue title.
        Poller.waitUntil("Title should be updated after returning to search", pageTitle(), containsString(issueNavTitle));

        // Navigate to the page.
        IssueDetailComponent issue1 = directNavigateToViewIssueUrl(getIssueURL("XSS-17", ""), "XSS-17");

        // Expect "[XSS-17] asdasdasdasd 10:57am - Testing Bulk Move"
        final String message = "Server-rendered view issue title should contain issue summary";
        Poller.waitUntil(message, pageTitle(), containsString(issueTitle));

        // Go back to the search page
        issue1.returnToSearch();

        Poller.waitUntil("Title should be updated after returning to search from server-rendered issue", pageTitle(), containsString(issueNavTitle));
    }

    @Test
    public void testToolsMenuAfterStandaloneIssue()
    {
        IssueDetailComponent issuePage = goToIssuePage("XSS-17");
        // No assertion follows; the test passes if returning by keyboard shortcut from a
        // standalone issue can bind the issues page.
        issuesPage = issuePage.returnToSearchUsingKeyboardShortcut();
    }

    @Test
    public void testMissingIssueReturnToSearch()
    {
        // The test does not apply when the sidebar is on, so it returns without checking.
        if(sidebarDarkFeatureState.isEnabled()) { return; }

        IssueErrorComponent errorPage = goToInvalidIssuePage("XSS-1234");
        // Passes if the error page offers a working return-to-search link.
        errorPage.clickReturnToSearch();
    }

    @Test
    public void testWorkflowButtonMissingWhenLessThanThreeTransitions()
    {
        IssueDetailComponent issuePage = goToIssuePage("XSS-7");
        // XSS-7 is expected to have too few transitions for the extra workflow button.
        assertFalse(issuePage.hasMoreTransitions());

        issuePage = goToIssuePage("BULK-101");
        assertTrue(issuePage.hasMoreTransitions());

        // Closing BULK-101 changes its status, leaving fewer transitions, so the button must
        // disappear both right away and after a reload.
        issuePage.closeIssue("jira.issue.update");

        assertFalse(issuePage.hasMoreTransitions());

        issuePage = goToIssuePage("BULK-101");
        assertFalse(issuePage.hasMoreTransitions());
    }

    @Test
    public void testNonAsciiUsernameCanChangeIssueTabs()
    {
        // Non-ASCII username containing a space and a plus sign, used as both username and
        // password, to exercise encoding when tabs are loaded by AJAX.
        final String username = "тест +";

        backdoor.usersAndGroups().addUser(username);
        issuesPage = logInToIssuesPage(username, username);

        IssueDetailComponent issuePage = goToIssuePage("BULK-47");
        issuePage.activityTabs().openHistory();

        final CommentsActivityTab commentsActivityTab = issuePage.activityTabs().openComments();
        // Opening history first then comments checks that switching tabs works for this user; at
        // least one comment must come back.
        assertTrue(commentsActivityTab.getVisibleComments().size() > 0);
    }

    @Test
    public void testOpeningAnIssueUpdatesCurrentProject()
    {
        // Searches two projects in ascending key order and opens BLUK-6; the header's current
        // project must follow each issue opened.
        final IssueDetailComponent issue = loadIssueFromSearch("BLUK-6", "project in (BULK, BLUK) ORDER BY key ASC");

        JiraHeader jiraHeader = product.getPageBinder().bind(JiraHeader.class);

        jiraHeader.getProjectsMenu().open();
        assertThat("The Current Project is Bulk Move 2 (BLUK)", jiraHeader.getProjectsMenu().getCurrentProject().getText(), CoreMatchers.is("Bulk Move 2 (BLUK)"));
        jiraHeader.getProjectsMenu().close();

        // The asserts expect the next issue in this ordering to belong to BULK, so the current
        // project must switch without a full page load.
        issue.nextIssue();
        jiraHeader = product.getPageBinder().bind(JiraHeader.class);
        jiraHeader.getProjectsMenu().open();
        assertThat("The Current Project is Bulk Move 1 (BULK)", jiraHeader.getProjectsMenu().getCurrentProject().getText(), CoreMatchers.is("Bulk Move 1 (BULK)"));
        jiraHeader.getProjectsMenu().close();


        goToIssuePage("XSS-7");
        jiraHeader = product.getPageBinder().bind(JiraHeader.class);
        jiraHeader.getProjectsMenu().open();
        // The XSS project name contains HTML markup; the menu text must show it as literal
        // characters, proving it is escaped rather than rendered.
        assertThat("The Current Project is XSS", jiraHeader.getProjectsMenu().getCurrentProject().getText(), CoreMatchers.is("<iframe src=\"http://www.google.com\"></iframe> (XSS)"));
        jiraHeader.getProjectsMenu().close();
    }

    @Test
    public void testStalkerBarFollowsTheScroll()
    {
        if(sidebarDarkFeatureState.isEnabled()) { return; }

        IssueDetailComponent issuePage = goToIssuePage("QA-34");
        // Scrolls so the comment button is in view; the header bar must then stay pinned to the
        // top of the window.
        issuePage.bringCommentButtonIntoView();
        assertTrue("The stalker bar is still visible", issuePage.isStalkerPinnedToTopOfWindow());

    }

    @Test
    public void testWhetherThePageHasTheCorrectTitle()
    {
        IssueDetailComponent issuePage = goToIssuePage("QA-31");
        // Window title format is "[key] summary - project name".
        assertThat(issuePage.getWindowTitle(), is("[QA-31] CLONE - Testing label stuff - Testing Bulk Move"));
    }

    @Test
    public void testGoToMovedIssueRedirectCorrectUrlAndIssue()
    {
        ViewIssuePage viewIssuePage = product.goToViewIssue("XSS-17");

        IssueMenu issueMenu = viewIssuePage.getIssueMenu();
        issueMenu.invoke(DefaultIssueActions.MOVE);

        final MoveIssuePage moveIssuePage = product.getPageBinder().bind(MoveIssuePage.class, "XSS-17");
        moveIssuePage.setNewProject("BULK");
        // Moving XSS-17 into BULK gives it the next free BULK key in the restored data, BULK-109.
        final ViewIssuePage issuePage = moveIssuePage.next().next().move();

        assertThat(issuePage.getIssueKey(), is("BULK-109"));

        // The old key's URL must redirect; binding with "BULK-109" only succeeds after the
        // redirect.
        product.getTester().getDriver().navigate().to(product.getProductInstance().getBaseUrl() + new ViewIssuePage("XSS-17").getUrl());
        viewIssuePage = product.getPageBinder().bind(ViewIssuePage.class, "BULK-109");
        assertThat(viewIssuePage.getIssueKey(), equalTo("BULK-109"));
    }

    @Test
    public void testArchivedProject()
    {
        // Restores the same data under a license that allows archiving, then enables the archiving
        // features the banner depends on.
        product.backdoor().restoreDataFromResource("TestInlineEdit.zip", LicenseKeys.COMMERCIAL_FOR_ARCHIVING.getLicenseString());
        backdoor.darkFeatures().enableForSite(featureFlag("com.atlassian.jira.projects.archiving"));
        backdoor.darkFeatures().enableForSite(featureFlag("com.atlassian.jira.issues.archiving"));

        ViewIssuePage viewIssuePage = product.goToViewIssue("XSS-17");

        assertFalse("Banner is not present", isArchivedProjectState());

        // Each state change is followed by reloading the issue, since the banner is only checked
        // on a freshly loaded page.
        product.backdoor().project().archiveProject("XSS");

        viewIssuePage = product.goToViewIssue("XSS-17");

        assertTrue("Banner is present", isArchivedProjectState());

        product.backdoor().project().restoreProject("XSS");

        viewIssuePage = product.goToViewIssue("XSS-17");

        assertFalse("Banner is present", isArchivedProjectState());
    }

    @Test
    public void testArchivedIssueState()
    {
        product.backdoor().restoreDataFromResource("TestInlineEdit.zip", LicenseKeys.COMMERCIAL_FOR_ARCHIVING.getLicenseString());
        backdoor.darkFeatures().enableForSite(featureFlag("com.atlassian.jira.issues.archiving"));

        IssueDetailComponent issuePage = goToIssuePage("XSS-17");

        // Archiving in place must show the banner at once, and again after a reload.
        issuePage.archiveIssue("jira.issue.update");
        assertTrue(isArchivedIssueState());

        goToIssuePage("XSS-17");
        assertTrue(isArchivedIssueState());

        // Restoring acts through the component bound before the reload, then the banner must go
        // away.
        issuePage.restoreIssue("jira.issue.update");
        assertFalse(isArchivedIssueState());
    }

    @Test
    public void testArchivedIssueInArchivedProjectState()
    {
        product.backdoor().restoreDataFromResource("TestInlineEdit.zip", LicenseKeys.COMMERCIAL_FOR_ARCHIVING.getLicenseString());
        backdoor.darkFeatures().enableForSite(featureFlag("com.atlassian.jira.projects.archiving"));
        backdoor.darkFeatures().enableForSite(featureFlag("com.atlassian.jira.issues.archiving"));

        IssueDetailComponent issuePage = goToIssuePage("XSS-17");

        issuePage.archiveIssue("jira.issue.update");
        assertTrue(isArchivedIssueState());

        // While the project is archived its banner is shown; once the project is restored the
        // issue's own archived banner must return, since the issue is still archived.
        product.backdoor().project().archiveProject("XSS");
        goToIssuePage("XSS-17");
        assertTrue(isArchivedProjectState());

        product.backdoor().project().restoreProject("XSS");
        goToIssuePage("XSS-17");
        assertTrue(isArchivedIssueState());
    }

    // True only if the banner carries the project-archived text and the project name is rendered
    // as a span element; a missing element from either lookup gives false instead of failing the
    // test.
    private boolean isArchivedProjectState()
    {
        final WebDriver driver = product.getTester().getDriver();
        try
        {
            return getArchivedState().getText().contains("This issue belongs to an archived project")
                    && driver.findElement(By.id("project-name-val")).getTagName().equalsIgnoreCase("span");
        }
        catch (final NoSuchElementException e)
        {
            return false;
        }
    }

    // True only if the banner carries the issue-archived text; a missing banner gives false.
    private boolean isArchivedIssueState()
    {
        try
        {
            return getArchivedState().getText().contains("This issue is archived");
        }
        catch (final NoSuchElementException e)
        {
            return false;
        }
    }

    private WebElement getArchivedState() throws NoSuchElementException
    {
        // The selector is scoped to the issue content, so a matching element elsewhere on the page
        // is not picked up.
        return product.getTester().getDriver().findElement(By.cssSelector("#issue-content #issue-header-archived"));
    }

    private void disableInlineEdit()
    {
        // Turns inline edit off site-wide through an application option.
        backdoor.applicationProperties().setOption("jira.issue.inline.edit.disabled", true);
    }

    private IssueDetailComponent loadIssueFromSearch(final String issueKey, final String search)
    {
        // jqlSearch's result replaces issuesPage before chooseIssue runs, because chooseIssue
        // reads the results table from that field.
        issuesPage = jqlSearch(search);
        issuesPage.getResultsTable();

        return chooseIssue(issueKey);
    }

    private IssueDetailComponent loadIssueFromTable(final String issueKey)
    {
        // Searches for the single key, e.g. "BULK-4" becomes the JQL "issuekey = BULK-4", so the
        // table holds only that issue before it is opened.
        return loadIssueFromSearch(issueKey, "issuekey = " + issueKey);
    }

    // The subclass returns the URL the browser is expected to show after a comment permalink
    // loads.
    abstract protected String getBrowserUrlAfterLoadingWithCommentPermaLink(String issueKey, String commentId);

    // The subclass returns the text expected on the error page for a key that no longer exists.
    abstract protected String getErrorMessage();

    abstract protected String getHeaderFilterTraceKey();
    // Default trace key for a completed search; subclasses may override it and the related keys
    // below.
    protected String getSearchFinishedTraceKey()
    {
        return "jira.search.finished";
    }

    // Trace key for a search finished on a full page load, as opposed to the AJAX case below.
    protected String getPageReloadSearchFinishedTraceKey(){
        return "jira.search.finished.initial";
    }
    protected String getAJAXSearchFinishedTraceKey(){
        return "jira.search.finished.secondary";
    }

    // Binds the header afresh so it reflects the current page, then opens its issues menu and
    // returns it.
    protected IssuesMenu getIssuesMenu()
    {
        JiraHeader header = product.getPageBinder().bind(JiraHeader.class);
        return header.getIssuesMenu().open();
    }

    // The subclass builds the path, relative to the base URL, for viewing an issue with the given
    // search parameters.
    abstract protected String getIssueURL(String issueKey, String params);

    abstract protected String getInvalidIssueURL(String issueKey, String invalidIssueKey);

    // Trace keys the subclass returns; chooseIssue, goToIssuePageViaKey and waitForIssueRefresh
    // wait on the view-issue one.
    abstract protected String getReturnToSearchTraceKey();

    abstract protected String getViewIssueTraceKey();

    // Builds the query and anchor for a comment permalink; e.g. "10270" gives
    // "focusedCommentId=10270&page=...comment-tabpanel#comment-10270".
    protected String getUrlFragmentForCommentPermaLink(String commentId)
    {
        return "focusedCommentId=" + commentId + "&page=com.atlassian.jira.plugin.system.issuetabpanels:comment-tabpanel#comment-" + commentId;
    }

    protected IssueDetailComponent chooseIssue(String issueKey)
    {
        // The checkpoint is taken before clicking so the wait below only accepts a view-issue
        // trace caused by this navigation.
        final Tracer checkpoint = traceContext.checkpoint();
        final IssueDetailComponent issueDetailComponent = issuesPage.getResultsTable().navigateToIssueDetailPage(issueKey);
        traceContext.waitFor(checkpoint, getViewIssueTraceKey());
        return issueDetailComponent;
    }

    // The caller must take the tracer before the action that refreshes the issue, or an earlier
    // event may satisfy the wait.
    protected void waitForIssueRefresh(Tracer tracer)
    {
        traceContext.waitFor(tracer, getViewIssueTraceKey());
    }

    /**
     * Returns true if the binder can bind to the page
     */
    protected static class CanBind extends AbstractTimedCondition
    {
        private final DelayedBinder binder;

        public CanBind(DelayedBinder binder)
        {
            // Passes 100 and 100 to the base condition as its timing settings.
            super(100, 100);
            this.binder = binder;
        }

        @Override
        protected Boolean currentValue()
        {
            return binder.canBind();
        }
    }

    // Sends the given keystrokes to the results table, with the same checkpoint-then-wait steps as
    // chooseIssue.
    protected IssueDetailComponent goToIssuePageViaKey(final CharSequence key)
    {
        Tracer checkpoint = traceContext.checkpoint();
        IssueDetailComponent issueDetailComponent = issuesPage.getResultsTable().selectIssueUsingKey(key);
        traceContext.waitFor(checkpoint, getViewIssueTraceKey());
        return issueDetailComponent;
    }

    protected IssueDetailComponent directNavigateToViewIssueUrl(String fragment, String issueKey)
    {
        //goto view Issue
        String urlToGo = product.getProductInstance().getBaseUrl() + fragment;
        product.getTester().getDriver().navigate().to(urlToGo);

        PageBinder binder = product.getPageBinder();
        // A delayed binder does not bind yet; it is polled through CanBind until the page is
        // ready.
        DelayedBinder<IssueDetailComponent> issueBinder = binder.delayedBind(IssueDetailComponent.class, issueKey);
        TimedQuery<Boolean> canBind = new CanBind(issueBinder);

        // Fails with this message if the issue cannot be bound in time, otherwise returns the
        // bound component.
        Poller.waitUntilTrue("Failed to bind to " + issueKey + " on navigating via url with search context", canBind);
        return issueBinder.get();
    }
}
