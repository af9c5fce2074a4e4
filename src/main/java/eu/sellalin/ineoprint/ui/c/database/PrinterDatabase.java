/*
 * Holds helpers for three databases (printer.db, temp.db and printer_ext.db) and builds the CREATE
 * TABLE statement that each helper's onCreate executes, so all three share one printer schema.
 * upgradePrinterDb opens printer.db and may schedule the migration task.
 */
package eu.sellalin.ineoprint.ui.c.database;

import android.content.Context;

/**
 * プリンタデータベースのコントローラ.
 */
public class PrinterDatabase {
    final String tag = "DBController";
    /**
     * Opening fragment. createTableSql appends it first, then the _id definition, the column list
     * and the closing fragment.
     */
    private static final String PRINTERDB_SQL_CREATE_TABLE_01 =
            "CREATE TABLE printer (";
    /**
     * _id is a NOT NULL AUTOINCREMENT primary key, so SQLite assigns it on insert when the value
     * is omitted.
     */
    private static final String PRINTERDB_SQL_CREATE_TABLE_02 =
            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,";
    /**
     * Closing fragment; it follows the last column, which has no trailing comma.
     */
    private static final String PRINTERDB_SQL_CREATE_TABLE_99 =
            ");";
    //テーブル作成用カラム定義基底
    private String[][] columnDefinitions = {
            {"sysName", " TEXT DEFAULT '0'"},
            {"ipAddr", " TEXT DEFAULT '0'"},
            {"locate", " TEXT DEFAULT '0'"},
            {"sysObjectID", " TEXT DEFAULT '0'"},
            {"duplex", " TEXT DEFAULT '0'"},
            {"qty", " TEXT DEFAULT '0'"},
            {"qty_num", " TEXT DEFAULT '0'"},
            {"punch", " TEXT DEFAULT '0'"},
            {"joboffset", " TEXT DEFAULT '0'"},
            {"finish", " TEXT DEFAULT '0'"},
            {"planesinuse", " TEXT DEFAULT '0'"},
            {"mediasource", " TEXT DEFAULT '0'"},
            {"impcolumns", " TEXT DEFAULT '0'"},
            {"improws", " TEXT DEFAULT '0'"},
            {"imporder", " TEXT DEFAULT '0'"},
            {"impborder", " TEXT DEFAULT '0'"},
            {"imposition", " TEXT DEFAULT '0'"},
            {"hold", " TEXT DEFAULT '0'"},
            {"kmjobid", " TEXT DEFAULT '0'"},
            {"holdkey2", " TEXT DEFAULT '0'"},
            {"kmcertservtype", " TEXT DEFAULT '0'"},
            {"kmcertservnum", " TEXT DEFAULT '0'"},
            {"kmcertdomname", " TEXT DEFAULT '0'"},
            {"boxholdtype", " TEXT DEFAULT '0'"},
            {"kmusername", " TEXT DEFAULT '0'"},
            {"kmuserkey2", " TEXT DEFAULT '0'"},
            {"kmsectionname", " TEXT DEFAULT '0'"},
            {"kmsectionkeys", " TEXT DEFAULT '0'"},
            {"language", " TEXT DEFAULT '0'"},
            {"formatType", " INTEGER DEFAULT 0"},
            {"colorEntry", " INTEGER DEFAULT 0"},
            {"scanResolution", " INTEGER DEFAULT 0"},
            {"inputSource", " INTEGER DEFAULT 0"},
            {"selected_printer", " INTEGER DEFAULT 0"},
            {"favorite", " INTEGER DEFAULT 0"},
            {"usedtime", " TEXT DEFAULT '0'"},
            {"sysName", " TEXT DEFAULT '0'"},
            {"ipAddr", " TEXT DEFAULT '0'"},
            {"locate", " TEXT DEFAULT '0'"},
            {"sysObjectID", " TEXT DEFAULT '0'"},
            {"duplex", " TEXT DEFAULT '0'"},
            {"qty", " TEXT DEFAULT '0'"},
            {"qty_num", " TEXT DEFAULT '0'"},
            {"punch", " TEXT DEFAULT '0'"},
            {"joboffset", " TEXT DEFAULT '0'"},
            {"finish", " TEXT DEFAULT '0'"},
            {"planesinuse", " TEXT DEFAULT '0'"},
            {"mediasource", " TEXT DEFAULT '0'"},
            {"impcolumns", " TEXT DEFAULT '0'"},
            {"improws", " TEXT DEFAULT '0'"},
            {"imporder", " TEXT DEFAULT '0'"},
            {"impborder", " TEXT DEFAULT '0'"},
            {"imposition", " TEXT DEFAULT '0'"},
            {"range", " TEXT DEFAULT '0'"},
            {"range_start", " INTEGER DEFAULT 1"},
            {"range_end", " INTEGER DEFAULT 1"},
            {"hold", " TEXT DEFAULT '0'"},
            {"kmjobid", " TEXT DEFAULT '0'"},
            {"holdkey2", " TEXT DEFAULT '0'"},
            {"kmcertservtype", " TEXT DEFAULT '0'"},
            {"kmcertservnum", " TEXT DEFAULT '0'"},
            {"kmcertdomname", " TEXT DEFAULT '0'"},
            {"boxholdtype", " TEXT DEFAULT '0'"},
            {"kmusername", " TEXT DEFAULT '0'"},
            {"kmuserkey2", " TEXT DEFAULT '0'"},
            {"km_section", " INTEGER DEFAULT 0"},
            {"kmsectionname", " TEXT DEFAULT '0'"},
            {"kmsectionkeys", " TEXT DEFAULT '0'"},
            {"km_enc", " INTEGER DEFAULT 0"},
            {"km_enc_word", " TEXT DEFAULT '0'"},
            {"language", " TEXT DEFAULT '0'"},
            {"kmusercert", " INTEGER DEFAULT 0"},
            {"formatType", " INTEGER DEFAULT 0"},
            {"colorEntry", " INTEGER DEFAULT 0"},
            {"scanResolution", " INTEGER DEFAULT 0"},
            {"inputSource", " INTEGER DEFAULT 0"},
            {"selected_printer", " INTEGER DEFAULT 0"},
            {"favorite", " INTEGER DEFAULT 0"},
            {"net_status", " INTEGER DEFAULT 0"},
            {"usedtime", " TEXT DEFAULT '0'"},
    };
    /**
     * 設定情報を保存するデータベース
     */
    public final PrinterDatabaseHelper printerHelper;
    /**
     * テンポラリデータベース
     */
    public final TempDatabaseHelper tempHelper;
    /**
     * Helper for printer_ext.db; like the other two, it is created here and opened only when first
     * used.
     */
    public final ExtDatabaseHelper extHelper;
    private Context context;

