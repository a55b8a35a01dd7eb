/*
 * Stand-in test library: replaces the REST API's TerminologyRequestBean: a term's new name, and
 * its plural, given by its original name.
 */
package com.atlassian.jira.rest.v2.i18n.terminology;

public class TerminologyRequestBean
{
    public final String originalName;
    public final String newName;
    public final String newNamePlural;

    public TerminologyRequestBean(String originalName, String newName, String newNamePlural)
    {
        this.originalName = originalName;
        this.newName = newName;
        this.newNamePlural = newNamePlural;
    }
}
