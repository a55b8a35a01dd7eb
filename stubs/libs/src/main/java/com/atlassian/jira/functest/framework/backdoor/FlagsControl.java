/*
 * Stand-in test library: replaces the func-test framework's FlagsControl backdoor: the logged-in
 * user's switches for flags, help tips and the quick-search onboarding dialog, which the stand-in
 * host keeps and its pages honour.
 */
package com.atlassian.jira.functest.framework.backdoor;

import com.atlassian.jira.testkit.client.BackdoorControl;
import com.atlassian.jira.testkit.client.JIRAEnvironmentData;

public class FlagsControl extends BackdoorControl<FlagsControl>
{
    public FlagsControl(JIRAEnvironmentData environmentData, Backdoor backdoor)
    {
        super(environmentData);
    }

    public void clearQuickSearchOnboardingDialog()
    {
        set("quicksearch.onboarding.seen", "true");
    }

    public void disableFlags()
    {
        set("flags.disabled", "true");
    }

    public void enableFlags()
    {
        set("flags.disabled", "false");
    }

    public void disableHelpTips()
    {
        set("helptips.disabled", "true");
    }

    public void enableHelpTips()
    {
        set("helptips.disabled", "false");
    }

    private void set(String preference, String value)
    {
        createResource().path("userPreferences").path(preference).type("text/plain").put(value);
    }
}
