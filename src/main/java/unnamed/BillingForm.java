/*
 * Shows a card-payment form on a MIDP display, checks what the user types, and posts it to up to
 * three servers on a separate thread, then compares the reply with a key computed on the device.
 * The constructor loads logos sized to the screen width, and buildForm creates the fields, buttons
 * and commands; buildForm must run before any command arrives, because the submit handler reads
 * the text fields it makes. A valid submit copies the fields into static strings, which the static
 * submitBilling reads along with the form passed to it. Each outcome is reported through an alert,
 * and dismissing it either opens a confirmation form (after a matching key) or returns to this
 * form.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Listens both to the form's soft commands and to the two button items, so either route reaches
 * the same submit and cancel handling.
 */
final class BillingForm extends Form
    implements CommandListener, ItemCommandListener {
	
    private App owner;

    /**
     * Computes the key the server reply must match, from the device IMEI and the parsed pid; it is
     * created at the end of the constructor's try block, so it stays null if any image fails to
     * load.
     */
    private KeyGenerator billingState;

    /**
     * The two button items are replaced with new objects on every buildForm call.
     */
    private StringItem submitItem;

    private StringItem cancelItem;

    /**
     * visaLogo starts as the same object as visaImage and is replaced by a scaled copy only on
     * screens narrower than 150 pixels; vendorLogo and visaImage are never scaled.
     */
    private javax.microedition.lcdui.Image bangoLogo, visaLogo, lockIcon,
        vendorLogo, visaImage;

    private Command submitCommand, cancelCommand, backCommand, okCommand;
    /**
     * Set to true only in submitBilling when the returned key matches; the alert-dismiss handler
     * reads it to choose between the confirmation form and this form.
     */
    private boolean paymentAccepted = false;
    private TextField cardNameField, cardNumberField, expiryField, cvvField,
            emailField, phoneField;

    /**
     * Static, so the values are shared by every instance; they are written on each submit before
     * validation, and expiryDate may be rewritten from MM/YY to MMYY.
     */
    private static String cardName = "", cardNumber = "", expiryDate = "",
            cvvCode = "", emailId = "", phoneNumber = "";
    private String cvvNote = "Примечание: код CVV - это группа из трех цифр на задней стороне карты\n";
    /**
     * Cleared at the start of every postData call and set only once a whole reply has been read,
     * so submitBilling can tell a server reply from a failed connection.
     */
    private boolean responseReceived = false;

    public BillingForm(App owner) {

        super("Биллинг Bango");

        this.owner = owner;
        cvvNote = "Примечание: код CVV - это группа из трех цифр на задней стороне карты.\n";
        try {
            // Width picks the asset set: 1–130 gives the 128-wide images, 131–180 the 176-wide
            // ones, any other width up to 260 (including 0) the 240-wide ones, and anything wider
            // the 320-wide ones.
            if (this.getWidth() > 0 && this.getWidth() <= 130) {
                bangoLogo = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/bango 128x30.png");
                vendorLogo = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/migital-logo 128x30.png");
                visaImage = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/NU visa 128x30.png");
                visaLogo = visaImage;
            } else if (this.getWidth() > 130 && this.getWidth() <= 180) {
                bangoLogo = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/bango 176x30.png");
                vendorLogo = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/migita-logo 176x30.png");
                visaImage = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/NU visa 176x30.png");
                visaLogo = visaImage;
            } else if ((this.getWidth() > 180 && this.getWidth() <= 260)
                || (this.getWidth() <= 260) || (this.getWidth() <= 260)) {
                bangoLogo = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/bango 240x30.png");
                vendorLogo = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/migital-logo 240x30.png");
                visaImage = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/NU visa 240x30.png");
                visaLogo = visaImage;
            } else {
                bangoLogo = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/bango 320x30.png");
                vendorLogo = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/migital-logo 320x30.png");
                visaImage = javax.microedition.lcdui.Image
                    .createImage("/newMigitalEngine/NU visa 320x30.png");
                visaLogo = visaImage;
            }
            lockIcon = javax.microedition.lcdui.Image
                .createImage("/newMigitalEngine/lock.png");
            // Narrow screens get the provider logo and card image resampled to the exact form
            // width at their own height; for example, a width of 140 takes the 176-wide assets and
            // squeezes them to 140.
            if (this.getWidth() < 150) {
                bangoLogo = scaleImage(bangoLogo, getWidth(), bangoLogo
                    .getHeight());
                visaLogo = scaleImage(visaLogo, getWidth(), visaLogo.getHeight());
            }
            billingState = new KeyGenerator();
        } catch (IOException e) {

            e.printStackTrace();

        }
    }

    /**
     * Handles commands from the form, from the alerts built in showAlert and from the confirmation
     * form, all of which use this listener.
     */
    public final void commandAction(Command cmd, Displayable s) {
        if (cmd == submitCommand || cmd == cancelCommand) {
            // the form carries the buttons' commands too, for phones whose buttons take no focus
            commandAction(cmd, submitItem);
        }
        if (cmd == backCommand) {
            owner.returnToApp();
        }

        // Every alert from showAlert carries only DISMISS_COMMAND, so this branch decides where
        // the user goes after any message.
        if (cmd == Alert.DISMISS_COMMAND) {
            System.out.println("Alert.DISMISS_COMMAND");
            if (paymentAccepted) {
                // A new okCommand is made each time; the identity check further down only matches
                // the one on the confirmation form currently shown.
                okCommand = new Command("Хорошо", Command.OK, 5);
                Form confirmationForm = new Form("Подтверждение оплаты");
                confirmationForm.addCommand(okCommand);
                confirmationForm
                .append(
                "Платеж принят, ваша карта была инвойсирована" +
                "   как Банго Mobile. " +
                "Платежные реквизиты высылаются на ваш электронный почтовый адрес. " +
                "Пожалуйста, выберите OK, чтобы продолжить. ");
                confirmationForm.setCommandListener(this);
                owner.show(confirmationForm);
            } else {
                // After a validation or server error, the form is shown again with its fields as
                // typed, so the user can correct them.
                owner.show(this);
            }
        }
        if (cmd == okCommand) {
            owner.returnToApp();
        }
    }

    /**
     * Runs the checks in a fixed order, and the first one that fails supplies the alert text; only
     * when all pass does the sentinel "ValidParameter" start the network thread.
     */
    public final void commandAction(Command cmd, Item item) {
        String errorMessage;
        System.out.println("commandAction = " + cmd.getLabel());
        if (cmd == submitCommand) {
            System.out.println("Press bill Submit");

            // The statics are filled before checking, so they hold the last typed values even when
            // validation fails.
            cardName = (cardNameField.getString());
            cardNumber = (cardNumberField.getString());
            expiryDate = (expiryField.getString());
            cvvCode = (cvvField.getString());
            emailId = (emailField.getString());
            phoneNumber = (phoneField.getString());
            if (cardName.length() <= 0) {
                errorMessage = "Имя держателя карты должно содержать не менее 1 символа";
            } else if (cardNumber.trim().length() < 13
                || cardNumber.trim().length() > 20) {
                errorMessage = "Введите номер карты, состоящий из 13 символов минимум";
            } else if (expiryDate.length() != 5
                && expiryDate.indexOf("/") == -1) {
                errorMessage = "Введена недействительная дата истечения срока действия.";
            } else {
                boolean value = false;
                // For "12/27", characters 0–1 give "12" and 3–4 give "27", producing "1227"; the
                // character at index 2 is dropped whatever it is.
                if (expiryDate.length() == 5) {
                    // MM/YY becomes MMYY
                    String daysStr = expiryDate.substring(0, 2);
                    String yearStr = expiryDate.substring(3, 5);
                    expiryDate = daysStr + yearStr;
                    System.out.println("Expiry date: " + expiryDate);
                    if (!checkExpiry(expiryDate).equals("pass"))
                        value = true;
                } else
                    value = false;
                if (value) {
                    errorMessage = "Неправильная дата истечения срока действия кредитной карты.";
                } else if (cvvCode.length() != 3) {
                    errorMessage = "Код безопасности карты должен содержать не менее 3 символов";
                } else if (emailId.length() < 3) {
                    errorMessage = "Неправильный электронный адрес.";
                } else if (emailId.length() > 3
                    && !this
                    .isValidEmail(emailField.getString())) {
                    errorMessage = "Неправильный электронный адрес.";
                } else if (phoneNumber.length() < 12) {
                    errorMessage = "Введите действительный номер телефона.";
                } else {
                    errorMessage = "ValidParameter";
                }
            }
            if (errorMessage.equals("ValidParameter")) {
                // The HTTP posts and key check run on their own thread, so the thread that
                // delivered the command is not blocked while servers answer.
                Thread submitThread = new Thread(new BillingSubmitTask(this));
                submitThread.start();
            } else {
                showAlert("", errorMessage);
            }

        } else if (cmd == cancelCommand) {
            owner.returnToApp();
        }

    }

    /**
     * Posts form-encoded data and returns the whole reply body, or "Nodata" when opening, writing
     * or reading throws.
     */
    private String postData(String link, String data) {
        System.out
        .println("Post bangobiling DataToServer Feedback URL::" + link);
        HttpConnection hc = null;
        InputStream httpInputStream = null;
        String feedBack = "Nodata";
        responseReceived = false;
        StringBuffer responseStr = new StringBuffer();
        try {
            int ch;
            hc = (HttpConnection) Connector.open(link);
            hc.setRequestMethod("POST");
            hc.setRequestProperty("Content-Type",
                                  "application/x-www-form-urlencoded");
            hc.setRequestProperty("Content-Language", "en-US");
            // The length header and the body both use the platform's default encoding of the same
            // string, so the two stay in step.
            hc.setRequestProperty("Content-Length", "" + data.getBytes().length);
            OutputStream out = hc.openOutputStream();
            out.write(data.getBytes());
            out.close();
            httpInputStream = hc.openInputStream();
            long contentLength = hc.getLength();
            // With a known length, exactly that many reads are made and any -1 is skipped;
            // otherwise reading stops at end of stream. Each byte becomes one char, so multi-byte
            // characters are not decoded.
            if (contentLength != -1L) {
                for (int i = 0; i < contentLength; i++) {
                    if ((ch = httpInputStream.read()) != -1)
                        responseStr.append((char) ch);
                }
            } else {
                while ((ch = httpInputStream.read()) != -1) {
                    httpInputStream.available();
                    responseStr.append((char) ch);
                }
            }
            System.out.println("Response from bangobiling submit Link= "
                               + responseStr.toString());
            feedBack = responseStr.toString();
            responseReceived = true;
            return feedBack;
        } catch (Exception e) {
            // On failure the user sees an alert, responseReceived stays false and the method falls
            // through to return "Nodata".
            showAlert(
                "Проверьте Ваши настройки GPRS или разрешение",
                "Сбой представления биллинга Bango");
            e.printStackTrace();

        } finally {
            // Streams and the connection are closed whether the post succeeded or failed, and
            // errors while closing are only printed.
            try {
                if (httpInputStream != null)
                    httpInputStream.close();
                if (hc != null)
                    hc.close();
            } catch (Exception ie) {
                ie.printStackTrace();
            }
        }
        return feedBack;
    }

    /**
     * Shows a modal alert that stays until dismissed; its dismiss command is delivered to
     * commandAction(Command, Displayable).
     */
    private void showAlert(String longMessage, String shortMessage) {
        try {
            Alert al = new Alert(longMessage, shortMessage, null,
                                 AlertType.INFO);
            al.setTimeout(Alert.FOREVER);
            al.addCommand(Alert.DISMISS_COMMAND);
            al.setCommandListener(this);
            owner.show(al);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Expects MMYY and returns "pass" or an error message; the month must be 1–12 and the
     * two-digit year at least 10, and in year 10 the month must be 7 or later. For example, "0612"
     * passes, "0610" fails, and a non-numeric part stays 0 and fails the month or year check.
     */
    private static String checkExpiry(String myExpiry) {
        try {
            String valid = "false";
            String month = myExpiry.substring(0, 2);
            String year = myExpiry.substring(2, 4);
            System.out.println("---------------Month=" + month + "  year="
                               + year);
            int cardMonth = 0, cardYear = 0;
            try {
                cardMonth = Integer.parseInt(month);
                cardYear = Integer.parseInt(year);
            } catch (NumberFormatException ex2) {}
            ;
            if (cardMonth <= 0 || cardMonth > 12) {
                return "Неправильная дата истечения срока действия кредитной карты.";
            }
            if (cardYear < 10) {
                return "Неправильная дата истечения срока действия кредитной карты.";
            }
            if ((cardYear == 10) && (cardMonth < 7)) {
                return "Неправильная дата истечения срока действия кредитной карты.";
            }
            valid = "pass";
            return valid;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // Reached only when the substring calls throw, for input shorter than four characters, and
        // then the result is "pass".
        return "pass";
    }

    /**
     * Rebuilds the whole form from scratch and then shows it; the submit handler depends on the
     * fields created here.
     */
    public final void buildForm() {
        // On the first call the items are still null, so the exception is swallowed; on later
        // calls this detaches the old commands and empties the form before new ones are made.
        try {
            this.removeCommand(backCommand);
            this.removeCommand(submitCommand);
            this.removeCommand(cancelCommand);
            submitItem.removeCommand(submitCommand);
            cancelItem.removeCommand(cancelCommand);
            this.deleteAll();
        } catch (Exception e) {}

        try {
            submitCommand = null;
            cancelCommand = null;
            backCommand = null;
            submitItem = null;
            cancelItem = null;
            cardNameField = null;
            cardNumberField = null;
            expiryField = null;
            cvvField = null;
            emailField = null;
            phoneField = null;
            System.gc();
        } catch (Exception e) {}

        // New Command objects are made on each build, and both handlers compare against these by
        // identity.
        submitCommand = new Command("Представить", Command.OK, 5);
        cancelCommand = new Command("Отменить", Command.CANCEL, 1);
        backCommand = new Command("Назад", Command.EXIT, 2);
        submitItem = new StringItem("", "Представить", Item.BUTTON);
        cancelItem = new StringItem("", "Отменить", Item.BUTTON);
        cardNameField = new TextField("* Имя на карте: ", "",
                                      22, TextField.ANY);
        // The card number uses the phone-number constraint, limited to 20 characters, the same
        // upper bound the submit check uses.
        cardNumberField = new TextField("* Номер карты: ", "", 20,
                                        TextField.PHONENUMBER);
        // Free text, so the user can type the slash that the MM/YY conversion expects.
        expiryField = new TextField(
            "* Срок действия карты: (ММ/ГГ) ", "", 5,
            TextField.ANY);
        cvvField = new TextField("* Код CVV: ", "", 3,
                                 TextField.NUMERIC);
        emailField = new TextField(
            "* Идентификатор электронной почты: ", "",
            25, TextField.ANY);

        phoneField = new TextField(
            "* Номер  телефона:", "", 15,
            TextField.PHONENUMBER);
        // Removing the commands from the fresh items keeps setDefaultCommand below from giving
        // each item a duplicate.
        submitItem.removeCommand(submitCommand);
        cancelItem.removeCommand(cancelCommand);
        this.setTitle(App.appName + " " + App.priceText
                      + " (Inclusive of all taxes)");
        // The same flag chooses between the provider and vendor logos and between the scaled and
        // unscaled card image.
        if (App.useBangoLogo)
            this.append(bangoLogo);
        else
            this.append(vendorLogo);
        this.append("\n");
        this.append(lockIcon);
        this.append("Страницы безопасности");
        this.append("\n");
        this.append("Благодарим Вас за ваш выбор для покупки"
                    + (App.appName) + " с помощью кредитной карты");
        this.append("\n");
        if (App.useBangoLogo)
            this.append(visaLogo);
        else
            this.append(visaImage);
        this.append("\n");
        this.append("Ваша карта будет обработана как 'BANGO MOBILE'");
        this.append("\n");
        // setDefaultCommand also attaches the command, so pressing the button sends submitCommand
        // to the item handler.
        submitItem.setDefaultCommand(submitCommand);
        submitItem.setLayout(StringItem.LAYOUT_LEFT);
        submitItem.setItemCommandListener(this);
        cancelItem.setDefaultCommand(cancelCommand);
        cancelItem.setItemCommandListener(this);
        cancelItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        this.append(cardNameField);
        this.append(cardNumberField);
        this.append(expiryField);
        this.append(cvvField);
        this.append(cvvNote);
        this.append(emailField);
        this.append(phoneField);
        this.append("Ex. 44 1234567890");
        this.append("\n");
        // Removing first stops the back command from appearing twice when the form is rebuilt.
        this.removeCommand(backCommand);
        this.addCommand(backCommand);
        this.addCommand(submitCommand);
        this.addCommand(cancelCommand);
        this.append(submitItem);
        this.append(cancelItem);
        this.setCommandListener(this);
        owner.show(this);
    }

    private boolean isValidEmail(String email) {
        try {
            System.out.println("isValidEmail = " + email);
            if (email.charAt(0) == '.') {
                System.out.println("invalid 1");
                return false;
            }
            if (email.charAt((email.length()) - 1) == '.') {
                System.out.println("invalid 2");
                return false;
            }
            if ((email.indexOf('@')) == -1) {
                System.out.println("invalid 3");
                return false;
            }
            if ((email.indexOf('.')) == -1) {
                System.out.println("invalid 4");
                return false;
            }
            if ((email.substring((email.indexOf('.')), email.length()))
                .length() < 3) {
                System.out.println("invalid 5");
                return false;
            }
            if (isCharCountBelow(email, '.', 3) == false) {
                System.out.println("invalid 6");
                return false;
            }
            if ((isCharCountBelow(email, '@', 2)) == false) {
                System.out.println("invalid 7");
                return false;
            }
        } catch (Exception e) {
            System.out.println("Exception = " + e);
            e.toString();
            return false;
        }
        return true;
    }

    /**
     * Returns false as soon as the count reaches countAllow, so true means fewer than countAllow
     * occurrences; with countAllow 2 and '@', "a@b@c" returns false.
     */
    private static boolean isCharCountBelow(String text, char countedChar,
                                            int countAllow) {
        int countChar = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == countedChar) {
                countChar++;
                if (countChar == countAllow) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the source object itself when the size already matches, and null for a null source.
     */
    private static Image scaleImage(Image src, int w2, int h2) {
        if (src == null)
            return null;
        int h1 = src.getHeight();
        int w1 = src.getWidth();
        if (h1 == h2 && w1 == w2)
            return src;
        int[] rawInput = new int[w1 * h1];
        src.getRGB(rawInput, 0, w1, 0, 0, w1, h1);
        int[] rawOutput = new int[w2 * h2];

        // nearest-neighbour sampling
        int srcRowStart, srcColumn;
        for (int i = 0; i < h2; i++) {
            // Integer division runs left to right: the source row is i*h1/h2, then it is
            // multiplied by w1 to give that row's start index.
            srcRowStart = i * h1 / h2 * w1;
            for (int j = 0; j < w2; j++) {
                // For w1 = 176 and w2 = 140, output column 139 maps to 139*176/140 = 174, so
                // source columns are skipped evenly.
                srcColumn = j * w1 / w2;
                rawOutput[(i * w2) + j] = rawInput[srcRowStart + srcColumn];
            }
        }
        src = Image.createRGBImage(rawOutput, w2, h2, true);
        rawInput = null;
        rawOutput = null;
        System.gc();
        return src;
    }

    /**
     * Posts the saved card details and applies the result; it reads the static fields, so it must
     * run after a submit has filled them.
     */
    static void submitBilling(BillingForm form) {
        // Only the first three entries of the owner's serverUrls are used, so that array needs at
        // least three.
        String servers[] = new String[3];
        for (int i = 0; i < 3; i++) {
            servers[i] = form.owner.serverUrls[i];
        }
        String feedBack = "";
        int tryCounter = 0;
        String duc = App.duc, pid = App.pid, version = App.version, build = App.build, imei = DeviceInfo.imei, imsi = "0", ftype = form.owner.ftype, model = "0", name = cardName, ccno = cardNumber, edate = expiryDate, cvv = cvvCode, emailid = emailId, phone = phoneNumber;
        System.out.println(" ***** Bango billing details ********");
        System.out.println("duc=" + duc);
        System.out.println("pid=" + pid);
        System.out.println("version=" + version);
        System.out.println("build=" + build);
        System.out.println("imei=" + imei);
        System.out.println("imsi=" + imsi);
        System.out.println("ftype=" + ftype);
        System.out.println("model=" + model);
        System.out.println("name=" + name);
        System.out.println("ccno=****");
        System.out.println("edate=" + edate);
        System.out.println("cvv=***");
        System.out.println("emailid=" + emailid);
        System.out.println("phone=" + phone);
        System.out.println(" ***** END Bango billing details ********");
        String dataToServer = "DUC=" + duc + "&Pid=" + pid + "&Version="
                              + version + "&Build=" + build + "&IMEI=" + imei + "&IMSI="
                              + imsi + "&Ftype=" + ftype + "&Model=" + model
                              + "&Name=" + name + "&CCNO=" + ccno + "&EDate=" + edate
                              + "&CVV=" + cvv + "&EmailId=" + emailid + "&PhNo="
                              + phone;

        // fall back to the other servers while the reply carries no key
        feedBack = form.postData(servers[0], dataToServer);
        // The second server is tried only when the first one replied without a "Key:" prefix; if
        // the first post failed outright, no other server is tried. For example, a reply of
        // "Error:x" from server 0 leads to server 1.
        if (form.responseReceived) {
            if (feedBack.equals("Nodata") || !feedBack.startsWith("Key:")) {
                tryCounter++;
                feedBack = form.postData(servers[1], dataToServer);
            }
        }
        // The third server is tried only after the second was tried and also replied without a
        // key.
        if (form.responseReceived) {
            if (tryCounter == 1) {
                if (feedBack.equals("Nodata")
                    || feedBack.startsWith("Key:") == false) {

                    feedBack = form.postData(
                        servers[2], dataToServer);
                }
            }
        }
        String feedback = feedBack;
        if (feedback.equals("-1")) {
            form.showAlert("",
                                 "Ошибка сервера! Попробуйте еще раз");
        } else if (feedback.startsWith("Error:")) {
            // Removes the six-character "Error:" prefix and shows the server's own message.
            feedback = feedback.substring(6);
            form.showAlert("", feedback);
        } else if (feedback.startsWith("Key:")) {
            String premPriceStr = App.pid;
            String imeiNo = DeviceInfo.imei;
            int premPrice = 0;
            try {
                // A pid that is not a number leaves the price at 0 for key generation.
                premPrice = Integer.parseInt(premPriceStr);
            } catch (NumberFormatException e) {}
            ;
            // After removing "Key:", the rest must equal the key computed here from the IMEI and
            // price for the payment to count.
            feedback = feedback.substring(4); // get feedback sustring after
            // Key: String
            if (feedback.equals(form.billingState.generateKey(imeiNo,
                                                          premPrice))) {
                form.paymentAccepted = true;
                // Each step re-reads the owner's settings field and applies these changes in this
                // order, with commit and refresh between the mode change and the counter and limit
                // stores.
                Settings cd = form.owner.settings;
                cd.setRegistered(form.paymentAccepted);
                cd = form.owner.settings;
                cd.storeLicense(false, "null");
                cd = form.owner.settings;
                cd
                .storeFlag(true, Settings.FLAG_STORE);
                cd = form.owner.settings;
                cd
                .setDemoMode(false);
                cd = form.owner.settings;
                cd.commit();
                cd = form.owner.settings;
                cd.refresh();
                cd = form.owner.settings;
                cd.storeCounter(false, "null", 15, 0,
                                    Settings.COUNTER_STORE);
                cd = form.owner.settings;
                cd.storeLimit(false, "null", 5, 0,
                                    Settings.LIMIT_STORE);
                // Clears the app-wide demo flag and the owner's billing requirement in addition to
                // the stored settings.
                App.demoMode = false;
                form.owner.billingRequired = false;
                // paymentAccepted is already true, so dismissing this alert opens the confirmation
                // form.
                form
                .showAlert("Платеж принят",
                           "Ваша регистрация прошла успешно. Благодарим Вас за покупку Приложения  Examplesoft.");
            } else {
                // Shows the full reply, prefix included, because it uses feedBack rather than the
                // trimmed copy.
                form.showAlert("",
                                     "Неверный ключ:: " + feedBack);
            }
        } else {
            // Also covers "Nodata", which is what remains when every attempted post failed.
            form.showAlert("",
                                 "Неизвестный ответ:: " + feedback);
        }
    }
}
