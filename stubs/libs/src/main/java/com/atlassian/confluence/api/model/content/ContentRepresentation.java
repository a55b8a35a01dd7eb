/*
 * Stand-in test library: replaces the wiki API's ContentRepresentation, how a text is written.
 */
package com.atlassian.confluence.api.model.content;

public enum ContentRepresentation
{
    PLAIN
}
