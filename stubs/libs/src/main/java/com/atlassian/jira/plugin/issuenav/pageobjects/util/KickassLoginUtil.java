/*
 * Stand-in test library: replaces the issue navigator's KickassLoginUtil: logs the browser in,
 * then opens a page.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.util;

import com.atlassian.jira.pageobjects.JiraTestedProduct;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;

public class KickassLoginUtil
{
    public IssuesPage kickAssOnIssuesWith(JiraTestedProduct product, String username, String password, boolean usePushState, String hash, String issueKey)
    {
        product.quickLogin(username, password);
        return product.getPageBinder().navigateToAndBind(IssuesPage.class, usePushState, hash, issueKey);
    }
}
