/*
 * Checks each JavaScript API method while the issue navigator shows its list layout. Every test
 * opens the navigator through the private getListLayout helper with an empty query and a selected
 * key, calls one API method, and asserts either its return value or the page state it changed,
 * such as the selected row, layout, focus, dialog or filter panel. Expected values, such as PERU-1
 * following SUM-1, depend on the data set restored by the base class.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.jsapi;

import com.atlassian.jira.plugin.issuenav.pageobjects.AdvancedQueryComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.BasicQueryComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssueDetailPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.filter.Filters;

import org.hamcrest.MatcherAssert;
import org.hamcrest.core.Is;
import org.junit.Test;

public class TestApiInListView extends TestApi
{

	@Test
	public void testApiMethodIsSelectedIssueAccessible()
	{
		getListLayout("?jql=", "PERU-1");

		MatcherAssert.assertThat(getIssuesAPI().isSelectedIssueAccessible(), Is.is(true));
	}

	@Test
	public void testApiMethodIssueIsVisible()
	{
		getListLayout("?jql=", "PERU-1");
		// In the list layout the API is expected to report issueIsVisible as false even though
		// PERU-1 is selected.
		MatcherAssert.assertThat(getIssuesAPI().issueIsVisible(), Is.is(false));
	}

	@Test
	public void testApiMethodViewSelectedIssue()
	{
		getListLayout("?jql=", "PERU-1");

		getIssuesAPI().viewSelectedIssue();

		IssueDetailPage fullScreenIssue = product.getPageBinder().bind(IssueDetailPage.class, "PERU-1");

		// isAt().now() checks at once, without waiting, that the full detail page for PERU-1 is
		// showing.
		MatcherAssert.assertThat(fullScreenIssue.isAt().now(), Is.is(true));
	}

	@Test
	public void testApiMethodOpenFocusShifter()
	{
		getListLayout("?jql=", "PERU-1");

        getIssuesAPI().openFocusShifter();

        MatcherAssert.assertThat(isShifterDialogOpen(), Is.is(true));
	}

    @Test
    public void testApiMethodFocusSearchWithBasicSearch()
    {
        BasicQueryComponent basicQuery = getListLayout("?jql=", "PERU-1").getBasicQuery();

        // Focus is moved to the body first so the assertion shows that focusSearch moved it into
        // the query field, not that it was already there.
        setFocusOnBody();

        getIssuesAPI().focusSearch();

        MatcherAssert.assertThat(basicQuery.isFocused(), Is.is(true));
    }

    @Test
    public void testApiMethodFocusSearchWithAdvancedSearch()
    {
        AdvancedQueryComponent advancedQuery = getListLayout("?jql=", "PERU-1").getAdvancedQuery();

        setFocusOnBody();

        getIssuesAPI().focusSearch();

        MatcherAssert.assertThat(advancedQuery.isFocused(), Is.is(true));
    }

	@Test
	public void testApiMethodGetSelectedIssueId()
	{
		getListLayout("?jql=", "SUM-1").getListLayout();

		MatcherAssert.assertThat(getIssuesAPI().getSelectedIssueId(), Is.is(10004L));
	}

	@Test
	public void testApiMethodGetSelectedIssueKey()
	{
		getListLayout("?jql=", "SUM-1");

		MatcherAssert.assertThat(getIssuesAPI().getSelectedIssueKey(), Is.is("SUM-1"));
	}

	@Test
	public void testApiMethodNextIssue()
	{
		// The returned page object is kept so the selected key can be read from its results table
		// after the API call.
		IssuesPage page = getListLayout("?jql=", "SUM-1").getListLayout();

		getIssuesAPI().nextIssue();

		MatcherAssert.assertThat(page.getResultsTable().getSelectedIssueKey(), Is.is("PERU-1"));
	}

    @Test
	public void testApiMethodSwitchLayouts()
	{
		IssuesPage issuePage = getListLayout("?jql=", "PERU-1");
        // Puts the page in list layout before toggling, so the first switch must give split layout
        // and the second must return to list.
        issuePage.getListLayout();

        // Change to split layout
        getIssuesAPI().switchLayouts();
        MatcherAssert.assertThat(issuePage.isSplitLayout(), Is.is(true));

        // Change back to list layout
        getIssuesAPI().switchLayouts();
        MatcherAssert.assertThat(issuePage.isListLayout(), Is.is(true));
	}

	@Test
	public void testApiMethodIsQueryValidForValidQuery()
	{
		getListLayout("?jql=", "PERU-1");

		MatcherAssert.assertThat(getIssuesAPI().isQueryValid(), Is.is(true));
	}

    @Test
    public void testApiMethodIsQueryValidForInvalidQuery()
    {
        AdvancedQueryComponent query = getListLayout("?jql=", "PERU-1").getAdvancedQuery();

        // Searching with text that is not valid JQL puts the navigator into the invalid-query
        // state the API is then asked about.
        query.searchAndWait("invalidQuery");

        MatcherAssert.assertThat(getIssuesAPI().isQueryValid(), Is.is(false));
    }

	@Test
	public void testApiMethodIsFullScreenIssueVisible()
	{
		getListLayout("?jql=", "PERU-1");
		MatcherAssert.assertThat(getIssuesAPI().isFullScreenIssueVisible(), Is.is(false));
	}


	@Test
	public void testApiMethodToggleFilterPanel()
	{
		Filters filters = getListLayout("?jql=", "PERU-1").getFilters();

		// Docking first fixes the starting state, so the two toggles must undock and then re-dock
		// the panel whatever state it loaded in.
		if (!filters.isDocked())
		{
			filters.dock();
		}

		getIssuesAPI().toggleFilterPanel();

		MatcherAssert.assertThat(filters.isDocked(), Is.is(false));

		getIssuesAPI().toggleFilterPanel();

		MatcherAssert.assertThat(filters.isDocked(), Is.is(true));
	}

	/**
	 * Logs in as sysadmin with the given query and selected key and returns the page switched to
	 * list layout; every test in this class starts through it.
	 */
	private IssuesPage getListLayout(String query, String key)
	{
		return logInToIssuesPageAsSysadmin(query, key).getListLayout();
	}
}
