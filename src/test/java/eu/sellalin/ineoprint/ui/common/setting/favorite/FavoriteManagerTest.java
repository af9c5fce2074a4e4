/*
 * Walks one MFP's scan favorites through FavoriteManager's static calls, all stored through the
 * application context. A default is ensured first, and then a saved favorite becomes current.
 * Calling selectFavorite with the saved id and the default id removes the saved favorite and makes
 * the default current again. Each check reads what the previous step stored, so the order of steps
 * matters.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import eu.sellalin.ineoprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Print/scan favorites of one MFP: a default one, a saved one that becomes current, deleting it.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {

    /**
     * MFP and SCAN together scope every call, so a different MFP number sees none of these
     * favorites.
     */
    private static final int MFP = 7;
    private static final int SCAN = 1;

    @Test
    public void saveLoadAndDeleteFavorite() {
        Application app = RuntimeEnvironment.getApplication();
        FavoriteManager.ensureDefaultFavorite(app, MFP, SCAN);
        // The default's id is kept to confirm that it is current again at the end.
        int defaultId = FavoriteManager.getCurrentFavoriteId(app, MFP, SCAN);
        assertEquals(app.getString(R.string.scan_setting_scanner_header_label),
                FavoriteManager.loadCurrentFavoriteName(app, MFP, SCAN));

        ArrayList<PrintScanFavoriteDetailData> values = new ArrayList<PrintScanFavoriteDetailData>();
        values.add(new PrintScanFavoriteDetailData(4, "600dpi"));
        values.add(new PrintScanFavoriteDetailData(5, "GRAYSCALE"));
        // The test relies on the returned id matching the current favorite afterwards, which means
        // saving also makes the new favorite current.
        long id = FavoriteManager.saveFavorite(app, MFP, SCAN, "Contracts", true, true, true, false,
                new PrintScanFavoriteDetailListData(values));

        FavoriteData current = FavoriteManager.loadCurrentFavorite(app, MFP, SCAN);
        assertEquals((int) id, current.getId());
        assertEquals("Contracts", current.getName());
        ArrayList<PrintScanFavoriteDetailData> loaded = current.getDetailListData().mList;
        assertEquals(2, loaded.size());
        assertEquals(4, loaded.get(0).getId());
        assertEquals("600dpi", loaded.get(0).getValue());
        assertEquals("GRAYSCALE", loaded.get(1).getValue());
        // Two favorites for this MFP: the default plus the saved one.
        assertEquals(2, FavoriteManager.loadFavoriteList(app, MFP, SCAN).getFavoriteCount());
        // another MFP keeps its own favorites
        assertEquals(0, FavoriteManager.loadFavoriteList(app, MFP + 1, SCAN).getFavoriteCount());

        // With the saved id first and the default id second, the saved favorite is deleted and the
        // default is selected.
        FavoriteManager.selectFavorite(app, MFP, SCAN, (int) id, defaultId);
        FavoriteDataList left = FavoriteManager.loadFavoriteList(app, MFP, SCAN);
        assertEquals(1, left.getFavoriteCount());
        assertNull(left.getFavoriteById((int) id));
        assertEquals(defaultId, FavoriteManager.loadCurrentFavorite(app, MFP, SCAN).getId());
    }
}
