// Stand-in for an applet viewer (appletviewer is gone from the JDK): a Frame that hosts one applet,
// gives it its PARAMs and its code base, and calls init and start. Not a browser.
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** {@code java applethost.AppletHost <appletClass> <codeBase URL> [NAME=VALUE ...]} */
@SuppressWarnings("removal")
public final class AppletHost implements AppletStub, AppletContext {

    private final Applet applet;
    private final URL codeBase;
    private final Map<String, String> params = new HashMap<>();

    public AppletHost(Applet applet, URL codeBase, String... params) {
        this.applet = applet;
        this.codeBase = codeBase;
        for (String p : params) {
            int i = p.indexOf('=');
            this.params.put(p.substring(0, i).toUpperCase(), p.substring(i + 1));
        }
        applet.setStub(this);
    }

    /** Puts the applet in a frame of the given size, then calls init and start. */
    public Frame show(int width, int height) {
        Frame frame = new Frame(applet.getClass().getName());
        frame.add(applet);
        frame.setSize(width, height);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        applet.init();
        frame.setVisible(true);
        applet.start();
        return frame;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java applethost.AppletHost <appletClass> <codeBase URL> [NAME=VALUE ...]");
            System.exit(2);
        }
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        String[] params = new String[args.length - 2];
        System.arraycopy(args, 2, params, 0, params.length);
        new AppletHost(applet, new URL(args[1]), params).show(1280, 1024);
    }

    // AppletStub
    public boolean isActive() { return true; }
    /**
     * Gives the code base as the document base. An applet viewer gives the URL of the page that
     * embeds the applet.
     */
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name.toUpperCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    // AppletContext: one applet, no browser
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Always null, unlike a browser's AppletContext, which finds the applet on the page by the
     * name given.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String status) { System.out.println(status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
