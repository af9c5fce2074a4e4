/*
 * Keeps a fixed table of ten download slots, each pairing a WebEntry (whose count field holds the
 * status) with the FileDownloadTask running it. addEntry picks a slot through allocateSlot and
 * marks it 1. The task later calls setStatus with 0 on cancel, 2 on success or 3 on failure, and
 * setStatus forwards that to the activity registered through setActivity. Handlers are addressed
 * by slot index, while status and flag updates find their slot by entry id. All state is static
 * and shared by every caller.
 */
package eu.sellalin.ineoprint.ui.browser.web;

public class DownloadRegistry 
{  
    private static final DownloadRegistry instance = new DownloadRegistry();
    
    private static final int maxEntries = 10;
    
    /**
     * Parallel arrays: handlers[i] is the task for pages[i].
     */
    private final static WebEntry[] pages = new WebEntry[maxEntries];
    
    private final static FileDownloadTask[] handlers = new FileDownloadTask[maxEntries];

    /**
     * Receives status callbacks; while it is null, setStatus still records the status but notifies
     * no one.
     */
    private static WebBrowserActivity activity = null;
    
    // Empty
    private DownloadRegistry() {}    
    
    // Picks a free slot, else reuses one whose status is 0, then 2 (finished), then 3 (failed).
    private static int allocateSlot()
    {
        for (int i=0 ; i<maxEntries ; i++)
        {
            if (pages[i] == null) return i;
        }
        // This pass runs only when every slot is occupied, so pages[i] is never null here.
        for (int i=0 ; i<maxEntries ; i++)
        {
            if (pages[i].getCount() == 0) return i;
        }
        for (int i=0 ; i<maxEntries ; i++)
        {
            if (pages[i].getCount() == 2)
            {
                // A reused slot is cleared along with its handler, so a later getHandler cannot
                // return the old task.
                pages[i].reset();
                handlers[i] = null;
                return i;
            }
        }
        for (int i=0 ; i<pages.length; i++)
        {
            if (pages[i].getCount()==3) 
            {
                pages[i].reset();
                handlers[i] = null;                
                return i;
            }
        }
        
        // Returned when no slot is empty or in status 0, 2 or 3, for example when ten downloads
        // are all still running at 1.
        return -1;
    }
    
    private static boolean isValidIndex(int index)
    {
        return (0 <= index && index < maxEntries);
    }
    
    public static WebEntry getEntry(int index)
    {
        // Out-of-range indexes, including the -1 from a full table, return null instead of
        // throwing.
        return (isValidIndex(index)) ? pages[index] : null;
    }
    
    public static WebEntry findEntryById(int id)
    {
        // Linear scan; if ids repeat, the lowest slot wins.
        for (int i=0 ; i<pages.length ; i++)
        {
            if (pages[i] != null && id == pages[i].getId())
            {
                return pages[i];
            }
        }
        return null;
    }
    
    public static int addEntry(WebEntry entry)
    {
        int index = allocateSlot();
        if ( ( index != -1) && (entry != null) )
        {
            // The slot keeps its own WebEntry object and only its fields are overwritten; the
            // passed entry itself is not stored.
            if (pages[index] == null) pages[index] = new WebEntry();
            
            pages[index].setId(entry.getId());
            pages[index].setTitle(entry.getTitle());
            pages[index].setUrl(entry.getUrl());
            // Status 1 marks the slot as active, which keeps allocateSlot from reusing it.
            pages[index].setCount(1);
            
            pages[index].setLabel(entry.getLabel());
            pages[index].setPath(entry.getPath());
            pages[index].setHasFile(entry.getHasFile());
        }
        return index;
    }
        
    public static boolean setStatus(int id, int status)
    {
        for (int i=0 ; i<pages.length; i++)
        {
            if (pages[i] != null && id == pages[i].getId()) 
            {
                // The status is stored first, so the entry already holds it when the activity is
                // called.
                pages[i].setCount(status);
                if (activity != null)
                {
                    // Status 2 reports finished with -1 and 3 reports finished with 0. Any other
                    // status, including 0 from a cancel, is reported as cancelled.
                    switch(status)
                    {
                        case 2: // finished
                            activity.onDownloadFinished(id, -1);
                            break;
                        case 3: // failed
                            activity.onDownloadFinished(id, 0);
                            break;
                        default:
                            activity.onDownloadCancelled(id);
                            break;
                    }
                }
                // Only the first entry with a matching id is updated; false means no slot holds
                // that id.
                return true;
            }
        }
        return false;
    }
        
    public static boolean setHandler(int index, FileDownloadTask handler)
    {
        // Null is rejected, so a slot's handler is cleared only by allocateSlot.
        if ( isValidIndex(index) && (handler != null) )
        {
            handlers[index] = handler;
            return true;
        }
        else
        {
            return false;
        }
    }

    public static FileDownloadTask getHandler(int index)
    {
        return (isValidIndex(index)) ? handlers[index] : null;
    }
    
    public static void setActivity(WebBrowserActivity mainActivity)
    {
        activity = mainActivity;
    }
    
    public static boolean setFlag(int id, boolean flag)
    {
        for (int i=0 ; i<pages.length; i++)
        {
            if (pages[i] != null && id == pages[i].getId()) 
            {
                // Matched by entry id, not slot index, as in setStatus.
                pages[i].setHasFile(flag);
                return true;
            }
        }
        return false;
    }    
}
