/*
 * Turns the scan settings chosen in a ScanSettingAdapter list into an MfpScanParam for the device
 * described by mfpInfo and capability. createScanParam creates one MfpScanParam.a builder and
 * walks every child of every group, dispatching on each item's setting code to a per-setting
 * method. Most of those methods resolve the item's selected value to a resource id through
 * ScanMenuLabels or PrintMenuStrings and compare it with the ids of known labels to pick the
 * number given to the builder. Items with an unhandled code or an unmatched label leave the
 * builder as it was. The builder is finished once, after the walk, and the context and modelCode
 * from the constructor are read during that walk.
 */
package eu.sellalin.ineoprint.ui.easyconnect.scan;

import android.content.Context;

import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.print.PrintMenuStrings;
import eu.sellalin.ineoprint.ui.scan.ScanMenuLabels;
import eu.sellalin.ineoprint.ui.scan.ScanSettingAdapter;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.scan.ScanCapabilityFunc;
import jp.co.dalvolor.sdk.scan.MfpScanParam;

/**
 * ScanParamBuilder
 */
public class ScanParamBuilder {

   private static final String TAG = ScanParamBuilder.class.getSimpleName();

   /**
    * When null, every per-setting method logs or returns without touching the builder, so the
    * result carries only the builder's starting values.
    */
   private Context context;
   private ScanSettingAdapter settingAdapter;
    private ScanCapabilityFunc.ScanCapability capability;
    private MfpInfo mfpInfo;
    /**
     * Read only by setSource, where the value 101 selects different source and duplex codes.
     */
    private int modelCode;

    /**
     * No argument is checked here; a null adapter or context shows up only when createScanParam
     * runs.
     */
    public ScanParamBuilder(Context context, MfpInfo mfpInfo, ScanSettingAdapter settingAdapter, ScanCapabilityFunc.ScanCapability capability, int modelCode) {
        this.context = context;
        this.settingAdapter = settingAdapter;
        this.capability =  capability;
        this.mfpInfo = mfpInfo;
        this.modelCode = modelCode;
    }

   /**
    * hasRestoreBook goes, together with true, into the builder before any list item is applied.
    */
   public MfpScanParam createScanParam(boolean hasRestoreBook) {

      MfpScanParam.a mfpScanParamBuilder = new MfpScanParam.a(mfpInfo, capability);

      mfpScanParamBuilder.a(true, hasRestoreBook);

      // Local copy of the field so the loop and the findItem lookups all use the same adapter
      // reference.
      ScanSettingAdapter settingAdapter = this.settingAdapter;
      if (settingAdapter != null) {
         int groupCount = settingAdapter.getGroupCount();
         // Visits items in group and child order; the setting code, not the position, decides
         // which method handles an item.
         for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
            int settingCount = settingAdapter.getChildrenCount(groupPosition);
            for (int childPosition = 0; childPosition < settingCount; childPosition++) {
               PrintScanSettingListAdapter.SettingItem listData = (PrintScanSettingListAdapter.SettingItem) settingAdapter
                     .getChild(groupPosition, childPosition);
               // Items without a setting object are skipped silently.
               if (listData != null && listData.setting != null) {
                  // 設定コードにより判定
                  Logger.logDebug(TAG, "listData.setting.a:" + listData.setting.a);
                  switch (listData.setting.a) {
                  case 10:
                     setSource(listData, mfpScanParamBuilder);
                     break;
                  case 3:
                     setPaperSize(listData, mfpScanParamBuilder);
                     break;
                  case 4:
                     setResolution(listData, mfpScanParamBuilder);
                     break;
                  case 5:
                     setColorMode(listData, mfpScanParamBuilder);
                     break;
                  case 6:
                     setDocumentType(listData, mfpScanParamBuilder);
                     break;
                  case 7:
                     setFileFormat(listData, mfpScanParamBuilder);
                     break;
                  // Code 22 also applies item 23, fetched by code from the adapter wherever it
                  // sits in the list; a null result makes applyOption do nothing.
                  case 22:
                     setDuplex(listData, mfpScanParamBuilder);
                     PrintScanSettingListAdapter.SettingItem optionBookData = settingAdapter.findItem(23);
                     applyOption(optionBookData, mfpScanParamBuilder);
                     break;
                  // applyToggle writes the toggle for code 24 and returns true only when it is ON
                  // and enabled; that result decides whether item 25's language is applied or 0x00
                  // is written.
                  case 24:
                     setOcrLanguage(applyToggle(listData, mfpScanParamBuilder),
                           settingAdapter.findItem(25), mfpScanParamBuilder);
                     break;
                  default:
                     break;
                  }
               }
            }
         }
      } else {
         // The builder is still finished below, so the result then holds only what the constructor
         // and the earlier builder.a call set.
         Logger.logError(TAG, "mScanSettingAdapter is null.");
      }

