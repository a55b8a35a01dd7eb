/*
 * Stand-in test library: replaces the issue navigator's SplitViewSelectedIssue page object: the
 * issue selected in the split layout's list.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.splitview;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

public class SplitViewSelectedIssue
{
    @ElementBy(cssSelector = ".issue-list li.focused")
    private PageElement item;

    public String getIssueKey()
    {
        return item.getAttribute("data-key");
    }
}
