/*
 * Stand-in test library: replaces the testkit's UserDTO, a user as the backdoor reads it.
 */
package com.atlassian.jira.testkit.beans;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDTO
{
    @JsonProperty
    private String name;
    @JsonProperty
    private String displayName;
    @JsonProperty
    private String email;

    public String getName()
    {
        return name;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }
}
