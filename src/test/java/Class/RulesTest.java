/*
 * Checks the encoding and parsing helpers that requests and stored settings depend on, with no
 * emulator: the XOR-to-hex round trip, Base64 padding, the self-inverse settings encoding and the
 * splitting of server answers into records.
 */
package Class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that every request and the stored settings rest on. */
public class RulesTest {

    @Test
    public void xorRequestRoundTripsAsHex() {
        String query = "request=providers&point=1001";
        String hex = new Crypt().XOR_Encrypt(query, "dealer");
        // Each character becomes two lowercase hex digits, so the 28-character query gives exactly
        // 56.
        assertTrue(hex.matches("[0-9a-f]{" + 2 * query.length() + "}"));
        assertEquals(query, new Crypt().XOR_Decrypt(hex, "dealer"));
    }

    @Test
    public void base64OfLoginPasswordWithEachPadding() {
        assertEquals("YTpi", Crypt.encodeBase64("a:b"));
        // The three padding cases: 3 bytes give no '=', 4 bytes leave one byte over and give two
        // '=', and 5 bytes leave two over and give one '='.
        assertEquals("YWI6Yw==", Crypt.encodeBase64("ab:c"));
        assertEquals("YWI6Y2Q=", Crypt.encodeBase64("ab:cd"));
    }

    @Test
    public void encodeSimmetrTwiceGivesSettingsBackInAscii() {
        String settings = "dealer;secret;1001";
        String stored = Crypt.EncodeSimmetr(settings);
        assertFalse(stored.equals(settings));
        // Equal char and byte counts mean that each stored character encodes to one byte in the
        // default charset.
        assertEquals(stored.length(), stored.getBytes().length);
        // Applying the encoding a second time returns the input, so one call serves both to store
        // the settings and to read them back.
        assertEquals(settings, Crypt.EncodeSimmetr(stored));
    }

    @Test
    public void serverAnswerSplitsIntoRecordsEndedByBar() {
        String answer = "101;Мобильная связь;2;1;10;1;3|202;Кабельное ТВ;2.5;2;15;0;4|";
        assertEquals(2, Pars.count(answer, '|'));
        String[][] rows = Pars.SplitServerResponseInStringArray2(answer, '|', ';');
        assertEquals("Мобильная связь", rows[0][1]);
        assertEquals("202", rows[1][0]);
        assertEquals("4", rows[1][6]);
        // The record made only of blank fields keeps its space as the first field rather than
        // being dropped.
        assertEquals(" ", Pars.SplitServerResponseInStringArray2(" ; ; ; ; ; |", '|', ';')[0][0]);
    }
}
