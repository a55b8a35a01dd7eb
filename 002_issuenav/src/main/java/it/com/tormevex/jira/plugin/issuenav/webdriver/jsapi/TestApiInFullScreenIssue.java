/*
 * Checks the JavaScript API while one issue is open in the full-page detail view. Each test logs
 * in with an empty query and a selected key, opens that issue from the list's results table, then
 * calls one API method and asserts its return value or the issue now shown.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.jsapi;

import com.atlassian.jira.plugin.issuenav.pageobjects.IssueDetailComponent;

import org.hamcrest.MatcherAssert;
import org.hamcrest.core.Is;
import org.junit.Test;

public class TestApiInFullScreenIssue extends TestApi
{

	/**
	 * Opens the given key from the list layout's results table and returns the detail component
	 * for that issue.
	 */
	private IssueDetailComponent getFullScreen(String query, String key)
	{
		return logInToIssuesPageAsSysadmin(query, key).getListLayout().getResultsTable().navigateToIssueDetailPage(key);
	}

	@Test
	public void testApiMethodGetSelectedIssueId()
	{
		getFullScreen("?jql=", "SUM-1");

		// 10004 is the id this test expects for SUM-1 in the restored data; the list-view test
		// expects the same value.
		MatcherAssert.assertThat(getIssuesAPI().getSelectedIssueId(), Is.is(10004L));
	}

	@Test
	public void testApiMethodGetSelectedIssueKey()
	{
		getFullScreen("?jql=", "SUM-1");

		MatcherAssert.assertThat(getIssuesAPI().getSelectedIssueKey(), Is.is("SUM-1"));
	}

	@Test
	public void testApiMethodNextIssue()
	{
		IssueDetailComponent detailPage = getFullScreen("?jql=", "SUM-1");

		getIssuesAPI().nextIssue();
		// Binds the detail component for the expected key before the assertion; the key itself is
		// then read from the earlier detailPage object.
		product.getPageBinder().bind(IssueDetailComponent.class, "PERU-1");

		MatcherAssert.assertThat(detailPage.getIssueKey(), Is.is("PERU-1"));
	}

	@Test
	public void testApiMethodPrevIssue()
	{
		IssueDetailComponent detailPage = getFullScreen("?jql=", "PERU-1");

		getIssuesAPI().prevIssue();
		product.getPageBinder().bind(IssueDetailComponent.class, "SUM-1");

		MatcherAssert.assertThat(detailPage.getIssueKey(), Is.is("SUM-1"));
	}

	@Test
	public void testApiMethodIsFullScreenIssueVisible()
	{
		getFullScreen("?jql=", "PERU-1");
		MatcherAssert.assertThat(getIssuesAPI().isFullScreenIssueVisible(), Is.is(true));
	}
}
