/*
 * Creates the print variant of the inherited favorites dialog by passing a fixed first value of 0
 * and the caller's access type to createArguments.
 */
package eu.sellalin.ineoprint.ui.print;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.common.setting.favorite.AbsPrintScanFavoriteDialogFragment;

/**
 * お気に入り フラグメントクラス
 *
 */
public class PrintFavoriteDialogFragment extends AbsPrintScanFavoriteDialogFragment {
    public static PrintFavoriteDialogFragment newInstance(int accessType)
    {
        PrintFavoriteDialogFragment fragment = new PrintFavoriteDialogFragment();
        Bundle args = createArguments(0, accessType);
        fragment.setArguments(args);

        return fragment;
    }
}
