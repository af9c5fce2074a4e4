package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

import java.util.List;

/**
 * Applies one progress update to owner.fragment. state selects which fields are copied. Every path
 * calls end() exactly once.
 */
class ProgressTask extends PSMRunnable {
    final AbsFolderLockProgressFragment$1 owner;
    final long state;
    final long value;
    final long total;
    final String label;
    final long count;
    final long limit;
    final List items;

    ProgressTask(AbsFolderLockProgressFragment$1 owner, long state, long value,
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
        // State 1 copies all values and refreshes. It then falls through to the final else, which
        // only ends the task.
        if (1L == state) {
            owner.fragment.progressValue = value;
            owner.fragment.progressTotal = total;
            owner.fragment.progressLabel = label;
            owner.fragment.progressCount = count;
            owner.fragment.progressLimit = limit;
            owner.fragment.refreshProgress();
        }

        // State 0 fills the bar by setting value to total and count to limit, ignoring the passed
        // values. It reports the fragment's resultFlag.
        if (0L == state) {
            owner.fragment.progressValue = owner.fragment.progressTotal;
            owner.fragment.progressCount = owner.fragment.progressLimit;
            owner.fragment.refreshProgress();
            owner.fragment.updateProgressState(state, owner.fragment.resultFlag);
            owner.fragment.hideProgress();
            super.end();
        } else if (-1L == state) {
            owner.fragment.progressValue = value;
            owner.fragment.progressCount = total;
            owner.fragment.progressItems = items;
            owner.fragment.refreshProgress();
            owner.fragment.updateProgressState(state, false);
            owner.fragment.hideProgress();
            super.end();
        } else if (2L == state) {
            owner.fragment.progressValue = value;
            owner.fragment.progressCount = total;
            owner.fragment.refreshProgress();
            owner.fragment.updateProgressState(state, false);
            owner.fragment.hideProgress();
            super.end();
        } else {
            // Any other state ends the task without touching the fragment.
            super.end();
        }
    }
}