    /**
     * PrinterDatabaseコンストラクタ.
     *
     * @param context コンテキスト
     */
    public PrinterDatabase(Context context) {
        // Building the three helpers opens no database. SQLiteOpenHelper opens, creates or
        // upgrades a file only on the first getReadableDatabase or getWritableDatabase call.
        this.context = context;
        printerHelper = new PrinterDatabaseHelper(context);
        tempHelper = new TempDatabaseHelper(context);
        extHelper = new ExtDatabaseHelper(context);
    }

    /**
     * データベースを新規作成する.
     *
     * @return SQL
     */
    public static final String createTableSql() {
        // Static and stateless, so each helper's onCreate calls it without a PrinterDatabase
        // instance. Every column except _id is declared with no default or constraint, so an
        // insert that omits a column stores NULL there.
        StringBuilder sb = new StringBuilder();
        sb.append(PRINTERDB_SQL_CREATE_TABLE_01);
        sb.append(PRINTERDB_SQL_CREATE_TABLE_02);

        // The trailing letter comments label the columns in order from A; net_status has no
        // letter, and usedtime is tagged AQ.
        sb.append("sysName TEXT,");                       //A
        sb.append("ipAddr TEXT,");                      //B
        sb.append("locate TEXT,");                         //C
        sb.append("sysObjectID TEXT,");                  //D
        sb.append("duplex TEXT,");                          //E
        sb.append("qty TEXT,");                                //F
        sb.append("qty_num TEXT,");                          //G
        sb.append("punch TEXT,");                             //H
        sb.append("joboffset TEXT,");                     //I
        sb.append("finish TEXT,");                          //J
        sb.append("planesinuse TEXT,");                  //K
        sb.append("mediasource TEXT,");                //L
        sb.append("impcolumns TEXT,");                  //M
        sb.append("improws TEXT,");                        //N
        sb.append("imporder TEXT,");                       //O
        sb.append("impborder TEXT,");                    //P
        sb.append("imposition TEXT,");                 //Q
        sb.append("range TEXT,");          //R
        sb.append("range_start INTEGER,");                    //S
        sb.append("range_end INTEGER,");                      //T
        sb.append("hold TEXT,");                            //U
        sb.append("kmjobid TEXT,");                        //V
        sb.append("holdkey2 TEXT,");                      //W
        sb.append("kmcertservtype TEXT,");             //X
        sb.append("kmcertservnum TEXT,");               //Y
        sb.append("kmcertdomname TEXT,");             //Z
        sb.append("boxholdtype TEXT,");                 //AA
        sb.append("kmusername TEXT,");          //AB
        sb.append("kmuserkey2 TEXT,");        //AC
        sb.append("km_section INTEGER,");                 //AD
        sb.append("kmsectionname TEXT,");      //AE
        sb.append("kmsectionkeys TEXT,");        //AF
        sb.append("km_enc INTEGER,");                 //AG
        sb.append("km_enc_word TEXT,");   //AH
        sb.append("language TEXT,");                     //AI
        sb.append("kmusercert INTEGER,");               //AJ


        // From formatType on, every column is INTEGER except usedtime.
        // TempDatabaseHelper.loadPrinters reads the first four of these with getInt.
        sb.append("formatType INTEGER,");               //AK
        sb.append("colorEntry INTEGER,");               //AL
        sb.append("scanResolution INTEGER,");        //AM
        sb.append("inputSource INTEGER,");              //AN
        sb.append("selected_printer INTEGER,");              //AO
        sb.append("favorite INTEGER,");              //AP
        // net_status is read with getInt by PrinterDatabaseHelper.loadPrinters. Adding or renaming
        // a column here changes what all three helpers create, but an existing file keeps its old
        // table, because onCreate runs only for a new database.
        sb.append("net_status INTEGER,");
        // usedtime must stay last without a comma, because the closing fragment appended next has
        // to follow it directly for the statement to be valid SQL.
        sb.append("usedtime TEXT");                //AQ
        sb.append(PRINTERDB_SQL_CREATE_TABLE_99);
        return sb.toString();
    }

    /**
     * プリンタデータベースのアップグレードを確認する.
     *
     * @return true:アップグレードが必要</br>
     * false: アップグレードは不要
     */
    public boolean upgradePrinterDb() {
        // Delegates to PrinterDatabaseHelper.upgradeIfNeeded. That method opens printer.db and
        // posts ActivateUpgradeTask when the open upgraded the file from version 1 to 2, so it
        // must be called on a thread that has a Looper.
        return printerHelper.upgradeIfNeeded();
    }
}
