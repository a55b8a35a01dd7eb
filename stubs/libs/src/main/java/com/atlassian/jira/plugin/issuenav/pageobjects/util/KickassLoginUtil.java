/*
 * Stand-in test library: replaces the issue navigator's KickassLoginUtil: logs the browser in,
 * then opens a page.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.util;

import com.atlassian.jira.pageobjects.JiraTestedProduct;
import com.atlassian.jira.plugin.issuenav.pageobjects.IssuesPage;
import com.atlassian.pageobjects.Page;

public class KickassLoginUtil
{
    /** Logs in as admin, then opens the page. */
    public static <P extends Page> P kickAssWith(JiraTestedProduct product, Class<P> pageClass, Object... args)
    {
        return kickAssWith(product, "admin", "admin", pageClass, args);
    }

    public static <P extends Page> P kickAssWith(JiraTestedProduct product, String username, String password, Class<P> pageClass, Object... args)
    {
        product.quickLogin(username, password);
        return product.getPageBinder().navigateToAndBind(pageClass, args);
    }

    public IssuesPage kickAssOnIssuesWith(JiraTestedProduct product, String username, String password, boolean usePushState, String hash, String issueKey)
    {
        return kickAssWith(product, username, password, IssuesPage.class, usePushState, hash, issueKey);
    }
}
