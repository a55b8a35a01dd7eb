/*
 * Stand-in test library: replaces the testkit's Response: the status of a REST call, its errors
 * when it failed, and its body when it did not.
 */
package com.atlassian.jira.testkit.client.restclient;

public class Response<T>
{
    public final int statusCode;
    public final Errors entity;
    public final T body;

    public Response(int statusCode, Errors entity, T body)
    {
        this.statusCode = statusCode;
        this.entity = entity;
        this.body = body;
    }
}
