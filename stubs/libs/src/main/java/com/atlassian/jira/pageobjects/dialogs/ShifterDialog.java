/*
 * Stand-in test library: replaces the page objects' ShifterDialog, the focus shifter.
 */
package com.atlassian.jira.pageobjects.dialogs;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

public class ShifterDialog
{
    @ElementBy(id = "shifter-dialog")
    private PageElement dialog;

    public boolean isOpen()
    {
        return dialog.isVisible();
    }
}
