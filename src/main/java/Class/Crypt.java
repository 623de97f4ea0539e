package Class;

public class Crypt {
    /******************************************************************************/
    // 								ByteToHexString
    /******************************************************************************/

    /*********************************************
     * Преобразование массива байт  в строку 16-тиричных цифр
     **********************************************/
    private static String ByteToHexString(byte[] hash)
    {
        // Each byte becomes exactly two lowercase hex digits, so the result is twice as long as
        // the input.
        StringBuffer buf = new StringBuffer(hash.length * 2);
        int i;
        for (i = 0; i < hash.length; i++) {
            // Values below 0x10 get a leading zero: 0x0a gives "0a", not "a", which keeps
            // XOR_Decrypt's pairs aligned.
            if ((hash[i] & 0xff) < 0x10)
                buf.append("0");
            buf.append(Long.toString(hash[i] & 0xff, 16));
        }
        return buf.toString();
    }

    /******************************************************************************/
    // 									XOR_Encrypt
    /******************************************************************************/

    /*********************************************
     * Шифрование исходной строки с помощью XOR пределов заданного ключа
     **********************************************/
    public String XOR_Encrypt(String source, String key) {
        byte[] plain_text = source.getBytes();//массив исходного текста в байтовом представлении
        byte[] key_mas = key.getBytes();//массив ключа в байтовом представлении
        int key_len = key.length();
        int byt;// Текущий байт
        int crypt_pos = 0;

        //Начать шифровать/расшифровать
        for (int i = 0; i < plain_text.length; i++) {
            //Выполнить XOR на основе байта
            byt = plain_text[i];
            // Example: 'r' (0x72) ^ 0xAA = 0xD8, then ^ 'd' (0x64) = 0xBC, written as "bc".
            byt ^= 0xAA;
            // An empty key throws ArrayIndexOutOfBoundsException here on the first byte of a
            // non-empty source.
            byt ^= key_mas[crypt_pos];
            plain_text[i] = (byte) byt;

            // The key repeats: with "dealer" the positions run 0 to 5, then back to 0.
            if (crypt_pos >= key_len - 1) {
                crypt_pos = 0;
            } else {

                crypt_pos++;
            }
        }
        return ByteToHexString(plain_text);
    }

    /******************************************************************************/
    // 									XOR_Decrypt
    /******************************************************************************/

    /*********************************************
     * Дешифрование зашифрованной методом XOR строки с помощью ключа
     **********************************************/
    public String XOR_Decrypt(String source, String key) {
        byte[] key_mas = key.getBytes();//массив ключа в байтовом представлении
        // Source must be whole hex pairs: an odd length throws at the last substring, and a
        // non-hex pair throws NumberFormatException.
        byte[] out_byte = new byte[source.length() / 2];//массив выходящего текста в байтовом представлении
        int key_len = key.length();
        int j = 0;
        int byt;// Текущий байт
        int crypt_pos = 0;

        for (int i = 0; i < source.length(); i += 2) {
            byt = Integer.parseInt(source.substring(i, i + 2), 16);
            //Выполнить XOR байта, вырезанного из строки с ключом
            byt ^= key_mas[crypt_pos];
            //Выполнить обратное XOR на основе байта
            byt ^= 0xAA;
            out_byte[j] = (byte) byt;

            //Выбрать следующую позицию для ключа
            if (crypt_pos >= key_len - 1) {
                crypt_pos = 0;
            } else {
                crypt_pos++;
            }
            j++;
        }
        return new String(out_byte);
    }

    /******************************************************************************/
    // 									encodeBase64
    /******************************************************************************/

    /*********************************************
     * Кодирование строки в Base64 (для заголовка Authorization: Basic)
     **********************************************/
    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encodeBase64(String source) {
        byte[] data = source.getBytes();
        // Four characters per started group of three bytes: 5 bytes give (5+2)/3*4 = 8.
        StringBuffer buf = new StringBuffer((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length)
                n |= (data[i + 1] & 0xff) << 8;
            if (i + 2 < data.length)
                n |= data[i + 2] & 0xff;
            buf.append(BASE64.charAt((n >> 18) & 63));
            buf.append(BASE64.charAt((n >> 12) & 63));
            // One leftover byte ends with "==", two with "=": "ab:c" (4 bytes) gives "YWI6Yw==".
            buf.append(i + 1 < data.length ? BASE64.charAt((n >> 6) & 63) : '=');
            buf.append(i + 2 < data.length ? BASE64.charAt(n & 63) : '=');
        }
        return buf.toString();
    }

    /******************************************************************************/
    // 									EncodeSimmetr
    /******************************************************************************/

    /*********************************************
     * Симметричное кодирование строки для хранения в RecordStore:
     * повторное применение возвращает исходную строку, ASCII остается ASCII
     **********************************************/
    public static String EncodeSimmetr(String source) {
        StringBuffer buf = new StringBuffer(source.length());
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            // XOR with 0x1F flips only the low five bits, so ASCII stays ASCII and a second pass
            // restores it: 'd' becomes '{' and back.
            buf.append(ch < 0x80 ? (char) (ch ^ 0x1F) : ch);
        }
        return buf.toString();
    }
}
