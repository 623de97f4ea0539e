/*
 * A payment-terminal MIDlet. The user saves a point number, login and password, the app loads a
 * provider list, and it then takes payments, shows the dealer balance and searches past payments
 * over HTTP. Each request builds a query string, passes it through Crypt.XOR_Encrypt keyed with
 * Login, and sends it through Connect.ResponseServer with a Basic header built from Login and
 * Password. Pars splits the replies into rows on '|' and columns on ';'. Network calls run inside
 * WaitScreen tasks, and commandAction turns each task's success or failure, and every form
 * command, into the next screen.
 */
package RensaVio;

import Class.Connect;
import Class.Crypt;
import Class.Pars;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.netbeans.microedition.lcdui.WaitScreen;
import org.netbeans.microedition.util.Executable;
import org.netbeans.microedition.util.SimpleCancellableTask;

/**
 * Implements CommandListener so that every form, list, alert and wait screen built below sends its
 * commands to commandAction, which picks the next screen from the source displayable and the
 * command.
 */
public class RensaVio_2 extends MIDlet implements CommandListener {
//Авторизация
    private String Login;
    /**
     * Password and Login make up the "login:password" pair that is Base64-encoded into the Basic
     * authorization header of every request. All three credentials start as empty strings in
     * initialize and are replaced from the "log" store or from the settings form.
     */
    private String Password;
    /**
     * Point number sent as the point parameter of the provider, hash and payment requests, and
     * also hashed together with the timestamp to form the payment ids.
     */
    private String NumPoint;
//частные переменные
    private String version="1.0.0.6";
    /**
     * acc, acc_param, sum, service, id_check and id_pays hold the payment currently being sent.
     * The confirm forms fill acc and sum, okPays fills service, and Pays1 or Pays2 fill the rest
     * just before building the query.
     */
    private String acc;
    private String acc_param;
    private String sum;
    private String date;
    private String service;
    private String id_check;
    private String id_pays;
    /**
     * Provider-list hash last accepted from the server, read from the "Hash" store. It stays null
     * when that store does not hold exactly one record, and because no reply equals null, the
     * startup task then always reloads the list.
     */
    private String Hash;
    private String comiss;
    /**
     * Text for getError1. It is set before switching to the error form and cleared when that form
     * is left; an empty value selects the form's default message.
     */
    private String error;
//Дата
    private static String[] month={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    private String chars;
    private String phoneChars;

    String operator_name;//имя оператора
    String number_abonent;//номер абонента
    String summa_pay;//сумма платежа
    String summa_pay_comis;//сумма платежа с комиссией

    /**
     * Set by pauseApp so that the next startApp resumes instead of running initialize and the
     * startup provider load a second time.
     */
    private boolean midletPaused=false;
    /**
     * 1 when the payment form failed the per-provider input check, 0 when it passed; ConfirmPays
     * switches on it. A provider whose column 5 is neither "0" nor "1" leaves the previous value
     * in place.
     */
    private int wrong_input=0;
    /**
     * 0 selects the plain confirm form Confirm1; 1 selects Confirm2, which also asks for a contact
     * phone. okPays sets it from provider column 3.
     */
    private int number_of_input_fields=0;
    /**
     * 0 when the "all for period" box is ticked, 1 otherwise. It is sent as AllPays in the search
     * query.
     */
    private int All_pays=0;
    /**
     * True only after a provider list has been parsed from the server or from the "Prov" store.
     * The operator choice group, the info form and the startup hash save all check it.
     */
    private boolean FlagListOper=false;
    /**
     * Provider table, one row per provider. okPays reads its columns as: 0 service id, 1 display
     * name, 2 commission percent, 3 input-field mode, 4 account length, 5 length rule, 6 minimum
     * commission.
     */
    private static String[][] sData;
    /**
     * Amount left for the client after commission. okPays computes it and both confirm forms
     * display it.
     */
    double pay_with_comiss;
//Кодировка
    public static final String ENCODING="UTF-8";
    
//дата
    private static String date_day;
    /**
     * date_day and date_time are set as a side effect of UtcDateTime and are then read by Pays1
     * and Pays2, so UtcDateTime must run before the payment query is built.
     */
    private static String date_time;
//кодировка UTF8
    public  static byte[] stringToByteArray(String s) {
    // Encodes with UTF-8. If the platform reports UnsupportedEncodingException, the method returns
    // null instead of throwing.
    try {
        return s.getBytes(ENCODING);
    } 
    catch (java.io.UnsupportedEncodingException e) {
        return null;
    }
}

/**
 * Decodes buf from offset to its end as UTF-8, so an offset of 0 decodes the whole array. Returns
 * null when UTF-8 is unsupported.
 */
public static String byteArrayToString(byte[] buf, int offset) {
    try {
        return new String(buf, offset, buf.length - offset, ENCODING);
    } 
    catch (java.io.UnsupportedEncodingException e) {
        return null;
    }
}
/**
 * Milliseconds since the epoch, which do not depend on the device time zone; UtcDateTime feeds
 * them into the GMT calendar below.
 */
public static long utcTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Left-pads to two digits for the date and time fields: 7 becomes "07" and 12 stays "12".
     */
    public static String lz2(int i) {
        if (i < 10) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    /**
     * One GMT calendar shared by every UtcDateTime call. Each call sets the time first and then
     * reads the fields, so the fields always reflect the latest call.
     */
    private static Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    /**
     * Текущие дата и время UTC, разделённые пробелом в URL-кодировке (%20).
     * Заодно заполняет date_day и date_time.
     */
    public static String UtcDateTime() {
        // The same instant feeds date_day, date_time and the returned string, so all three
        // describe one moment.
        long date = utcTimeMillis();
        c.setTime(new Date(date));
       // Calendar.MONTH counts from 0, so 1 is added before padding: March reads as 2 and is
       // written "03". The year is written as it is, without padding.
       date_day=String.valueOf((c.get(Calendar.YEAR)))+'-' + lz2(c.get(Calendar.MONTH) + 1) + '-' + lz2(c.get(Calendar.DAY_OF_MONTH)) ;
      date_time =lz2(c.get(Calendar.HOUR_OF_DAY)) + ':' + lz2(c.get(Calendar.MINUTE)) +
             ':' + lz2(c.get(Calendar.SECOND));

        // The date and time are joined with "%20", the URL-encoded space, giving the form
        // YYYY-MM-DD%20HH:MM:SS, ready to place in a query string.
        return String.valueOf((c.get(Calendar.YEAR))) + '-' + lz2(c.get(Calendar.MONTH) + 1) + '-' + lz2(c.get(Calendar.DAY_OF_MONTH)) +
            "%20" +
            lz2(c.get(Calendar.HOUR_OF_DAY)) + ':' + lz2(c.get(Calendar.MINUTE)) +
            ':' + lz2(c.get(Calendar.SECOND));
}
    /**
     * Zero means no usable list; getChoiceGroupOper then shows a single empty entry instead of
     * reading sData.
     */
    private int iRows=0;// кол-во элементов сплит сервера
    /**
     * Seven columns per row, matching indices 0 to 6 that okPays reads.
     */
    private int iCels=7;  // кол-во полей в строке провайдера
    /**
     * Row count for sSearch. getListResult shows the "no data" line when it is 0 and otherwise
     * loops over exactly this many rows.
     */
    private int iResult=0;
    private static String[][] sSearch;//массив с результатами поиска
    /**
     * im0, im1 and im2 are loaded in getListResult and mark status lines as done, pending or
     * failed.
     */
    private Image im0;
    private Image im1;
    private Image im2;
    /**
     * Balance fills this array by splitting the reply on ';'. getBalance reads entries 0 and 1 and
     * blanks them after showing them.
     */
    private String[] sBalance=new String[2];//массив с балансом и кредитом дилера
    private List Menu;
    private WaitScreen StartMidletGetProv;
    private WaitScreen Pays2;
    private WaitScreen Pays1;
    private WaitScreen GetOper2;
    private TextField textLogin;
    private TextField textPassword;
    private TextField textPoint;
    private Alert alert;
    private Alert alert2;
    private Form Auth;
    private Alert alert3;
    private TextBox textBox;
    private Alert alert4;
    private Alert alert5;
    private Form Pays;
    private ChoiceGroup choiceGroupOper;
    private TextField textNumber;
    private TextField textSumma;
    private Form Balance;
    private Form Help;
    private Form InfOperator;
    private List listResult;
    private WaitScreen SearchPays;
    private Alert alert1;
    private Form Search;
    private ChoiceGroup choiceGroup;
    private TextField textSearchNumber;
    private DateField dateField;
    private DateField dateField1;
    private Form Confirm2;
    private TextField textField;
    private Form Confirm1;
    private WaitScreen GetBalance;
    private Form Error1;
    private Command exitMenu;
    private Command okMenu;
    private Command okCommand4;
    private Command backBalance;
    private Command okCommand5;
    private Command okCommand1;
    private Command okAuth;
    private Command backPays;
    private Command okCommand;
    private Command okPays;
    private Command backConfirm;
    private Command backHelp;
    private Command okConfirm;
    private Command backConfirm1;
    private Command backCommand1;
    private Command backCommand;
    private Command okCommand2;
    private Command backCommand2;
    private Command backConfirm2;
    private Command okConfirm2;
    private Command screenCommand;
    private Command backCommand3;
    private Command okCommand3;
    private SimpleCancellableTask simpleCancellableTask;
    private SimpleCancellableTask simpleCancellableTask1;
    private Image image8;
    private Image image9;
    private SimpleCancellableTask task2;
    private SimpleCancellableTask simpleCancellableTask4;
    private SimpleCancellableTask task;
    private SimpleCancellableTask simpleCancellableTask2;
    private SimpleCancellableTask simpleCancellableTask3;
    private SimpleCancellableTask simpleCancellableTask5;
    private SimpleCancellableTask task1;
    private Image image3;
    private Image image4;
    private Image image1;
    private Image image2;
    private Image image5;
    private Image image6;
    private Image image7;
    /**
     * Requests the provider list for NumPoint, parses it into sData, and caches the raw reply in
     * the "Prov" store so a later start can use it without the network. Errors are swallowed: on
     * any Throwable, iRows becomes 0 and FlagListOper false while sData keeps what it held, so
     * callers learn the outcome only from FlagListOper.
     */
    public void SendProv() {
            Crypt crypt=new Crypt();
            // The whole query is encrypted with Login as the key, and the result becomes the value
            // of the outer request parameter.
            String EncryptText = crypt.XOR_Encrypt("request=providers&point=" + NumPoint, Login);
            final String URL = "http://xml.payments.example:8182/java/RensaVio/?request=" + EncryptText;
            String LogPass = Login + ":" + Password;
            // HTTP Basic scheme: the word Basic followed by the Base64 form of "login:password".
            String sAuth = "Basic " + Crypt.encodeBase64(LogPass);
            String sBuff;
            Connect con;
    try {
        con = new Connect();
        sBuff = con.ResponseServer(URL, sAuth); //поток ответа
         // An empty reply, the literal "error_code" or a lone "|" means no providers; the else
         // branch then marks the list as not loaded.
         if (!sBuff.equals("") && !sBuff.equals("error_code") && !sBuff.equals("|")) {
            iRows = Pars.count(sBuff, '|'); //кол-во элементов сплит сервера
            // This allocation is replaced at once by the array Pars returns. iRows, taken from
            // Pars.count, is what later loops use as the row count.
            sData = new String[iRows][iCels];
            sData = Pars.SplitServerResponseInStringArray2(sBuff, '|', ';'); //массив с провайдерами
            FlagListOper = true;
             try {
                    // Only one record is kept. The first save adds it and later saves overwrite
                    // record id 1, which MIDP assigns to the first record added to a store.
                    RecordStore recordStore = RecordStore.openRecordStore("Prov", true);
                    RecordEnumeration re=recordStore.enumerateRecords(null, null, false);
                    byte[] buf=stringToByteArray(sBuff);
                    if(re.numRecords()==0)
                    {
                     recordStore.addRecord(buf, 0,buf.length);
                    }
                    else
                    {
                    recordStore.setRecord(1, buf, 0, buf.length);
                    }
                // Record store failures are caught and ignored, so the list still counts as loaded
                // even when it could not be cached.
                recordStore.closeRecordStore();
                re.destroy();
            } 
            catch (RecordStoreException rse) {
            }
        } 
        else{
            // Placeholder for the failed case; with iRows at 0, getChoiceGroupOper adds a single
            // empty entry.
            sBuff = " ; ; ";
            iRows = 0;
            FlagListOper = false;
        }
        sBuff=sBuff.substring(0,sBuff.length()-1);
    }catch(Throwable e){iRows=0; FlagListOper = false; }
    }
    /**
     * Runs inside the SearchPays wait screen task. It turns both date fields into YYYY-MM-DD,
     * sends the findpay query, and fills sSearch and iResult. A thrown IOException makes the wait
     * screen report failure, which commandAction turns into alert1 over the search form.
     */
    private void SearchPays() throws IOException {
        String InputPhone;
        String date_start = "";
        String date_end = "";
        String[] date_mas_start;
        String[] date_mas_end; //массив для парсинга даты с календаря
        // Date.toString yields space-separated tokens in the order weekday, month abbreviation,
        // day, time, zone, year, so token 1 is the month, 2 the day and 5 the year.
        String str_date = dateField.getDate().toString(); //дата "c" в виде строки
        date_mas_start=Pars.SplitServerResponseInStringArray(str_date, 7, ' '); //части даты "c"
         // The "all for period" box is item 0 of a MULTIPLE group: ticked gives All_pays 0,
         // unticked gives 1.
         if(choiceGroup.isSelected(0))
        {
            All_pays=0;
        }
        else
        {
            All_pays=1;
        }
        InputPhone=textSearchNumber.getString();
        iResult=0; // без запроса к серверу список пуст
        // Without an account number the request is sent only in "all" mode. Otherwise iResult
        // stays 0, no request is made, and the result list reports that there is no data.
        if(!InputPhone.equals("") || All_pays==0)
        {    
        // Maps the month abbreviation to its index in month: "Mar" is index 2 and is written
        // "-03-", while indexes 9 to 11 (Oct to Dec) already have two digits. The day token from
        // toString is already two digits wide.
        for (int i = 0; i < month.length; i++) {
            if (date_mas_start[1].equals(month[i])) {
                if (i >= 9) {
                    date_start = date_mas_start[5] + "-" + (i + 1) + "-" + date_mas_start[2];
                } else {
                    date_start = date_mas_start[5] + "-0" + (i + 1) + "-" + date_mas_start[2];
                }
            }
        }
        // Same conversion for the end date, so the query carries both bounds in one format.
        str_date = dateField1.getDate().toString();
        date_mas_end=Pars.SplitServerResponseInStringArray(str_date, 7, ' ');
        for (int i = 0; i < month.length; i++) {
            if (date_mas_end[1].equals(month[i])) {
                if (i >= 9) {
                    date_end = date_mas_end[5] + "-" + (i + 1) + "-" + date_mas_end[2];
                } else {
                    date_end = date_mas_end[5] + "-0" + (i + 1) + "-" + date_mas_end[2];
                }
            }
        }

            Crypt crypt_text = new Crypt();
            // The query carries the typed account, both dates and All_pays, and is encrypted with
            // Login like every other request.
            String Crypt_phone = crypt_text.XOR_Encrypt("request=findpay&phone=" + textSearchNumber.getString() + "&date_start=" + date_start + "&date_end=" + date_end + "&AllPays=" + All_pays, Login);
            String URL = "http://xml.payments.example:8182/java/RensaVio/?request=" + Crypt_phone;
            String LogPass = Login + ":" + Password;
            String sAuth = "Basic " + Crypt.encodeBase64(LogPass);
            String sBuff;
            Connect con;
        System.out.println(URL);
            final int iCel = 6;
        try {
            con = new Connect();
            sBuff = con.ResponseServer(URL, sAuth); //поток ответа
            System.out.println("sbuff " + sBuff);
            iResult = Pars.count(sBuff, '|'); //кол-во элементов сплит сервера
            // As with sData, this allocation is replaced by the array from Pars; iResult stays the
            // row count that getListResult loops over.
            sSearch = new String[iResult][iCel];
            sSearch = Pars.SplitServerResponseInStringArray2(sBuff, '|', ';'); //массив с результатами поиска
        }catch(Throwable e){iResult=0; sSearch[0][0]=""; throw new IOException(e.getMessage());}
        }
    }
    /**
     * Fetches the dealer balance into sBalance for getBalance. Every failure is caught and leaves
     * sBalance[0] empty, so the wait screen still reports success and getBalance shows the
     * authorization-refused text instead of figures.
     */
    private void Balance() throws IOException {
        Crypt crypt = new Crypt();
        String crypt_balance = crypt.XOR_Encrypt("request=balance", Login);
        String URL = "http://xml.payments.example:8182/java/RensaVio/?request=" + crypt_balance;
        String LogPass = Login + ":" + Password;
        String sAuth = "Basic " + Crypt.encodeBase64(LogPass);
        String sBuff;
        Connect con;
            try{
            con = new Connect();
            sBuff = con.ResponseServer(URL, sAuth); //поток ответа
            // The number of ';' separators is passed to Pars as its count argument when splitting
            // the reply into sBalance.
            int count=Pars.count(sBuff, ';');
            sBalance=Pars.SplitServerResponseInStringArray(sBuff, count, ';');
        }catch(Throwable e){sBalance[0]="";}
    }
    /**
     * Sends a payment that needs no contact phone. getConfirm1 supplies acc and sum and sets
     * acc_param to empty, and okPays supplies service. The reply is not inspected; any Throwable
     * is rethrown as an IOException, which the wait screen reports as failure. In every case the
     * finally block clears and drops Confirm1, so the next payment builds a new confirm form from
     * the current fields.
     */
    private void Pays1() throws IOException {
        // UtcDateTime also sets date_day and date_time, which the query below reads.
        date = UtcDateTime(); //дата и время
        // The ids come from the hash of point number plus timestamp: its decimal form loses its
        // first two characters, then 1 or 2 is appended. A hash of -123456789 gives "234567891"
        // for the check and "234567892" for the payment. A hash written with fewer than two
        // characters would make substring throw.
        int id = (NumPoint + date).hashCode();
        id_check = String.valueOf(id).substring(2) + "1";
        id_pays = String.valueOf(id).substring(2) + "2";
        String crypt_pays = "request=pays&acc=" + acc + "&point=" + NumPoint + "&acc_param=" + acc_param + "&sum=" + sum + "&date_day='" + date_day + "&date_time=" + date_time + "'&service=" + service + "&id_check=" + id_check + "&id_pays=" + id_pays + "&version=" + version;
        Crypt crypt = new Crypt();
        String URL = "http://xml.payments.example:8182/java/RensaVio/?request=" + crypt.XOR_Encrypt(crypt_pays, Login);
        String LogPass = Login + ":" + Password;
        String sAuth = "Basic " + Crypt.encodeBase64(LogPass);
        try{
            Connect con=new Connect();
            con.ResponseServer(URL, sAuth);
        }
        catch(Throwable e){throw new IOException(e.getMessage());}
        finally{Confirm1.deleteAll();Confirm1=null;}
    }
     /**
      * Sends a payment that carries a contact phone, read from textField into acc_param. A number
      * shorter than 10 characters stops before any request: the error text is set, Confirm2 is
      * dropped, the error form is shown and the method returns normally. commandAction's Error1 ==
      * null test then keeps the success branch from replacing that form. Otherwise it works like
      * Pays1 and drops Confirm2 afterwards.
      */
     private void Pays2() throws IOException {
        date = UtcDateTime(); //дата и время
        int id = (NumPoint + date).hashCode();
        id_check = String.valueOf(id).substring(2) + "1";
        id_pays = String.valueOf(id).substring(2) + "2";
        acc_param = textField.getString(); //контактный номер телефона
        String crypt_pays = "request=pays&acc=" + acc + "&point=" + NumPoint + "&acc_param=" + acc_param + "&sum=" + sum + "&date_day='" + date_day + "&date_time=" + date_time + "'&service=" + service + "&id_check=" + id_check + "&id_pays=" + id_pays + "&version=" + version;
        String URL;
        // textField holds at most 10 characters, so this check accepts exactly 10.
        if(acc_param.length()<10){error = "Не верная длина контактного номера телефона. Повторите снова."; Confirm2.deleteAll();Confirm2=null; switchDisplayable(null, getError1());}         
        else{
        Crypt crypt=new Crypt();
        URL="http://xml.payments.example:8182/java/RensaVio/?request=" + crypt.XOR_Encrypt(crypt_pays, Login);
        String LogPass = Login + ":" + Password;
        String sAuth = "Basic " + Crypt.encodeBase64(LogPass);
        try {
             Connect con=new Connect();
             con.ResponseServer(URL, sAuth);
       } 
        catch (Throwable e) {throw new IOException(e.getMessage());} 
        finally {Confirm2.deleteAll();Confirm2=null;}
     }
     }
     /**
      * Asks the server for the provider-list hash of NumPoint and returns the raw reply, or an
      * empty string on any failure. The startup task compares the result with Hash.
      */
     private String HashStr() throws IOException {
        Crypt crypt=new Crypt();
        String sBuff="";
        String crypt_hash = "request=hash&point=" + NumPoint;
        String URL = "http://xml.payments.example:8182/java/RensaVio/?request=" + crypt.XOR_Encrypt(crypt_hash, Login);
        String LogPass = Login + ":" + Password;
        String sAuth = "Basic " + Crypt.encodeBase64(LogPass);
        try{
            Connect con=new Connect();
            sBuff=con.ResponseServer(URL, sAuth);
        }
        catch(Throwable e){sBuff="";}
       return sBuff;
}
    /**
     * Runs once, on first start, before any screen appears. It resets the credentials and then
     * reads three record stores, using each one only when it holds exactly one record: "log" for
     * credentials, "Prov" for the cached provider reply and "Hash" for the last hash. Store errors
     * leave the defaults in place, except for "Hash", where an error sets Hash to empty.
     */
    private void initialize() {
       Login="";
       Password="";
       NumPoint="";
        
        try{
                String AuthDat;
                RecordStore recordStore = RecordStore.openRecordStore("log", true);
                RecordEnumeration re=recordStore.enumerateRecords(null, null, false);
                if(re.numRecords()==1) {
                // On a fresh enumeration, previousRecord returns the last record, which is the
                // only one here. The stored text went through EncodeSimmetr when it was saved,
                // goes through the same call again here, and is split on ';' into login, password
                // and point.
                AuthDat = Crypt.EncodeSimmetr(new String(re.previousRecord()));
                String[] tmp=Pars.SplitServerResponseInStringArray(AuthDat, 3, ';');//массив с авторизационными данными
                Login=tmp[0];
                Password=tmp[1];
                NumPoint=tmp[2];
                }
                re.destroy();
                recordStore.closeRecordStore();
            } 
            catch (RecordStoreException rse) {}
        try{
            String sBuff;
            byte[] buf;
            // Reusing the cached reply gives the payment form a list when the startup hash check
            // finds no change and skips SendProv.
            RecordStore recordStore = RecordStore.openRecordStore("Prov", true);
            RecordEnumeration re=recordStore.enumerateRecords(null, null, false);
            if(re.numRecords()==1)
            {
                buf=re.previousRecord();
                sBuff=byteArrayToString(buf, 0);
                iRows = Pars.count(sBuff, '|'); //кол-во элементов сплит сервера
                sData = new String[iRows][iCels];
                sData = Pars.SplitServerResponseInStringArray2(sBuff, '|', ';'); //массив с провайдерами
                FlagListOper = true;
            }
            re.destroy();
            recordStore.closeRecordStore();
        }catch (RecordStoreException rse) {}
    try {
                RecordStore recordStore = RecordStore.openRecordStore("Hash", true);
                RecordEnumeration re=recordStore.enumerateRecords(null, null, false);
                if(re.numRecords()==1) {
                // The hash is read back through the same EncodeSimmetr call the startup task
                // applies before storing it.
                Hash = Crypt.EncodeSimmetr(new String(re.previousRecord()));
                }
                re.destroy();
                recordStore.closeRecordStore();
            }
       catch (RecordStoreException rse) {Hash="";}

    // getInfOperator adds backCommand2 directly, without a getter, so the command must exist
    // before that form is first built. Creating it here, ahead of startMIDlet, ensures that.
    backCommand2=new Command("Назад",Command.BACK,0);
    }

    /**
     * The first screen is the provider-loading wait screen; its task runs the hash check and, when
     * needed, SendProv.
     */
    public void startMIDlet() {
        switchDisplayable(null, getStartMidletGetProv());
    }

    public void resumeMIDlet() {
    }

    /**
     * With an alert, Display shows the alert first and moves to nextDisplayable once the alert is
     * dismissed; without one it switches directly.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
        System.out.println("alert");
    }
    /**
     * Dispatches first by the screen that raised the command, then by the command. Wait screens
     * report SUCCESS_COMMAND or FAILURE_COMMAND once their task ends, and most failures show a
     * "Connection Failed" alert over a fallback screen. Forms set to null here are rebuilt by
     * their getters, with current data, the next time they are shown.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == Auth) {
            // The settings form reuses backBalance as its back command, so this test is that
            // form's back action.
            if (command == backBalance) {
                switchDisplayable(null, getMenu());
             } else if (command == okAuth) {
                 // The three fields are saved as one "login;password;point" string passed through
                 // EncodeSimmetr, the format initialize splits on ';'.
                 String AuthDat=Crypt.EncodeSimmetr(textLogin.getString() + ";" + textPassword.getString() + ";" + textPoint.getString());
                  Login=textLogin.getString();
                  Password=textPassword.getString();
                  NumPoint=textPoint.getString();

                 try {
                    RecordStore recordStore = RecordStore.openRecordStore("log", true);
                    RecordEnumeration re=recordStore.enumerateRecords(null, null, false);
                    // Same single-record rule as the other stores: add when empty, otherwise
                    // overwrite record id 1.
                    if(re.numRecords()==0)
                    {
                     recordStore.addRecord(AuthDat.getBytes(), 0,AuthDat.length());
                    }
                    else
                    {
                    recordStore.setRecord(1, AuthDat.getBytes(), 0, AuthDat.length());
                    }
                re.destroy();
                recordStore.closeRecordStore();
                } 
                catch (RecordStoreException rse) {}
                 // After saving, the app returns to the provider-loading wait screen so the list
                 // can be fetched with the new credentials.
                 switchDisplayable(null, getStartMidletGetProv());
             }
            } 
            else if (displayable == Balance) {
                if (command == backBalance) {
                    // getBalance reads sBalance only when the form is built, so the form is
                    // dropped here and a fresh one shows the next reply.
                    Balance.deleteAll();
                    Balance = null;
                    switchDisplayable(null, getMenu());
                }
            } else if (displayable == Confirm1) {
                if (command == backConfirm1) {
                    // Dropping the confirm form lets the user change the payment form; the next
                    // confirm captures the new values.
                    Confirm1.deleteAll();
                    Confirm1 = null;
                    switchDisplayable(null, getPays());
                }
                else if (command == okConfirm) {
                // Pays1 clears Confirm1 in its finally block, so no cleanup is needed on this
                // path.
                switchDisplayable(null, getPays1());
                }
            } 
            else if (displayable == Confirm2) {
                if (command == backConfirm2) {
                    Confirm2.deleteAll();
                    Confirm2 = null;
                    switchDisplayable(null, getPays());
                    
                }else if (command == okConfirm2) {
             // Pays2 drops Confirm2 itself, both after sending and when the contact number is too
             // short.
             switchDisplayable(null, getPays2());
            }
        } else if (displayable == Error1) {
                if (command == backCommand3) {
                    Error1.deleteAll();
                    Error1 = null;
                    // Clearing error lets the next getError1 fall back to the default text unless
                    // a caller sets a new message first.
                    error = "";
                    switchDisplayable(null, getPays());
                    
                }
            }
        else if (displayable == GetBalance) {
                if (command == WaitScreen.FAILURE_COMMAND) {
                    // On failure the alert is shown over the menu; on success getBalance builds
                    // its form from sBalance.
                    switchDisplayable(getAlert2(), getMenu());
                } else if (command == WaitScreen.SUCCESS_COMMAND) {
                    switchDisplayable(null, getBalance());
                }
            }
        else if (displayable == GetOper2) {
            // SendProv catches Throwable around its network and parsing steps, so this task
            // usually reports success even when no list arrived; the info form then says whether a
            // list is loaded.
            if (command == WaitScreen.FAILURE_COMMAND) {
                System.out.println("alert5");
                switchDisplayable(getAlert5(), getMenu());
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                switchDisplayable(null, getInfOperator());
            }
        } else if (displayable == Help) {
                if (command == backHelp) {
                    switchDisplayable(null, getMenu());
                }
            } 
            else if (displayable == InfOperator) {
                if (command == backCommand2) {
                    switchDisplayable(null, getMenu());
                    // The info form is rebuilt on its next showing, so the provider count it shows
                    // stays current.
                    InfOperator.deleteAll();
                    InfOperator = null;
                }
            } else if (displayable == Menu) {
                // An IMPLICIT list fires SELECT_COMMAND when an entry is chosen.
                if (command == List.SELECT_COMMAND) {
                    MenuAction();
                }
            } else if (displayable == Pays) {
                if (command == backPays) {
                    // Both the form and the operator group are dropped so the next visit builds
                    // them from the current sData.
                    Pays.deleteAll();
                    Pays = null;
                    choiceGroupOper.deleteAll();
                    choiceGroupOper = null;
                    switchDisplayable(null, getMenu());
                } 
                else if (command == okPays) {
                    int len,index;
                    double sum_pay,kl_comiss, min_comiss, comiss;
                        index = choiceGroupOper.getSelectedIndex();
                        if (sData == null || textSumma.getString().equals("")) {error = ""; switchDisplayable(null, getError1()); return;} // список операторов не загружен или сумма пуста
                        // textSumma is NUMERIC with at most four characters, so the sum parsed
                        // here is a whole number of at most four characters.
                        sum_pay = Double.parseDouble(textSumma.getString()); //сумма, введённая клиентом
                        // index is the selected entry in the operator group, and that group was
                        // built row by row from sData, so it is also the sData row.
                        kl_comiss = Double.parseDouble(sData[index][2]);//комиссия в %
                        min_comiss = Double.parseDouble(sData[index][6]);//мин. комиссия
                        // With sum 1000 and a 2 percent rate the commission is 20; against a
                        // minimum of 10 it stays 20 and the client gets 980. With sum 100 the rate
                        // gives 2, the minimum raises it to 10, and the client gets 90.
                        comiss = (kl_comiss * sum_pay) / 100; //вычисляем сколько составляет комиссия от суммы
                        System.out.println("sum_pay " + sum_pay);
                        System.out.println("kl_comiss " + kl_comiss);
                        System.out.println("min_comiss " + min_comiss);
                        System.out.println("comiss1 " + comiss);
                        // Equal values also take the minimum, which leaves the number unchanged.
                        if (comiss<=min_comiss) {
                            comiss = min_comiss;
                        }
                        pay_with_comiss=(sum_pay - comiss);
                            // The payment goes ahead only when the client amount is positive and
                            // the sum is at most 5000. A sum of 5 with a minimum of 10 leaves -5
                            // and falls through to the error branch.
                            if ((pay_with_comiss>0 && sum_pay <= 5000)) {
                                System.out.println("comiss2 " + comiss);
                                // service is the provider id from column 0, trimmed; len, from
                                // column 4, is the account length used by the rules below.
                                service=sData[index][0].trim();
                                len=Integer.parseInt(sData[index][4]);
                        // Column 3 set to "2" means the provider also needs a contact phone, which
                        // routes the payment to Confirm2.
                        if(sData[index][3].equals("2"))
                        {
                            number_of_input_fields=1;
                        }
                        else
                        {
                            number_of_input_fields=0;
                        }
                        // Column 5 "0" accepts an account number of up to len characters, while
                        // "1" requires exactly len. With len 10, "123" passes rule 0 and fails
                        // rule 1.
                        if(sData[index][5].equals("0"))
                        {
                        if(choiceGroupOper.getString(index).equals("") || textNumber.getString().equals("") || textSumma.getString().equals("") || !(textNumber.getString().length()<=len) ){wrong_input=1;}
                        else{wrong_input=0;}
                    }
                         if(sData[index][5].equals("1"))
                        {
                        if(!choiceGroupOper.getString(index).equals("") && !textNumber.getString().equals("") && !textSumma.getString().equals("") && textNumber.getString().length()==len ){
                            wrong_input=0;}
                        else{wrong_input=1;}
                    }
                        // ConfirmPays reads wrong_input and number_of_input_fields, both set
                        // above, to choose between the error form and a confirm form.
                        ConfirmPays();                       
                    } else {
                        // The 5000 cap is checked first; otherwise the client amount was not
                        // positive, and the message shows the computed value.
                        if(sum_pay>5000){error = "Сумма превышает максимальную (5000). Повторите снова."; }
                        else {error = "Сумма клиенту меньше 0: " + pay_with_comiss  + ". Повторите снова."; }
                        switchDisplayable(null, getError1());
                    }
                }
            } else if (displayable == Pays2) {
            if (command == WaitScreen.FAILURE_COMMAND) {
                System.out.println("alert3");
                switchDisplayable(getAlert3(), getMenu());
            } else if (command == WaitScreen.SUCCESS_COMMAND && Error1 == null) { // при коротком контактном номере показана форма ошибки
                switchDisplayable(null, getTextBox());
            }
        }else if (displayable == Pays1) {
            if (command == WaitScreen.FAILURE_COMMAND) {
                System.out.println("alert4");
                switchDisplayable(getAlert4(), getMenu());
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                // Pays1 has no contact-phone check, so success always leads to the sent-payment
                // screen.
                switchDisplayable(null, getTextBox());
            }
        }else if (displayable == Search) {
                if (command == backCommand1) {
                    switchDisplayable(null, getMenu());
                    // Search.deleteAll detaches the items so the cached fields can be placed in a
                    // rebuilt form later.
                    Search.deleteAll();
                    Search = null;
                }  else if (command == okCommand2) {
                        // The wait screen's task runs SearchPays with the values currently in the
                        // form.
                        switchDisplayable(null, getSearchPays());
                    }
                } else if (displayable == SearchPays) {
                    if (command == WaitScreen.FAILURE_COMMAND) {
                        System.out.println("alert1");
                        // alert1 has its own OK command, handled below, which also returns to the
                        // search form.
                        switchDisplayable(getAlert1(), getSearch());
                    } else if (command == WaitScreen.SUCCESS_COMMAND) {
                        switchDisplayable(null, getListResult());
                    }
                } 
                else if (displayable == StartMidletGetProv) {
                 if (command == WaitScreen.FAILURE_COMMAND) {
                    System.out.println("_alert");
                    // If the startup load fails, the settings form follows the alert so
                    // credentials can be entered or corrected.
                    switchDisplayable(getAlert(), getAuth());
                } else if (command == WaitScreen.SUCCESS_COMMAND) {
                    switchDisplayable(null, getInfOperator());
                }
            }
            else if (displayable == alert1) {
                if (command == okCommand4) {
                    switchDisplayable(null, getSearch());
                }
            } else if (displayable == listResult) {
                if (command == List.SELECT_COMMAND) {
                    listResultAction();
                } else if (command == backCommand1) {
                    switchDisplayable(null, getSearch());
                    // Dropping the list makes the next search build it from the new sSearch.
                    listResult.deleteAll();
                    listResult = null;
                }
            } 
            else if (displayable == textBox) {
            if (command == okCommand5) {
                switchDisplayable(null, getMenu());
            }
        }
    }

    /**
     * MenuAction matches entries by their text, so renaming an entry here means renaming it there
     * as well. Icons come from getters that return null when a resource fails to load.
     */
    public List getMenu() {
        if (Menu == null) {
            Menu = new List("Меню", Choice.IMPLICIT);
            Menu.append("Оплатить", getImage2());
            Menu.append("Баланс", getImage3());
            Menu.append("Поиск платежа", getImage7());
            Menu.append("Запрос операторов", getImage5());
            Menu.append("Настройки", getImage1());
            Menu.append("Помощь", getImage6());
            Menu.append("Выход", getImage4());
            Menu.setCommandListener(this);
            // Nothing is preselected; there is one flag for each of the seven entries.
            Menu.setSelectedFlags(new boolean[]{false, false, false, false, false, false, false});
        }
        return Menu;
    }
    public void MenuAction() {
        String __selectedString = getMenu().getString(getMenu().getSelectedIndex());
        if (__selectedString != null)
        {
        if (__selectedString.equals("Оплатить")) {
            // When the payment form already exists, the entered number and sum are cleared and a
            // fresh operator group is put in item 0, the slot the form constructor gave it; then
            // the first operator is selected.
            if (Pays != null) {
                textNumber.setString("");
                textSumma.setString("");
                choiceGroupOper = null; Pays.set(0, getChoiceGroupOper()); // список операторов мог быть загружен заново
                choiceGroupOper.setSelectedIndex(0, true);
            }
            switchDisplayable(null, getPays());
        } else if (__selectedString.equals("Баланс")) {
            switchDisplayable(null, getGetBalance());
        } else if (__selectedString.equals("Поиск платежа")) {
            switchDisplayable(null, getSearch());
        } else if (__selectedString.equals("Запрос операторов")) {
            switchDisplayable(null, getGetOper2());
        } else if (__selectedString.equals("Настройки")) {
            switchDisplayable(null, getAuth());
        } else if (__selectedString.equals("Помощь")) {
            switchDisplayable(null, getHelp());
        } else if (__selectedString.equals("Выход")) {
            exitMIDlet();
        }
    }
}
    public Command getExitMenu() {
        if (exitMenu == null) {
            exitMenu = new Command("", Command.EXIT, 0);
        }
        return exitMenu;
    }
    public Command getOkMenu() {
        if (okMenu == null) {
            okMenu = new Command("Выбрать", Command.OK, 0);
        }
        return okMenu;
    }
    public Command getOkCommand1() {
        if (okCommand1 == null) {
            okCommand1 = new Command("Ok", Command.OK, 0);
        }
        return okCommand1;
    }
    /**
     * Shared by the settings and balance forms; commandAction tells them apart by the displayable.
     */
    public Command getBackBalance() {
        if (backBalance == null) {
            backBalance = new Command("Назад", Command.BACK, 1);
        }
        return backBalance;
    }
    /**
     * The fields are filled from the current credentials only when the form is first built. The
     * form is never set to null, so later visits show whatever was last typed or saved.
     */
    public Form getAuth() {
        if (Auth == null) {
            Auth = new Form("Авторизация", new Item[]{getTextPoint(), getTextLogin(), getTextPassword()});
            Auth.addCommand(getOkAuth());
            Auth.addCommand(getBackBalance());
            Auth.setCommandListener(this);
            textLogin.setString(Login);
            textPassword.setString(Password);
            textPoint.setString(NumPoint);
        }
        return Auth;
    }
    public TextField getTextLogin() {
        if (textLogin == null) {
            textLogin = new TextField("Логин", null, 32, TextField.ANY);
        }
        return textLogin;
    }
    public TextField getTextPassword() {
        if (textPassword == null) {
            textPassword = new TextField("Пароль точки", null, 32, TextField.PASSWORD);
        }
        return textPassword;
    }
    public Form getPays() {
        if (Pays == null) {
            // Items are placed in the order operator choice, number, sum; MenuAction relies on the
            // choice group being item 0.
            Pays = new Form("Оплатить", new Item[]{getChoiceGroupOper(), getTextNumber(), getTextSumma()});
            Pays.addCommand(getBackPays());
            Pays.addCommand(getOkPays());
            Pays.setCommandListener(this);
            Pays.append("Номер телефона вводится без 8");
        }
        return Pays;
    }
    /**
     * Adds one entry per sData row, labelled from column 1, so the selected index matches the
     * sData row that okPays reads. When no list is loaded, a single empty entry is added instead.
     */
    public ChoiceGroup getChoiceGroupOper() {
        if (choiceGroupOper == null) {
            choiceGroupOper = new ChoiceGroup("Оператор", Choice.POPUP);
            choiceGroupOper.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
            if (iRows > 0 && FlagListOper) {
                    for (int i = 0; i < iRows; i++) {
                        choiceGroupOper.append(sData[i][1], null);
                    }
                }
            else
            {
            choiceGroupOper.append("", null);
            }
        }
        return choiceGroupOper;
    }
    public TextField getTextNumber() {
        if (textNumber == null) {
            textNumber = new TextField("Номер", null, 30, TextField.PHONENUMBER);
        }
        return textNumber;
    }
    public TextField getTextSumma() {
        if (textSumma == null) {
            // At most four digits can be typed, so sums above 9999 cannot be entered; okPays
            // applies the 5000 cap.
            textSumma = new TextField("Сумма", null, 4, TextField.NUMERIC);
        }
        return textSumma;
    }
    public Command getOkAuth() {
        if (okAuth == null) {
            okAuth = new Command("Сохранить", Command.OK, 0);
        }
        return okAuth;
    }
    public Command getBackPays() {
        if (backPays == null) {
            backPays = new Command("Назад", Command.BACK, 1);
        }
        return backPays;
    }
    /**
     * Built from sBalance, which Balance filled in the wait screen task. "error_code" or an empty
     * first entry shows the refusal text instead of figures. The entries are blanked after use, so
     * a later failed request cannot show the previous figures.
     */
    public Form getBalance() {
    if (Balance == null) {
        Balance = new Form("Баланс");
        Balance.addCommand(getBackBalance());
        Balance.setCommandListener(this);
        if(!sBalance[0].equals("error_code") && !sBalance[0].equals(""))
        {
        Balance.append("Баланс: " + sBalance[0] + " \n");
        Balance.append("Кредит: " + sBalance[1] + " \n");
            sBalance[0]="";
            sBalance[1]="";
        }
        else{Balance.append("Отказ в авторизации"); sBalance[0]="";}
        }
            return Balance;
}
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.OK, 0);
        }
        return okCommand;
    }
    /**
     * Image getters cache their picture. A missing resource prints the stack trace and leaves the
     * field null, which List.append accepts as "no icon".
     */
    public Image getImage1() {
        if (image1 == null) {
            try {
                image1 = Image.createImage("/pict/1.png");
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image1;
    }
    public Image getImage2() {
        if (image2 == null) {
            try {
                image2 = Image.createImage("/pict/2.png");
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image2;
    }
    public Image getImage3() {
        if (image3 == null) {
            try {
                image3 = Image.createImage("/pict/3.png");
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image3;
    }
    public Image getImage4() {
        if (image4 == null) {
            try {
                image4 = Image.createImage("/pict/4.png");
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image4;
    }
    public Command getOkPays() {
        if (okPays == null) {
            okPays = new Command("Далее", Command.OK, 0);
        }
        return okPays;
    }
     public Command getBackConfirm() {
        if (backConfirm == null) {
            backConfirm = new Command("Назад", Command.BACK, 0);
        }
        return backConfirm;
    }

    /**
     * wrong_input 1 shows the input error form, 0 continues to ShowConfirm, and any other value
     * does nothing.
     */
    public void ConfirmPays() {

        switch (wrong_input) {
            case 1:
                error = "Не верно введеные данные. Повторите снова.";
                switchDisplayable(null, getError1());
                break;


            case 0:
                ShowConfirm();//Вызываем функцию подтверждения Платежа
                break;
        }

    }
    public Command getOkConfirm() {
        if (okConfirm == null) {
            okConfirm = new Command("Оплатить", Command.OK, 0);
        }
        return okConfirm;
    }
    public Command getBackConfirm1() {
        if (backConfirm1 == null) {
            backConfirm1 = new Command("Назад", Command.BACK, 0);
        }
        return backConfirm1;
    }
    /**
     * Static help text, built once and kept for the whole run since this form is never set to
     * null.
     */
    public Form getHelp() {
        if (Help == null) {
            Help = new Form("Помощь");
            Help.addCommand(getBackHelp());
            Help.setCommandListener(this);
            Help.append(" Программа по приему платежей. Версия 2.2.\n");
            Help.append(" Запуск программы. При запуске приложения, автоматом загружается список доступных операторов, если есть данные в пункте меню 'Настройки'. Если данных нет, то загрузить список операторов можно позже, воспользовавшись пунктом меню 'Запрос операторов' или нажав на кнопку <Сохранить> в пункте меню 'Настройки'.\n");
            Help.append("   ***   ");
            Help.append("\n Оплатить. В данном пункте меню создается платеж, если список операторов загружен.\n");
            Help.append("   ***   ");
            Help.append("\n Баланс. В данном пункте меню отображается текущий баланс и кредит дилера.\n");
            Help.append("   ***   ");
            Help.append("\n Поиск платежа. В данном пункте меню осуществляется поиск платежа за определенный период.\n");
            Help.append("   ***   ");
            Help.append("\n Запрос операторов. В данном пункте меню запрашивается список операторов.");
        }
        return Help;
    }
    public Command getBackHelp() {
        if (backHelp == null) {
            backHelp = new Command("Назад", Command.BACK, 0);
        }
        return backHelp;
    }
    public Image getImage5() {
        if (image5 == null) {
            try {
                image5 = Image.createImage("/pict/5.png");
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image5;
    }
    public Image getImage6() {
        if (image6 == null) {
            try {
                image6 = Image.createImage("/pict/6.png");
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image6;
    }
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 0);
        }
        return backCommand;
    }
    public Command getBackCommand1() {
        if (backCommand1 == null) {
            backCommand1 = new Command("Назад", Command.BACK, 0);
        }
        return backCommand1;
    }
    public TextField getTextPoint() {
        if (textPoint == null) {
            textPoint = new TextField("Номер точки", null, 32, TextField.NUMERIC);
        }
        return textPoint;
    }
    /**
     * Reports whether a provider list is loaded and how many rows it has, both read once when the
     * form is built; commandAction drops the form on back so the next showing is current.
     */
    public Form getInfOperator() {
        if (InfOperator == null) {
            InfOperator = new Form("Информация ");
            InfOperator.addCommand(backCommand2);
            InfOperator.setCommandListener(this);
            if(FlagListOper)
            {
                InfOperator.append("Загружен список операторов");
                InfOperator.append("\n Количество доступных провайдеров " + iRows);
            }
            else
            {
                InfOperator.append("Список операторов не загружен");
            }
        }
        return InfOperator;
    }
    public Image getImage7() {
        if (image7 == null) {
            try {
                image7 = Image.createImage("/pict/7.png");
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image7;
    }
    public Form getSearch() {
        if (Search == null) {
            // Items are placed in the order account number, start date, end date, "all" box. The
            // field objects stay cached when the form is dropped, so their values carry over into
            // the rebuilt form.
            Search = new Form("Поиск платежа", new Item[]{getTextSearchNumber(), getDateField(), getDateField1(), getChoiceGroup()});
            Search.addCommand(getBackCommand1());
            Search.addCommand(getOkCommand2());
            Search.setCommandListener(this);
        }
        return Search;
    }
    public TextField getTextSearchNumber() {
        if (textSearchNumber == null) {
            textSearchNumber = new TextField("Номер счета", null, 32, TextField.NUMERIC);
        }
        return textSearchNumber;
    }
    /**
     * Builds the result list once from sSearch and iResult. Each row adds five label and value
     * pairs, a status line chosen by the code in column 1, and a blank line. The rows are then
     * blanked, and commandAction drops the list on back so the next search rebuilds it.
     */
    public List getListResult() {
        if (listResult == null) {
            listResult = new List("Результат поиска", Choice.IMPLICIT);
            listResult.addCommand(getBackCommand1());
            listResult.setCommandListener(this);
       try{
                im0 = Image.createImage("/im1.png");
                im1=Image.createImage("/im2.png");
                im2=Image.createImage("/im0.png");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            if(iResult!=0)
            {
                // Row 0 with " " in its first three columns is treated as an empty result from the
                // server.
                if(!(sSearch[0][0].equals(" ")) && !(sSearch[0][1].equals(" ")) && !(sSearch[0][2].equals(" ")))
                {
                for(int i=0;i<iResult;i++)
                {
                listResult.append("Оператор: ",null);
                listResult.append(" " + sSearch[i][5], null);
                listResult.append("Номер счета: ",null);
                listResult.append(" " + sSearch[i][0], null);
                listResult.append("Сумма платежа: ",null);
                listResult.append(" " + sSearch[i][4], null);
                listResult.append("Сумма клиенту: ",null);
                listResult.append(" " + sSearch[i][3], null);
                listResult.append("Платеж принят:",null);
                listResult.append(" " + sSearch[i][2], null);
                // Status codes map to a text and an icon: im0 for 101, im1 for queued or
                // in-progress codes, im2 for errors. A code not listed here adds no status line
                // for that row.
                if(sSearch[i][1].equals("101"))
                {
                listResult.append(":Платеж проведен ",im0);
                }
                
                if(sSearch[i][1].equals("-100"))
                {
                listResult.append(": Платеж в очереди ",im1);
                }
                if(sSearch[i][1].equals("-1"))
                {
                listResult.append(": Ошибка обработки платежа ",im2);
                }
                if(sSearch[i][1].equals("0"))
                {
                listResult.append(": Платеж принят в обработку ",im1);
                }
                if(sSearch[i][1].equals("6"))
                {
                listResult.append(": Ошибка внесения платежа в базу ",im2);
                }
                if(sSearch[i][1].equals("10"))
                {
                listResult.append(": Платеж в очереди ",im1);
                }
                if(sSearch[i][1].equals("100"))
                {
                listResult.append(": Платеж отправлен на авторизацию провайдеру ",im1);
                }
                if(sSearch[i][1].equals("102"))
                {
                listResult.append(": Продолжается проведение платежа ",im1);
                }
                if(sSearch[i][1].equals("106"))
                {
                listResult.append(": Неверный формат номера ",im2);
                }
                if(sSearch[i][1].equals("107"))
                {
                listResult.append(": У дилера нет схемы расчета по данному провайдеру ",im2);
                }
                if(sSearch[i][1].equals("108"))
                {
                listResult.append(": Откат транзакции ",im2);
                }
                if(sSearch[i][1].equals("109"))
                {
                listResult.append(": Откат транзакции ",im2);
                }
                if(sSearch[i][1].equals("110"))
                {
                listResult.append(": Ошибка обработки на стороне провайдера ",im2);
                }
                if(sSearch[i][1].equals("111"))
                {
                listResult.append(": Ошибка обработки пакета. Неверный формат ",im2);
                }
                if(sSearch[i][1].equals("115"))
                {
                listResult.append(": В базе не найден данный ID ",im2);
                }
                if(sSearch[i][1].equals("999"))
                {
                listResult.append(": Недостаточно средств для принятия в обработку ",im2);
                }
                if(sSearch[i][1].equals("1001"))
                {
                listResult.append(": Платеж обрабатывается ",im1);
                }
                if(sSearch[i][1].equals("1304"))
                {
                listResult.append(": Платеж в очереди ждет отправки ",im1);
                }
                if(sSearch[i][1].equals("1313"))
                {
                listResult.append(": Отложен ",im2);
                }
                if(sSearch[i][1].equals("1320"))
                {
                listResult.append(": Платеж отменен дилером ",im2);
                }
                if(sSearch[i][1].equals("9009"))
                {
                listResult.append(": Во время обработки закончились средства ",im2);
                }
                listResult.append("\n",null);
            }
               for(int i=0;i<iResult;i++)
               {
                // Blanking the rows keeps a later list built from this array from showing these
                // values again.
                sSearch[i][0]="";
                sSearch[i][1]="";
                sSearch[i][2]="";
                sSearch[i][3]="";
                sSearch[i][4]="";
                sSearch[i][5]="";
               }
            }
            else
            {
               listResult.append("Данные по номеру счета отсутствуют",im2);
            }
            }
            else
            {
               listResult.append("Данные по номеру счету отсутствуют",im2);
            }
    }
        return listResult;
    }
    public void listResultAction() {
         getListResult().getString(getListResult().getSelectedIndex());
    }
    public Command getOkCommand2() {
        if (okCommand2 == null) {
            okCommand2 = new Command("Поиск", Command.OK, 0);
        }
        return okCommand2;
    }
    /**
     * number_of_input_fields 0 shows Confirm1 and 1 shows Confirm2; other values leave the current
     * screen.
     */
    public void ShowConfirm() {
        switch (number_of_input_fields) {
            case 0:
                switchDisplayable(null, getConfirm1());
                break;
            case 1:
                switchDisplayable(null, getConfirm2());
                break;
        }
    }
    /**
     * Operator name, account and sum are copied into fields when the form is built. Pays2 and the
     * back command both drop the form, so each confirmation reflects the payment form as it is
     * now.
     */
    public Form getConfirm2() {
        if (Confirm2 == null) {
            Confirm2 = new Form("Оплатить", new Item[]{getTextField()});
            Confirm2.addCommand(getOkConfirm2());
            Confirm2.addCommand(getBackConfirm2());
            Confirm2.setCommandListener(this);
            operator_name = choiceGroupOper.getString(choiceGroupOper.getSelectedIndex());
            acc = textNumber.getString();
            sum = textSumma.getString();
            Confirm2.append(" Оператор:" + "\n" + "   " + operator_name);
            Confirm2.append("\n Номер счета:" + "\n" + "   " + acc);
            Confirm2.append("\n Сумма платежа:" + "\n" + "   " + sum);
            Confirm2.append("\n Сумма клиенту: " + "\n" + "   " + pay_with_comiss);
            Confirm2.append("Контактный номер телефона вводится без 8");
       }
        return Confirm2;
    }
    public TextField getTextField() {
        if (textField == null) {
            // PHONENUMBER field of at most 10 characters; Pays2 rejects anything shorter. The
            // field is cached, so it keeps the last number between payments.
            textField = new TextField("Контактный телефон", null, 10, TextField.PHONENUMBER);
        }
        return textField;
    }
    public Command getOkConfirm2() {
        if (okConfirm2 == null) {
            okConfirm2 = new Command("Оплатить", Command.OK, 0);
        }
        return okConfirm2;
    }
    public Command getBackConfirm2() {
        if (backConfirm2 == null) {
            backConfirm2 = new Command("Назад", Command.BACK, 0);
        }
        return backConfirm2;
    }
    public Command getOkCommand3() {
        if (okCommand3 == null) {
            okCommand3 = new Command("Ok", Command.OK, 0);
        }
        return okCommand3;
    }
    public Command getBackCommand3() {
        if (backCommand3 == null) {
            backCommand3 = new Command("Назад", Command.BACK, 0);
        }
        return backCommand3;
    }
    public Command getScreenCommand() {
        if (screenCommand == null) {
            screenCommand = new Command("Screen", Command.SCREEN, 0);
        }
        return screenCommand;
    }
    public DateField getDateField() {
        if (dateField == null) {
            dateField = new DateField("С", DateField.DATE);
            // Both date fields start at the moment they are first built and keep any later edits.
            dateField.setDate(new Date(System.currentTimeMillis()));
        }
        return dateField;
    }
    public DateField getDateField1() {
        if (dateField1 == null) {
            dateField1 = new DateField("ПО", DateField.DATE);
            dateField1.setDate(new Date(System.currentTimeMillis()));
        }
        return dateField1;
    }
    /**
     * Same snapshot as Confirm2, without a contact phone. acc_param is reset to empty because this
     * path sends none, while an earlier Pays2 may have set it.
     */
    public Form getConfirm1() {
        if (Confirm1 == null) {
            Confirm1 = new Form("Оплатить");
            Confirm1.addCommand(getOkConfirm());
            Confirm1.addCommand(getBackConfirm1());
            Confirm1.setCommandListener(this);
            operator_name = choiceGroupOper.getString(choiceGroupOper.getSelectedIndex());
            acc = textNumber.getString();
            sum = textSumma.getString();
            Confirm1.append(" Оператор: " + "\n" + "   " + operator_name);
            Confirm1.append("\n Номер счета: " + "\n" + "   " + acc);
            Confirm1.append("\n Сумма платежа: " + "\n" + "   " + sum);
            Confirm1.append("\n Сумма клиенту: " + "\n" + "   " + pay_with_comiss);
            acc_param = "";
        }
        return Confirm1;
    }
    /**
     * The message is fixed when the form is built. Callers set error before calling, and the form
     * is dropped on back, so each error shows its own text.
     */
    public Form getError1() {
        if (Error1 == null) {
            Error1 = new Form("Ошибка");
            Error1.addCommand(getBackCommand3());
            Error1.setCommandListener(this);
            if (error.equals("")) {
                error = "Не верно заполненые данные. Повторите снова.";
            }
            Error1.append(error);
        }
        return Error1;
    }
    public ChoiceGroup getChoiceGroup() {
        if (choiceGroup == null) {
            // A MULTIPLE group with one checkbox, unticked at first, so by default the search
            // needs an account number.
            choiceGroup = new ChoiceGroup(" ", Choice.MULTIPLE);
            choiceGroup.append("Все за период", null);
            choiceGroup.setSelectedFlags(new boolean[]{false});
        }
        return choiceGroup;
    }
    public Alert getAlert1() {
        if (alert1 == null) {
            // Unlike the other connection alerts, this one has an OK command that commandAction
            // handles by returning to the search form.
            alert1 = new Alert("Внимание", "Connection Failed", getImage8(), null);
            alert1.addCommand(getOkCommand4());
            alert1.setCommandListener(this);
            alert1.setTimeout(Alert.FOREVER);
            System.out.println("getalert1");
        }
        return alert1;
    }
    /**
     * Wait screen whose task calls SearchPays; commandAction routes its success or failure.
     */
    public WaitScreen getSearchPays() {
        if (SearchPays == null) {
            SearchPays = new WaitScreen(getDisplay());
            SearchPays.setTitle("Подождите");
            SearchPays.setCommandListener(this);
            SearchPays.setImage(getImage9());
            SearchPays.setText("Поиск платежа");
            SearchPays.setTask(getSimpleCancellableTask());
        }
        return SearchPays;
    }
    public Command getOkCommand4() {
        if (okCommand4 == null) {
            okCommand4 = new Command("Ok", Command.OK, 0);
        }
        return okCommand4;
    }
    public Image getImage8() {
        if (image8 == null) {
            try {
                image8 = Image.createImage("/alert.PNG");
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image8;
    }
    public Image getImage9() {
        if (image9 == null) {
            try {
                image9 = Image.createImage("/sandglass.PNG");
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image9;
    }
    
    public SimpleCancellableTask getSimpleCancellableTask() {
        if (simpleCancellableTask == null) {
            simpleCancellableTask = new SimpleCancellableTask();
            // An exception thrown from execute marks the task as failed, so the wait screen
            // reports FAILURE_COMMAND.
            simpleCancellableTask.setExecutable(new Executable() {
                public void execute() throws Exception {
                    SearchPays();
                }
            });
        }
        return simpleCancellableTask;
    }
    public Alert getAlert2() {
        if (alert2 == null) {
            alert2 = new Alert("Внимание", "Connection Failed", getImage8(), null);
            alert2.setTimeout(Alert.FOREVER);
            System.out.println("getalert2");
        }
        return alert2;
    }
    
    /**
     * Wait screen for the balance request; its task always completes, because Balance catches its
     * own failures.
     */
    public WaitScreen getGetBalance() {
        if (GetBalance == null) {
            GetBalance = new WaitScreen(getDisplay());
            GetBalance.setTitle("Подождите");
            GetBalance.setCommandListener(this);
            GetBalance.setImage(getImage9());
            GetBalance.setText("Запрос баланса");
            GetBalance.setTask(getSimpleCancellableTask1());
        }
        return GetBalance;
    }
    public SimpleCancellableTask getSimpleCancellableTask1() {
        if (simpleCancellableTask1 == null) {
            simpleCancellableTask1 = new SimpleCancellableTask();
            simpleCancellableTask1.setExecutable(new Executable() {
                public void execute() throws Exception {
                    Balance();
                }
            });
        }
        return simpleCancellableTask1;
    }
    /**
     * First screen after start; commandAction shows the info form on success and the settings form
     * after an alert on failure.
     */
    public WaitScreen getStartMidletGetProv() {
        if (StartMidletGetProv == null) {
            StartMidletGetProv = new WaitScreen(getDisplay());
            StartMidletGetProv.setTitle("Подождите");
            StartMidletGetProv.setCommandListener(this);
            StartMidletGetProv.setImage(getImage9());
            StartMidletGetProv.setText("Загрузка операторов...");
            StartMidletGetProv.setTask(getSimpleCancellableTask2());
        }
        return StartMidletGetProv;
    }
    
    public Alert getAlert() {
        if (alert == null) {
            System.out.println("getalert");
            alert = new Alert("Внимание", "Connection Failed", getImage8(), null);
            alert.setTimeout(Alert.FOREVER);
        }
        return alert;
    }
    public SimpleCancellableTask getTask() {
        if (task == null) {
            task = new SimpleCancellableTask();
            task.setExecutable(new Executable() {
                public void execute() throws Exception {
                }
            });
        }
        return task;
    }
    public SimpleCancellableTask getSimpleCancellableTask2() {
        if (simpleCancellableTask2 == null) {
            simpleCancellableTask2 = new SimpleCancellableTask();
            simpleCancellableTask2.setExecutable(new Executable() {
                public void execute() throws Exception {
                    // A failed HashStr returns "", which equals a Hash set to "" by a store error
                    // in initialize, so no reload happens in that case; a null Hash always
                    // triggers a reload.
                    String tmp=HashStr();
                   // список провайдеров перезапрашивается только при смене хэша на сервере
                   if(!tmp.equals(Hash))
                   {
                   SendProv();
                   if(FlagListOper) // новый хэш сохраняется только вместе с загруженным списком
                   {
                   Hash=tmp;
                    try
                    {
                    // The hash is stored through EncodeSimmetr, which initialize applies again
                    // when reading. One record is kept: it is added the first time and overwritten
                    // at id 1 afterwards.
                    String hash=Crypt.EncodeSimmetr(Hash);
                   RecordStore recordStore = RecordStore.openRecordStore("Hash", true);
                   RecordEnumeration re=recordStore.enumerateRecords(null, null, false);
                   if(re.numRecords()==0)
                   {
                    recordStore.addRecord(hash.getBytes(), 0,hash.length());
                   }
                   else
                   {
                       recordStore.setRecord(1, hash.getBytes(), 0, hash.length());
                   }
                   re.destroy();
                   recordStore.closeRecordStore();
                   }
                   catch(RecordStoreException rse){}
                   }
                   }
                }
            });
        }
        return simpleCancellableTask2;
    }
    /**
     * Wait screen for payments that carry a contact phone; its task calls Pays2.
     */
    public WaitScreen getPays2() {
        if (Pays2 == null) {
            Pays2 = new WaitScreen(getDisplay());
            Pays2.setTitle("Подождите");
            Pays2.setCommandListener(this);
            Pays2.setImage(getImage9());
            Pays2.setText("Отправка платежа");
            Pays2.setTask(getSimpleCancellableTask3());
        }
        return Pays2;
    }
    public Alert getAlert3() {
        if (alert3 == null) {
            System.out.println("getalert3");
            alert3 = new Alert("Внимание", "Connection Failed", getImage8(), null);
            alert3.setTimeout(Alert.FOREVER);
        }
        return alert3;
    }
    public SimpleCancellableTask getSimpleCancellableTask3() {
        if (simpleCancellableTask3 == null) {
            simpleCancellableTask3 = new SimpleCancellableTask();
            simpleCancellableTask3.setExecutable(new Executable() {
                public void execute() throws Exception {
                Pays2();
                }
            });
        }
        return simpleCancellableTask3;
    }
    /**
     * Closing screen after a payment request returns; its only command leads back to the menu. It
     * is cached, so every payment shows the same text.
     */
    public TextBox getTextBox() {
        if (textBox == null) {
            textBox = new TextBox("textBox", "Платеж отправлен...", 100, TextField.ANY);
            textBox.addCommand(getOkCommand5());
            textBox.setCommandListener(this);
        }
        return textBox;
    }
    public Command getOkCommand5() {
        if (okCommand5 == null) {
            okCommand5 = new Command("Ok", Command.OK, 0);
        }
        return okCommand5;
    }
    public Alert getAlert4() {
        // Shown over the menu when Pays1 fails.
        if (alert4 == null) {
            System.out.println("getalert4");
            alert4 = new Alert("alert4");
            alert4.setTimeout(Alert.FOREVER);
        }
        return alert4;
    }
    /**
     * Wait screen for payments without a contact phone; its task calls Pays1.
     */
    public WaitScreen getPays1() {
        if (Pays1 == null) {
            Pays1 = new WaitScreen(getDisplay());
            Pays1.setTitle("Подождите");
            Pays1.setCommandListener(this);
            Pays1.setImage(getImage9());
            Pays1.setText("Отправка платежа");
            Pays1.setTask(getSimpleCancellableTask4());
        }
        return Pays1;
    }
    public SimpleCancellableTask getTask2() {
        if (task2 == null) {
            task2 = new SimpleCancellableTask();
            task2.setExecutable(new Executable() {
                public void execute() throws Exception {
                }
            });
        }
        return task2;
    }
    public SimpleCancellableTask getSimpleCancellableTask4() {
        if (simpleCancellableTask4 == null) {
            simpleCancellableTask4 = new SimpleCancellableTask();
            simpleCancellableTask4.setExecutable(new Executable() {
                public void execute() throws Exception {
                    Pays1();
                }
            });
        }
        return simpleCancellableTask4;
    }
    public Alert getAlert5() {
        if (alert5 == null) {
            System.out.println("getalert5");
            // Shown over the menu when the manual provider reload fails.
            alert5 = new Alert("Внимание", "Connection Failed", getImage8(), null);
            alert5.setTimeout(Alert.FOREVER);
        }
        return alert5;
    }
    /**
     * Wait screen behind the menu entry for reloading the provider list.
     */
    public WaitScreen getGetOper2() {
        if (GetOper2 == null) {
            GetOper2 = new WaitScreen(getDisplay());
            GetOper2.setTitle("Подождите");
            GetOper2.setCommandListener(this);
            GetOper2.setImage(getImage9());
            GetOper2.setText("Загрузка операторов");
            GetOper2.setTask(getSimpleCancellableTask5());
        }
        return GetOper2;
    }
    public SimpleCancellableTask getTask1() {
        if (task1 == null) {
            task1 = new SimpleCancellableTask();
            task1.setExecutable(new Executable() {
                public void execute() throws Exception {
                }
            });
        }
        return task1;
    }
    /**
     * Manual reload: calls SendProv directly, without the hash check and without saving a new
     * hash.
     */
    public SimpleCancellableTask getSimpleCancellableTask5() {
        if (simpleCancellableTask5 == null) {
            simpleCancellableTask5 = new SimpleCancellableTask();
            simpleCancellableTask5.setExecutable(new Executable() {
                public void execute() throws Exception {
                SendProv();
                }
            });
        }
        return simpleCancellableTask5;
    }
    public Display getDisplay() {
        return Display.getDisplay(this);
    }
    /**
     * destroyApp has an empty body here; notifyDestroyed then tells the platform that the MIDlet
     * has ended.
     */
    public void exitMIDlet() {
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }
    /**
     * The platform calls startApp both on first launch and after a pause; midletPaused tells the
     * two apart, so initialize and the startup load run only once.
     */
    public void startApp() {
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    /**
     * Only records the pause so that the next startApp takes the resume path.
     */
    public void pauseApp() {
        midletPaused = true;
    }
    public void destroyApp(boolean unconditional) {
    }
}
