/*
 * Stand-in host: the JUnit RunListener, named in surefire's configuration, that starts the
 * stand-in host inside the test JVM before the first suite runs.
 */
package standin.host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartHostListener extends RunListener
{
    @Override
    public void testRunStarted(Description description) throws Exception
    {
        StandInHost.startFromProperties();
    }
}
