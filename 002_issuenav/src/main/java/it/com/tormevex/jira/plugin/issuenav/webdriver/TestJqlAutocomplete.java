/*
 * WebDriver checks on the advanced JQL search box: autocomplete suggestions for fields, operators
 * and operands, the validity indicator, and how Enter behaves with the suggestion dropdown open or
 * closed. Before each test, setUpTest restores a blank instance and logs in as sysadmin; most
 * tests then log in again as a normal user and work through the AdvancedQueryComponent of the
 * issues page. The combined test runs the private checks in order against the shared issuesPage
 * field, with help tips switched off for its duration. Each operator and operand helper types a
 * query prefix, collects the text of every li in the dropdown and asserts that each expected
 * string is among them, so extra suggestions never fail a check.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver;

import com.atlassian.jira.plugin.issuenav.categories.JQLTest;
import com.atlassian.jira.plugin.issuenav.pageobjects.AdvancedQueryComponent;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.pageobjects.elements.PageElement;

import java.util.ArrayList;
import java.util.List;

import org.hamcrest.Matchers;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.openqa.selenium.Keys;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.openqa.selenium.By.className;
import static org.openqa.selenium.By.cssSelector;
import static org.openqa.selenium.By.tagName;

@Category(JQLTest.class)
public class TestJqlAutocomplete extends KickassWebDriverTestCase {
    /**
     * Issues page under test; tests reassign it after each login or navigation so later calls act
     * on the page now shown.
     */
    private IssuesPage issuesPage;

    /**
     * Field names typed whole in the field-suggestion check; each must come back as the bold part
     * of the first suggestion.
     */
    private static final List<String> FIELDS = asList("project", "assignee", "createdDate", "filter", "affectedVersion");
    /**
     * Operator groups, concatenated per field type by the operator helpers to build the expected
     * suggestion set.
     */
    private static final List<String> RANGE_OPERATORS = asList("<=", ">=", ">", "<");
    private static final List<String> EQUALITY_OPERATORS = asList("=", "!=");
    private static final List<String> IS_EQUALITY_OPERATORS = asList("is", "is not");
    private static final List<String> LIST_OPERATORS = asList("in", "not in");
    private static final List<String> CHANGE_HISTORY_OPERATORS = asList("was", "was not", "changed");
    private static final List<String> CHANGE_HISTORY_LIST_OPERATORS = asList("was in", "was not in");

    @Override
    protected void setUpTest() {
        super.setUpTest();
        // Blank data gives the known users and the HSP project that the expected suggestion texts
        // depend on.
        administration.restoreBlankInstance();

        issuesPage = logInToIssuesPageAsSysadmin();
    }

    @Override
    public void afterMethod() {
       super.afterMethod();
    }

    @Test
    public void testJqlAutoCompleteAndJqlValidity() {
        // The finally block turns help tips back on even when an assertion fails, so the flag
        // change does not outlive this test.
        try {
            product.backdoor().flags().disableHelpTips();
            jqlAutoCompleteSuggestsFields();
            jqlAutoCompleteSuggestsCorrectAssigneeOperators();
            jqlAutoCompleteSuggestsCorrectDateOperators();
            jqlAutoCompleteSuggestsCorrectFilterOperators();
            jqlAutoCompleteOperandsForAssignee();
            jqlAutoCompleteOperandsForCreatedDate();

            // Runs last because it opens a saved filter and replaces issuesPage, which would
            // change the page the earlier checks expect.
            jqlValidityIsDeterminedCorrectly();
        } finally {
            product.backdoor().flags().enableHelpTips();
        }
    }

    @Test
    public void jqlAutocompleteShouldIgnorePerUserSetting(){
        // The preference is set before this user logs in, so the page loads with it; the assertion
        // shows suggestions appear anyway.
        backdoor.userProfile().preferences("fred").set("user.jql.autocomplete.disabled", true);

        issuesPage = logInToIssuesPage("fred", "fred");
        auiHelpTip.closeAll();

        final String field = "project";
        AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();

        PageElement suggestions = advancedQueryComponent.typeQueryAndGetSuggestions("project");
        assertEquals("auto complete should be enabled despite user preference (JRADEV-18221)", suggestions.find(cssSelector("b")).getText(), field);
    }

    @Test
    public void jqlEnterKeyShouldSubmitTheSearchIfAutocompleteIsClosed(){
        issuesPage = logInToIssuesPage("fred", "fred");
        auiHelpTip.closeAll();

        AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();

        PageElement suggestions = advancedQueryComponent.typeQueryAndGetSuggestions("project = HSP");

        assertTrue("Suggestions dropdown is present", suggestions.isVisible());
        // Escape closes the dropdown, so the following Enter submits the search instead of picking
        // a suggestion.
        advancedQueryComponent.getSearchInput().type(Keys.ESCAPE);

        issuesPage = advancedQueryComponent.submitUsingEnterAndWait();

        assertTrue("A new search has been performed", issuesPage.isQueryVisible());
    }

     @Test
    public void jqlSearchShouldBePerformedWhenInputEqualsToSuggestion(){
         issuesPage = logInToIssuesPage("fred", "fred");
         auiHelpTip.closeAll();

         AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();

         // The typed value is already the project name, so Enter here must submit even though the
         // dropdown is still visible.
         PageElement suggestions = advancedQueryComponent.typeQueryAndGetSuggestions("project = homosapien");

         assertTrue("Suggestions dropdown is present", suggestions.isVisible());

         issuesPage = advancedQueryComponent.submitUsingEnterAndWait();

         assertTrue("A new search has been performed", issuesPage.isQueryVisible());
     }

    @Test
    public void jqlSearchShouldBeSubmittableBy2EnterStrokes(){
        issuesPage = logInToIssuesPage("fred", "fred");
        auiHelpTip.closeAll();

        AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();

        PageElement suggestions = advancedQueryComponent.typeQueryAndGetSuggestions("project = HSP");

        assertTrue("Suggestions dropdown is present", suggestions.isVisible());

        // First Enter only applies the highlighted suggestion, turning "project = HSP" into
        // "project = homosapien"; the second Enter submits.
        advancedQueryComponent.getSearchInput().type(Keys.RETURN);

        assertThat(advancedQueryComponent.getCurrentQuery().trim(), Matchers.is("project = homosapien"));

        issuesPage = advancedQueryComponent.submitUsingEnterAndWait();

        assertTrue("A new search has been performed", issuesPage.isQueryVisible());
    }

    @Test
    public void jqlCheckFirstOptionSelected(){
        issuesPage = logInToIssuesPage("fred", "fred");
        auiHelpTip.closeAll();

        AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();

        PageElement suggestions = advancedQueryComponent.typeQueryAndGetSuggestions("project = HSP");

        assertTrue("Suggestions dropdown is present", suggestions.isVisible());

        // The first suggestion is highlighted as soon as the dropdown opens, which is why a single
        // Enter applies "homosapien (HSP)".
        assertEquals("First option should have 'active' class",suggestions.find(className("active")).getText(), "homosapien (HSP)");

        advancedQueryComponent.getSearchInput().type(Keys.RETURN);

        assertEquals("Suggestion was applied after pressing Enter", "project = homosapien", advancedQueryComponent.getCurrentQuery().trim());
    }

    /**
     * Types each bare field name and compares it with the bold text of the first suggestion found,
     * e.g. typing "project" must give a first suggestion whose bold part is "project".
     */
    private void jqlAutoCompleteSuggestsFields() {
        for (String field : FIELDS) {
            AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();

            PageElement suggestions = advancedQueryComponent.typeQueryAndGetSuggestions(field);

            assertEquals(suggestions.find(cssSelector("b")).getText(), field);
        }
    }

    private void jqlAutoCompleteSuggestsCorrectAssigneeOperators() {
        AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();

        // The trailing space moves autocomplete past the field name, so the dropdown lists
        // operators instead of fields.
        PageElement suggestions = advancedQueryComponent.typeQueryAndGetSuggestions("assignee ");
        List<String> suggestionsOperators = new ArrayList<String>();

        for (PageElement operator : suggestions.findAll(tagName("li"))) {
            suggestionsOperators.add(operator.getText());
        }

        // A user field expects equality, is, list and change-history operators; range operators
        // are not in the expected set, though their absence is not checked.
        List<String> operators = new ArrayList<String>();
        operators.addAll(EQUALITY_OPERATORS);
        operators.addAll(IS_EQUALITY_OPERATORS);
        operators.addAll(LIST_OPERATORS);
        operators.addAll(CHANGE_HISTORY_OPERATORS);
        operators.addAll(CHANGE_HISTORY_LIST_OPERATORS);

        for (String operator : operators) {
            assertTrue(suggestionsOperators.contains(operator));
        }
    }

    private void jqlAutoCompleteSuggestsCorrectDateOperators() {
        AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();

        PageElement suggestions = advancedQueryComponent.typeQueryAndGetSuggestions("createdDate ");
        List<String> suggestionsOperators = new ArrayList<String>();

        for (PageElement operator : suggestions.findAll(tagName("li"))) {
            suggestionsOperators.add(operator.getText());
        }

        // A date field expects range operators in place of the change-history ones.
        List<String> operators = new ArrayList<String>();
        operators.addAll(EQUALITY_OPERATORS);
        operators.addAll(IS_EQUALITY_OPERATORS);
        operators.addAll(LIST_OPERATORS);
        operators.addAll(RANGE_OPERATORS);

        for (String operator : operators) {
            assertTrue(suggestionsOperators.contains(operator));
        }
    }

    private void jqlAutoCompleteSuggestsCorrectFilterOperators() {
        AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();

        PageElement suggestions = advancedQueryComponent.typeQueryAndGetSuggestions("filter ");
        List<String> suggestionsOperators = new ArrayList<String>();

        for (PageElement operator : suggestions.findAll(tagName("li"))) {
            suggestionsOperators.add(operator.getText());
        }

        // The filter field expects only =, !=, in and not in.
        List<String> operators = new ArrayList<String>();
        operators.addAll(EQUALITY_OPERATORS);
        operators.addAll(LIST_OPERATORS);

        for (String operator : operators) {
            assertTrue(suggestionsOperators.contains(operator));
        }
    }

    private void jqlAutoCompleteOperandsForAssignee() {
        List<String> operands = asList(
                "Administrator - admin@example.com (admin)",
                "Fred Normal - fred@example.com (fred)",
                "JIRA Administrator - jiraadmin@example.com (jiraadmin)",
                "JIRA Developer - jiradev@example.com (jiradev)",
                "System Administrator - sysadmin@example.com (sysadmin)",
                "currentUser()");

        AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();
        // After "assignee = " the suggestions are users, each shown as display name, email and
        // username in brackets, plus the currentUser() function.
        PageElement suggestions = advancedQueryComponent.typeQueryAndGetSuggestions("assignee = ");
        List<String> suggestionsOperands = new ArrayList<String>();

        for (PageElement suggestion : suggestions.findAll(tagName("li"))) {
            suggestionsOperands.add(suggestion.getText());
        }

        for (String operand : operands) {
             assertTrue("Failed for operand '" + operand + "'", suggestionsOperands.contains(operand));
        }
    }

    private void jqlAutoCompleteOperandsForCreatedDate() {
        List<String> operands = asList("currentLogin()", "endOfDay()",
                "endOfMonth()", "endOfWeek()", "endOfYear()", "lastLogin()", "now()", "startOfDay()", "startOfMonth()",
                "startOfWeek()", "startOfYear()");

        AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();
        // After a range operator on a date field the suggestions include the date functions listed
        // above.
        PageElement suggestions = advancedQueryComponent.typeQueryAndGetSuggestions("createdDate < ");
        List<String> suggestionsOperands = new ArrayList<String>();

        for (PageElement suggestion : suggestions.findAll(tagName("li"))) {
            suggestionsOperands.add(suggestion.getText());
        }

        for (String operand : operands) {
             assertTrue(suggestionsOperands.contains(operand));
        }
    }

    /**
     * Each case types a query and reads the validity indicator: a bare word, a missing operand
     * after "=", an unclosed list and "changed into a monkey" must read invalid, while complete
     * equality, history and list clauses must read valid.
     */
    private void jqlValidityIsDeterminedCorrectly() {
        AdvancedQueryComponent advancedQueryComponent = issuesPage.getAdvancedQuery();

        String invalidJql = "something";
        advancedQueryComponent.typePartialQuery(invalidJql);
        assertFalse(advancedQueryComponent.jqlQueryIsValid());

        String validAfterTypingOperatorJql = "something = somethingelse";
        advancedQueryComponent.typePartialQuery(validAfterTypingOperatorJql);
        assertTrue(advancedQueryComponent.jqlQueryIsValid());

        invalidJql = "something =";
        advancedQueryComponent.typePartialQuery(invalidJql);
        assertFalse(advancedQueryComponent.jqlQueryIsValid());

        String validHistoryJql = "something was somethingelse";
        advancedQueryComponent.typePartialQuery(validHistoryJql);
        assertTrue(advancedQueryComponent.jqlQueryIsValid());

        String partialListJql = "something in (a, list";
        advancedQueryComponent.typePartialQuery(partialListJql);
        assertFalse(advancedQueryComponent.jqlQueryIsValid());

        String multipleJql = "something was somethingelse before sometime";
        advancedQueryComponent.typePartialQuery(multipleJql);
        assertTrue(advancedQueryComponent.jqlQueryIsValid());

        invalidJql = "field = somethingelse";
        advancedQueryComponent.typePartialQuery(invalidJql);
        assertFalse(advancedQueryComponent.jqlQueryIsValid());

        multipleJql = "something was somethingelse before now()";
        advancedQueryComponent.typePartialQuery(multipleJql);
        assertTrue(advancedQueryComponent.jqlQueryIsValid());

        invalidJql = "something changed into a monkey";
        advancedQueryComponent.typePartialQuery(invalidJql);
        assertFalse(advancedQueryComponent.jqlQueryIsValid());

        multipleJql = "something was in (a, list)";
        advancedQueryComponent.typePartialQuery(multipleJql);
        assertTrue(advancedQueryComponent.jqlQueryIsValid());

        invalidJql = "something was not in something or filter = something before now()";
        advancedQueryComponent.typePartialQuery(invalidJql);
        assertFalse(advancedQueryComponent.jqlQueryIsValid());

        multipleJql = "something was not in (a, list)";
        advancedQueryComponent.typePartialQuery(multipleJql);
        assertTrue(advancedQueryComponent.jqlQueryIsValid());

        // Saves a filter owned by admin with a valid query, then opens it through its id in the
        // page URL.
        String filterId = backdoor.searchRequests().createFilter("admin",
                "issuetype = Bug",
                "Bugs",
                "");
        issuesPage = goToIssuesPage("?filter=" + filterId);
        advancedQueryComponent = issuesPage.getAdvancedQuery();
        assertTrue(advancedQueryComponent.jqlQueryIsValid());

        String testJql = "lol jql";
        // Running an unparseable query on the loaded filter leaves it modified and marked invalid.
        advancedQueryComponent.searchAndWait(testJql);
        assertFalse(advancedQueryComponent.jqlQueryIsValid());

        // Discarding the changes brings back the filter's valid query.
        issuesPage.discardFilterChanges();
        assertTrue(advancedQueryComponent.jqlQueryIsValid());

    }
}
