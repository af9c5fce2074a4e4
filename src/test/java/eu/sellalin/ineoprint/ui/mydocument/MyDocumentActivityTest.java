/*
 * Tests My Documents against the real folder at StorageFolders.ROOT_PATH, which setUp empties and
 * recreates before each test. Helpers build the activity and then wait in waitIdle until the
 * finder controller can accept a new async request. Every UI step (tap, menu, enterName) ends with
 * that wait, so each assertion sees the finished listing. shownNames reads names straight from the
 * FileListView adapter, and find and findEdit walk the view tree depth-first to reach widgets
 * without ids.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.print.PrintActivity;
import eu.sellalin.ineoprint.ui.storage.filer.FileListView;
import eu.sellalin.ineoprint.ui.storage.filer.FileListViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * My Documents: browsing the local folder, folder and file operations, selection results.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDocumentActivityTest {

    private File root;

    @Before
    public void setUp() throws Exception {
        root = new File(StorageFolders.ROOT_PATH);
        // Removes what an earlier test left, including the root itself, before mkdirs recreates it
        // empty.
        MyDocumentActivityTest.clear(root);
        root.mkdirs();
    }

    /** The My Documents folder is the same for every test of a run: each test starts it empty. */
    public static void clear(File dir) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and only delete runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                clear(child);
            }
        }
        // Children are deleted first because File.delete fails on a non-empty directory; a failed
        // delete is ignored.
        dir.delete();
    }

    private static File write(File file, int size, long modified) throws Exception {
        // Creates missing parent folders, so paths such as "Reports/q1.pdf" work.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Writes size zero bytes; only the length and the timestamp matter to the tests.
        out.write(new byte[size]);
        out.close();
        // The modification time is set after the stream is closed, so the write cannot overwrite
        // it.
        file.setLastModified(modified);
        return file;
    }

    static MyDocumentActivity startActivity(Intent intent) {
        // setup runs create, start and resume; waitIdle then lets the first listing load.
        ActivityController<MyDocumentActivity> controller = Robolectric.buildActivity(MyDocumentActivity.class, intent);
        MyDocumentActivity activity = controller.setup().get();
        waitIdle(activity);
        return activity;
    }

    public static FinderController finder(MyDocumentActivity activity) {
        return activity.finderController;
    }

    /** Runs the finder's worker results on the main looper until no request is pending. */
    public static void waitIdle(MyDocumentActivity activity) {
        // At most 1000 rounds of 10 ms, about 10 seconds. On timeout it returns silently and
        // leaves the failure to the assertion that follows.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Once the controller reports no pending request, one more idle runs whatever is still
            // queued on the main looper.
            if (activity.finderController.canMakeAsyncRequest()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The first view of the given type in the tree under view. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The root view itself counts, so a matching view passed in is returned as is. Otherwise
        // children are searched in order, depth first, and null means no match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> shownNames(MyDocumentActivity activity) throws Exception {
        // Only the first FileListView in the finder is read. Each adapter item wraps the entry
        // whose getName2 supplies the shown name.
        ListAdapter adapter = find(activity.finderController.getView2(), FileListView.class).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((FileListViewItem) adapter.getItem(i)).item.item.getName2());
        }
        return names;
    }

    public static void tap(MyDocumentActivity activity, String name, boolean longPress) throws Exception {
        FileListView list = find(activity.finderController.getView2(), FileListView.class);
        List<String> names = shownNames(activity);
        // The position comes from the adapter order, so the name must be shown; otherwise the
        // assertion fails with the name in its message.
        int position = names.indexOf(name);
        assertTrue(name + " is shown", position >= 0);
        if (longPress) {
            // A long press calls the listener directly, and a short tap goes through
            // performItemClick. Both pass a null view and id 0.
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        } else {
            list.performItemClick(null, position, 0);
        }
        waitIdle(activity);
    }

    public static void menu(MyDocumentActivity activity, int id) {
        // A RoboMenuItem carrying only the id is enough for onOptionsItemSelected.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        waitIdle(activity);
    }

    @Test
    public void browseOpensFoldersGoesUpSortsAndSearches() throws Exception {
        // Sizes 300, 100, 200 and times 3000000, 1000000, 2000000 ms put the files in the order
        // a.pdf, c.jpg, b.pdf by both size and date, while name order is a, b, c.
        write(new File(root, "b.pdf"), 300, 3000000L);
        write(new File(root, "a.pdf"), 100, 1000000L);
        write(new File(root, "c.jpg"), 200, 2000000L);
        write(new File(root, "Reports/q1.pdf"), 10, 1000000L);

        // Option 2 is stored before the activity starts, so the first listing uses it.
        SortPreferences.setSortOption(org.robolectric.RuntimeEnvironment.getApplication(), 2);
        MyDocumentActivity activity = startActivity(new Intent());
        List<String> names = shownNames(activity);
        assertEquals("Reports", names.get(0));
        // Four rows: the Reports folder plus the three files.
        assertEquals(4, names.size());
        assertTrue(names.containsAll(java.util.Arrays.asList("a.pdf", "b.pdf", "c.jpg")));

        // Each sort option orders the files; the folder stays first
        List<String> orders = new ArrayList<String>();
        // Options 0 to 5 are applied in turn. subList(1, 4) skips the folder row and keeps the
        // three files.
        for (int option = 0; option < 6; option++) {
            SortPreferences.setSortOption(activity, option);
            activity.onSortChanged();
            waitIdle(activity);
            orders.add(shownNames(activity).subList(1, 4).toString());
        }
        // Ascending size or date gives [a.pdf, c.jpg, b.pdf] and descending gives its reverse;
        // ascending name gives [a.pdf, b.pdf, c.jpg] and descending its reverse. Size and date
        // agree on these files, so they produce the same strings.
        assertTrue(orders.contains("[a.pdf, c.jpg, b.pdf]"));
        assertTrue(orders.contains("[b.pdf, c.jpg, a.pdf]"));
        assertTrue(orders.contains("[a.pdf, b.pdf, c.jpg]"));
        assertTrue(orders.contains("[c.jpg, b.pdf, a.pdf]"));

        // Open the sub-folder, then go up again
        tap(activity, "Reports", false);
        assertEquals(java.util.Arrays.asList("q1.pdf"), shownNames(activity));
        // The controller's selected folder path now points at Reports.
        assertEquals(new File(root, "Reports").getPath(), activity.finderController.getSelectedFolderPath());
        activity.finderController.onBackKeyPressed();
        ViewGroup finder = activity.finderController.getView2();
        // The "go up" row is the list above the file list
        FileListView files = find(finder, FileListView.class);
        // Child 0 of the file list's parent is the go-up list. Clicking its first row returns to
        // the root, which shows four rows again.
        android.widget.ListView goUp = (android.widget.ListView) ((ViewGroup) files.getParent()).getChildAt(0);
        goUp.performItemClick(null, 0, 0);
        waitIdle(activity);
        assertEquals(4, shownNames(activity).size());

        // Search by name through the search bar
        menu(activity, R.id.search);
        assertTrue(activity.finderController.isSearchViewVisible());
        // Once the search bar is visible, the first EditText in the finder is the search field.
        EditText edit = findEdit(finder);
        edit.setText("q1");
        // Searching for q1 finds the file inside Reports, so results include sub-folders.
        activity.finderController.searchButton.performClick();
        waitIdle(activity);
        assertEquals(FinderController.SearchResultState.RESULT_LIST, activity.finderController.getSearchResultState());
        assertEquals(java.util.Arrays.asList("q1.pdf"), shownNames(activity));
        // Closing the search brings the root listing back.
        menu(activity, R.id.search_close);
        assertEquals(4, shownNames(activity).size());
    }

    @Test
    public void sortDialogRecreatedWithTheScreenSavesAndAppliesTheChosenOption() throws Exception {
        write(new File(root, "a.pdf"), 100, 1000000L);
        // Same timestamp with sizes 100 and 300: under option 2 the names come out a, b.
        write(new File(root, "b.pdf"), 300, 1000000L);
        SortPreferences.setSortOption(org.robolectric.RuntimeEnvironment.getApplication(), 2);
        ActivityController<MyDocumentActivity> controller = Robolectric.buildActivity(MyDocumentActivity.class, new Intent());
        waitIdle(controller.setup().get());
        assertEquals(java.util.Arrays.asList("a.pdf", "b.pdf"), shownNames(controller.get()));

        // The screen is rotated while the sort dialog shows; the rebuilt dialog picks the larger size first
        menu(controller.get(), R.id.sort);
        // recreate rebuilds the activity as a rotation would. The dialog found by getLatestDialog
        // is the rebuilt one, and its choice must still reach the preferences.
        MyDocumentActivity activity = controller.recreate().get();
        waitIdle(activity);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The second size button plus OK stores option 5, which lists the larger b.pdf before
        // a.pdf.
        dialog.findViewById(R.id.sort_size_button2).performClick();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle(activity);
        assertEquals(5, SortPreferences.getSortOption(activity));
        assertEquals(java.util.Arrays.asList("b.pdf", "a.pdf"), shownNames(activity));
    }

    /**
     * Depth-first like find, but matches EditText and its subclasses.
     */
    static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types a name into the open name dialog and presses OK. */
    static void enterName(MyDocumentActivity activity, String name) {
        // Works on the most recently shown dialog, so the name dialog must be the last one opened.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = findEdit(dialog.getWindow().getDecorView());
        edit.setText(name);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle(activity);
    }

    @Test
    public void createRenameMoveAndDeleteWithConfirmation() throws Exception {
        write(new File(root, "memo.txt"), 5, 1000000L);
        MyDocumentActivity activity = startActivity(new Intent());

        // An invalid name is refused, a good one creates the folder
        menu(activity, R.id.createFolder);
        // A name containing a slash is refused, so no folder "bad" is created.
        enterName(activity, "bad/name");
        assertFalse(new File(root, "bad").exists());
        menu(activity, R.id.createFolder);
        enterName(activity, "Invoices");
        assertTrue(new File(root, "Invoices").isDirectory());
        assertTrue(shownNames(activity).contains("Invoices"));

        // Rename the selected file: the dialog edits the name, the extension stays
        tap(activity, "memo.txt", true);
        menu(activity, R.id.title_change);
        // Only the base name is typed; memo.txt becomes note.txt.
        enterName(activity, "note");
        assertTrue(shownNames(activity).contains("note.txt"));
        assertTrue(new File(root, "note.txt").isFile());
        assertFalse(new File(root, "memo.txt").exists());

        // Move it into the folder picked in a second My Documents screen; its own folder is refused
        tap(activity, "note.txt", true);
        menu(activity, R.id.move);
        // Move starts a second My Documents screen for a result; the test then feeds that request
        // two results.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyDocumentActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The first answer is the root, the file's current folder, so note.txt stays where it is.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(root)));
        waitIdle(activity);
        assertTrue(new File(root, "note.txt").exists());
        // The second answer is Invoices, so the file moves there and leaves the listing.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(root, "Invoices"))));
        waitIdle(activity);
        assertTrue(new File(root, "Invoices/note.txt").exists());
        assertFalse(shownNames(activity).contains("note.txt"));

        // Delete the folder after confirming
        tap(activity, "Invoices", true);
        menu(activity, R.id.delete);
        // Delete asks first; the folder and its contents are removed only after the positive
        // button.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle(activity);
        assertFalse(new File(root, "Invoices").exists());
        assertFalse(shownNames(activity).contains("Invoices"));
    }

    @Test
    public void homeTileOpensMyDocumentsWithFileActionsInTheSelectionBar() throws Exception {
        write(new File(root, "memo.txt"), 5, 1000000L);
        KMLauncherActivity home = Robolectric.buildActivity(KMLauncherActivity.class).setup().get();
        // The intent started by the home tile is fed to startActivity, so the activity opens
        // exactly as launched from the home screen.
        home.findViewById(R.id.km_home_top_btn_mydocument).performClick();
        MyDocumentActivity activity = startActivity(shadowOf(home).getNextStartedActivity());

        // Selecting a file opens the bar with the file actions; rename goes through it
        tap(activity, "memo.txt", false);
        // A short tap starts the action mode, and each of the six file actions must be visible in
        // its menu.
        android.view.Menu bar = activity.actionMode.getMenu();
        for (int id : new int[] { R.id.title_change, R.id.move, R.id.delete, R.id.copy, R.id.upload,
                R.id.mydoc_action_bar_encrypt }) {
            assertTrue(bar.findItem(id).isVisible());
        }
        // Rename is triggered through the bar's own menu and then handled by the same name dialog.
        bar.performIdentifierAction(R.id.title_change, 0);
        enterName(activity, "note");
        assertTrue(new File(root, "note.txt").isFile());
        assertFalse(new File(root, "memo.txt").exists());
    }

    @Test
    public void selectFilesAndPrintOrReturnThem() throws Exception {
        File doc = write(new File(root, "report.pdf"), 50, 1000000L);
        write(new File(root, "Scans/s.pdf"), 5, 1000000L);

        // File select mode, printing chosen in the integration settings: the files go to PrintActivity
        eu.sellalin.ineoprint.ui.integration.IntegrationInfoDbHelper.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication()).getSelection();
        eu.sellalin.ineoprint.ui.integration.IntegrationInfoDbHelper.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication()).updateSelection(2);
        Intent select = new Intent();
        // The FunctionType extra carries the ordinal of the file select mode.
        select.putExtra("FunctionType", MyDocumentActivity.FUNCTION_FILE_SELECT_ORDINAL);
        MyDocumentActivity activity = startActivity(select);
        tap(activity, "report.pdf", false);
        // In select mode a short tap adds the file to the selection.
        assertEquals(1, activity.finderController.getSelectedItems().size());
        menu(activity, R.id.select_files);
        Intent print = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        // The chosen files travel as EXTRA_STREAM URIs; the first one is the file URI of
        // report.pdf.
        ArrayList<Uri> uris = print.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(doc), uris.get(0));

        // Plain mode returns the chosen file to the caller
        MyDocumentActivity plain = startActivity(new Intent());
        // In plain mode a long press selects the file. select_files then finishes with RESULT_OK
        // and the file URI as data.
        tap(plain, "report.pdf", true);
        menu(plain, R.id.select_files);
        assertEquals(Activity.RESULT_OK, shadowOf(plain).getResultCode());
        assertEquals(Uri.fromFile(doc), shadowOf(plain).getResultIntent().getData());

        // Folder select mode returns the folder shown through its OK
        Intent folder = new Intent();
        folder.putExtra("FunctionType", MyDocumentActivity.FUNCTION_FOLDER_SELECT_ORDINAL);
        MyDocumentActivity picker = startActivity(folder);
        // Tapping the folder opens it; OK then returns the folder being shown, not a selected
        // file.
        tap(picker, "Scans", false);
        android.view.Menu options = shadowOf(picker).getOptionsMenu();
        assertTrue(options.findItem(R.id.finder_btn_ok).isVisible());
        options.performIdentifierAction(R.id.finder_btn_ok, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.fromFile(new File(root, "Scans")), shadowOf(picker).getResultIntent().getData());
    }

    /** Starts a REQUEST_SAVE_FILE for the file, names it in the name dialog and waits for the copy. */
    private static MyDocumentActivity saveThroughDialog(File source, String name) throws Exception {
        // The action name routes the request, and the file URIs go in the "content" list extra.
        Intent intent = new Intent("eu.sellalin.ineoprint.action.REQUEST_SAVE_FILE");
        ArrayList<Uri> content = new ArrayList<Uri>();
        content.add(Uri.fromFile(source));
        intent.putParcelableArrayListExtra("content", content);
        return saveThroughDialog(intent, name);
    }

    /** Starts the REQUEST_SAVE_FILE intent, names the file in the name dialog and waits for the copy. */
    public static MyDocumentActivity saveThroughDialog(Intent intent, String name) throws Exception {
        MyDocumentActivity activity = startActivity(intent);
        // Once the activity is set up, the name dialog is looked up by its fragment tag.
        eu.sellalin.ineoprint.ui.filesave.RegisterFileDialogFragment dialog =
                (eu.sellalin.ineoprint.ui.filesave.RegisterFileDialogFragment) activity
                        .getSupportFragmentManager().findFragmentByTag("save_file_name_dialog_title");
        android.app.AlertDialog alert = (android.app.AlertDialog) dialog.getDialog();
        findEdit(alert.getWindow().getDecorView()).setText(name);
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving ends with the activity finishing. The loop polls up to 500 times at 10 ms, about
        // 5 seconds.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void saveHandedFileIntoChosenFolderWithNameAndDuplicateHandling() throws Exception {
        File source = write(new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg"), 40, 1000000L);
        File memos = new File(root, "Memos");
        memos.mkdirs();
        // The default save folder is set to Memos, in the encoded form that
        // ScanFileUtils.encodeLocalPath produces.
        eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs.setScanRegisterDefaultDirectory(
                org.robolectric.RuntimeEnvironment.getApplication(),
                eu.sellalin.ineoprint.ui.scan.ScanFileUtils.encodeLocalPath(memos.getPath()));

        // The typed "memo" plus the source's .jpg extension gives memo.jpg, holding the copy's 40
        // bytes.
        MyDocumentActivity first = saveThroughDialog(source, "memo");
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertEquals(40, new File(memos, "memo.jpg").length());

        // The same name again keeps the first file and saves a numbered copy
        MyDocumentActivity second = saveThroughDialog(source, "memo");
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertTrue(new File(memos, "memo.jpg").exists());
        // The number goes before the extension, and memo(1).jpg holds the same 40 bytes.
        assertEquals(40, new File(memos, "memo(1).jpg").length());
    }
}
