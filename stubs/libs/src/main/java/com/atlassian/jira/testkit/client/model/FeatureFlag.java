/*
 * Stand-in test library: replaces the testkit's FeatureFlag: a feature flag, switched on for the
 * site by the dark feature named by its key and ".enabled".
 */
package com.atlassian.jira.testkit.client.model;

public class FeatureFlag
{
    private final String featureKey;

    private FeatureFlag(String featureKey)
    {
        this.featureKey = featureKey;
    }

    public static FeatureFlag featureFlag(String featureKey)
    {
        return new FeatureFlag(featureKey);
    }

    public String enabledFeatureKey()
    {
        return featureKey + ".enabled";
    }
}
