/*
 * Stand-in test library: replaces the testkit's UserProfileControl backdoor: a user's preferences.
 */
package com.atlassian.jira.testkit.client;

public class UserProfileControl extends BackdoorControl<UserProfileControl>
{
    public UserProfileControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    public Preferences preferences(String username)
    {
        return (key, value) -> createResource().path("userPreferences").path(key).queryParam("username", username).type("text/plain").put(String.valueOf(value));
    }

    /** One user's preferences. */
    public interface Preferences
    {
        void set(String key, boolean value);
    }
}
