/*
 * Stand-in test library: replaces the trigger plug-in's WorkflowTriggerIconProvider, which turns
 * an icon name into the icon's CSS classes.
 */
package com.atlassian.jira.plugin.triggers.impl;

public class WorkflowTriggerIconProvider
{
    private final String iconName;

    public WorkflowTriggerIconProvider(String iconName)
    {
        this.iconName = iconName;
    }

    public String getIcon()
    {
        return "aui-icon aui-icon-small aui-iconfont-" + iconName;
    }
}
