package share.fileuri;

import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharedFileUri {
    private String uriString;

    private Uri uri;
    private String mimeType;
    private final String authority;

    private final PluginRegistry.Registrar registrar;

    public SharedFileUri(PluginRegistry.Registrar registrar, String uriString) {
        this.uriString = uriString;
        this.uri = Uri.parse(this.uriString);
        this.registrar = registrar;
        // FileProvider.getUriForFile looks up this authority, so a provider must be declared under
        // the package name plus ".provider".
        this.authority = this.registrar.context().getPackageName() + ".provider";
    }

    /**
     * Reads the MediaStore DATA column from the first row. It returns null when the cursor is null
     * or empty, and closes the cursor in both cases.
     */
    private String getDataPath(Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(registrar.context(), uri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        String path = null;
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        if (cursor != null) {
            cursor.close();
        }

        return path;
    }

    private String getMimeTypeFromUrl(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);

        String mimeType = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }

        return mimeType;
    }

    private boolean isDataUri() {
        if (this.uri.getScheme() != null && this.uri.getScheme().equals("data")) {
            // Side effect: "image/png;base64,..." sets mimeType to "image/png", the text before
            // the first ";" or ",".
            this.mimeType = this.uri.getSchemeSpecificPart().split("[;,]", 2)[0];
            return true;
        }

        return false;
    }

    private boolean isFileUri() {
        if (this.uri.getScheme() != null && (this.uri.getScheme().equals("content") || this.uri.getScheme().equals("file"))) {
            // Once mimeType is set, later calls skip the lookups below.
            if (this.mimeType != null) {
                return true;
            }

            this.mimeType = getMimeTypeFromUrl(this.uri.toString());
            if (this.mimeType == null) {
                String path = getDataPath(this.uri);
                if (path == null) {
                    // With no extension and no DATA row, the URI is rejected and mimeType stays
                    // null.
                    return false;
                }

                this.mimeType = getMimeTypeFromUrl(path);
                if (this.mimeType == null) {
                    this.mimeType = "*/*"; // unknown
                }
            }

            return true;
        }

        return false;
    }

    public boolean canHandle() {
        // A data URI sets mimeType and stops here, so isFileUri runs only for other schemes.
        return isDataUri() || isFileUri();
    }

    public String getMimeType() {
        return this.mimeType == null ? "*/*" : this.mimeType; // unknown
    }

    public Uri toShareableUri() {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getMimeType());

        if (isDataUri()) {
            String cachePath = this.registrar.context().getCacheDir().getPath();
            // Seconds since the epoch; createTempFile adds a unique part.
            String filename = "" + System.currentTimeMillis()/1000L; // sec
            // The data after the first ",", so "data:image/png;base64,AAAA" yields "AAAA".
            String blob = this.uri.getSchemeSpecificPart().substring(this.uri.getSchemeSpecificPart().indexOf(",") + 1);
            try {
                // With the suffix ".png", the name is the seconds, then "-", random digits and
                // ".png".
                File outputFile = File.createTempFile(filename + "-", "." + extension, new File(cachePath));
                try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                    // The blob is Base64-decoded only when the text before the first comma ends
                    // with ";base64". Otherwise its bytes are written in the platform charset.
                    outputStream.write(this.uriString.split(",", 2)[0].endsWith(";base64") ? Base64.decode(blob, Base64.DEFAULT) : blob.getBytes());
                    outputStream.flush();
                }

                return FileProvider.getUriForFile(this.registrar.context(), this.authority, outputFile);
            } catch (IOException e) {
                // On a write failure, control falls through to return null.
                e.printStackTrace();
            }
        }
        else if (isFileUri()) {
            if (this.uri.getScheme().equals("content")) {
                // Content URIs are returned as they are.
                return this.uri;
            }
            Uri androidUri = Uri.parse(this.uriString);

            // getUriForFile throws IllegalArgumentException if the file lies outside the
            // provider's configured paths.
            return FileProvider.getUriForFile(this.registrar.context(), this.authority, new File(androidUri.getPath()));
        }

        // Reached for other schemes and after a failed write.
        return null;
    }
}
