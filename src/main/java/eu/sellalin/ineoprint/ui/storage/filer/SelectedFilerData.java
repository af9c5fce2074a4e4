/*
 * Holds one selected entry from a storage account: the account, an optional DownloadItem and a
 * name and path for use without an item. equals decides sameness by account id plus either the
 * item description or, when an item is missing, the name and path.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

public class SelectedFilerData
{
	public AccountDataInfo account = null;
	public DownloadItem item = null;
	public String name;
	public String path;
	private boolean selected = false;
	
	public SelectedFilerData(AccountDataInfo account, DownloadItem item)
	{
		SimpleLog.debugLog("SelectedFilerData", "SelectedFilerData In");
		
		this.account = account;
		this.item = item;
		
		SimpleLog.debugLog("SelectedFilerData", "SelectedFilerData Out End");
	}

	@Override
	public boolean equals(Object o)
	{
		// Any object of another type, including null, is unequal.
		if(!(o instanceof SelectedFilerData))
			return false;
		
		SelectedFilerData data = (SelectedFilerData)o;
		
		try
		{
			// When either side has no item, both must have non-null, equal name and path and
			// account ids compared with ==; otherwise the result is false.
			if(item == null || data.item == null)
			{
				if(data.account.getId() == this.account.getId() && this.name != null && this.path != null
						&& data.name != null && data.path != null && this.name.equals(data.name) && this.path.equals(data.path))
					return true;
				else
					return false;
			}
			else if(data.account.getId() == this.account.getId() && data.item.getDescription().equals(this.item.getDescription()))
				return true;
		}
		catch (KMAppException e)
		{
			e.printStackTrace();
		}
		
		// Reached on a description mismatch or when getDescription throws, so only the same
		// instance then counts as equal.
		return super.equals(o);
	}
}
