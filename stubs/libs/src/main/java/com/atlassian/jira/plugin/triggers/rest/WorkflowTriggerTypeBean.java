/*
 * Stand-in test library: replaces the trigger plug-in's WorkflowTriggerTypeBean, an installed
 * trigger type; two are equal when all their fields are.
 */
package com.atlassian.jira.plugin.triggers.rest;

import java.util.Objects;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A trigger type built by Jackson through its annotated constructor; equality and hash code cover
 * all five fields, with null strings compared as equal.
 */
public class WorkflowTriggerTypeBean
{
    private final String key;
    private final String name;
    private final String description;
    private final String icon;
    private final boolean unique;

    @JsonCreator
    public WorkflowTriggerTypeBean(@JsonProperty("key") String key, @JsonProperty("name") String name,
            @JsonProperty("description") String description, @JsonProperty("icon") String icon, @JsonProperty("unique") boolean unique)
    {
        this.key = key;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.unique = unique;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof WorkflowTriggerTypeBean))
        {
            return false;
        }
        WorkflowTriggerTypeBean that = (WorkflowTriggerTypeBean) other;
        return unique == that.unique && Objects.equals(key, that.key) && Objects.equals(name, that.name)
                && Objects.equals(description, that.description) && Objects.equals(icon, that.icon);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(key, name, description, icon, unique);
    }
}
