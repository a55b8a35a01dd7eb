/*
 * Stand-in test library: replaces the trigger plug-in's DefaultWorkflowTriggerDefinition, the
 * trigger read from the REST answers.
 */
package com.atlassian.jira.plugin.triggers.impl;

import com.atlassian.jira.plugin.triggers.api.WorkflowTriggerDefinition;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A trigger filled by Jackson from the id, key and triggerConfiguration JSON fields.
 */
public class DefaultWorkflowTriggerDefinition implements WorkflowTriggerDefinition
{
    @JsonProperty
    private Long id;
    @JsonProperty
    private String key;
    @JsonProperty
    private Map<String, String> triggerConfiguration;

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public Map<String, String> getTriggerConfiguration()
    {
        return triggerConfiguration;
    }
}
