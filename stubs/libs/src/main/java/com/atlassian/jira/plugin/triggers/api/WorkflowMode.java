/*
 * Stand-in test library: replaces the trigger plug-in's WorkflowMode, which copy of a workflow a
 * call reads: the live one or its draft.
 */
package com.atlassian.jira.plugin.triggers.api;

public enum WorkflowMode
{
    LIVE, DRAFT
}
