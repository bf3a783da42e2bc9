/*
 * Runs SharedFileUri under Robolectric on the URI given as the uri system property, then prints
 * whether it is handled, its MIME type and its shareable URI.
 */
package share.fileuri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example for the URI in -Duri; mvn test leaves it out. */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {
    @Test
    public void share() {
        SharedFileUri shared = new SharedFileUri(RuntimeEnvironment::getApplication, System.getProperty("uri"));
        System.out.println(shared.canHandle());
        System.out.println(shared.getMimeType());
        System.out.println(shared.toShareableUri());
    }
}