      // mfpInfo is set on the built object after a() returns, in addition to being passed to the
      // builder's constructor.
      MfpScanParam scanParam = mfpScanParamBuilder.a();
      scanParam.mfpInfo = mfpInfo;

      Logger.logNote(TAG);
      return scanParam;
   }

   private Context getContext() {
      return context;
   }

   /**
    * setPaperSize
    *
    * 原稿サイズの設定を行う。
    *
    * @param listData
    *           設定項目と処理待ちの情報を保持
    * @param mfpScanParamBuilder
    *           スキャンパラメータ
    */
   private void setPaperSize(PrintScanSettingListAdapter.SettingItem listData, MfpScanParam.a mfpScanParamBuilder) {

      // Compares resource ids, not strings. For example, a selected value whose id equals that of
      // "A4 LEF" gives b(true, 260), and "AUTO_DETECT" gives 0.
      Logger.logTrace(TAG);

      if (listData != null) {
         if (listData.setting != null) {
            if (mfpScanParamBuilder != null) {
               Context context = getContext();
               if (context != null) {
                  int checkId = ScanMenuLabels.getLabelResId(context,
                        listData.setting.g);
                  Logger.logDebug(TAG, "checkId:" + checkId);

                  if (checkId == ScanMenuLabels.getLabelResId(context, "AUTO_DETECT")) {

                     mfpScanParamBuilder.b(true, 0);
                  } else if (checkId == ScanMenuLabels.getLabelResId(context, "A3 SEF")) {

                     mfpScanParamBuilder.b(true, 4355);
                  } else if (checkId == ScanMenuLabels.getLabelResId(context, "A4 SEF")) {

                     mfpScanParamBuilder.b(true, 4356);
                  } else if (checkId == ScanMenuLabels.getLabelResId(context, "A4 LEF")) {

                     mfpScanParamBuilder.b(true, 260);
                  } else if (checkId == ScanMenuLabels.getLabelResId(context,
                        "8 1/2x14 SEF")) {

                     mfpScanParamBuilder.b(true, 5643);
                  } else if (checkId == ScanMenuLabels.getLabelResId(context,
                        "8 1/2x11 SEF")) {

                     mfpScanParamBuilder.b(true, 5647);
                  } else if (checkId == ScanMenuLabels.getLabelResId(context,
                        "8 1/2x11 LEF")) {

                     mfpScanParamBuilder.b(true, 1551);
                  } else {
                     // An unmatched paper size leaves the builder's paper size untouched and is
                     // only logged.
                     Logger.logInfo(TAG, "else is no process.");
                  }
               } else {
                  Logger.logError(TAG, "context is null.");
               }
            } else {
               Logger.logError(TAG, "builder is null.");
            }
         } else {
            Logger.logError(TAG, "listData.setting is null.");
         }
      } else {
         Logger.logError(TAG, "listData is null.");
      }

      Logger.logNote(TAG);
   }

   /**
    * setResolution
    *
    * スキャン解像度の設定を行う。
    *
    * @param listData
    *           設定項目と処理待ちの情報を保持
    * @param mfpScanParamBuilder
    *           スキャンパラメータ
    */
   private void setResolution(PrintScanSettingListAdapter.SettingItem listData, MfpScanParam.a mfpScanParamBuilder) {

      Logger.logTrace(TAG);

      if (listData != null) {
         if (listData.setting != null) {
            if (mfpScanParamBuilder != null) {

               Context context = getContext();
               if (context != null) {

                  // The four reference ids are resolved up front. The selected id is then matched
                  // against them, so "300dpi" leads to c(true, 300).
                  int a200 = ScanMenuLabels.getLabelResId(context, "200dpi");
                  int a300 = ScanMenuLabels.getLabelResId(context, "300dpi");
                  int a400 = ScanMenuLabels.getLabelResId(context, "400dpi");
                  int a600 = ScanMenuLabels.getLabelResId(context, "600dpi");

                  int checkId = ScanMenuLabels.getLabelResId(context,
                        listData.setting.g);
                  Logger.logDebug(TAG, "checkId:" + checkId);

                  if (checkId == a200) {
                     mfpScanParamBuilder.c(true, 200);
                  } else if (checkId == a300) {
                     mfpScanParamBuilder.c(true, 300);
                  } else if (checkId == a400) {
                     mfpScanParamBuilder.c(true, 400);
                  } else if (checkId == a600) {
                     mfpScanParamBuilder.c(true, 600);
                  } else {
                     Logger.logInfo(TAG, "else is no process.");
                  }
               } else {
                  Logger.logError(TAG, "context is null.");
               }
            } else {
               Logger.logError(TAG, "builder is null.");
            }
         } else {
            Logger.logError(TAG, "listData.setting is null.");
         }
      } else {
         Logger.logError(TAG, "listData is null.");
      }

      Logger.logNote(TAG);
   }

   /**
    * setColorMode
    *
    * スキャンカラーモードの設定を行う。
    *
    * @param listData
    *           設定項目と処理待ちの情報を保持
    * @param mfpScanParamBuilder
    *           スキャンパラメータ
    */
   private void setColorMode(PrintScanSettingListAdapter.SettingItem listData, MfpScanParam.a mfpScanParamBuilder) {

      Logger.logTrace(TAG);

      if (listData != null) {
         if (listData.setting != null) {
            if (mfpScanParamBuilder != null) {

               Context context = getContext();
               if (context != null) {
                  int checkId = ScanMenuLabels.getLabelResId(context,
                        listData.setting.g);
                  Logger.logDebug(TAG, "checkId:" + checkId);

                  // Only GRAYSCALE (4) and FULL_COLOR (5) are handled; any other value leaves the
                  // colour mode unset and is not logged.
                  if (checkId == ScanMenuLabels.getLabelResId(context, "GRAYSCALE")) {

                     mfpScanParamBuilder.d(true, 4);
                  } else if (checkId == ScanMenuLabels.getLabelResId(context, "FULL_COLOR")) {

                     mfpScanParamBuilder.d(true, 5);
                  }
               } else {
                  Logger.logError(TAG, "context is null.");
               }
            } else {
               Logger.logError(TAG, "builder is null.");
            }
         } else {
            Logger.logError(TAG, "listData.setting is null.");
         }
      } else {
         Logger.logError(TAG, "listData is null.");
      }

      Logger.logNote(TAG);
   }

   /**
    * setDocumentType
    *
    * スキャン画質の設定を行う。
    *
    * @param listData
    *           設定項目と処理待ちの情報を保持
    * @param mfpScanParamBuilder
    *           スキャンパラメータ
    */
   private void setDocumentType(PrintScanSettingListAdapter.SettingItem listData, MfpScanParam.a mfpScanParamBuilder) {

      Logger.logTrace(TAG);

      if (listData != null) {
         if (listData.setting != null) {
            if (mfpScanParamBuilder != null) {

               Context context = getContext();
               if (context != null) {

                  // The builder codes do not follow the order of these labels: TEXT 0,
                  // PRINTED_PHOTO 1, TEXT-PRINTED_PHOTO 2, DOT_MATRIX 3, MAP 4, PHOTO_PAPER 5,
                  // TEXT-PHOTO_PAPER 6, COPIED_PAPER 7.
                  int TEXT = ScanMenuLabels.getLabelResId(context, "TEXT");
                  int PRINTED_PHOTO = ScanMenuLabels.getLabelResId(context, "PRINTED_PHOTO");
                  int TEXT_PRINTED_PHOTO = ScanMenuLabels.getLabelResId(context, "TEXT-PRINTED_PHOTO");
                  int PHOTO_PAPER = ScanMenuLabels.getLabelResId(context, "PHOTO_PAPER");
                  int TEXT_PHOTO_PAPER = ScanMenuLabels.getLabelResId(context, "TEXT-PHOTO_PAPER");
                  int DOT_MATRIX = ScanMenuLabels.getLabelResId(context, "DOT_MATRIX");
                  int MAP = ScanMenuLabels.getLabelResId(context, "MAP");
                  int COPIED_PAPER = ScanMenuLabels.getLabelResId(context, "COPIED_PAPER");

                  int checkId = ScanMenuLabels.getLabelResId(context,
                        listData.setting.g);
                  Logger.logDebug(TAG, "checkId:" + checkId);

                  if (checkId == TEXT) {
                     mfpScanParamBuilder.g(true, 0);
                  } else if (checkId == PRINTED_PHOTO) {
                     mfpScanParamBuilder.g(true, 1);
                  } else if (checkId == TEXT_PRINTED_PHOTO) {
                     mfpScanParamBuilder.g(true, 2);
                  } else if (checkId == PHOTO_PAPER) {
                     mfpScanParamBuilder.g(true, 5);
                  } else if (checkId == TEXT_PHOTO_PAPER) {
                     mfpScanParamBuilder.g(true, 6);
                  } else if (checkId == DOT_MATRIX) {
                     mfpScanParamBuilder.g(true, 3);
                  } else if (checkId == MAP) {
                     mfpScanParamBuilder.g(true, 4);
                  } else if (checkId == COPIED_PAPER) {
                     mfpScanParamBuilder.g(true, 7);
                  } else {
                     Logger.logInfo(TAG, "else is no process.");
                  }
               } else {
                  Logger.logError(TAG, "context is null.");
               }
            } else {
               Logger.logError(TAG, "builder is null.");
            }
         } else {
            Logger.logError(TAG, "listData.setting is null.");
         }
      } else {
         Logger.logError(TAG, "listData is null.");
      }

      Logger.logNote(TAG);
   }

   /**
    * setFileFormat
    *
    * スキャンファイルフォーマットの設定を行う。
    *
    * @param listData
    *           設定項目と処理待ちの情報を保持
    * @param mfpScanParamBuilder
    *           スキャンパラメータ
    */
   private void setFileFormat(PrintScanSettingListAdapter.SettingItem listData, MfpScanParam.a mfpScanParamBuilder) {

      Logger.logTrace(TAG);

      if (listData != null) {
         if (listData.setting != null) {
            if (mfpScanParamBuilder != null) {

               Context context = getContext();
               if (context != null) {

                  // JPEG maps to 129, PDF to 131 and COMPACT_PDF to 132; any other value sets no
                  // format and is not logged.
                  int JPEG = ScanMenuLabels.getLabelResId(context, "JPEG");
                  int PDF = ScanMenuLabels.getLabelResId(context, "PDF");
                  int COMPACT_PDF = ScanMenuLabels.getLabelResId(context, "COMPACT_PDF");

                  int checkId = ScanMenuLabels.getLabelResId(context,
                        listData.setting.g);
                  Logger.logDebug(TAG, "checkId:" + checkId);

                  if (checkId == JPEG) {
                     mfpScanParamBuilder.a(true, 129);
                  } else if (checkId == PDF) {
                     mfpScanParamBuilder.a(true, 131);
                  } else if (checkId == COMPACT_PDF) {
                     mfpScanParamBuilder.a(true, 132);
                  }
               } else {
                  Logger.logError(TAG, "context is null.");
               }
            } else {
               Logger.logError(TAG, "builder is null.");
            }
         } else {
            Logger.logError(TAG, "listData.setting is null.");
         }
      } else {
         Logger.logError(TAG, "listData is null.");
      }

      Logger.logNote(TAG);
   }

   /**
    *  setSource
    * 読み込み箇所の設定を行う。
    *
    * @param listData
    *           設定項目と処理待ちの情報を保持
    * @param mfpScanParamBuilder
    *           スキャンパラメータ
    */
   private void setSource(PrintScanSettingListAdapter.SettingItem listData, MfpScanParam.a mfpScanParamBuilder) {

      Logger.logTrace(TAG);

      if (listData != null) {
         if (listData.setting != null) {
            if (mfpScanParamBuilder != null) {

               Context context = getContext();
               if (context != null) {

                  // Every matched source sets both e and f. With modelCode 101, PLATEN and
                  // FEEDER_SIMPLEX give e(1), f(0), and FEEDER_DUPLEX gives e(1), f(1). For any
                  // other modelCode all three give e(0), f(0). An unmatched value sets neither.
                  int PLATEN = ScanMenuLabels.getLabelResId(context, "PLATEN");
                  int FEEDER_SIMPLEX = ScanMenuLabels.getLabelResId(context, "FEEDER_SIMPLEX");
                  int FEEDER_DUPLEX = ScanMenuLabels.getLabelResId(context, "FEEDER_DUPLEX");

                  int checkId = ScanMenuLabels.getLabelResId(context,
                        listData.setting.g);
                  Logger.logDebug(TAG, "checkId:" + checkId);

                  if (checkId == PLATEN) {
                     if( this.modelCode == 101 ){
                        mfpScanParamBuilder.e(true, 1);
                     }
                     else {
                        mfpScanParamBuilder.e(true, 0);
                     }
                     mfpScanParamBuilder.f(true, 0);
                  } else if (checkId == FEEDER_SIMPLEX) {
                     if( this.modelCode == 101) {
                        mfpScanParamBuilder.e(true, 1);
                     }
                     else {
                        mfpScanParamBuilder.e(true, 0);
                     }
                     mfpScanParamBuilder.f(true, 0);
                  } else if (checkId == FEEDER_DUPLEX) {
                     if( this.modelCode == 101 ){
                        mfpScanParamBuilder.e(true, 1);
                        mfpScanParamBuilder.f(true, 1);
                     }
                     else {
                        mfpScanParamBuilder.e(true, 0);
                        mfpScanParamBuilder.f(true, 0);
                     }
                  }
               } else {
                  Logger.logError(TAG, "context is null.");
               }
            } else {
               Logger.logError(TAG, "builder is null.");
            }
         } else {
            Logger.logError(TAG, "listData.setting is null.");
         }
      } else {
         Logger.logError(TAG, "listData is null.");
      }

      Logger.logNote(TAG);
   }

   /**
    *  setDuplex
    * duplexの設定を行う。
    *
    * @param listData
    * @param mfpScanParamBuilder
    */
   private void setDuplex(PrintScanSettingListAdapter.SettingItem listData, MfpScanParam.a mfpScanParamBuilder) {

      // Unlike the methods above, null inputs or a null context return without logging. The lookup
      // uses PrintMenuStrings rather than ScanMenuLabels.
      if (listData != null && listData.setting != null && mfpScanParamBuilder != null) {

         Context context = getContext();
         if (context != null) {

            int ON = PrintMenuStrings.getResourceId(context, "ON");
            final int checkId = PrintMenuStrings.getResourceId(context, listData.setting.g);

            // Writes h(true, 1) only when the selected value resolves to the ON id and the item is
            // enabled; an ON item that is disabled writes 0.
            if (checkId == ON && listData.enabled == true) {

               // ON
               mfpScanParamBuilder.h(true, 1);
            } else {

               // OFF
               mfpScanParamBuilder.h(true, 0);
            }
         }
      }
   }

   /**
    * Passes the item's raw setting.g value to builder.a with no resource lookup, and returns
    * without writing when any input is null.
    */
   private void applyOption(PrintScanSettingListAdapter.SettingItem listData, MfpScanParam.a builder) {
      if (listData == null || listData.setting == null || builder == null) {
         return;
      }
      builder.a(true, listData.setting.g);
   }

   /**
    * Null inputs or a null context return false without writing anything. Otherwise it writes
    * i(true, 1) and returns true only for an enabled item set to ON, and writes i(true, 0) and
    * returns false in every other case.
    */
   private boolean applyToggle(PrintScanSettingListAdapter.SettingItem listData, MfpScanParam.a builder) {
      if (listData == null || listData.setting == null || builder == null) {
         return false;
      }
      Context ctx = getContext();
      if (ctx == null) {
         return false;
      }
      int onId = PrintMenuStrings.getResourceId(ctx, "ON");
      int selected = PrintMenuStrings.getResourceId(ctx, listData.setting.g);
      if (selected == onId && listData.enabled) {
         builder.i(true, 1);
         return true;
      } else {
         builder.i(true, 0);
         return false;
      }
   }

   /**
    * The null checks apply to the language item (code 25), so when that item or its setting is
    * missing nothing is written, even when the toggle is off.
    */
   private void setOcrLanguage(boolean enabled, PrintScanSettingListAdapter.SettingItem listData, MfpScanParam.a builder) {
      if (listData == null || listData.setting == null || builder == null) {
         return;
      }
      Context ctx = getContext();
      if (ctx == null) {
         return;
      }
      // A disabled toggle writes language code 0x00 without looking at the selected language.
      if (!enabled) {
         builder.j(true, 0x00);
         return;
      }
      // The language codes are not in label order. For example, SEARCHABLE_PDF_GERMAN gives 0x05
      // and SEARCHABLE_PDF_FRENCH gives 0x03. An unmatched label writes nothing even though the
      // toggle is on.
      int lang = ScanMenuLabels.getLabelResId(ctx, listData.setting.g);
      if (lang == ScanMenuLabels.getLabelResId(ctx, "SEARCHABLE_PDF_JAPANESE")) {
         builder.j(true, 0x01);
      } else if (lang == ScanMenuLabels.getLabelResId(ctx, "SEARCHABLE_PDF_ENGLISH")) {
         builder.j(true, 0x02);
      } else if (lang == ScanMenuLabels.getLabelResId(ctx, "SEARCHABLE_PDF_GERMAN")) {
         builder.j(true, 0x05);
      } else if (lang == ScanMenuLabels.getLabelResId(ctx, "SEARCHABLE_PDF_FRENCH")) {
         builder.j(true, 0x03);
      } else if (lang == ScanMenuLabels.getLabelResId(ctx, "SEARCHABLE_PDF_ITALIAN")) {
         builder.j(true, 0x04);
      } else if (lang == ScanMenuLabels.getLabelResId(ctx, "SEARCHABLE_PDF_SPANISH")) {
         builder.j(true, 0x06);
      } else if (lang == ScanMenuLabels.getLabelResId(ctx, "SEARCHABLE_PDF_CHINESE_SIMPLIFIED")) {
         builder.j(true, 0x07);
      } else if (lang == ScanMenuLabels.getLabelResId(ctx, "SEARCHABLE_PDF_KOREAN")) {
         builder.j(true, 0x09);
      } else if (lang == ScanMenuLabels.getLabelResId(ctx, "SEARCHABLE_PDF_CHINESE_SHIGETAIGE")) {
         builder.j(true, 0x08);
      }
   }
}
