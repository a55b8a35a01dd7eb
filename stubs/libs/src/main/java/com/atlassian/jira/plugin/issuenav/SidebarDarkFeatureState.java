/*
 * Stand-in test library: replaces the issue navigator's SidebarDarkFeatureState: switches the
 * project sidebar's site dark feature, and puts back the state it read when it was made.
 */
package com.atlassian.jira.plugin.issuenav;

import com.atlassian.jira.testkit.client.DarkFeaturesControl;

public class SidebarDarkFeatureState
{
    private static final String SIDEBAR = "com.atlassian.jira.projects.issue.sidebar";

    private final DarkFeaturesControl darkFeatures;
    private final boolean enabled;

    public SidebarDarkFeatureState(DarkFeaturesControl darkFeatures)
    {
        this.darkFeatures = darkFeatures;
        this.enabled = darkFeatures.isEnabledForSite(SIDEBAR);
    }

    public void enable()
    {
        darkFeatures.enableForSite(SIDEBAR);
    }

    public void disable()
    {
        darkFeatures.disableForSite(SIDEBAR);
    }

    public void restore()
    {
        if (enabled)
        {
            enable();
        }
        else
        {
            disable();
        }
    }
}
