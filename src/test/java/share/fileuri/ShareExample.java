package share.fileuri;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example, for the URI given as -Duri; the test run leaves it out. */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {
    @Test
    public void share() {
        Context context = RuntimeEnvironment.getApplication();
        SharedFileUri shared = new SharedFileUri(() -> context, System.getProperty("uri"));
        System.out.println(shared.canHandle());
        System.out.println(shared.getMimeType());
        System.out.println(shared.toShareableUri());
    }
}
