/*
 * Stand-in test library: replaces the page-object library's Options, which makes options.
 */
package com.atlassian.pageobjects.elements;

public final class Options
{
    public static Option full(String id, String value, String text)
    {
        return new Option(id, value, text);
    }

    private Options()
    {
    }
}
