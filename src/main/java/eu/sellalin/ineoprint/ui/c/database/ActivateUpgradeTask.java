/*
 * Runnable posted by PrinterDatabaseHelper.upgradeIfNeeded: it passes that helper's recorded old
 * and new database versions to DatabaseUpgradeTask.activate, then calls end().
 */
package eu.sellalin.ineoprint.ui.c.database;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * アクティベートタスククラス.
 */
class ActivateUpgradeTask extends PSMRunnable {

    final PrinterDatabaseHelper owner;

    ActivateUpgradeTask(PrinterDatabaseHelper arg) {
        owner = arg;
    }

    @Override
    public void run() {
        DatabaseUpgradeTask task = new DatabaseUpgradeTask(owner.context);
        task.activate(new Integer[]{owner.oldVersion, owner.newVersion});
        super.end();
    }
}
