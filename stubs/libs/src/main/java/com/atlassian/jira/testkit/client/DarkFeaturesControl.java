/*
 * Stand-in test library: replaces the testkit's DarkFeaturesControl, which switches site dark
 * features.
 */
package com.atlassian.jira.testkit.client;

import com.atlassian.jira.testkit.client.model.FeatureFlag;

public class DarkFeaturesControl extends BackdoorControl<DarkFeaturesControl>
{
    public DarkFeaturesControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public boolean isEnabledForSite(String feature)
    {
        return createResource().path("darkFeatures/site").path(feature).get(Boolean.class);
    }

    public void enableForSite(String feature)
    {
        createResource().path("darkFeatures/site").path(feature).post();
    }

    public void disableForSite(String feature)
    {
        createResource().path("darkFeatures/site").path(feature).delete();
    }

    public void enableForSite(FeatureFlag flag)
    {
        enableForSite(flag.enabledFeatureKey());
    }

    /** The feature goes back to its state in the restored data. */
    public void resetForSite(FeatureFlag flag)
    {
        createResource().path("darkFeatures/site").path(flag.enabledFeatureKey()).path("reset").put();
    }

    public void disableForSite(FeatureFlag flag)
    {
        disableForSite(flag.enabledFeatureKey());
    }
}
