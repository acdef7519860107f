/*
 * Stand-in for the web page and browser plug-in that host the applets. It does the page's part
 * only: gives the applet its parameters, a document base and an applet context, shows it in a
 * window, and calls its public methods as the page's scripts would, one line of standard input
 * at a time ("setCurrentValue 42", "redoChart charttitle New title"). There is no browser, so
 * showDocument prints the address it was asked to show.
 *
 *   java -cp target/classes AppletViewer <AppletClass> <width> <height> [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletViewer implements AppletStub, AppletContext {
  Applet applet;
  Frame frame;
  Hashtable params = new Hashtable();   // names in lower case, as HTML compares them
  URL base;

  public AppletViewer(Applet applet, String[] nameValues) throws MalformedURLException {
    this.applet = applet;
    base = new File(System.getProperty("user.dir")).toURI().toURL();
    for (int i = 0; i < nameValues.length; i++) {
      int eq = nameValues[i].indexOf('=');
      if (eq > 0)
        params.put(nameValues[i].substring(0, eq).toLowerCase(), nameValues[i].substring(eq + 1));
    }
    applet.setStub(this);
  }

  /** Puts the applet in a window of the given size, then calls init() and start(). */
  public void show(int width, int height) {
    frame = new Frame(applet.getClass().getName());
    applet.setPreferredSize(new Dimension(width, height));
    frame.add("Center", applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    frame.pack();
    applet.init();
    frame.setVisible(true);
    applet.start();
    applet.validate();
  }

  /** Calls the applet's public method named by the first word with the rest as String
      arguments; the last argument takes the rest of the line. Returns what the method returns. */
  public Object call(String line) throws Exception {
    String[] parts = line.trim().split(" +", 2);
    String rest = parts.length > 1 ? parts[1] : "";
    int words = rest.length() == 0 ? 0 : rest.split(" +").length;
    Method best = null;
    Method[] methods = applet.getClass().getMethods();
    for (int i = 0; i < methods.length; i++) {
      Class[] types = methods[i].getParameterTypes();
      boolean strings = methods[i].getName().equals(parts[0]) && types.length <= words;
      for (int j = 0; j < types.length; j++)
        strings = strings && types[j] == String.class;
      if (strings && (best == null || types.length > best.getParameterCount()))
        best = methods[i];
    }
    if (best == null)
      throw new NoSuchMethodException(parts[0] + " taking " + words + " or fewer words");
    int n = best.getParameterCount();
    Object[] args = n == 0 ? new Object[0] : rest.split(" +", n);
    return best.invoke(applet, args);
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 3) {
      System.out.println("usage: AppletViewer <AppletClass> <width> <height> [name=value ...]");
      return;
    }
    String[] nameValues = new String[args.length - 3];
    System.arraycopy(args, 3, nameValues, 0, nameValues.length);
    Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    AppletViewer viewer = new AppletViewer(applet, nameValues);
    viewer.show(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = in.readLine()) != null) {
      if (line.trim().length() == 0) continue;
      try {
        Object result = viewer.call(line);
        if (result != null) System.out.println(result);
      } catch (Exception e) {
        System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
      }
    }
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return base; }
  public URL getCodeBase() { return base; }
  public String getParameter(String name) { return (String) params.get(name.toLowerCase()); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {
    applet.setPreferredSize(new Dimension(width, height));
    if (frame != null) frame.pack();
  }

  // AppletContext
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public AudioClip getAudioClip(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  public Enumeration getApplets() {
    Vector v = new Vector();
    v.addElement(applet);
    return v.elements();
  }
  public void showDocument(URL url) { showDocument(url, "_self"); }
  public void showDocument(URL url, String target) {
    System.out.println("showDocument " + url + " " + target);
  }
  public void showStatus(String status) { System.out.println("status " + status); }
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator getStreamKeys() { return new Vector().iterator(); }
}
