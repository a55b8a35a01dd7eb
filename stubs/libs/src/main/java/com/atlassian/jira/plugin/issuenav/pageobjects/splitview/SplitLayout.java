/*
 * Stand-in test library: replaces the issue navigator's SplitLayout page object: the navigator's
 * split layout, the results listed beside the selected issue.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.splitview;

import com.atlassian.pageobjects.binder.WaitUntil;
import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.Poller;

public class SplitLayout
{
    @ElementBy(cssSelector = "[data-layout=split-view] .split-view")
    private PageElement splitView;

    @WaitUntil
    public void ready()
    {
        Poller.waitUntilTrue(splitView.timed().isPresent());
    }
}
