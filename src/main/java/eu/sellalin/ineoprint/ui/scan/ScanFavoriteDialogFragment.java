/*
 * Favorite-settings dialog for scanning: newInstance passes the fixed value 1 and the engine id to
 * the shared createArguments helper and stores the result as the fragment's arguments.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.common.setting.favorite.AbsPrintScanFavoriteDialogFragment;

public class ScanFavoriteDialogFragment extends AbsPrintScanFavoriteDialogFragment {

    public static ScanFavoriteDialogFragment newInstance(int engineId) {
        ScanFavoriteDialogFragment f = new ScanFavoriteDialogFragment();
        Bundle args = createArguments(1, engineId);
        f.setArguments(args);
        return f;
    }
}
