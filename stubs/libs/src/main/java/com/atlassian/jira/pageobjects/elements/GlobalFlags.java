/*
 * Stand-in test library: replaces the page objects' GlobalFlags: the flags shown on the page.
 */
package com.atlassian.jira.pageobjects.elements;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.PageElement;

import java.util.function.Predicate;

import org.openqa.selenium.By;

public class GlobalFlags
{
    @ElementBy(id = "aui-flag-container")
    private PageElement container;

    public boolean isPresent()
    {
        return container.isPresent();
    }

    /** The first flag that holds such an element, or null. */
    public AuiFlag getFlagWithElement(By by)
    {
        return flag(flag -> flag.find(by).isPresent());
    }

    /** The first flag that holds the text, or null. */
    public AuiFlag getFlagWithText(String text)
    {
        return flag(flag -> flag.getText().contains(text));
    }

    private AuiFlag flag(Predicate<PageElement> test)
    {
        return container.findAll(By.className("aui-flag")).stream().filter(test).findFirst().map(AuiFlag::new).orElse(null);
    }
}
