/*
 * Stand-in test library: replaces the trigger plug-in's TriggerConfigurationBean, the body of a
 * request that adds a trigger.
 */
package com.atlassian.jira.plugin.triggers.rest;

import org.codehaus.jackson.annotate.JsonProperty;

public class TriggerConfigurationBean
{
    @JsonProperty
    private String triggerDefinitionKey;

    public void setTriggerDefinitionKey(String triggerDefinitionKey)
    {
        this.triggerDefinitionKey = triggerDefinitionKey;
    }
}
