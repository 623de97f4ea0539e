/*
 * Drives the RensaVio_2 MIDlet end to end under MicroEmulator's headless runner, against an
 * in-process PaymentServer reached through the HTTP proxy properties. The tests run in name order
 * and share one MIDlet and one server. Each test starts on the menu and must end there, and later
 * tests rely on what earlier ones leave behind: saved settings, the loaded operators, payments
 * made and the lowered balance. The helpers wait for a screen by title, read its text, press its
 * commands through reflection and fill the MIDlet's fields directly. The server's dropNext makes
 * one named request fail, to reach the error paths.
 */
package RensaVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import payserver.PaymentServer;

/** The jobs, one after another, through the MIDlet run headless in MicroEmulator. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RensaVioJobsTest {
    /**
     * One day in milliseconds; search() widens the date range by it on both sides, so payments
     * made today fall inside.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static PaymentServer server;
    private static RensaVio_2 midlet;
    private static Displayable last;

    @BeforeClass
    public static void start() throws Exception {
        // Data files are read from stubs/server, relative to the working directory, and start(0)
        // lets the system pick a free port.
        server = new PaymentServer(new File("stubs/server"));
        int port = server.start(0).getPort();
        // Sends HTTP requests made through java.net to the local server, whatever host their URL
        // names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Headless returns before the MIDlet is registered, so the loop polls every 100 ms, up to
        // 100 times (about 10 s), until MIDletBridge reports it.
        Headless.main(new String[]{"--usesystemclassloader", "RensaVio.RensaVio_2"});
        for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof RensaVio_2); i++) {
            Thread.sleep(100);
        }
        midlet = (RensaVio_2) MIDletBridge.getCurrentMIDlet();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Waits for a new screen with this title and returns it. */
    private static Displayable next(String title) throws InterruptedException {
        // Polls for about 10 s. The identity check d != last needs a new screen object, not just a
        // title, so the confirmation screen titled "Оплатить" counts as new after the input form
        // of the same title.
        for (int i = 0; i < 100; i++) {
            Displayable d = Display.getDisplay(midlet).getCurrent();
            if (d != last && d != null && title.equals(d.getTitle())) {
                // The screen is kept in last, so press() acts on it and the next wait needs a
                // different object.
                return last = d;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no screen " + title + ", still " + Display.getDisplay(midlet).getCurrent().getTitle());
    }

    /**
     * Gathers the readable text of a screen: only the StringItem parts of a Form, each List entry,
     * an Alert's message or a TextBox's content; any other screen gives "".
     */
    private static String text(Displayable d) {
        StringBuffer buf = new StringBuffer();
        if (d instanceof Form) {
            for (int i = 0; i < ((Form) d).size(); i++) {
                if (((Form) d).get(i) instanceof StringItem) {
                    buf.append(((StringItem) ((Form) d).get(i)).getText()).append('\n');
                }
            }
        } else if (d instanceof List) {
            for (int i = 0; i < ((List) d).size(); i++) {
                buf.append(((List) d).getString(i)).append('\n');
            }
        } else if (d instanceof Alert) {
            buf.append(((Alert) d).getString());
        } else if (d instanceof TextBox) {
            buf.append(((TextBox) d).getString());
        }
        return buf.toString();
    }

    /** Presses the command with this label on the screen shown, as its soft key would. */
    private static void press(String label) throws Exception {
        // getCommands and getCommandListener are not public MIDP API, so they are reached by
        // reflection on the Displayable class that the emulator provides.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(last)) {
            // A null label presses the first command, which is used on alerts where only
            // dismissing matters.
            if (label == null || label.equals(((Command) c).getLabel())) {
                ((CommandListener) listener.invoke(last)).commandAction((Command) c, last);
                return;
            }
        }
        fail("no command " + label + " on " + last.getTitle());
    }

    /**
     * Acts as an implicit List would on a key press: it selects the entry and sends
     * SELECT_COMMAND. A label not found in the menu does nothing here, and the following next()
     * then times out.
     */
    private static void select(String item) {
        List menu = midlet.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(item)) {
                menu.setSelectedIndex(i, true);
                midlet.commandAction(List.SELECT_COMMAND, menu);
            }
        }
    }

    /**
     * operator is an index into the operator choice group, in the order the server listed them.
     * The returned screen is titled "Оплатить" for the confirmation and "Ошибка" when the input is
     * refused.
     */
    private static Displayable pay(int operator, String number, String sum, String next) throws Exception {
        midlet.getChoiceGroupOper().setSelectedIndex(operator, true);
        midlet.getTextNumber().setString(number);
        midlet.getTextSumma().setString(sum);
        press("Далее");
        return next(next);
    }

    private static void back(String title) throws Exception {
        press("Назад");
        next(title);
    }

    @Test
    public void a_startUpWithoutSettingsAlertsThenAsksThem() throws Exception {
        // This test runs first, with no settings stored, so the start-up request fails with this
        // alert and dismissing it leads to the settings screen.
        assertEquals("Connection Failed", text(next("Внимание")));
        press(null);
        next("Авторизация");
        back("Меню");
    }

    @Test
    public void b_payWithoutOperatorListEndsInErrorForm() throws Exception {
        select("Оплатить");
        next("Оплатить");
        pay(0, "1001234567", "100", "Ошибка");
        back("Оплатить");
        back("Меню");
    }

    @Test
    public void b_searchFailureAlertLeadsBackToSearch() throws Exception {
        select("Поиск платежа");
        next("Поиск платежа");
        midlet.getChoiceGroup().setSelectedIndex(0, true); // "Все за период" asks the server, with no login
        press("Поиск");
        next("Внимание");
        press("Ok");
        next("Поиск платежа");
        back("Меню");
    }

    @Test
    public void c_helpShowsTextAndReturns() throws Exception {
        select("Помощь");
        assertTrue(text(next("Помощь")).contains("Программа по приему платежей"));
        back("Меню");
    }

    @Test
    public void d_settingsSaveLoadsOperators() throws Exception {
        select("Настройки");
        next("Авторизация");
        midlet.getTextPoint().setString("1001");
        midlet.getTextLogin().setString("dealer");
        midlet.getTextPassword().setString("secret");
        server.dropNext = "providers"; // the list breaks off after its new hash came
        press("Сохранить");
        assertTrue(text(next("Информация ")).contains("Список операторов не загружен"));
        back("Меню");
        // The second save reuses the values still in the fields, so only the dropped request
        // differs between the two attempts.
        select("Настройки");
        next("Авторизация");
        press("Сохранить");
        assertTrue(text(next("Информация ")).contains("Количество доступных провайдеров 4"));
        back("Меню");
    }

    @Test
    public void e_requestOperatorsShowsCount() throws Exception {
        select("Запрос операторов");
        assertTrue(text(next("Информация ")).contains("Количество доступных провайдеров 4"));
        back("Меню");
    }

    @Test
    public void f_payWithAndWithoutContactPhone() throws Exception {
        select("Оплатить");
        next("Оплатить");
        String confirm = text(pay(0, "1001234567", "100", "Оплатить"));
        // 97.0 is the sum to the client: 100 less a commission of 3.
        assertTrue(confirm, confirm.contains("Мобильная связь") && confirm.contains("97.0"));
        server.dropNext = "pays"; // the connection breaks: no "payment sent"
        press("Оплатить");
        next("alert4");
        press(null);
        next("Меню");
        // The same payment again; this time the server answers, and a text box confirms it.
        select("Оплатить");
        next("Оплатить");
        pay(0, "1001234567", "100", "Оплатить");
        press("Оплатить");
        assertEquals("Платеж отправлен...", text(next("textBox")));
        press("Ok");
        next("Меню");

        select("Оплатить");
        next("Оплатить");
        // 1980.0 is 2000 less a commission of 20.
        assertTrue(text(pay(2, "12345678", "2000", "Оплатить")).contains("1980.0"));
        // Operator 2 asks for a contact phone; a ten-digit number passes, while g_ shows that five
        // digits are refused.
        midlet.getTextField().setString("9001112233");
        server.dropNext = "pays";
        press("Оплатить");
        // With a contact phone set, the broken connection ends in a "Внимание" alert rather than
        // alert4.
        next("Внимание");
        press(null);
        next("Меню");
        select("Оплатить");
        next("Оплатить");
        pay(2, "12345678", "2000", "Оплатить");
        press("Оплатить");
        next("textBox");
        press("Ok");
        next("Меню");

        server.operators.add(new String[]{"301", "Охрана", "2", "1", "6", "1", "5"}); // a new operator on the server
        select("Запрос операторов");
        // The count goes from 4 to 5, so the app picks up the changed list, and the new operator
        // is appended at index 4.
        assertTrue(text(next("Информация ")).contains("Количество доступных провайдеров 5"));
        back("Меню");
        select("Оплатить");
        next("Оплатить");
        assertEquals("Охрана", midlet.getChoiceGroupOper().getString(4));
        back("Меню");
    }

    @Test
    public void g_payRulesEndInErrorForm() throws Exception {
        select("Оплатить");
        next("Оплатить");
        // 6000 is refused, and the error names the 5000 limit.
        assertTrue(text(pay(0, "1001234567", "6000", "Ошибка")).contains("5000"));
        back("Оплатить");
        pay(0, "900123456", "100", "Ошибка"); // exactly 10 digits asked
        back("Оплатить");
        pay(1, "1234567890123", "100", "Ошибка"); // at most 12 digits
        back("Оплатить");
        // A sum of 3 leaves nothing for the client once the commission is taken.
        assertTrue(text(pay(0, "1001234567", "3", "Ошибка")).contains("Сумма клиенту меньше 0"));
        back("Оплатить");
        pay(3, "123", "100", "Оплатить");
        midlet.getTextField().setString("12345");
        press("Оплатить");
        assertTrue(text(next("Ошибка")).contains("контактного номера"));
        back("Оплатить");
        assertTrue(text(pay(3, "123", "200", "Оплатить")).contains("195.0")); // the new sum, not the one refused
        back("Оплатить");
        back("Меню");
    }

    @Test
    public void h_balanceLessThePayments() throws Exception {
        select("Баланс");
        String balance = text(next("Баланс"));
        // The dropped attempts in f_ failed before the server's pay() ran, so only the 100 and the
        // 2000 that went through lowered the balance.
        assertTrue(balance, balance.contains("Баланс: 7900.0") && balance.contains("Кредит: 5000.0"));
        back("Меню");
    }

    /**
     * Searches from yesterday to tomorrow, reads the result and goes back to the search form, so
     * successive calls start from the same screen. Setting choice index 0 to all selects or clears
     * "Все за период".
     */
    private static String search(String number, boolean all) throws Exception {
        midlet.getTextSearchNumber().setString(number);
        midlet.getChoiceGroup().setSelectedIndex(0, all);
        midlet.getDateField().setDate(new Date(System.currentTimeMillis() - DAY));
        midlet.getDateField1().setDate(new Date(System.currentTimeMillis() + DAY));
        press("Поиск");
        String found = text(next("Результат поиска"));
        back("Поиск платежа");
        return found;
    }

    @Test
    public void i_searchByNumberAllAndNothing() throws Exception {
        select("Поиск платежа");
        next("Поиск платежа");
        String one = search("1001234567", false);
        // A search by number finds only that account's payment and not the 12345678 one paid in
        // the same test run.
        assertTrue(one, one.contains("1001234567") && one.contains(" 97.0") && one.contains("Платеж принят в обработку"));
        assertFalse(one.contains("12345678"));
        // The dropped request is a search with the fields still set from the search above.
        server.dropNext = "findpay"; // the connection breaks: an alert, not "no data"
        press("Поиск");
        next("Внимание");
        press("Ok");
        next("Поиск платежа");
        String all = search("", true);
        assertTrue(all, all.contains(" 97.0") && all.contains(" 1980.0") && all.contains("Коммунальные услуги"));
        assertTrue(search("", false).contains("отсутствуют")); // nothing asked
        // A number with no payments brings the server's blank record, which the app shows as no
        // data for that account.
        assertTrue(search("555000000", false).contains("Данные по номеру счета отсутствуют"));
        back("Меню");
    }

    @Test
    public void j_wrongPasswordRefused() throws Exception {
        select("Настройки");
        next("Авторизация");
        midlet.getTextPassword().setString("wrong");
        press("Сохранить");
        // The server refuses the wrong password, so saving loads no operators, and the balance
        // request reports a refused authorization.
        assertTrue(text(next("Информация ")).contains("Список операторов не загружен"));
        back("Меню");
        select("Баланс");
        assertTrue(text(next("Баланс")).contains("Отказ в авторизации"));
        back("Меню");
    }

    @Test
    public void z_exitEndsMidlet() throws Exception {
        select("Выход");
        // The MIDlet ends on another thread, so the loop polls for up to about 10 s until
        // MIDletBridge reports a different current MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(100);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
