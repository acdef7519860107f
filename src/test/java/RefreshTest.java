/*
 * Starts an in-process DataServer on a free port before every test and points charts at its /data
 * URL through ExampleHost, which builds them with ChartExample. Each refresh test puts name=value
 * pairs on the server, starts a refresh, polls until the chart's data shows them, stops the
 * refresh and checks that the server's request count stops growing. Two more tests drive TTTimer
 * directly and post through TTSendRequest to the same server.
 */
import static org.junit.Assert.*;

import hp.tt.ExampleHost;
import java.applet.Applet;
import java.io.BufferedReader;
import java.net.URL;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Charts that refresh their data from the data server, and requests sent to it. */
public class RefreshTest {
  DataServer server;
  ExampleHost host;
  URL url;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick the port; getPort reports the one in use.
    server = new DataServer(0);
    url = new URL("http://127.0.0.1:" + server.getPort() + "/data?src=test");
  }

  @After
  public void stop() {
    if (host != null) host.close();
    server.server.stop(0);
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls up to 100 times 50 ms apart, about five seconds, then checks once more so a condition
    // that never holds fails with "in time".
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue("in time", condition.getAsBoolean());
  }

  /** No request reaches the server once the refresh is stopped. */
  void assertStopped() throws InterruptedException {
    // The first pause lets a request already under way arrive; with a 100 ms period a running
    // refresh would add several requests in the 600 ms that follow.
    Thread.sleep(150);
    int before = server.requests;
    Thread.sleep(600);
    assertEquals(before, server.requests);
  }

  @Test
  public void graphChartFollowsTheServerInFifoAndOneIndexModesUntilStopped() throws Exception {
    host = new ExampleHost("hp.tt.graph.TTBarChart", "examples/bar.ini");
    final hp.tt.graph.TTData data = ((hp.tt.graph.TTChart) host.chart).getData();
    server.put("value4=77");
    // In FIFO mode value4 lands at index 3 and the older values move toward index 0, so bar.ini's
    // first value, 35, is no longer there.
    host.startRefresh(url, 100, hp.tt.graph.TTData.REF_SINGLE_FIFO);
    waitFor(() -> data.getValue(3) == 77);
    assertTrue("older values move down", data.getValue(0) != 35);
    ((hp.tt.graph.TTChart) host.chart).stopDataRefresh();
    assertStopped();

    host.close();
    host = new ExampleHost("hp.tt.graph.TTBarChart", "examples/bar.ini");
    final hp.tt.graph.TTData one = ((hp.tt.graph.TTChart) host.chart).getData();
    server.put("value3=55");
    // Type 2 refreshes only index 2: the server still holds value4=77 from above, yet index 3
    // keeps bar.ini's 96.
    host.startRefresh(url, 100, 2);
    waitFor(() -> one.getValue(2) == 55);
    assertEquals(35.0, one.getValue(0), 0);
    assertEquals(96.0, one.getValue(3), 0);   // value4 is not asked for
    ((hp.tt.graph.TTChart) host.chart).stopDataRefresh();
  }

  @Test
  public void utilChartRefreshesAtItsSampleRateUntilStopped() throws Exception {
    host = new ExampleHost("hp.tt.graph.TTUtilChart", "examples/util.ini");
    hp.tt.graph.TTUtilChart util = (hp.tt.graph.TTUtilChart) host.chart;
    util.setProperty("samplerate", "1");
    server.put("value60=92");
    // ChartExample passes only the URL to a TTUtilChart, so the period and type of 0 are not used;
    // samplerate 1 sets the pace, and value60 fills index 59.
    host.startRefresh(url, 0, 0);
    waitFor(() -> util.getData().getValue(59) == 92);
    host.paint();
    // The threshold event, printed by ChartExample with severity 4 and the value text, is looked
    // for after a paint.
    assertTrue(host.printed("threshEvent 4 CPU exceeding critical threshold 92").size() > 0);
    util.stopRefresh();
    assertStopped();
  }

  @Test
  public void dmappletsChartFollowsTheServerInEveryModeUntilStopped() throws Exception {
    // The server holds value1=11 and value4=44 throughout: FIFO moves 44 into index 3, index 0
    // mode takes only value1, and full mode takes both while index 1 keeps its ini value 62.
    int[] types = {hp.tt.dmapplets.TTData.REF_SINGLE_FIFO, 0, hp.tt.dmapplets.TTData.REF_FULL};
    server.put("value1=11");
    server.put("value4=44");
    for (int k = 0; k < types.length; k++) {
      host = new ExampleHost("hp.tt.dmapplets.TTBarChart", "examples/bar.ini");
      final hp.tt.dmapplets.TTChart chart = (hp.tt.dmapplets.TTChart) host.chart;
      host.startRefresh(url, 100, types[k]);
      if (k == 0) {
        waitFor(() -> chart.getData().getValue(3) == 44);
        assertTrue("older values move down", chart.getData().getValue(0) != 35);
      } else if (k == 1) {
        waitFor(() -> chart.getData().getValue(0) == 11);
        assertEquals(96.0, chart.getData().getValue(3), 0);
      } else {
        waitFor(() -> chart.getData().getValue(0) == 11 && chart.getData().getValue(3) == 44);
        assertEquals(62.0, chart.getData().getValue(1), 0);   // the server has no value2
      }
      chart.stopDataRefresh();
      assertStopped();
      host.close();
      host = null;
    }
  }

  @Test
  public void aTimerThatItsClientEndedStartsAgain() throws Exception {
    final int[] calls = {0, 0};
    hp.tt.graph.TTTimer graph = new hp.tt.graph.TTTimer(() -> { calls[0]++; return 0; }, 10);
    hp.tt.dmapplets.TTTimer dm = new hp.tt.dmapplets.TTTimer(() -> { calls[1]++; return 0; }, 10);
    // Each callback returns 0; after both have run once, start is called again and a second call
    // is expected from each.
    waitFor(() -> calls[0] == 1 && calls[1] == 1);
    Thread.sleep(100);
    graph.start(10);
    dm.start(10);
    waitFor(() -> calls[0] == 2 && calls[1] == 2);
  }

  @Test
  public void sendRequestPostsToTheCodeBaseAndReturnsTheReply() throws Exception {
    Applet applet = new Applet();
    AppletViewer page = new AppletViewer(applet, new String[0]);
    // TTSendRequest is expected to post to the applet's code base, here the server's /app/ path;
    // the reply echoes the pairs and the server keeps disk=42.
    page.base = new URL("http://127.0.0.1:" + server.getPort() + "/app/");
    BufferedReader reply = new hp.tt.graph.TTSendRequest(applet).sendRequest("update", "disk=42&cpu=7");
    Vector lines = new Vector();
    String line;
    while ((line = reply.readLine()) != null) lines.addElement(line);
    reply.close();
    assertTrue(lines.contains("disk=42") && lines.contains("cpu=7"));
    assertEquals("42", server.values.get("disk"));

    server.server.stop(0);
    // With the server stopped, sendRequest returns null rather than throwing.
    assertNull(new hp.tt.graph.TTSendRequest(applet).sendRequest("update", "disk=1"));
  }
}
