/*
 * Browser tests for reordering sub-tasks through the MoveIssueLink.jspa action, run against data
 * restored from TestInlineEdit.zip. The success test adds a third sub-task under BULK-20 and opens
 * its view page. It then repeatedly reads a move link's href from the sub-task table via
 * MoveableSubtask, navigates to that URL, and waits on a trace checkpoint for the page's AJAX
 * refresh before checking the summary order. The error tests build the action URL by hand, leave
 * out one parameter, and bind the AUI error message that results. setUpTest enables two site dark
 * features and binds the TraceContext that the success path waits on.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.viewissue;

import com.atlassian.jira.nimblefunctests.annotation.Restore;
import com.atlassian.jira.pageobjects.pages.viewissue.Subtask;
import com.atlassian.jira.pageobjects.pages.viewissue.SubtaskModule;
import com.atlassian.jira.pageobjects.pages.viewissue.ViewIssuePage;
import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.pageobjects.AuiErrorMessage;
import com.atlassian.jira.plugin.issuenav.pageobjects.util.KickassLoginUtil;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.Poller;
import com.google.inject.Inject;

import it.com.tormevex.jira.plugin.issuenav.webdriver.KickassWebDriverTestCase;

import java.util.List;

import junit.framework.Assert;

import org.junit.Test;
import org.openqa.selenium.By;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.Assert.assertThat;

@Restore("TestInlineEdit.zip")
public class TestMoveIssueLink extends KickassWebDriverTestCase {

    /**
     * Assigned by each test after login; moveIssueLinkExpectSuccess calls waitForAjaxRefresh on
     * it, so it must be set before that helper runs.
     */
    protected ViewIssuePage viewIssuePage;
    protected TraceContext traceContext;

    @Override
    protected void setUpTest() {
        super.setUpTest();

        // Bound once per test; moveIssueLinkExpectSuccess takes a checkpoint from it before each
        // move.
        traceContext = product.getPageBinder().bind(TraceContext.class);

        backdoor.darkFeatures().enableForSite("com.atlassian.jira.issuetable.draggable.disabled");
        backdoor.darkFeatures().enableForSite("com.atlassian.jira.issuetable.move.links.hidden.disabled");

    }

    @Test
    public void testMoveIssueLinkSuccess() {
        final String FIRST = "sdfsd fsd fsad f";
        final String SECOND = "sadfsadfsadfsdafsadf";
        final String THIRD = "third subtask";

        // Creating the third sub-task before the page opens makes the starting order FIRST,
        // SECOND, THIRD.
        backdoor.issues().createSubtask("10000", "BULK-20", THIRD);
        viewIssuePage = KickassLoginUtil.kickAssWith(product, ViewIssuePage.class, "BULK-20");

        SubtaskModule subTaskModule = viewIssuePage.getSubTasksModule();
        assertSubtaskOrder(subTaskModule, FIRST, SECOND, THIRD);

        // Issue 10081 is the sub-task with summary FIRST: down once gives SECOND, FIRST, THIRD,
        // down again moves it last, and two moves up restore the original order.
        moveIssueLinkExpectSuccess(10081L, "down");
        assertSubtaskOrder(subTaskModule, SECOND, FIRST, THIRD);

        moveIssueLinkExpectSuccess(10081L, "down");
        assertSubtaskOrder(subTaskModule, SECOND, THIRD, FIRST);

        moveIssueLinkExpectSuccess(10081L, "up");
        assertSubtaskOrder(subTaskModule, SECOND, FIRST, THIRD);

        moveIssueLinkExpectSuccess(10081L, "up");
        assertSubtaskOrder(subTaskModule, FIRST, SECOND, THIRD);
    }


    @Test
    public void testMoveIssueLinkNoId() {
        // The id parameter is left out, so the action has no parent issue to work with.
        final String url = product.getProductInstance().getBaseUrl() + "/secure/MoveIssueLink.jspa?currentSubTaskSequence=0&subTaskSequence=1";
        viewIssuePage = KickassLoginUtil.kickAssWith(product, ViewIssuePage.class, "BULK-20");
        final AuiErrorMessage message = moveIssueLinkExpectError(url);

        Assert.assertTrue(message.isError());
        assertThat(message.getText(), containsString("Cannot move sub-task when no parent issue exists."));
    }

    @Test
    public void testMoveIssueLinkNoCurrentSubTaskSequence() {
        // Only currentSubTaskSequence is left out.
        final String url = product.getProductInstance().getBaseUrl() + "/secure/MoveIssueLink.jspa?id=10079&subTaskSequence=1";
        viewIssuePage = KickassLoginUtil.kickAssWith(product, ViewIssuePage.class, "BULK-20");
        final AuiErrorMessage message = moveIssueLinkExpectError(url);

        Assert.assertTrue(message.isError());
        assertThat(message.getText(), containsString("Cannot move sub-task when current sequence is unset"));
    }

    @Test
    public void testMoveIssueLinkNosubTaskSequence() {
        // Only subTaskSequence is left out; the assertion expects the same message text as the
        // previous test.
        final String url = product.getProductInstance().getBaseUrl() + "/secure/MoveIssueLink.jspa?id=10079&currentSubTaskSequence=0";
        viewIssuePage = KickassLoginUtil.kickAssWith(product, ViewIssuePage.class, "BULK-20");
        final AuiErrorMessage message = moveIssueLinkExpectError(url);

        Assert.assertTrue(message.isError());
        assertThat(message.getText(), containsString("Cannot move sub-task when current sequence is unset"));
    }

    private AuiErrorMessage moveIssueLinkExpectError(String url) {
        goToUrl(url);
        return product.getPageBinder().bind(AuiErrorMessage.class, "");
    }

    private ViewIssuePage moveIssueLinkExpectSuccess(Long issueId, String direction) {
        // The checkpoint is taken before navigating, so waitForAjaxRefresh waits only for a
        // refresh traced after this move.
        final Tracer tracer = traceContext.checkpoint();
        MoveableSubtask subtask = product.getPageBinder().bind(MoveableSubtask.class, issueId);
        goToUrl(subtask.getSubtaskMoveLink(direction));
        viewIssuePage.waitForAjaxRefresh(tracer);

        return viewIssuePage;
    }

    private void goToUrl(String url) {
        product.getTester().getDriver().navigate().to(url);
    }

    private void assertSubtaskOrder(SubtaskModule subTaskModule, String... summaries) {
        final List<Subtask> subTasks = subTaskModule.getSubtasks();

        // The size is checked first so every get(i) below is in range and extra or missing rows
        // fail here.
        assertThat(subTasks, hasSize(summaries.length));
        for (int i = 0; i < summaries.length; i++) {
            assertThat("Subtask #" + (i + 1) + "summary", subTasks.get(i).getSummary(), equalTo(summaries[i]));
        }
    }

    /**
     * Bound through the page binder with the issue id as the constructor argument; the binder
     * injects finder.
     */
    public static class MoveableSubtask {
        @Inject
        PageElementFinder finder;

        private Long issueId;

        public MoveableSubtask(Long issueId) {
            this.issueId = issueId;
        }

        public String getSubtaskMoveLink(String direction) {
            // Waits for the reorder cell in the row with id issuerow followed by the issue id
            // inside the issue table.
            PageElement subtaskReorder = finder.find(By.cssSelector("#issuetable #issuerow" + issueId + " .subtask-reorder"));
            Poller.waitUntilTrue(subtaskReorder.timed().isPresent());

            // Matches an anchor directly under that cell whose child element has a class
            // containing aui-iconfont- plus the direction, so "down" picks the down arrow.
            final PageElement moveIconLink = subtaskReorder.find(By.xpath("a[*[contains(@class, 'aui-iconfont-" + direction + "')]]"));
            Poller.waitUntilTrue(moveIconLink.timed().isPresent());

            // Returns the href instead of clicking, so the caller navigates to the move URL
            // itself.
            return moveIconLink.getAttribute("href");
        }
    }

}
