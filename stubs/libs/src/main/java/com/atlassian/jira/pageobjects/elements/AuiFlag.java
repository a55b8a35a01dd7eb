/*
 * Stand-in test library: replaces the page objects' AuiFlag: one flag shown on the page.
 */
package com.atlassian.jira.pageobjects.elements;

import com.atlassian.pageobjects.elements.PageElement;

public class AuiFlag
{
    private final PageElement flag;

    public AuiFlag(PageElement flag)
    {
        this.flag = flag;
    }

    public String getText()
    {
        return flag.getText();
    }
}
