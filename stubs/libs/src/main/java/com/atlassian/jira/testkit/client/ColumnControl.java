/*
 * Stand-in test library: replaces the testkit's ColumnControl backdoor: the navigator's system
 * default columns.
 */
package com.atlassian.jira.testkit.client;

import java.util.List;

public class ColumnControl extends BackdoorControl<ColumnControl>
{
    public ColumnControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** The columns, by field id, of everyone who has none of their own. */
    public void setSystemDefaultColumns(List<String> fieldIds)
    {
        createResource().path("columns").path("system").type("application/json").put(fieldIds);
    }
}
