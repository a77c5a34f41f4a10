/*
 * Fetches a URL over HTTP into a local file on the calling thread. The body is written to a
 * sibling file named with a ".part" suffix, which is renamed onto the target only after the whole
 * body has been read.
 */
package vchat.common.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file, blocking. The data goes to a ".part" file first, so the target exists only when whole.
 */
public class DownloadHelper {

    public void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are in milliseconds: 15 s to connect and 30 s for each read, so a stalled
        // server ends in an IOException instead of blocking for ever.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200, such as 404 or a 206 partial reply, throws before any
            // file is created.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download failed with HTTP " + code + ": " + url);
            }
            File part = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // renameTo reports failure by returning false rather than throwing, so the partial
            // copy is deleted here to leave no stray ".part" file.
            if (!part.renameTo(file)) {
                part.delete();
                throw new IOException("Cannot save " + file);
            }
        } finally {
            connection.disconnect();
        }
    }
}
