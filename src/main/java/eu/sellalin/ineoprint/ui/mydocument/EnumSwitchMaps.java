/*
 * Holds lookup tables that turn the ordinals of three MyDocumentActivity enums into small case
 * numbers, so code that switches on those enums can branch on fixed integers. Each table is sized
 * to its enum's values().length and filled once in the static initializer. Entries left unset stay
 * 0, which matches no case number. HomeButtonType maps to 1 through 3, CreateDialogType maps to 1
 * through 11, and CabSelectItemType has only FINDER_FILE mapped, to 1.
 */
package eu.sellalin.ineoprint.ui.mydocument;

class EnumSwitchMaps {
    /**
     * Indexed by HomeButtonType ordinal. The stored value is the case number, not the ordinal, so
     * reordering the enum does not change which case a constant selects.
     */
    static final int[] $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$HomeButtonType = new int[MyDocumentActivity.HomeButtonType.values().length];
    /**
     * Declared without an initializer and assigned in the static block below, after the
     * HomeButtonType entries are filled.
     */
    static final int[] $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType;
    static final int[] $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CabSelectItemType;

    static {
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only its own entry at 0 and the remaining entries are still filled.
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$HomeButtonType[MyDocumentActivity.HomeButtonType.HOME_OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$HomeButtonType[MyDocumentActivity.HomeButtonType.HOME_OK_AFTER_CONFIRMING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$HomeButtonType[MyDocumentActivity.HomeButtonType.HOME_NG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Example: DIALOG_TYPE_RENAME_FILE gets case number 3 wherever its ordinal falls in the
        // enum.
        $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType = new int[MyDocumentActivity.CreateDialogType.values().length];
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType[MyDocumentActivity.CreateDialogType.DIALOG_TYPE_CREATE_FOLDER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType[MyDocumentActivity.CreateDialogType.DIALOG_TYPE_RENAME_FOLDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType[MyDocumentActivity.CreateDialogType.DIALOG_TYPE_RENAME_FILE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType[MyDocumentActivity.CreateDialogType.DIALOG_TYPE_EDIT_EVERNOTE_NAME.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType[MyDocumentActivity.CreateDialogType.DIALOG_TYPE_PROGRESS_UPDATE_LIST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType[MyDocumentActivity.CreateDialogType.DIALOG_TYPE_PROGRESS_DOWNLOAD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType[MyDocumentActivity.CreateDialogType.DIALOG_TYPE_PROGRESS_DELETE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType[MyDocumentActivity.CreateDialogType.DIALOG_TYPE_PROGRESS_SEARCH.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType[MyDocumentActivity.CreateDialogType.DIALOG_TYPE_PROGRESS_MOVE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType[MyDocumentActivity.CreateDialogType.DIALOG_TYPE_PROGRESS_UPLOAD.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CreateDialogType[MyDocumentActivity.CreateDialogType.DIALOG_TYPE_PROGRESS_INTENT_SAVE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        // Only FINDER_FILE is mapped; every other CabSelectItemType constant looks up 0.
        $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CabSelectItemType = new int[MyDocumentActivity.CabSelectItemType.values().length];
        try {
            $SwitchMap$eu$develop$ineoprint$ui$mydocument$MyDocumentActivity$CabSelectItemType[MyDocumentActivity.CabSelectItemType.FINDER_FILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}
