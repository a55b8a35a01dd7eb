/*
 * Stand-in test library: replaces the testkit's WorkflowSchemeData, a workflow scheme or its
 * draft.
 */
package com.atlassian.jira.testkit.beans;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkflowSchemeData
{
    @JsonProperty
    private Long id;
    @JsonProperty
    private String name;
    @JsonProperty
    private String defaultWorkflow;
    @JsonProperty
    private boolean draft;

    public Long getId()
    {
        return id;
    }

    public boolean isDraft()
    {
        return draft;
    }

    public WorkflowSchemeData setName(String name)
    {
        this.name = name;
        return this;
    }

    public WorkflowSchemeData setDefaultWorkflow(String defaultWorkflow)
    {
        this.defaultWorkflow = defaultWorkflow;
        return this;
    }
}
