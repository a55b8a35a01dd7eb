/*
 * Stand-in test library: replaces the trigger plug-in's TriggerInformationBean: name, details and
 * description of a trigger on a transition.
 */
package com.atlassian.jira.plugin.triggers.rest;

import org.codehaus.jackson.annotate.JsonProperty;

public class TriggerInformationBean
{
    @JsonProperty
    private String name;
    @JsonProperty
    private String details;
    @JsonProperty
    private String description;

    public String getName()
    {
        return name;
    }

    public String getDetails()
    {
        return details;
    }

    public String getDescription()
    {
        return description;
    }
}
