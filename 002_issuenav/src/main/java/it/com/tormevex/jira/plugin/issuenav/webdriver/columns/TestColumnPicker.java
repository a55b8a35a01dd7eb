/*
 * Exercises the issue navigator's column picker through browser page objects, starting each test
 * on the sysadmin's list layout with help tips switched off. System default columns are seeded
 * through the backdoor. The tests then switch between the "system" and "user" column configs,
 * toggle columns, log in as other users and compare the visible result-table headers. The
 * columnPicker field is re-fetched after each navigation, and assertColumnHeaders always reads
 * headers through the issuesPage field.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.columns;

import com.atlassian.jira.nimblefunctests.annotation.Restore;
import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.jira.plugin.issuenav.pageobjects.MultiSelectClauseDialog;
import com.atlassian.jira.plugin.issuenav.pageobjects.columns.ColumnPicker;
import com.atlassian.pageobjects.elements.query.Poller;
import com.google.common.collect.Lists;

import it.com.tormevex.jira.plugin.issuenav.webdriver.KickassWebDriverTestCase;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;
import static junit.framework.Assert.assertTrue;

@Restore("TestColumnConfig.zip")
public class TestColumnPicker extends KickassWebDriverTestCase
{
    private IssuesPage issuesPage;
    private ColumnPicker columnPicker;
    private TraceContext traceContext;
    private Tracer tracer;

    @Override
    protected void setUpTest()
    {
        super.setUpTest();
        // Help tips stay off for every test and are turned back on in afterMethod.
        product.backdoor().flags().disableHelpTips();
        traceContext = product.getPageBinder().bind(TraceContext.class);
        issuesPage = logInToIssuesPageAsSysadmin().getListLayout();
    }

    @Override
    public void afterMethod()
    {
        super.afterMethod();
        product.backdoor().flags().enableHelpTips();
    }

    @Test
    public void testColumnPickerForSystemColumns()
    {
        // newnewuser must exist before the first helper, which logs in as this user; that helper
        // leaves the browser logged in as newnewuser, so admin logs in again before the second
        // helper.
        product.backdoor().usersAndGroups().addUser("newnewuser");
        _testOnlyAdminCanGetAndModifySystemColumns();
        issuesPage = logInToIssuesPage("admin", "admin");
        _testAdminModifyingSystemColumnsGetWarningMessageAndCanExit();
    }

    @Test
    public void testColumnPickerDoesNotReOrderColumns()
    {
        ready();
        columnPicker.getColumnChooser().selectValues("Component/s");
        columnPicker.submit();
        // Creating a filter between the two column submissions requires the dialog to close and no
        // updated drop-down to exist before the second change is made.
        issuesPage.getFilters().createFilter("Another filter");
        Poller.waitUntilFalse(issuesPage.hasVisibleDialogTimed());
        Assert.assertFalse(issuesPage.getFilters().getUpdatedDropDown().isExists());
        // New columns are appended in the order they are chosen, so Components comes before
        // Assignee, after the user defaults T through Updated.
        columnPicker.getColumnChooser().typeKeywordAndSelectValues("Assignee");
        columnPicker.submit();
        assertColumnHeaders("T", "Key", "Summary", "Status", "Created", "Updated", "Components", "Assignee");
    }

    public void _testOnlyAdminCanGetAndModifySystemColumns()
    {
        // Headers must follow this seeded order, while the chooser lists its selected options
        // alphabetically by display name, e.g. Due Date first.
        product.backdoor().columnControl().setSystemDefaultColumns(Lists.<String>newArrayList("summary", "issuetype", "resolution", "duedate"));
        ready();

        assertTrue("Admin has access to system columns", columnPicker.getAllAvailableColumnConfigs().contains("system"));
        columnPicker.selectColumnConfig("system");

        // assert that the new system config is correctly displayed
        assertColumnHeaders("Summary", "T", "Resolution", "Due");
        assertEquals(Lists.newArrayList("Due Date", "Issue Type", "Resolution", "Summary"), Lists.transform(columnPicker.getColumnChooser().getSelectedOptions(), MultiSelectClauseDialog.OPTION_TO_STRING));

        // The toggled columns are expected after the existing ones as Assignee, Last Viewed,
        // Reporter, not in the order they were toggled.
        columnPicker.toggleColumnOptions("Reporter", "Assignee", "Last Viewed");

        // assert the change was applied
        assertColumnHeaders("Summary", "T", "Resolution", "Due", "Assignee", "Last Viewed", "Reporter");

        // assert fred can't access the system config
        logInToIssuesPage("fred", "fred").getListLayout();
        getColumnPicker();
        assertTrue("Non-admin has NO access to system columns", !columnPicker.getAllAvailableColumnConfigs().contains("system"));

        // assert newnewuser can't access the system config
        logInToIssuesPage("newnewuser", "newnewuser").getListLayout();
        getColumnPicker();
        // newnewuser is expected to see the admin's modified system default, including the three
        // added columns.
        assertTrue("Non-admin has NO access to system columns", !columnPicker.getAllAvailableColumnConfigs().contains("system"));

        // assert that user still has the default.
        assertColumnHeaders("Summary", "T", "Resolution", "Due", "Assignee", "Last Viewed", "Reporter");
    }

    public void _testAdminModifyingSystemColumnsGetWarningMessageAndCanExit()
    {
        flags.enableFlags();

        // set the system default columns to something else in the backdoor
        product.backdoor().columnControl().setSystemDefaultColumns(Lists.newArrayList("summary", "issuetype", "resolution"));
        ready();

        // Flags were enabled just above and are closed before the picker is used.
        auiFlags.closeAllFlags();
        columnPicker.selectColumnConfig("system");
        columnPicker.toggleColumnOptions("Reporter", "Assignee", "Last Viewed");

        assertColumnHeaders("Summary", "T", "Resolution", "Assignee", "Last Viewed", "Reporter");

        ColumnPicker.SystemModeMessage message = columnPicker.getSystemColumnsWarningMessage();
        // The system-mode message can only be left through exit, which switches the selected
        // config back to "user".
        assertFalse("The global message must not be closable", message.isCloseable());
        message.exit();

        Poller.waitUntilFalse("SystemMode message should be hidden", message.isVisible());
        assertEquals("After exit SystemMode, selected column config is 'user'", "user", columnPicker.getSelectedColumnConfig());

        // check that the user columns are shown again
        assertColumnHeaders("T", "Key", "Summary", "Status", "Created", "Updated");

        columnPicker.selectColumnConfig("system");
        message = columnPicker.getSystemColumnsWarningMessage();
        // Switching straight to "user" hides the message, the same as exit does.
        columnPicker.selectColumnConfig("user");
        Poller.waitUntilFalse("Switching to user clears the SystemMode dialog", message.isVisible());

        // This local variable shadows the field, so the header assertion below still reads through
        // the field's page object; newnewuser should see this helper's system default, which has
        // no Due column.
        IssuesPage issuesPage = logInToIssuesPage("newnewuser", "newnewuser");
        auiFlags.closeAllFlags();
        issuesPage.getListLayout();

        assertColumnHeaders("Summary", "T", "Resolution", "Assignee", "Last Viewed", "Reporter");
    }

    private void assertColumnHeaders(String... expectedColumns)
    {
        // trim off the last column
        List<String> actualColumns = issuesPage.getResultsTable().getColumnHeaders();
        // The trailing header is dropped before comparing; an empty header list gives index -1, so
        // remove throws IndexOutOfBoundsException.
        actualColumns.remove(actualColumns.size() - 1);

        assertEquals("Column headers should be the same and in the same order", Lists.newArrayList(expectedColumns), actualColumns);
    }

    private void ready()
    {
        // The picker is fetched again after loading the page so that columnPicker belongs to the
        // freshly loaded page.
        goToBlankIssuesPage();
        getColumnPicker();
    }

    private ColumnPicker getColumnPicker()
    {
        columnPicker = issuesPage.getColumnPicker();
        return columnPicker;
    }
}
