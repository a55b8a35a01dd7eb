/*
 * Stand-in test library: replaces the testkit's Errors, the error body of a failed REST call.
 */
package com.atlassian.jira.testkit.client.restclient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Errors
{
    public List<String> errorMessages = new ArrayList<>();
    public Map<String, String> errors = new LinkedHashMap<>();
}
