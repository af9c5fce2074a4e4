/*
 * Runs the contextual action bar for the document finder: it inflates the menu, sets each item's
 * visibility from the current selection and finder kind, and clears activity state when the mode
 * ends. Both create and prepare branch on activity.cabSelectItem and act only for FINDER_FILE; any
 * other value leaves the menu untouched. Visibility reads activity.finderController's selection
 * plus activity flags (finderType, dialogShown, encrypt and decrypt checks), so it reflects them
 * only as of the last prepare call, which ActionMode.invalidate() triggers. Item clicks go to
 * activity.onActionItemClicked.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;

import java.util.ArrayList;

class MyDocumentActionModeCallback implements ActionMode.Callback {
    final MyDocumentActivity activity;

    MyDocumentActionModeCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    /**
     * Inflates filer_menu only for FINDER_FILE. Returning true keeps the action mode open even
     * when nothing was inflated, since false would abort it.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        SimpleLog.debugLog(MyDocumentActivity.TAG3, "setCab onCreateActionMode In");
        MenuInflater inflater = activity.getMenuInflater();

        switch (activity.cabSelectItem) {
            case FINDER_FILE: {
                SimpleLog.debugLog(MyDocumentActivity.TAG3, "setCab onCreateActionMode mType.equals(SelectorView.LongClickType.LONGTOUCH_TYPE_FILE_ITEM)");
                inflater.inflate(R.menu.filer_menu, menu);
                break;
            }
            default: {
                break;
            }
        }

        SimpleLog.debugLog(MyDocumentActivity.TAG3, "setCab onCreateActionMode Out End");
        return true;
    }

    /**
     * Runs after create and on every invalidate. It returns true so the framework applies the
     * visibility changes made here.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        SimpleLog.debugLog(MyDocumentActivity.TAG3, "setCab onPrepareActionMode In");

        switch (activity.cabSelectItem) {
            case FINDER_FILE: {
                ArrayList<SelectedFilerData> selectedItems = activity.finderController.getSelectedItems();
                // A null selection is treated as empty, so the size checks below never dereference
                // null.
                if (selectedItems == null) selectedItems = new ArrayList<SelectedFilerData>();
                boolean isSelectedFileItemOnly = false;
                boolean isSelectedFolderItemOnly = false;
                if (selectedItems != null) {
                    // true if any selected entry is a file
                    for (SelectedFilerData data : selectedItems) {
                        // Entries with a null item are skipped. An entry whose isFolder throws
                        // KMAppException is printed and skipped too, so it counts toward neither
                        // flag.
                        try {
                            if (data.item != null && !data.item.isFolder()) {
                                isSelectedFileItemOnly = true;
                                break;
                            }
                        } catch (KMAppException e) {
                            e.printStackTrace();
                        }
                    }
                    // true if any selected entry is a folder
                    for (SelectedFilerData data : selectedItems) {
                        try {
                            if (data.item != null && data.item.isFolder()) {
                                isSelectedFolderItemOnly = true;
                                break;
                            }
                        } catch (KMAppException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reload is offered whatever the selection.
                menu.findItem(R.id.reload).setVisible(true);
                // Search and search_close swap, so exactly one shows depending on whether the
                // finder's search view is open.
                if (activity.finderController.isSearchViewVisible()) {
                    menu.findItem(R.id.search).setVisible(false);
                    menu.findItem(R.id.search_close).setVisible(true);
                } else {
                    menu.findItem(R.id.search).setVisible(true);
                    menu.findItem(R.id.search_close).setVisible(false);
                }
                // Renaming needs exactly one selected item in the local finder; for example, two
                // selected items or a SaaS finder hide it.
                if (selectedItems.size() == 1 && activity.finderType == FinderController.FinderType.FINDER_LOCAL) {
                    menu.findItem(R.id.title_change).setVisible(true);
                } else {
                    menu.findItem(R.id.title_change).setVisible(false);
                }
                // Delete shows whenever anything is selected, in any finder kind.
                if (selectedItems.size() > 0) {
                    menu.findItem(R.id.delete).setVisible(true);
                } else {
                    menu.findItem(R.id.delete).setVisible(false);
                }
                // Sort and folder creation are always hidden while this mode is active.
                menu.findItem(R.id.sort).setVisible(false);
                menu.findItem(R.id.createFolder).setVisible(false);

                // Upload, move and copy need a selection in the local finder; download, below,
                // needs a selection in the SaaS finder.
                if (selectedItems.size() > 0 && activity.finderType == FinderController.FinderType.FINDER_LOCAL) {
                    menu.findItem(R.id.upload).setVisible(true);
                } else {
                    menu.findItem(R.id.upload).setVisible(false);
                }

                if (selectedItems.size() > 0 && activity.finderType == FinderController.FinderType.FINDER_SAAS) {
                    menu.findItem(R.id.download).setVisible(true);
                } else {
                    menu.findItem(R.id.download).setVisible(false);
                }

                if (selectedItems.size() > 0 && activity.finderType == FinderController.FinderType.FINDER_LOCAL) {
                    menu.findItem(R.id.move).setVisible(true);
                } else {
                    menu.findItem(R.id.move).setVisible(false);
                }

                // Share needs at least one file and no folder. Two files give flags true/false and
                // show it; a file plus a folder give true/true and hide it.
                if (selectedItems.size() > 0 && activity.finderType == FinderController.FinderType.FINDER_LOCAL && isSelectedFileItemOnly && !isSelectedFolderItemOnly) {
                    menu.findItem(R.id.menu_item_share_action_provider_action_bar).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_item_share_action_provider_action_bar).setVisible(false);
                }

                // Settings belong to the local finder and add-account to the SaaS finder,
                // independent of the selection.
                if (activity.finderType == FinderController.FinderType.FINDER_LOCAL) {
                    menu.findItem(R.id.setting).setVisible(true);
                } else {
                    menu.findItem(R.id.setting).setVisible(false);
                }

                if (activity.finderType == FinderController.FinderType.FINDER_SAAS) {
                    menu.findItem(R.id.add_account).setVisible(true);
                } else {
                    menu.findItem(R.id.add_account).setVisible(false);
                }

                // Encrypt, and decrypt below, also need dialogShown and the activity's own
                // selectability check; any false condition hides the item.
                if (activity.dialogShown && activity.finderType == FinderController.FinderType.FINDER_LOCAL && activity.isEncryptMenuSelectable()) {
                    menu.findItem(R.id.mydoc_action_bar_encrypt).setVisible(true);
                } else {
                    menu.findItem(R.id.mydoc_action_bar_encrypt).setVisible(false);
                }
                if (activity.dialogShown && activity.finderType == FinderController.FinderType.FINDER_LOCAL && activity.isDecryptMenuSelectable()) {
                    menu.findItem(R.id.mydoc_action_bar_decrypt).setVisible(true);
                } else {
                    menu.findItem(R.id.mydoc_action_bar_decrypt).setVisible(false);
                }
                // select_files is always hidden here.
                menu.findItem(R.id.select_files).setVisible(false);
                if (selectedItems.size() > 0 && activity.finderType == FinderController.FinderType.FINDER_LOCAL) {
                    menu.findItem(R.id.copy).setVisible(true);
                } else {
                    menu.findItem(R.id.copy).setVisible(false);
                }

                // Each id in ACTION_MENU_IDS is looked up in the IntegrationAppManager. An item
                // shows, retitled from its app info, only when the manager knows that id and
                // shouldLaunchIntegration accepts it given whether a folder is selected.
                if (selectedItems.size() > 0 && (activity.finderType == FinderController.FinderType.FINDER_LOCAL || activity.finderType == FinderController.FinderType.FINDER_SAAS)) {
                    boolean hasFolder = activity.containsFolder(selectedItems);
                    IntegrationAppManager manager = IntegrationAppManager.getInstance(activity, false);
                    for (int id : MyDocumentActivity.ACTION_MENU_IDS) {
                        MenuItem menuItem = menu.findItem(id);
                        // Ids missing from the inflated menu are skipped, since findItem returns
                        // null for them.
                        if (menuItem == null) continue;
                        IntegrationAppInfo info = manager.getAppByKey(id);
                        if (info != null) {
                            if (activity.shouldLaunchIntegration(hasFolder, info)) {
                                menuItem.setTitle(IntegrationSelectorDialogFragment.buildTitle(activity.getApplicationContext(), info));
                                menuItem.setVisible(true);
                            } else {
                                menuItem.setVisible(false);
                            }
                        } else {
                            menuItem.setVisible(false);
                        }
                    }
                } else {
                    // With no selection, or a finder kind other than local or SaaS, every
                    // integration item present is hidden.
                    for (int id : MyDocumentActivity.ACTION_MENU_IDS) {
                        MenuItem menuItem = menu.findItem(id);
                        if (menuItem != null) menuItem.setVisible(false);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }

        SimpleLog.debugLog(MyDocumentActivity.TAG3, "setCab onPrepareActionMode Out End");
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        SimpleLog.debugLog(MyDocumentActivity.TAG3, "setCab onDestroyActionMode In");
        // actionMode is cleared before notifying the controller, so the activity no longer sees an
        // active mode when the controller reacts.
        activity.actionMode = null;
        activity.finderController.onDestroyActionMode(mode);
        SimpleLog.debugLog(MyDocumentActivity.TAG3, "setCab onDestroyActionMode Out End");
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        SimpleLog.debugLog(MyDocumentActivity.TAG3, "setCab onActionItemClicked In");
        // Delegates to the activity's shared item handler with true as its second argument. The
        // returned flag tells the framework whether the click was consumed.
        boolean result = activity.onActionItemClicked(item, true);
        SimpleLog.debugLog(MyDocumentActivity.TAG3, "setCab onActionItemClicked Out End");
        return result;
    }
}
