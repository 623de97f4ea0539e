package Class;

public class Pars {

    //*******************************************************************************************
    /*********************************************
     * Счет числа вхождений заданного символа в строку
     **********************************************/
    public static int count(String str, char ch) {
        int count = 0;
        try {
            int len = str.length();
            for (int i = 0; i < len; i++)
                if (str.charAt(i) == ch)
                    count++;
        } catch (Throwable countER) {
            // A null string lands here, so the count is 0 rather than an exception.
            count = 0;
        }
        return count;
    }
    //*******************************************************************************************
    /*********************************************
     * Разбиение строки, полученной от сервера , на массив строк  содержащий строковые массивы
     * str - рарзбиваемая строка.
     * ch1 - разделитель, по которому разбивается основная строка
     * ch2 - разделитель по которому разбиваются строки, полученные с помощью основного разделителя
     **********************************************/
    public static String[][] SplitServerResponseInStringArray2(String str, char ch1, char ch2) {
        int count = count(str, ch1);
        int size = count + 1;
        String[] block = SplitServerResponseInStringArray (str, count,ch1);

        // The field count comes from the first block only, and every block is split into that many
        // fields.
        count = count(block[0], ch2);
        // These length-3 rows are replaced in the loop, so a row's real length is count + 1.
        String[][] data_block = new String[size][3];

        for(int i = 0; i<size;i++){
            data_block[i] = SplitServerResponseInStringArray(block[i],count,ch2);
        }

        return data_block;
    }
    //*******************************************************************************************
    /*********************************************
     * Разбиение строки на массив строк
     * Для формирования структуры данных вида "Массив матриц"
     **********************************************/
    public static String[] SplitServerResponseInStringArray(String str, int count, char ch){

        int k=0;
        // Holds each separator position plus the string length as a final end. For "ab,c" with
        // count 1 this gives {2, 4}.
        int [] index = new int[count + 1];
        try {
            int len = str.length();
            for (int j = k; j < len; j++) {
                if (str.charAt(j) == ch) {
                    index[k] = j;
                    k++;
                }
                // Without this end mark the last field would have no end index.
                index[k] = str.length();//для последней записи
            }
        }catch(Throwable countER){}


        String[]list = new String[count+1];
        int s=0;

        try {
            for (int j = s; j < count+1;j++){
                list[j] = str.substring(s,index[j]);
                // Skips the separator. If a string has fewer separators than count, the missing
                // fields stay null.
                s = index[j] + 1;
            }
        }catch(Throwable countER){}

        return list;

    }

}
