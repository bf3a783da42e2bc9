/*
 * Checks how SharedFileUri decides whether it handles a URI, which MIME type it reports and which
 * content URI it returns for sharing. Every case goes through handled, which builds the object
 * with the application context and asserts canHandle before anything else is asked. The MediaStore
 * provider below is registered under the "media" authority and answers each query with the URI's
 * data parameter as its only row, so a content URI can carry its own file path.
 */
package share.fileuri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedFileUriTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the same instance after asserting canHandle, so one call both checks handling and
     * lets the caller go on to the type or the shareable URI.
     */
    private SharedFileUri handled(String uri, boolean canHandle) {
        SharedFileUri shared = new SharedFileUri(() -> context, uri);
        assertEquals(canHandle, shared.canHandle());
        return shared;
    }

    @Test
    public void dataUriTypeIsTheTextBeforeTheFirstSeparator() {
        // The type stops at the ';' before base64, so the encoded payload never takes part in it.
        assertEquals("image/png", handled("data:image/png;base64,aGVsbG8=", true).getMimeType());
    }

    @Test
    public void fileAndContentUriTypesComeFromTheExtensionOrTheMediaStorePath() {
        Robolectric.setupContentProvider(MediaStore.class, "media");

        assertEquals("image/jpeg", handled("file:///tmp/a.jpg", true).getMimeType());
        // The path in the data parameter ends in .jpg, which gives image/jpeg just as the file URI
        // above does.
        assertEquals("image/jpeg", handled("content://media/1?data=/sdcard/a.jpg", true).getMimeType());
        assertEquals("*/*", handled("content://media/2?data=/sdcard/a.zzz", true).getMimeType());
        // With no data parameter the cursor has no row, and this URI is not handled.
        handled("content://media/3", false);
    }

    @Test
    public void otherSchemesAreNotHandled() {
        SharedFileUri shared = handled("http://example.com/a.jpg", false);
        assertEquals("*/*", shared.getMimeType());
        assertNull(shared.toShareableUri());
    }

    // One method: FileProvider caches its roots, and each test gets new app dirs.
    @Test
    public void toShareableUriServesEachFileThroughFileProvider() throws Exception {
        // A base64 data URI and a plain one are both turned into files that the provider serves;
        // the .txt check below is made on the plain one only.
        Uri hello = handled("data:text/plain;base64,aGVsbG8=", true).toShareableUri();
        Uri world = handled("data:text/plain,world", true).toShareableUri();
        assertEquals("share.fileuri.provider", hello.getAuthority());
        assertTrue(world.getPath().endsWith(".txt"));
        assertEquals("hello", read(hello));
        assertEquals("world", read(world));

        File photo = new File(context.getFilesDir(), "photo.jpg");
        Files.writeString(photo.toPath(), "photo");
        Uri shared = handled(Uri.fromFile(photo).toString(), true).toShareableUri();
        assertEquals("share.fileuri.provider", shared.getAuthority());
        assertEquals("photo", read(shared));
        // This handled content URI comes back unchanged rather than being served through the
        // provider.
        assertEquals(Uri.parse("content://media/a.jpg"), handled("content://media/a.jpg", true).toShareableUri());
    }

    private String read(Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes());
        }
    }

    /** Stands in for the media store: a row's DATA path is the URI's data parameter. */
    public static class MediaStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are whatever projection the caller asks for, and the path fills the
            // first one, so a one-column query gets just the path.
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = uri.getQueryParameter("data");
            if (path != null) {
                cursor.addRow(new Object[] { path });
            }
            return cursor;
        }

        /**
         * Every other operation does nothing and returns true, null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
