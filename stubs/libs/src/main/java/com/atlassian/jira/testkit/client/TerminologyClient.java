/*
 * Stand-in test library: replaces the testkit's terminology client, which renames terms.
 */
package com.atlassian.jira.testkit.client;

import com.atlassian.jira.rest.v2.i18n.terminology.TerminologyRequestBean;

public class TerminologyClient extends BackdoorControl<TerminologyClient>
{
    public TerminologyClient(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public void setTerminologyEntryBulk(TerminologyRequestBean... entries)
    {
        createResource().path("terminology").type("application/json").post(entries);
    }
}
