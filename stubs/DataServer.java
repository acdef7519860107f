/*
 * Stand-in for the monitoring server that feeds the charts their data. It keeps a table of
 * current values, given as arguments, typed on standard input as name=value lines (the
 * measurements changing), or POSTed as name=value&... pairs, and answers the charts' requests
 * from that table only:
 *   GET  ...?...&dataname=X          answers X=<value>   (404 when X has no value)
 *   POST itemnames=a,b,...           answers a=<value> lines for the names it has
 *   POST name=value&...              stores the pairs and echoes them back, one per line
 *
 *   java -cp target/classes DataServer <port> [name=value ...]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DataServer implements HttpHandler {
  Hashtable values = new Hashtable();
  HttpServer server;
  int requests = 0;

  public DataServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** Stores a name=value line; anything else is ignored. */
  public void put(String pair) {
    int eq = pair.indexOf('=');
    if (eq > 0) values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
  }

  /** Splits an URL-encoded name=value&... string at its '&' and '=', then decodes each part. */
  static Hashtable pairs(String encoded) throws IOException {
    Hashtable h = new Hashtable();
    StringTokenizer st = new StringTokenizer(encoded == null ? "" : encoded, "&");
    while (st.hasMoreTokens()) {
      String pair = st.nextToken();
      int eq = pair.indexOf('=');
      if (eq > 0) h.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return h;
  }

  public void handle(HttpExchange ex) throws IOException {
    requests++;
    StringBuffer reply = new StringBuffer();
    int status = 200;
    if (ex.getRequestMethod().equals("POST")) {
      Hashtable body = pairs(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
      String items = (String) body.get("itemnames");
      if (items != null) {
        StringTokenizer st = new StringTokenizer(items, ",");
        while (st.hasMoreTokens()) {
          String name = st.nextToken().trim();
          if (values.containsKey(name)) reply.append(name + "=" + values.get(name) + "\n");
        }
      } else {
        values.putAll(body);
        for (java.util.Enumeration e = body.keys(); e.hasMoreElements();) {
          String name = (String) e.nextElement();
          reply.append(name + "=" + body.get(name) + "\n");
        }
      }
    } else {
      String name = (String) pairs(ex.getRequestURI().getRawQuery()).get("dataname");
      if (name != null && values.containsKey(name)) reply.append(name + "=" + values.get(name));
      else status = 404;
    }
    System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + reply.toString().trim());
    byte[] bytes = reply.toString().getBytes("UTF-8");
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    OutputStream out = ex.getResponseBody();
    out.write(bytes);
    out.close();
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.out.println("usage: DataServer <port> [name=value ...]");
      return;
    }
    DataServer ds = new DataServer(Integer.parseInt(args[0]));
    for (int i = 1; i < args.length; i++) ds.put(args[i]);
    System.out.println("DataServer on http://127.0.0.1:" + ds.getPort() + "/");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = in.readLine()) != null) ds.put(line);
  }
}
