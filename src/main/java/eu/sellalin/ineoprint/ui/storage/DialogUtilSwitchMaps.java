/*
 * Holds two lookup tables that turn DialogUtil enum constants into small case numbers usable in
 * int switches. Each array is sized to its enum's constant count and indexed by ordinal. The
 * ProgressDialogType table marks DIALOG_TYPE_CANCEL as 1, and the AlertDialogType table numbers
 * its eight listed constants 1 to 8. Any ordinal not assigned keeps the default 0.
 */
package eu.sellalin.ineoprint.ui.storage;

/**
 * DialogUtil の列挙型による switch 用の対応表
 * 
 */
class DialogUtilSwitchMaps {
    static final int[] $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$ProgressDialogType = new int[DialogUtil.ProgressDialogType.values().length];
    static final int[] $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$AlertDialogType;

    static {
        // Each assignment sits in its own try, so a constant missing from the enum at run time
        // (NoSuchFieldError) leaves only its slot at 0 instead of failing the class's static
        // setup.
        try {
            $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$ProgressDialogType[DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$AlertDialogType = new int[DialogUtil.AlertDialogType.values().length];
        try {
            $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$AlertDialogType[DialogUtil.AlertDialogType.DIALOG_TYPE_OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$AlertDialogType[DialogUtil.AlertDialogType.DIALOG_TYPE_CANCEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$AlertDialogType[DialogUtil.AlertDialogType.DIALOG_TYPE_OK_CANCEL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$AlertDialogType[DialogUtil.AlertDialogType.DIALOG_TYPE_YES.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$AlertDialogType[DialogUtil.AlertDialogType.DIALOG_TYPE_NO.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$AlertDialogType[DialogUtil.AlertDialogType.DIALOG_TYPE_YES_NO.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$AlertDialogType[DialogUtil.AlertDialogType.DIALOG_TYPE_EDIT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$eu$develop$ineoprint$ui$storage$DialogUtil$AlertDialogType[DialogUtil.AlertDialogType.DIALOG_TYPE_PASSWORD.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
