/*
 * Stand-in test library: replaces the issue navigator's ColumnPicker page object: the column
 * configurations the user may choose, the chooser of the shown configuration's columns, and the
 * warning shown while the system's columns are edited.
 */
package com.atlassian.jira.plugin.issuenav.pageobjects.columns;

import com.atlassian.jira.pageobjects.util.TraceContext;
import com.atlassian.jira.pageobjects.util.Tracer;
import com.atlassian.jira.plugin.issuenav.pageobjects.MultiSelectClauseDialog;
import com.atlassian.pageobjects.PageBinder;
import com.atlassian.pageobjects.elements.PageElement;
import com.atlassian.pageobjects.elements.PageElementFinder;
import com.atlassian.pageobjects.elements.query.TimedCondition;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.openqa.selenium.By;

public class ColumnPicker
{
    @Inject
    private PageBinder pageBinder;
    @Inject
    private PageElementFinder finder;
    @Inject
    private TraceContext traceContext;

    public List<String> getAllAvailableColumnConfigs()
    {
        return finder.findAll(By.cssSelector(".column-configs a")).stream().map(a -> a.getAttribute("data-config")).collect(Collectors.toList());
    }

    public String getSelectedColumnConfig()
    {
        return finder.find(By.cssSelector(".column-configs a.selected")).getAttribute("data-config");
    }

    public void selectColumnConfig(String config)
    {
        reloadBy(finder.find(By.cssSelector(".column-configs a[data-config=" + config + "]")));
    }

    /** Opens the chooser of the shown configuration's columns. */
    public MultiSelectClauseDialog getColumnChooser()
    {
        PageElement chooser = finder.find(By.id("column-chooser"));
        if (!chooser.isVisible())
        {
            finder.find(By.id("column-chooser-trigger")).click();
        }
        return pageBinder.bind(MultiSelectClauseDialog.class, "#column-chooser");
    }

    /** Ticks or unticks the columns in the chooser and saves them. */
    public void toggleColumnOptions(String... labels)
    {
        getColumnChooser().selectValues(labels);
        submit();
    }

    public void submit()
    {
        reloadBy(finder.find(By.cssSelector("#column-chooser .update-columns")));
    }

    public SystemModeMessage getSystemColumnsWarningMessage()
    {
        return new SystemModeMessage();
    }

    private void reloadBy(PageElement element)
    {
        Tracer tracer = traceContext.checkpoint();
        element.click();
        traceContext.waitFor(tracer, "jira.search.finished");
    }

    /** The warning shown while the system's columns are edited. */
    public class SystemModeMessage
    {
        private final PageElement message = finder.find(By.id("system-columns-message"));

        public boolean isCloseable()
        {
            return message.find(By.className("icon-close")).isPresent();
        }

        public void exit()
        {
            reloadBy(message.find(By.className("exit-system-mode")));
        }

        public TimedCondition isVisible()
        {
            return message.timed().isVisible();
        }
    }
}
