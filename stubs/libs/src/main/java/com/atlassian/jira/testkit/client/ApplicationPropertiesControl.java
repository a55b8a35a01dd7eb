/*
 * Stand-in test library: replaces the testkit's ApplicationPropertiesControl backdoor.
 */
package com.atlassian.jira.testkit.client;

public class ApplicationPropertiesControl extends BackdoorControl<ApplicationPropertiesControl>
{
    public ApplicationPropertiesControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** The property's value, or null where it is not set. */
    public String getString(String key)
    {
        return getJsonString(createResource().path("applicationProperties").path(key));
    }

    /** Sets the property; a null value unsets it. */
    public void setString(String key, String value)
    {
        if (value == null)
        {
            createResource().path("applicationProperties").path(key).delete();
        }
        else
        {
            createResource().path("applicationProperties").path(key).type("text/plain").put(value);
        }
    }
}
