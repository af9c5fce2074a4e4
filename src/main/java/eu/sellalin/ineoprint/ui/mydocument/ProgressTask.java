/*
 * Runnable that copies one progress snapshot into an AbsFolderLockProgressFragment and redraws it.
 * State 1 sets the overall and per-file positions, the maxima and the current file name. State 0
 * fills both bars to their maxima and reports with the owner's busy flag. States -1 and 2 put
 * value into allPos and total into onePos, -1 also storing the item list, and both report false.
 * Any other state only ends the task.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

import java.util.List;

/**
 * Applies one progress update to owner. state selects which fields are copied. Every path
 * calls end() exactly once.
 */
class ProgressTask extends PSMRunnable {
    final AbsFolderLockProgressFragment owner;
    final long state;
    final long value;
    final long total;
    final String label;
    final long count;
    final long limit;
    final List items;

    ProgressTask(AbsFolderLockProgressFragment owner, long state, long value,
                 long total, String label, long count, long limit, List items) {
        this.owner = owner;
        this.state = state;
        this.value = value;
        this.total = total;
        this.label = label;
        this.count = count;
        this.limit = limit;
        this.items = items;
    }

    @Override
    public void run() {
        if (1L == state) {
            owner.allPos = value;
            owner.allMax = total;
            owner.currentFile = label;
            owner.onePos = count;
            owner.oneMax = limit;
            owner.updateViews();
        }

        // For states 0, -1 and 2 the order is: fields, redraw, onResult, then scheduleUpdate. For
        // example, state 0 with allMax 10 sets allPos to 10 before reporting.
        if (0L == state) {
            owner.allPos = owner.allMax;
            owner.onePos = owner.oneMax;
            owner.updateViews();
            owner.onResult(state, owner.busy);
            owner.scheduleUpdate();
            super.end();
        } else if (-1L == state) {
            owner.allPos = value;
            owner.onePos = total;
            owner.files = items;
            owner.updateViews();
            owner.onResult(state, false);
            owner.scheduleUpdate();
            super.end();
        } else if (2L == state) {
            owner.allPos = value;
            owner.onePos = total;
            owner.updateViews();
            owner.onResult(state, false);
            owner.scheduleUpdate();
            super.end();
        } else {
            super.end();
        }
    }
}
