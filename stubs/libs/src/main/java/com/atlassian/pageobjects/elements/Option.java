/*
 * Stand-in test library: replaces the page-object library's Option: one option of a select-like
 * element, by its id, value and text.
 */
package com.atlassian.pageobjects.elements;

public record Option(String id, String value, String text)
{
}
