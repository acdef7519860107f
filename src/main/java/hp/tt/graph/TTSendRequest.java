/*
 * Sends a request for a file relative to the applet's code base and returns a reader over the
 * response, or null if any step throws.
 */
package hp.tt.graph;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class TTSendRequest
{
    // Instance variables...
    private Applet m_Applet;

    public TTSendRequest(Applet applet)
    {
        m_Applet = applet;
    }

    public BufferedReader sendRequest(String file, String args)
    {
        BufferedReader in = null;
        BufferedWriter out = null;
        try {
            URL url = new URL(m_Applet.getCodeBase(), file);
            URLConnection urlConn = url.openConnection();

            // With args present the connection is opened for output and the text is written as the
            // request body, which makes an HTTP connection use POST.
            if(args != null) {
                urlConn.setDoOutput(true);
                out = new BufferedWriter(new OutputStreamWriter(urlConn.getOutputStream()));
                out.write(args);
                out.close();
                // Clearing out after closing keeps the catch block from closing it again.
                out = null;
            }
            in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        }
        catch (Exception e) {
            System.out.println("TTSendRequest" + e);
            try {
                if(out != null)
                    out.close();
                if(in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception e2) {
                System.out.println("Could not close the buffered reader/writer");
            }
        }
        // The caller owns the returned reader and must close it.
        return in;
    }
}
// class TTSendRequest
