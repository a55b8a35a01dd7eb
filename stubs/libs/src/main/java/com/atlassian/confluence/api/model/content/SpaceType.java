/*
 * Stand-in test library: replaces the wiki API's SpaceType.
 */
package com.atlassian.confluence.api.model.content;

public enum SpaceType
{
    GLOBAL
}
