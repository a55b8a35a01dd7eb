/*
 * Browser tests for the order-by panel in the split layout. They check the panel's label, field id
 * and sort direction after a new search, a saved filter and JQL searches, and that clicking the
 * label flips the direction. They also check the field drop-down: its ten-item limit, text
 * filtering, footer, orderable-only contents and keyboard opening. setUpTest creates fifteen extra
 * version custom fields, then logs in as sysadmin and binds the split layout. TraceContext
 * checkpoints mark a moment in time, and waitForIssueAndResults(tracer) waits for results that
 * load after that checkpoint. A new checkpoint must therefore be taken before each action that
 * reloads results, or the wait could match an earlier load.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver;

import com.atlassian.jira.nimblefunctests.annotation.Restore;
import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.categories.JQLTest;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.splitview.OrderByDropDown;
import com.atlassian.jira.plugin.issuenav.pageobjects.splitview.OrderByPanel;
import com.atlassian.jira.plugin.issuenav.pageobjects.splitview.SplitLayout;
import com.atlassian.pageobjects.elements.Option;
import com.atlassian.pageobjects.elements.query.Conditions;
import com.atlassian.pageobjects.elements.query.Poller;

import java.util.List;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import static com.atlassian.pageobjects.elements.Options.full;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

@Category(JQLTest.class)
@Restore("TestInlineEdit.zip")
public class TestSplitLayoutOrderBy extends KickassWebDriverTestCase
{
    private IssuesPage issuesPage;
    private SplitLayout splitLayout;
    /**
     * Bound once in setUp; it hands out checkpoints that are stored in tracer.
     */
    private TraceContext traceContext;
    /**
     * Replaced after setup and before each reload in the tests, so each wait sees only events
     * after the latest checkpoint.
     */
    private Tracer tracer;

    @Override
    protected void setUpTest()
    {
        // Creates "Ze Field 0" to "Ze Field 14". These fifteen orderable fields push the drop-down
        // past its ten-item limit, both unfiltered and when filtering by "z", since all fifteen
        // names contain it.
        for (int i = 0; i < 15; i++)
        {
            backdoor.customFields().createCustomField("Ze Field " + i, "Test field" + i,
                    "com.atlassian.jira.plugin.system.customfieldtypes:version",
                    "com.atlassian.jira.plugin.system.customfieldtypes:versionsearcher");
        }
        traceContext = product.getPageBinder().bind(TraceContext.class);
        // Checkpoint taken before login so getSplitLayout(tracer) waits for the first page load.
        tracer = traceContext.checkpoint();
        // Log in as sysadmin and go to the plain filter page (no filter id).
        issuesPage = logInToIssuesPageAsSysadmin("?jql=");
        // The split layout is bound once here and reused by every test in the class.
        splitLayout = issuesPage.getSplitLayout(tracer);
        super.setUpTest();
        // A fresh checkpoint after setup means a test's first wait ignores the initial page load.
        tracer = traceContext.checkpoint();
    }

    @Test
    public void newFilterShouldNotHaveOrder() throws Exception
    {
        // Filter without filterId means its a new, unsaved search
        final OrderByPanel orderBy = splitLayout.getOrderByPanel();
        // A search with no filter id has no sort yet: the label is just "Order by", and the field
        // id and direction are null.
        Poller.waitUntilTrue("new filter should not have order",
                Conditions.and(
                        Conditions.isEqual("Order by", orderBy.getOrderByText()),
                        Conditions.isEqual(null, orderBy.getOrderByFieldId()),
                        Conditions.isEqual(null, orderBy.getOrderByDirection())));
    }

    @Test
    public void myOpenIssuesShouldBeOrderedByUpdatedAscending() throws Exception
    {
        // Selecting filter -1 must give the label "Order by Updated", field updated and direction
        // DESC.
        issuesPage.getFilters().selectFilter(-1L);
        OrderByPanel orderBy = splitLayout.waitForIssueAndResults(tracer).getOrderByPanel();
        Poller.waitUntilTrue("results should be ordered by updated ASC",
                Conditions.and(
                        Conditions.isEqual("Order by Updated", orderBy.getOrderByText()),
                        Conditions.isEqual("updated", orderBy.getOrderByFieldId()),
                        Conditions.isEqual("DESC", orderBy.getOrderByDirection())));
    }

    @Test
    public void advancedSearchShouldBeOrderedByOrderByClause() throws Exception
    {
        // The panel must follow the ORDER BY clause of the advanced JQL, including its direction.
        issuesPage.getAdvancedQuery().searchAndWait("order by lastViewed DESC");

        OrderByPanel orderBy = splitLayout.waitForIssueAndResults(tracer).getOrderByPanel();
        Poller.waitUntilTrue("results should be ordered by lastViewed DESC",
                Conditions.and(
                        Conditions.isEqual("Order by Last Viewed", orderBy.getOrderByText()),
                        Conditions.isEqual("lastViewed", orderBy.getOrderByFieldId()),
                        Conditions.isEqual("DESC", orderBy.getOrderByDirection())));
        // New checkpoint before the second search; without it the wait could return on the first
        // search's results.
        tracer = traceContext.checkpoint();

        issuesPage.getAdvancedQuery().searchAndWait("order by lastViewed ASC");
        orderBy = splitLayout.waitForIssueAndResults(tracer).getOrderByPanel();
        Poller.waitUntilTrue("results should be ordered by lastViewed ASC",
                Conditions.and(
                        Conditions.isEqual("Order by Last Viewed", orderBy.getOrderByText()),
                        Conditions.isEqual("lastViewed", orderBy.getOrderByFieldId()),
                        Conditions.isEqual("ASC", orderBy.getOrderByDirection())));
    }

    @Test
    public void clickingTheOrderByTextShouldInvertTheSortOrder() throws Exception
    {
        issuesPage.getAdvancedQuery().searchAndWait("order by updated ASC");
        OrderByPanel orderBy = splitLayout.waitForIssueAndResults(tracer).getOrderByPanel();
        // Checkpoint taken after the ASC results are in, so the next wait covers only the reload
        // caused by the click.
        tracer = traceContext.checkpoint();
        // Clicking the label keeps the field and flips the direction, so updated ASC becomes
        // updated DESC.
        orderBy.clickOrderByButton();

        orderBy = splitLayout.waitForIssueAndResults(tracer).getOrderByPanel();
        Poller.waitUntilTrue("clicking 'order by' text should invert the sort order",
                Conditions.and(
                        Conditions.isEqual("Order by Updated", orderBy.getOrderByText()),
                        Conditions.isEqual("updated", orderBy.getOrderByFieldId()),
                        Conditions.isEqual("DESC", orderBy.getOrderByDirection())));
        // we also expect that the first issue should be highlighted
        Poller.waitUntilEquals("the 1st issue should be highlighted after changing sort", "ARA-1", splitLayout.issueList().getHighlightedIssueKey());
    }

    @Test
    public void serverRenderedSplitViewRespectsClickingOrderByText() throws Exception
    {
        // Reloads the empty-JQL page from the server, then runs the same steps as the inversion
        // test.
        issuesPage = logInToIssuesPageAsSysadmin("?jql=");
        // reuse the same test on the server-rendered page
        clickingTheOrderByTextShouldInvertTheSortOrder();
    }

    @Test
    public void clickingItemsInTheOrderByDropDownChangesTheSortOrder() throws Exception
    {
        // With filter -4, the drop-down must leave out created, which is the field this filter
        // already sorts on.
        issuesPage.getFilters().selectFilter(-4L);

        OrderByPanel orderBy = splitLayout.waitForIssueAndResults(tracer).getOrderByPanel();
        OrderByDropDown dropDown = orderBy.openDropDown();
        Poller.waitUntilTrue(dropDown.isOpen());
        // now() takes one snapshot of the options without polling, which is safe only after isOpen
        // has been waited for.
        List<Option> options = dropDown.getOptions().now();

        // should not have the created field as it is already sorting on it
        assertThat("field 'created' should not be in the drop-down because it's already in the order by text",
                options, not(hasItem(full("", "created", "Created"))));
        assertThat("field 'Assignee' should be in the drop-down",
                options, hasItem(full("", "assignee", "Assignee")));

        tracer = traceContext.checkpoint();
        // Picking a field directly sorts by it ascending, as the next check expects: assignee ASC.
        dropDown.selectOption("Assignee");

        orderBy = splitLayout.waitForIssueAndResults(tracer).getOrderByPanel();
        Poller.waitUntilTrue("straight up clicking on 'Assignee' should change the sort order",
                Conditions.and(
                        Conditions.isEqual("Order by Assignee", orderBy.getOrderByText()),
                        Conditions.isEqual("assignee", orderBy.getOrderByFieldId()),
                        Conditions.isEqual("ASC", orderBy.getOrderByDirection())));

        dropDown = orderBy.openDropDown();
        Poller.waitUntilTrue(dropDown.isOpen());

        options = dropDown.getOptions().now();

        // The fields swap: created, no longer the sort field, comes back, and assignee, now in
        // use, drops out.
        assertThat("field 'created' should be in the drop-down because we're now sorting by 'created'",
                options, hasItem(full("", "created", "Created")));

        assertThat("field 'assignee' should have been removed from the drop-down",
                options, not(hasItem(full("", "assignee", "Assignee"))));
    }

    @Test
    public void orderByDropDownShowsTheFirstTenMatchingFields() throws Exception
    {
        issuesPage.getFilters().selectFilter(-4L);

        OrderByPanel orderBy = splitLayout.waitForIssueAndResults(tracer).getOrderByPanel();

        OrderByDropDown dropDown = orderBy.openDropDown();
        Poller.waitUntilTrue(dropDown.isOpen());

        // first, we show the first 10 fields
        List<Option> options = dropDown.getOptions().now();
        // Exactly ten options show at first, even though setup added more orderable fields than
        // that.
        assertThat("order by drop-down should show first 10 fields only", options.size(), equalTo(10));

        // and then if we filter it, we only show a subset of fields
        dropDown.typeSearchText("fi");
        options = dropDown.getOptions().now();
        assertThat("Fix Version should be in the suggestions", options,
                hasItem(full("", "fixVersions", "Fix Version/s")));

        assertThat(options.size(), equalTo(1));
    }

    @Test
    public void dropDownFooterIsVisibleWheneverThereAreMoreFieldsToShow() throws Exception
    {
        issuesPage.getFilters().selectFilter(-4L);

        OrderByPanel orderBy = splitLayout.waitForIssueAndResults(tracer).getOrderByPanel();

        OrderByDropDown dropDown = orderBy.openDropDown();
        Poller.waitUntilTrue(dropDown.isOpen());

        // The "more fields..." footer must show both before and after filtering; with "z", the
        // fifteen Ze fields alone exceed ten.
        assertThat("footer should be visible on initial render", dropDown.getFooterText().now(), containsString("more fields..."));
        dropDown.typeSearchText("z");
        assertThat("footer should be visible after searching for fields", dropDown.getFooterText().now(), containsString("more fields..."));

    }

    @Test
    public void orderByDropdownOnlyIncludesOrderableFields() throws Exception
    {
        issuesPage.getFilters().selectFilter(-4L);

        OrderByPanel orderBy = splitLayout.waitForIssueAndResults(tracer).getOrderByPanel();

        OrderByDropDown dropDown = orderBy.openDropDown();
        Poller.waitUntilTrue(dropDown.isOpen());

        // searching for any non-orderable field returns no results
        dropDown.typeSearchText("Images");

        List<Option> options = dropDown.getOptions().now();
        assertThat("order by drop-down should show first 10 fields only", options.size(), equalTo(0));
    }

    @Test
    public void testOrderByDropDownUsingKeyboardShortcut()
    {
        issuesPage.getFilters().selectFilter(-4L);

        OrderByPanel orderBy = splitLayout.waitForIssueAndResults(tracer).getOrderByPanel();

        // The keyboard shortcut must open the same drop-down as clicking it does.
        OrderByDropDown dropDown = orderBy.openViaKeyboardShortcut();

        Poller.waitUntilTrue(dropDown.isOpen());
    }

}
