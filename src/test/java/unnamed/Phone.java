package unnamed;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

// Starts the MIDlet in headless MicroEmulator and acts on its screens as the phone does.
final class Phone {

    // a new phone: its record stores (under the tests' user.home) are wiped first
    static Displayable startNew() throws Exception {
        // With file RMS the record stores live here, so wiping it gives an unregistered phone.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        return restart();
    }

    static Displayable restart() throws Exception {
        // The system class loader shares App's statics with the tests, which read App.MainMidlet
        // and App.demoMode.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
            "--propertiesjad", "App.jad", "unnamed.App"});
        // Waits up to 200 x 50 ms, 10 s, for a first screen; it may still return null.
        for (int i = 0; i < 200 && current() == null; i++) {
            Thread.sleep(50);
        }
        return current();
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    // waits for the screen on show to be an alert with this text, or a screen with this title
    static Displayable await(String text) throws InterruptedException {
        Displayable shown = null;
        for (int i = 0; i < 200; i++) {
            shown = current();
            // && binds before ||, so an alert also matches by its title, as the "Платеж принят"
            // alert can.
            if (shown instanceof Alert && text.equals(((Alert) shown).getString())
                || text.equals(shown.getTitle())) {
                return shown;
            }
            Thread.sleep(50);
        }
        fail("expected \"" + text + "\" on screen, shown: "
             + (shown instanceof Alert ? ((Alert) shown).getString() : shown.getTitle()));
        // Never reached, since fail throws; it only satisfies the compiler.
        return null;
    }

    // the form's text fields, in order: name, card number, expiry, CVV, e-mail, phone
    static void type(Form form, String... values) {
        int field = 0;
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[field++]);
            }
        }
    }

    // a command or item that the screen made for itself
    static <T> T own(Object screen, String name) throws Exception {
        // Only fields declared on the screen's own class are found, not inherited ones.
        Field field = screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // Unchecked: a wrong T fails only where the caller uses the result.
        return (T) field.get(screen);
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion there.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
