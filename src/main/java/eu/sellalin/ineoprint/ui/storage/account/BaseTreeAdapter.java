/*
 * Lays a tree of TreeEntry nodes out as a flat list for an Android list view. A hidden root holds
 * the top-level entries, and only expanded entries show their children. getCount counts the
 * visible rows, and getItem walks the tree to find the entry for a flat position. TreeEntry.expand
 * and collapse change what is visible and call notifyDataSetChanged so the list asks again.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * BaseTreeAdapter
 *
 */
public abstract class BaseTreeAdapter extends BaseAdapter {
	/**
	 * Created lazily by addRootEntry and never shown as a row itself. While it is null the list is
	 * empty.
	 */
	protected TreeEntry rootEntry = null;
	
	/**
	 * 
	 * addRootEntry
	 * @param data
	 * @return TreeEntry
	 *
	 */
	public TreeEntry addRootEntry(Object data) {
		SimpleLog.debugLog("BaseTreeAdapter", "add In");
		if (rootEntry == null) {
			SimpleLog.debugLog("BaseTreeAdapter", "add rootEntry == null");
			rootEntry = new TreeEntry();
		}
		SimpleLog.debugLog("BaseTreeAdapter", "add Out End");
		// Each call appends a new top-level entry at depth 0 under the root.
		return rootEntry.addChild(data);
	}
	
	/**
	 * 
	 * getCount
	 * @return int
	 *
	 */
	@Override
    public int getCount() {
		// The root's own row is not counted, only its visible descendants.
		return rootEntry == null ? 0 : rootEntry.countVisibleItems();
	}
	
	/**
	 * 
	 * getItem 
	 * @param position
	 * @return Object
	 * 
	 */
	@Override
	public Object getItem(int position) {
		// Shifted by one because getItemAt(0) returns the root itself. Example: with top-level A
		// expanded over a1 and a2, then B, position 0 maps to A and position 3 maps to B.
		return rootEntry == null ? null : rootEntry.getItemAt(position + 1);
	}
	
	/**
	 * 
	 * getItemId
	 * @param position
	 * @return long
	 * 
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	/**
	 * The class TreeEntry
	 *
	 */
	public class TreeEntry {
		/**
		 * Stays null until the first addChild call.
		 */
		private List<TreeEntry> children = null;
		/**
		 * The root keeps -1, so its children sit at depth 0 and the display indent starts at zero.
		 */
		private int depth = -1;
		/**
		 * Entries built through addChild start collapsed. Only the root is expanded from the
		 * start, so top-level rows are visible at once.
		 */
		private boolean expanded = false;
		private Object data = null;
		// Whether the entry is shown highlighted after a long click
		private boolean highlighted = false;
		
		private TreeEntry() {
			expanded = true;
		}
		
		private TreeEntry(TreeEntry parent, Object data) {
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "TreeEntry In");
				if (parent != null) {
					SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "TreeEntry parentEntry != null");
					this.depth = parent.depth + 1;
				}
				this.data = data;
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "TreeEntry Out End");
		}
		
		/**
		 * Equality uses depth and data only. Entries with equal data at the same depth under
		 * different parents count as equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof TreeEntry) {
				TreeEntry other = (TreeEntry)o;
				return other.depth == this.depth && other.data.equals(this.data);
			} else {
				return super.equals(o);
			}
		}
		
		/**
		 * 
		 * addChild
		 * @param data
		 * @return TreeEntry
		 *
		 */
		public TreeEntry addChild(Object data) {
			SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "add In");
			if (this.children == null) {
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "add treeEntries == null");
					this.children = new ArrayList<TreeEntry>();
				}
				
				TreeEntry child = new TreeEntry(this, data);
				this.children.add(child);
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "add Out End");
				return child;
		}
		
		/**
		 * 
		 * countVisibleItems
		 * @return int
		 *
		 */
		private int countVisibleItems() {
		    int count = 0;
		    // A collapsed entry adds none of its descendants. Its own row is counted by its
		    // parent.
		    if (this.children != null && expanded) {
				count = children.size();
		        
				for (TreeEntry child : children) {
					count += child.countVisibleItems();
				}
			}
		    return count;
		}
		
		/**
		 * 
		 * getItemAt
		 * @param position
		 * @return TreeEntry
		 */
		private TreeEntry getItemAt(int position) {
			SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "getItem In");
			if (position == 0) {
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "getItem position == 0");
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "getItem Out position == 0");
				return this;
			} else if (this.children != null && expanded) {
				// Each child takes one row plus the rows of its visible descendants
				int childPosition;
				int count;
	        	// Each child uses one row for itself plus count rows for its visible descendants.
	        	// Example: root.getItemAt(4) with A having 2 visible children: for A,
	        	// childPosition is 3 and count is 2, so it moves on with position 1. For B,
	        	// childPosition is 0, so B is returned. Past the end, null is returned.
	        	for (int i = 0; position >= 0 && i < children.size(); position = childPosition - count, i++) {
	        		TreeEntry entry = children.get(i);
	        		childPosition = position - 1;
					count = entry.countVisibleItems();
		        	if (count >= childPosition) {
		        		SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "getItem count >= position");
		        		SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "getItem Out count >= position");
		        		return entry.getItemAt(childPosition);
		        	}
				}
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "getItem Out End");
				return null;
			}
			
			SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "getItem treeEntries == null || !isExpanded");
			SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "getItem Out treeEntries == null || !isExpanded");
			return null;
		}
		
		/**
		 * 
		 * expand
		 *
		 */
		public void expand() {
			SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "expand In");
			// Does nothing for an entry without children or one that is already expanded, so no
			// needless list refresh happens.
			if (!hasChild2()) {
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "expand !hasChild()");
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "expand Out !hasChild()");
				return;
			} else if (this.expanded) {
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "expand isExpanded");
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "expand Out isExpanded");
				return;
			}
			this.expanded = true;
			// Tells the list view to re-read getCount and getView, since the visible rows have
			// changed.
			BaseTreeAdapter.this.notifyDataSetChanged();
			SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "expand Out End");
		}
		
		/**
		 * 
		 * collapse
		 *
		 */
		public void collapse() {
			SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "collapse In");
			if (!this.expanded) {
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "collapse !isExpanded");
				SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "collapse Out !isExpanded");
				return;
			}
			this.expanded = false;
			BaseTreeAdapter.this.notifyDataSetChanged();
			SimpleLog.debugLog("BaseTreeAdapter#TreeEntry", "collapse Out End");
		}
		
		/**
		 * 
		 * isExpanded
		 * @return boolean
		 *
		 */
		public boolean isExpanded() {
			return this.expanded;
		}
		
		/**
		 * 
		 * getDepth
		 * @return int
		 *
		 */
		public int getDepth() {
			return this.depth;
		}
		
		/**
		 * 
		 * getData
		 * @return Object
		 *
		 */
		public Object getData() {
			return data;
		}
		
		public boolean hasChild2() {
			return children == null ? false : !children.isEmpty();
		}
		
		/**
		 * Returns the entry's own list, which is null until a child has been added.
		 */
		public List<TreeEntry> getChildren() {
			return children;
		}
		
		public boolean isHighlighted() {
			return highlighted;
		}
		
		/**
		 * Read by AccountTreeAdapter.getView to colour account rows. Unlike expand and collapse,
		 * it does not call notifyDataSetChanged.
		 */
		public void setHighlighted(boolean highlighted) {
			this.highlighted = highlighted;
		}
	}
}
