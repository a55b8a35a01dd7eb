/*
 * Checks how quick-search text is turned into JQL, read back from the advanced query box after
 * each search. Test data is restored once for the class from TestSearching.zip, and setUpTest logs
 * in as sysadmin before each test. qsToJql runs one quick search, asserts the resulting JQL is
 * valid and returns it.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver;

import com.atlassian.jira.nimblefunctests.annotation.RestoreOnce;
import com.atlassian.jira.plugin.issuenav.categories.JQLTest;
import com.atlassian.jira.plugin.issuenav.pageobjects.AdvancedQueryComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Category(JQLTest.class)
@RestoreOnce("TestSearching.zip")
public class TestQuickSearch  extends KickassWebDriverTestCase {
    private IssuesPage issuesPage;

    @Override
    protected void setUpTest() {
        super.setUpTest();
        issuesPage = logInToIssuesPageAsSysadmin();
    }

    @Test
    public void testQueriesSmartAndDumb() {
        // Plain words become a quoted text search, while "fiji bug" resolves to project and
        // issue-type clauses from the restored data.
        assertEquals("text ~ \"dumb\"", qsToJql("dumb"));
        assertEquals("text ~ \"super dumb\"", qsToJql("super dumb"));
        assertEquals("project = FIJI AND issuetype = Bug", qsToJql("fiji bug"));

        assertEquals("", qsToJql(""));

        // In Java source, singleSlash is a backslash followed by "a"; the expected JQL doubles
        // that backslash inside the quotes.
        String singleSlash = "\\a";
        String textTildeQuotedEscapedSlash = "text ~ \"\\\\a\"";
        assertEquals("Expected a single slash to be escaped by a slash prefix", textTildeQuotedEscapedSlash, qsToJql(singleSlash));
        // A quoted input must come back with each double quote escaped by a backslash inside the
        // outer quotes.
        String doubleQuote = "\"a\"";
        String textTildeQuotedEscapedDoublequote = "text ~ \"\\\"a\\\"\"";
        assertEquals("Expected a doublequote to be escaped by a slash prefix", textTildeQuotedEscapedDoublequote, qsToJql(doubleQuote));
    }

    private String qsToJql(String quickSearchQuery) {
        issuesPage.quickSearch(quickSearchQuery);
        AdvancedQueryComponent advancedQuery = issuesPage.getAdvancedQuery();
        assertTrue(advancedQuery.jqlQueryIsValid()); // sanity check
        return advancedQuery.getCurrentQuery();
    }
}
