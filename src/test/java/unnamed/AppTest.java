/*
 * Runs App in headless MicroEmulator through Phone, starting from wiped record stores. One test
 * checks that the first screen is the billing form with six text fields. The other checks that
 * cancel and back both reach the screen titled "Примечание" and that OK there ends the MIDlet.
 * Commands and items are taken from the screens' own fields by reflection.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppTest {

    @Test
    public void startShowsTheBillingFormWithItsSixFields() throws Exception {
        BillingForm form = (BillingForm) Phone.startNew();
        // The title joins appName and priceText from App with a fixed suffix.
        assertEquals("Examplesoft £3 (Inclusive of all taxes)", form.getTitle());
        int fields = 0;
        for (int i = 0; i < form.size(); i++) {
            // Only TextField items count, so any other items on the form are ignored.
            if (form.get(i) instanceof TextField) {
                fields++;
            }
        }
        assertEquals(6, fields);
    }

    @Test
    public void cancelAndBackLeadToTheAppWhoseOkClosesIt() throws Exception {
        BillingForm form = (BillingForm) Phone.startNew();
        form.commandAction(Phone.<Command>own(form, "cancelCommand"),
                           Phone.<Item>own(form, "cancelItem"));
        assertTrue(Phone.await("Примечание") instanceof DisclaimerScreen);

        // The stores are kept, and because cancel registered nothing, the form shows again; the
        // cast fails otherwise.
        form = (BillingForm) Phone.restart();
        form.commandAction(Phone.<Command>own(form, "backCommand"), (Displayable) form);
        DisclaimerScreen app = (DisclaimerScreen) Phone.await("Примечание");

        app.commandAction(Phone.<Command>own(app, "okCommand"), app);
        // Once OK is used, the current MIDlet is no longer App.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof App);
    }
}
