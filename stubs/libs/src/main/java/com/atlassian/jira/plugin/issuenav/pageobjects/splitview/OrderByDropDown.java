/*
 * Stand-in test library: replaces the issue navigator's OrderByDropDown page object: the fields
 * that the results can be ordered by, ten shown at a time.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.splitview;

import com.atlassian.pageobjects.elements.ElementBy;
import com.atlassian.pageobjects.elements.Option;
import com.atlassian.pageobjects.elements.Options;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.query.AbstractTimedQuery;
import com.atlassian.pageobjects.elements.query.ExpirationHandler;
import com.atlassian.pageobjects.elements.query.TimedCondition;
import com.atlassian.pageobjects.elements.query.TimedQuery;

import java.util.List;
import java.util.stream.Collectors;

import org.openqa.selenium.By;

/**
 * Reads the open order-by list; getOptions polls only the visible items, borrows its timeout and
 * interval from the footer's text query, and accepts the first value it reads, since shouldReturn
 * is always true.
 */
public class OrderByDropDown
{
    @ElementBy(cssSelector = ".split-view .order-by-dropdown")
    private PageElement dropDown;

    public TimedCondition isOpen()
    {
        return dropDown.timed().isVisible();
    }

    /** The options shown, each with no id, the field's id as value, and its name. */
    public TimedQuery<List<Option>> getOptions()
    {
        TimedQuery<String> timing = getFooterText();
        return new AbstractTimedQuery<>(timing.defaultTimeout(), timing.interval(), ExpirationHandler.RETURN_CURRENT)
        {
            @Override
            protected List<Option> currentValue()
            {
                return dropDown.findAll(By.cssSelector("li:not(.hidden)")).stream()
                        .map(item -> Options.full("", item.getAttribute("data-value"), item.getText())).collect(Collectors.toList());
            }

            @Override
            protected boolean shouldReturn(List<Option> currentEval)
            {
                return true;
            }
        };
    }

    public void selectOption(String text)
    {
        dropDown.find(By.xpath(".//li[normalize-space(.)='" + text + "']")).click();
    }

    public void typeSearchText(String text)
    {
        dropDown.find(By.tagName("input")).type(text);
    }

    public TimedQuery<String> getFooterText()
    {
        return dropDown.find(By.className("order-by-footer")).timed().getText();
    }
}
