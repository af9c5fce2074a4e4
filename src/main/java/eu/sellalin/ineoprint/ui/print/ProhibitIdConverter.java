/*
 * Maps a prohibit id to a pair of a setting code and a setting value by indexing an array
 * directly. A row's position is the id itself, and each row's trailing comment gives that id. Ids
 * that belong to one setting share a code: ids 38 to 40 all carry code 31, with values SIMPLEX,
 * DUPLEX and BOOKLET. Rows with code -1 and a null value fill unused ids, and some rows pair a
 * real code with a null value.
 */
package eu.sellalin.ineoprint.ui.print;

import eu.sellalin.ineoprint.ui.log.Logger;

public class ProhibitIdConverter {
    /**
     * Pair returned by findEntry; the fields are private and only set through the package-private
     * constructor, so code outside the package can read entries but not build them.
     */
    public static class ConvEntry {
        /**
         * These defaults are always overwritten, because the constructor is the only way to create
         * an entry.
         */
        private int code = -1;
        private String value = null;

        ConvEntry(int code, String value) {
            this.code = code;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }
    }

    private final static String TAG = ProhibitIdConverter.class.getSimpleName();

    /**
     * Row order is the mapping: an entry's index is its prohibit id, so inserting or removing a
     * row shifts every later id onto the wrong pair. The table covers ids 0 to 117, which is 118
     * entries. The same value string appears under different codes; for example, OFF sits under
     * codes 6, 9, 10, 11 and 32 at ids 26, 45, 53, 113 and 29.
     */
    private static ConvEntry[] CONV_TABLE = {
            new ConvEntry(-1, null),     //0
            new ConvEntry(-1, null),     //1
            new ConvEntry(44, "AUTO_TRAY"),    //2
            new ConvEntry(44, "INPUT_TRAY1"),  //3
            new ConvEntry(44, "INPUT_TRAY2"),  //4
            new ConvEntry(44, "INPUT_TRAY3"),  //5
            new ConvEntry(44, "INPUT_TRAY4"),  //6
            new ConvEntry(44, "LCT"),          //7
            new ConvEntry(44, "BYPASS_TRAY"),  //8
            new ConvEntry(-1, null),     //9
            new ConvEntry(7, "NORMAL_PRINT"),       //10
            new ConvEntry(7, "SECURE_PRINT"),       //11
            new ConvEntry(7, null),          //12
            new ConvEntry(7, null),          //13
            new ConvEntry(7, "PROOF_PRINT"),        //14
            new ConvEntry(7, "ID_PRINT"),           //15
            new ConvEntry(-1, null),     //16
            new ConvEntry(-1, null),     //17
            new ConvEntry(-1, null),     //18
            new ConvEntry(-1, null),     //19
            new ConvEntry(-1, null),     //20
            new ConvEntry(-1, null),     //21
            new ConvEntry(-1, null),     //22
            new ConvEntry(3, "false"),          //23
            new ConvEntry(3, "true"),           //24
            new ConvEntry(-1, null),     //25
            new ConvEntry(6, "OFF"),            //26
            new ConvEntry(6, "ON"),             //27
            new ConvEntry(-1, null),     //28
            new ConvEntry(32, "OFF"),           //29
            new ConvEntry(32, null),            //30
            new ConvEntry(-1, null),     //31
            new ConvEntry(32, "2in1"),          //32
            new ConvEntry(32, "4in1"),          //33
            new ConvEntry(32, "6in1"),          //34
            new ConvEntry(32, "9in1"),          //35
            new ConvEntry(32, "16in1"),         //36
            new ConvEntry(-1, null),     //37
            new ConvEntry(31, "SIMPLEX"),       //38
            new ConvEntry(31, "DUPLEX"),        //39
            new ConvEntry(31, "BOOKLET"),       //40
            new ConvEntry(-1, null),     //41
            new ConvEntry(34, "LEFT_BIND"),     //42
            new ConvEntry(34, "TOP_BIND"),      //43
            new ConvEntry(-1, null),     //44
            new ConvEntry(9, "OFF"),            //45
            new ConvEntry(9, null),             //46
            new ConvEntry(9, null),             //47
            new ConvEntry(9, "LEFT_CORNER"),    //48
            new ConvEntry(9, "RIGHT_CORNER"),   //49
            new ConvEntry(9, "TWO_POINT_LEFT"), //50
            new ConvEntry(9, "TWO_POINT_TOP"),  //51
            new ConvEntry(10, null),         //52
            new ConvEntry(10, "OFF"),           //53
            new ConvEntry(10, "ON"),            //54
            new ConvEntry(-1, null),     //55
            new ConvEntry(-1, null),     //56
            new ConvEntry(-1, null),     //57
            new ConvEntry(-1, null),     //58
            new ConvEntry(-1, null),     //59
            new ConvEntry(-1, null),     //60
            new ConvEntry(28, null),         //61
            new ConvEntry(28, "FULL_COLOR"),    //62
            new ConvEntry(28, "GRAYSCALE"),     //63
            new ConvEntry(28, null),         //64
            new ConvEntry(-1, null),     //65
            new ConvEntry(29, "DOCUMENT"),      //66
            new ConvEntry(29, "PHOTO"),         //67
            new ConvEntry(29, "DTP"),           //68
            new ConvEntry(29, "WEB"),           //69
            new ConvEntry(29, "CAD"),           //70
            new ConvEntry(-1, null),     //71
            new ConvEntry(-1, null),     //72
            new ConvEntry(-1, null),     //73
            new ConvEntry(-1, null),     //74
            new ConvEntry(-1, null),     //75
            new ConvEntry(-1, null),     //76
            new ConvEntry(-1, null),     //77
            new ConvEntry(-1, null),     //78
            new ConvEntry(-1, null),     //79
            new ConvEntry(-1, null),     //80
            new ConvEntry(-1, null),     //81
            new ConvEntry(-1, null),     //82
            new ConvEntry(-1, null),     //83
            new ConvEntry(-1, null),     //84
            new ConvEntry(-1, null),     //85
            new ConvEntry(-1, null),     //86
            new ConvEntry(-1, null),     //87
            new ConvEntry(-1, null),     //88
            new ConvEntry(-1, null),     //89
            new ConvEntry(-1, null),     //90
            new ConvEntry(-1, null),     //91
            new ConvEntry(-1, null),     //92
            new ConvEntry(-1, null),     //93
            new ConvEntry(-1, null),     //94
            new ConvEntry(-1, null),     //95
            new ConvEntry(-1, null),     //96
            new ConvEntry(-1, null),     //97
            new ConvEntry(-1, null),     //98
            new ConvEntry(-1, null),     //99
            new ConvEntry(-1, null),     //100
            new ConvEntry(-1, null),     //101
            new ConvEntry(-1, null),     //102
            new ConvEntry(-1, null),     //103
            new ConvEntry(-1, null),     //104
            new ConvEntry(-1, null),     //105
            new ConvEntry(-1, null),     //106
            new ConvEntry(-1, null),     //107
            new ConvEntry(-1, null),     //108
            new ConvEntry(-1, null),     //109
            new ConvEntry(-1, null),     //110
            new ConvEntry(-1, null),     //111
            new ConvEntry(-1, null),     //112
            new ConvEntry(11, "OFF"),           //113
            new ConvEntry(11, "ON"),            //114
            new ConvEntry(-1, null),     //115
            new ConvEntry(115, "PORTRAIT"),       //116
            new ConvEntry(115, "LANDSCAPE")       //117
    };

    /**
     * Returns the table's own entry instance for the id, not a copy. For example, id 62 yields
     * code 28 with FULL_COLOR, and id 117 yields code 115 with LANDSCAPE.
     */
    public static ConvEntry findEntry(int prohibitId) {
        // Fallback with code -1 and a null value, returned only when the id lies past the end of
        // the table.
        ConvEntry entry = new ConvEntry(-1, null);

        // Any id of 118 or more is logged and answered with the fallback instead of indexing the
        // array.
        if (CONV_TABLE.length <= prohibitId) {
            Logger.logError(TAG, "prohibit id is size over PROHIBIT_ID_CONV_TABLE");
            return entry;
        }

        // Ids inside the table that were never assigned also return a -1/null row, so a code of -1
        // marks an unknown id whether or not it is in range.
        entry = CONV_TABLE[prohibitId];
        return entry;
    }
}
