/*
 * Shows a notice form with one OK command, and the constructor itself puts the form on the
 * display; choosing OK calls App.MainMidlet.destroyApp(true).
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class DisclaimerScreen
        extends Form implements CommandListener {
    private Command okCommand;

    private String disclaimer = "Это бесплатное приложение, оно может работать только при наличии необходимого подключения.";

    public DisclaimerScreen() {

        super("Примечание");
        okCommand = new Command("Хорошо", Command.OK, 5);

        disclaimer = "Это бесплатное приложение, оно может работать только при наличии необходимого подключения.";
        append(disclaimer);

// clear the form before filling it again
try {
    removeCommand(okCommand);
    // deleteAll drops the text appended above, so the form ends up holding the notice only once.
    deleteAll();
} catch(Exception e) { e.printStackTrace(); }
append(disclaimer);



        addCommand(okCommand);

        setCommandListener(this);
        // Constructing the screen is enough to show it.
        App.MainMidlet.display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Any other command does nothing here.
        if (c == okCommand) {
            App.MainMidlet.destroyApp(true);
        }
    }
}
