/*
 * Starts the MIDlet and picks its first screen. On start it reads three server URLs from the
 * application properties and loads the stored settings. It then copies the demo and registration
 * flags into its own state. An unregistered phone gets the billing form, and a registered one goes
 * straight to the app screen. MainMidlet lets other classes reach the running instance.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class App extends MIDlet {

    /**
     * Set by the constructor, so it is null until the platform builds App.
     */
    static App MainMidlet;

    static String appName = "Examplesoft", priceText = "£3", duc = "EXAMPLESOFT",
            pid = "300", version = "1.0", build = "1";

    static boolean useBangoLogo = true, demoMode = true;

    Display display;

    String[] serverUrls = new String[3];

    String ftype = "J2ME";

    Settings settings;

    boolean billingRequired = true;

    public App() {
        MainMidlet = this;
    }

    protected void startApp() {
        display = Display.getDisplay(this);
        // the three Bango server URLs are JAD attributes
        for (int i = 0; i < serverUrls.length; i++) {
            // The attributes run Bango-Server-1 to Bango-Server-3, and a missing one leaves null
            // in its slot.
            serverUrls[i] = getAppProperty("Bango-Server-" + (i + 1));
        }
        settings = new Settings();
        // With no stored record, the defaults stay registered false and demo true, so a new phone
        // is sent to billing.
        settings.refresh();
        demoMode = settings.demoMode;
        billingRequired = !settings.registered;
        if (billingRequired) {
            new BillingForm(this).buildForm();
        } else {
            returnToApp();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    void show(Displayable displayable) {
        display.setCurrent(displayable);
    }

    // the app's own screen: DisclaimerScreen makes itself current
    void returnToApp() {
        new DisclaimerScreen();
    }
}
