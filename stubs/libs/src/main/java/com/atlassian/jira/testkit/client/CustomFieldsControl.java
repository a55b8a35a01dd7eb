/*
 * Stand-in test library: replaces the testkit's CustomFieldsControl backdoor: custom fields made
 * by name, type and searcher.
 */
package com.atlassian.jira.testkit.client;

import java.util.Map;

public class CustomFieldsControl extends BackdoorControl<CustomFieldsControl>
{
    public CustomFieldsControl(JIRAEnvironmentData environmentData)
    {
        super(environmentData);
    }

    /** Makes the field and gives its id. */
    public String createCustomField(String name, String description, String type, String searcher)
    {
        return createResource().path("customFields").type("application/json")
                .post(String.class, Map.of("name", name, "description", description, "type", type, "searcher", searcher)).replace("\"", "");
    }
}
