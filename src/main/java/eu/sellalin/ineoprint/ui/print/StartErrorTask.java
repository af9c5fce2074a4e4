package eu.sellalin.ineoprint.ui.print;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Shows the start error dialog, then deletes every output directory still recorded; those of jobs
 * already submitted are no longer recorded. It is posted once per failed file, so it can run
 * several times.
 */
class StartErrorTask extends PSMRunnable {
    final PrintJobTask owner;

    StartErrorTask(PrintJobTask o) {
        owner = o;
    }

    @Override
    public void run() {
        ErrorDialogHelper helper = new ErrorDialogHelper();
        helper.showErrorDialogById(owner.fragmentActivity, R.string.print_start_error_message, null);

        // delete the created output directories
        StorageFolders storageFolders = StorageFolders.getInstance();
        if (owner.printedNames != null) {
            int length = owner.printedNames.length;
            for (int i = 0; i < length; i++) {
                storageFolders.deleteFolder(owner.printedNames[i]);
            }
        }
        end();
    }
}
