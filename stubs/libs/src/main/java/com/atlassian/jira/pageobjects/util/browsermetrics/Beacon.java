/*
 * Stand-in test library: replaces the page objects' browser-metrics Beacon: the report of one page
 * view, as the page's script recorded it.
 */
package com.atlassian.jira.pageobjects.util.browsermetrics;

public class Beacon
{
    public final Report report;

    Beacon(double readyForUser, boolean isInitial)
    {
        report = new Report(readyForUser, isInitial);
    }

    public static class Report
    {
        /** Milliseconds from the start of navigation to the page being ready for the user. */
        public final double readyForUser;
        public final boolean isInitial;

        Report(double readyForUser, boolean isInitial)
        {
            this.readyForUser = readyForUser;
            this.isInitial = isInitial;
        }
    }
}
