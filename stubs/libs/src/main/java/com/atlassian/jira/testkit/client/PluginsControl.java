/*
 * Stand-in test library: replaces the testkit's PluginsControl backdoor: plug-ins switched on and
 * off, their state kept by the stand-in host.
 */
package com.atlassian.jira.testkit.client;

public class PluginsControl extends BackdoorControl<PluginsControl>
{
    public PluginsControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public void enablePlugin(String pluginKey)
    {
        createResource().path("plugins").path(pluginKey).post();
    }

    public void disablePlugin(String pluginKey)
    {
        createResource().path("plugins").path(pluginKey).delete();
    }

    /** ENABLED or DISABLED. */
    public String getPluginState(String pluginKey)
    {
        return getJsonString(createResource().path("plugins").path(pluginKey));
    }
}
