/*
 * Sends an HTTP GET with the given Authorization header, reads the whole response body into memory
 * in 512-byte chunks and decodes it as UTF-8. The finally block closes the stream and the
 * connection whether the read succeeds or throws.
 */
package Class;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class Connect {

    //*******************************************************************************************
    /*********************************************
     * GET-запрос к серверу с заголовком авторизации.
     * Возвращает тело ответа в кодировке UTF-8
     **********************************************/
    public String ResponseServer(String url, String auth) throws IOException {
        HttpConnection con = null;
        InputStream in = null;
        try {
            con = (HttpConnection) Connector.open(url);
            con.setRequestMethod(HttpConnection.GET);
            con.setRequestProperty("Authorization", auth);
            in = con.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int len;
            // read returns -1 only at the end of the stream, and each pass copies just the len
            // bytes read, so a short last chunk brings in no leftover bytes from buf.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Decoding once, after all chunks are joined, keeps intact a multi-byte character
            // (such as Cyrillic) that is split across two chunks.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            // Either reference is still null when open or openInputStream threw, so only what was
            // opened gets closed.
            if (in != null)
                in.close();
            if (con != null)
                con.close();
        }
    }
}
