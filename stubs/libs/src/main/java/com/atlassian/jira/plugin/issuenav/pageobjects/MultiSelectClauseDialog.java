/*
 * Stand-in test library: replaces the issue navigator's MultiSelectClauseDialog page object: a
 * dialog of values, each ticked by its label, which a filter box narrows.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects;

import com.atlassian.pageobjects.elements.Option;
import com.atlassian.pageobjects.elements.Options;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.google.common.base.Function;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class MultiSelectClauseDialog
{
    public static final Function<Option, String> OPTION_TO_STRING = Option::text;

    @Inject
    private PageElementFinder finder;
    private final String selector;

    public MultiSelectClauseDialog(String selector)
    {
        this.selector = selector;
    }

    private PageElement dialog()
    {
        return finder.find(By.cssSelector(selector));
    }

    public MultiSelectClauseDialog selectValues(String... labels)
    {
        for (String label : labels)
        {
            dialog().find(By.xpath(".//label[normalize-space(.)='" + label + "']/input")).click();
        }
        return this;
    }

    public MultiSelectClauseDialog typeKeywordAndSelectValues(String... labels)
    {
        for (String label : labels)
        {
            PageElement search = dialog().find(By.tagName("input"));
            search.clear();
            search.type(label);
            selectValues(label);
        }
        return this;
    }

    /** The ticked values, by label in alphabetical order. */
    public List<Option> getSelectedOptions()
    {
        return dialog().findAll(By.cssSelector("input:checked")).stream()
                .map(box -> Options.full("", box.getValue(), box.find(By.xpath("..")).getText().trim())).sorted(Comparator.comparing(Option::text))
                .collect(Collectors.toList());
    }
}
