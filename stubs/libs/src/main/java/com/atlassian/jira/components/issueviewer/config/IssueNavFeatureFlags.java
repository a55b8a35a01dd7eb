/*
 * Stand-in test library: replaces the issue viewer's IssueNavFeatureFlags, the dark features of
 * the issue navigator. A flag is switched on by the dark feature named by its enabled key.
 */
package com.atlassian.jira.components.issueviewer.config;

public enum IssueNavFeatureFlags
{
    ANONYMOUS_PREVENT_CF_DATA("com.atlassian.jira.issuenav.anonymous.prevent.cf.data"),
    FILTERS_UX_IMPROVEMENT("com.atlassian.jira.issuenav.filters.ux.improvement");

    private final String featureKey;

    IssueNavFeatureFlags(String featureKey)
    {
        this.featureKey = featureKey;
    }

    public String featureKey()
    {
        return featureKey;
    }

    public String enabledFeatureKey()
    {
        return featureKey + ".enabled";
    }
}
