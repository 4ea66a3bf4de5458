/*
 * Holds one Applet reference, null until set, for callers to share.
 */
package apex5;

import java.applet.Applet;

public class AppletHolder {
    private Applet applet;

    public Applet getApplet() {
        return applet;
    }

    public void setApplet(Applet applet) {
        this.applet = applet;
    }
}
