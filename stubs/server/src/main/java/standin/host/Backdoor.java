/*
 * Stand-in host: the backdoor REST resources (/rest/backdoor/1.0/...) through which the test
 * libraries' backdoor classes restore data and read or change the model.
 */
package standin.host;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Backdoor
{
    static void register(Http.Router router)
    {
        String root = "/rest/backdoor/1\\.0/";
        router.add("GET", root + "dataImport/isSetUp", request -> Http.Reply.ok(StandInHost.model.setUp));
        router.add("POST", root + "dataImport", request -> {
            StandInHost.model = Model.read(new ByteArrayInputStream(request.body.getBytes(StandardCharsets.UTF_8)));
            return Http.Reply.empty(204);
        });
        router.add("POST", root + "darkFeatures/site/(.+)", request -> {
            if (!StandInHost.model.siteDarkFeatures.contains(request.group(1)))
            {
                StandInHost.model.siteDarkFeatures.add(request.group(1));
            }
            return Http.Reply.empty(204);
        });
        router.add("DELETE", root + "darkFeatures/site/(.+)", request -> {
            StandInHost.model.siteDarkFeatures.remove(request.group(1));
            return Http.Reply.empty(204);
        });
        router.add("GET", root + "issueNav/historyMetadata", request -> {
            List<Map<String, String>> metadata = new ArrayList<>();
            StandInHost.model.issue(request.query("issueKey")).history.forEach(change -> metadata.add(0, change.metadata));
            return Http.Reply.ok(metadata);
        });
    }

    private Backdoor()
    {
    }
}
