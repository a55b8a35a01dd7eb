/*
 * Stand-in host: the backdoor REST resources (/rest/backdoor/1.0/...) through which the test
 * libraries' backdoor classes restore data and read or change the model.
 */
package standin.host;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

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
    }

    private Backdoor()
    {
    }
}
