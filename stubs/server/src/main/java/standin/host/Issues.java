/*
 * Stand-in host: the issue REST resource (/rest/api/2/issue/KEY) of the stand-in issue-tracker
 * server, computed from the model.
 */
package standin.host;

import java.util.Map;

final class Issues
{
    static void register(Http.Router router)
    {
        router.add("GET", "/rest/api/2/issue/([^/]+)", request -> {
            Model.Issue issue = StandInHost.model.issue(request.group(1));
            if (issue == null)
            {
                return Http.Reply.errors(404, "Issue Does Not Exist");
            }
            return Http.Reply.ok(Map.of("id", Long.toString(issue.id), "key", issue.key,
                    "fields", Map.of("summary", issue.summary, "status", Map.of("name", issue.status))));
        });
    }

    private Issues()
    {
    }
}
