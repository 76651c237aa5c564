/*
 * Each test starts a local HTTP server on port 8090 and then a phone with wiped record stores at
 * the billing form. The server records each posted path and the last post's fields, and answers
 * with the reply a test sets, unpaid by default. The tests fill the six fields, submit, and wait
 * for an alert by its text. They cover the validation messages, falling back over three server
 * URLs on an unpaid reply, registration on the right key, and the failure alerts. stop runs after
 * each test so the next one can bind the same port.
 */
package unnamed;

import java.util.Arrays;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import bango.BangoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BillingFormTest {

    // the Bango stand-in on the port that App.jad names
    private BangoServer bango;

    private BillingForm form;

    @Before
    public void start() throws Exception {
        // The port must match the server URLs given in App.jad.
        bango = BangoServer.start(8090);
        form = (BillingForm) Phone.startNew();
    }

    @After
    public void stop() {
        // A test that already stopped the server reaches this second stop too.
        bango.stop();
    }

    private static final String[] GOOD = {"Ivan Petrov", "4111111111111111", "12/27", "123",
                                          "ivan@example.com", "441234567890"};

    // the good entries with field i set to value
    private Alert submit(String message, int i, String value) throws Exception {
        // Works on a clone so GOOD stays unchanged from call to call.
        String[] entries = GOOD.clone();
        entries[i] = value;
        Phone.type(form, entries);
        form.commandAction(Phone.<Command>own(form, "submitCommand"),
                           Phone.<Item>own(form, "submitItem"));
        return (Alert) Phone.await(message);
    }

    private Alert pay(String message) throws Exception {
        // Field 0 gets its own good value, so every entry is good.
        return submit(message, 0, GOOD[0]);
    }

    @Test
    public void aBadEntryShowsItsAlertAndDismissingReturnsToTheForm() throws Exception {
        Alert alert = submit("Имя держателя карты должно содержать не менее 1 символа", 0, "");
        // The form is found again by its title once the alert is dismissed.
        form.commandAction(Alert.DISMISS_COMMAND, alert);
        assertEquals(form, Phone.await(form.getTitle()));
    }

    @Test
    public void eachRuleHasItsMessage() throws Exception {
        String date = "Неправильная дата истечения срока действия кредитной карты.";
        String email = "Неправильный электронный адрес.";
        // Each case puts one bad entry among good ones. For example, "411111111111" has 12 digits,
        // "13/27" has month 13, and "44123456789" has 11 digits against the good number's 12.
        Object[][] cases = {
            {"Введите номер карты, состоящий из 13 символов минимум", 1, "411111111111"},
            {date, 2, "13/27"},
            {date, 2, "12/09"},
            {"Код безопасности карты должен содержать не менее 3 символов", 3, "12"},
            {email, 4, "ivan.example.com"},
            {email, 4, "ivan@x@example.com"},
            {"Введите действительный номер телефона.", 5, "44123456789"},
        };
        for (int i = 0; i < cases.length; i++) {
            // Dismissing each alert puts the form back for the next submit.
            form.commandAction(Alert.DISMISS_COMMAND,
                               submit((String) cases[i][0], (Integer) cases[i][1], (String) cases[i][2]));
        }
        // An empty path list shows no case reached the server.
        assertTrue(bango.paths.isEmpty());
    }

    @Test
    public void unpaidReplyFallsBackOverTheThreeServersAndRegistersNothing() throws Exception {
        Phone.type(form, GOOD);
        // Submit picked from the form's soft keys, as in MicroEmulator's window
        MIDletBridge.getMIDletAccess().getDisplayAccess()
            .commandAction(Phone.<Command>own(form, "submitCommand"), form);
        // substring(6) drops the six characters "Error:", so the alert is expected to show just
        // the text after it.
        Phone.await(BangoServer.UNPAID.substring(6));
        // The unpaid reply came back each time, so all three URLs were posted to in order.
        assertEquals(Arrays.asList("/bango1", "/bango2", "/bango3"), bango.paths);
        Map<String, String> fields = bango.fields;
        assertEquals("Ivan Petrov", fields.get("Name"));
        assertEquals("4111111111111111", fields.get("CCNO"));
        // "12/27" arrives without its slash, as "1227".
        assertEquals("1227", fields.get("EDate"));
        assertEquals("123", fields.get("CVV"));
        assertEquals("ivan@example.com", fields.get("EmailId"));
        assertEquals("441234567890", fields.get("PhNo"));
        assertEquals(App.pid, fields.get("Pid"));
        // An unpaid reply leaves both flags set, and the restart shows billing again.
        assertTrue(App.MainMidlet.billingRequired);
        assertTrue(App.demoMode);
        assertTrue(Phone.restart() instanceof BillingForm);
    }

    @Test
    public void theRightKeyRegistersThePhoneAndTheNextStartSkipsBilling() throws Exception {
        // The expected key is built from this phone's IMEI with pid parsed to 300.
        bango.setReply("Key:" + new KeyGenerator().generateKey(DeviceInfo.imei,
                                                               Integer.parseInt(App.pid)));
        Alert alert = pay("Ваша регистрация прошла успешно. Благодарим Вас за покупку Приложения  Examplesoft.");
        assertEquals("Платеж принят", alert.getTitle());
        // Only the first URL is posted to when its reply is accepted.
        assertEquals(Arrays.asList("/bango1"), bango.paths);
        assertFalse(App.demoMode);
        assertFalse(App.MainMidlet.billingRequired);

        form.commandAction(Alert.DISMISS_COMMAND, alert);
        Form confirmation = (Form) Phone.await("Подтверждение оплаты");
        // The OK command is the form's own field, used here on the confirmation screen.
        form.commandAction(Phone.<Command>own(form, "okCommand"), confirmation);
        assertTrue(Phone.await("Примечание") instanceof DisclaimerScreen);

        // Registration was stored, so a restart skips billing and refresh reads demo mode as
        // false.
        assertTrue(Phone.restart() instanceof DisclaimerScreen);
        assertFalse(App.demoMode);
    }

    @Test
    public void failedPaymentsShowTheirAlert() throws Exception {
        // A key made from a different string, so it does not match this phone; the alert repeats
        // the whole reply.
        String otherKey = "Key:" + new KeyGenerator().generateKey("another phone", 300);
        bango.setReply(otherKey);
        form.commandAction(Alert.DISMISS_COMMAND, pay("Неверный ключ:: " + otherKey));

        bango.setReply("-1");
        form.commandAction(Alert.DISMISS_COMMAND, pay("Ошибка сервера! Попробуйте еще раз"));

        // With the server stopped no reply comes, and the alert shows "Nodata".
        bango.stop();
        pay("Неизвестный ответ:: Nodata");
        // No failure case registers the phone.
        assertTrue(App.MainMidlet.billingRequired);
    }
}
