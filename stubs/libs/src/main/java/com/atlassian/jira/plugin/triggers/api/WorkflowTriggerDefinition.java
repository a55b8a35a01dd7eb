/*
 * Stand-in test library: replaces the trigger plug-in's WorkflowTriggerDefinition, a trigger on a
 * transition.
 */
package com.atlassian.jira.plugin.triggers.api;

import java.util.Map;

public interface WorkflowTriggerDefinition
{
    Long getId();

    String getKey();

    Map<String, String> getTriggerConfiguration();
}
