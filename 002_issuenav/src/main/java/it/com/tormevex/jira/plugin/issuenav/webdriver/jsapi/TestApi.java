/*
 * Gives every API test the restored TestIssueNavigation data set and helpers to bind the API page
 * object, clear focus and check the shifter dialog.
 */
package it.com.tormevex.jira.plugin.issuenav.webdriver.jsapi;

import com.atlassian.jira.nimblefunctests.annotation.Restore;
import com.atlassian.jira.pageobjects.dialogs.ShifterDialog;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesAPI;

import it.com.tormevex.jira.plugin.issuenav.webdriver.KickassWebDriverTestCase;

/**
 * Base class for all the API tests.
 */
@Restore ("TestIssueNavigation.zip")
public abstract class TestApi extends KickassWebDriverTestCase
{
	protected IssuesAPI getIssuesAPI()
	{
		return product.getPageBinder().bind(IssuesAPI.class);
	}

    protected void setFocusOnBody()
    {
        // Moves focus to the page body so tests of focus-changing API calls do not start with
        // focus already in place.
        product.getTester().getDriver().executeScript("document.body.focus();");
    }

    protected boolean isShifterDialogOpen(){
        ShifterDialog shifterDialog = product.getPageBinder().bind(ShifterDialog.class);
        return shifterDialog.isOpen();
    }
}
