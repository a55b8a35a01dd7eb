/*
 * Stand-in host: the project-centred pages of the stand-in issue-tracker server: a project's
 * summary page and the project sidebar that it and, while the sidebar's dark feature is on, an
 * issue's own page show.
 */
package standin.host;

final class ProjectPages
{
    /** The site dark feature that shows the project sidebar on an issue's page. */
    static final String ISSUE_SIDEBAR = "com.atlassian.jira.projects.issue.sidebar";

    /** The project sidebar, collapsed at first. */
    static String sidebar(Model.Project project)
    {
        return "<div id=\"project-sidebar\" class=\"sidebar collapsed\" data-project-key=\"" + project.key + "\"><h2>" + Http.escape(project.name)
                + "</h2><a href=\"/jira/issues/?jql=project%20%3D%20" + project.key + "\">Issues</a></div>";
    }

    private ProjectPages()
    {
    }
}
