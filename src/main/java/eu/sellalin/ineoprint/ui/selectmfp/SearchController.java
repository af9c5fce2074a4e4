package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.Context;

/**
 * Controls and manages printer searching.
 */
public class SearchController {
    private Context context = null;
    private MfpSelectPresenter listener = null;
    private SelectMfpTask task = null;

    /**
     * Constructor.
     *
     * @param context Activity context
     * @param listener MfpSelectPresenter listener
     */
    public SearchController(Context context, MfpSelectPresenter listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts printer searching.
     *
     * @param searchInfo PrinterInfo2
     */
    public void startSearch(PrinterInfo2 searchInfo) {
        // Each call replaces the task; an earlier task is not cancelled here.
        this.task = new SelectMfpTask(this.context, this.listener, searchInfo,
                this);
        // No arguments are passed; the search parameters go in through the constructor.
        this.task.activate(new String[0]);
    }

    /**
     * Must follow startSearch, since task is null until then.
     */
    public void cancelSearch() {
        this.task.cancel(true);
    }

    public boolean isSearchRunning() {
        // True only while a task exists and it is not destroyed, finished or cancelled.
        return this.task != null && !(this.task.isDestroy() || this.task.isFinished() || this.task.isCancelled());
    }
}
