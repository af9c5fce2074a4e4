/*
 * Keeps an in-memory tree of folder nodes that mirrors a storage hierarchy. Each node caches its
 * child folders, child files and child nodes, together with an expand/collapse button state and
 * selection and check flags. Callers build the tree from a root folder, then pass each folder
 * listing to addNode, which uses seek to find the matching node and rebuilds its children. After
 * deletions, removeNode and removeNodeData prune the tree, and updateFolderName rewrites the
 * cached local paths under a renamed folder. seek matches nodes by the folder's getMimeType value
 * or by its description string, not by object identity.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorageFile;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class FolderTree {
	private FolderTreeItem root = null;
	private FolderTreeItem pendingItem = null;
	
	/**
	 * OPEN_BUTTON marks a collapsed node and CLOSE_BUTTON an expanded one. INVISIBLE marks a node
	 * with no subfolders to show; isOpened counts INVISIBLE as opened as well.
	 */
	public static enum ButtonState {
		OPEN_BUTTON,
		CLOSE_BUTTON,
		INVISIBLE,
	}
	
	/**
	 * This is an inner class, so every item belongs to an enclosing FolderTree instance.
	 * childFolders and childFiles stay null until a listing is set, while childNodes starts empty.
	 */
	public class FolderTreeItem {
		public Folder folder = null;
		private ButtonState buttonState = ButtonState.OPEN_BUTTON;
		private ArrayList<FolderTreeItem> childNodes = null;
		private ArrayList<Folder> childFolders = null;
		private ArrayList<DownloadableFile> childFiles = null;
		private FolderTreeItem parent = null;
		private boolean selected = false;
		private boolean checked = false;
		
		public FolderTreeItem(Folder folder, FolderTreeItem parent) {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#FolderTreeItem In");

			this.folder = folder;
			this.parent = parent;
			this.childNodes = new ArrayList<FolderTreeItem>();
			// Only local folders are checked for subfolders here. Other folder types keep
			// OPEN_BUTTON until addNode receives an empty listing for them.
			if(folder instanceof LocalStorageFolder) {
				if(false == ((LocalStorageFolder)folder).hasSubFolder()) {
					hideTreeButton();
				}
			}
			
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#FolderTreeItem Out End");
		}
		
		/**
		 * Expanding a node also expands each collapsed ancestor, recursing upward until it reaches
		 * an ancestor that already counts as opened or the root.
		 */
		public void open() {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#open In");

			this.buttonState = ButtonState.CLOSE_BUTTON;
			if(null != this.parent && false == this.parent.isOpened()) {
				this.parent.open();
			}
			
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#open Out End");
		}
		
		/**
		 * Collapsing recurses into every child whose button is visible, so the whole subtree ends
		 * up collapsed. Children with an INVISIBLE button keep that state.
		 */
		public void close() {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#close In");

			this.buttonState = ButtonState.OPEN_BUTTON;
			if(null != this.childNodes) {
				for(FolderTreeItem item : this.childNodes) {
					if(false == item.isTreeButtonInvisible()) {
						item.close();
					}
				}
			}

			SimpleLog.debugLog("FolderTree", "FolderTreeItem#close Out End");
		}
		
		public void hideTreeButton() {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#setTreeButtonInvisible In");

			this.buttonState = ButtonState.INVISIBLE;
			
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#setTreeButtonInvisible Out End");
		}
		
		public boolean isOpened() {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#isOpened In");

			SimpleLog.debugLog("FolderTree", "FolderTreeItem#isOpened Out End");
			// True for both CLOSE_BUTTON and INVISIBLE.
			return (this.buttonState != ButtonState.OPEN_BUTTON) ? true : false;
		}
		
		public boolean isTreeButtonInvisible() {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#isTreeButtonInvisible In");

			SimpleLog.debugLog("FolderTree", "FolderTreeItem#isTreeButtonInvisible Out End");
			return (this.buttonState == ButtonState.INVISIBLE) ? true : false;
		}
	
		/**
		 * Like the two getters below, this returns the node's own list, so a caller's changes to
		 * it change the node; it may be null.
		 */
		public ArrayList<FolderTreeItem> getChildNodeList() {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#getChildNodeList In");

			SimpleLog.debugLog("FolderTree", "FolderTreeItem#getChildNodeList Out End");
			return this.childNodes;
		}
		
		public ArrayList<Folder> getChildFolderList() {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#getChildFolderList In");

			SimpleLog.debugLog("FolderTree", "FolderTreeItem#getChildFolderList Out End");
			return this.childFolders;
		}
		
		public ArrayList<DownloadableFile> getChildFileList() {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#getChildFileList In");

			SimpleLog.debugLog("FolderTree", "FolderTreeItem#getChildFileList Out End");
			return this.childFiles;
		}
		
		/**
		 * Removal uses the list's equals-based remove and goes to childFolders or childFiles
		 * depending on isFolder. childNodes is left untouched, so a removed folder's node stays in
		 * place until removeNode is called. A KMAppException from isFolder is printed and
		 * otherwise ignored.
		 */
		public void removeChild(DownloadItem child) {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#removeChild In");

			try {
				if(null != child) {
					if(child.isFolder()) {
						if(null != this.childFolders) {
							this.childFolders.remove(child);
						}
					} else {
						if(null != this.childFiles) {
							this.childFiles.remove(child);
						}
					}
				}
			} catch(KMAppException e) {
				e.printStackTrace();
			}

			SimpleLog.debugLog("FolderTree", "FolderTreeItem#removeChild Out End");
		}
		
		public void insertNode(FolderTreeItem newItem) {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#insertNode In");

			if(null == this.childNodes) this.childNodes = new ArrayList<FolderTreeItem>();
			
			// 該当ノードが既に追加されていないか確認する
			Iterator<FolderTreeItem> iter = this.childNodes.iterator();
			// An existing node counts as a duplicate only when both nodes hold the very same
			// non-null childFiles list. A freshly constructed item has null childFiles, so it is
			// always appended.
			while(iter.hasNext()){
				FolderTreeItem item = (FolderTreeItem)iter.next();
				if((newItem.childFiles != null)&&(item.childFiles != null)&&(item.childFiles == newItem.childFiles)) {
					SimpleLog.debugLog("FolderTree", "FolderTreeItem#insertNode child is already added");
					return;
				}
			}
			this.childNodes.add(newItem);
			
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#insertNode Out End");
		}
		
		public void insertSubFolder(Folder subFolder) {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#insertSubFolder In");
			insertSubFolder(subFolder, -1);
			
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#insertSubFolder Out End");
		}
		
		/**
		 * An index of -1 means append. An index equal to or beyond the current child-node count
		 * also becomes an append: with 3 child nodes, index 3 or 5 turns into -1. The new node
		 * itself is always appended to childNodes, and only childFolders uses the index.
		 */
		private void insertSubFolder(Folder subFolder, int index) {
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#insertSubFolder In");

			if(null != subFolder) {
				int childSize = 0;
				if(null != this.childNodes) {
					childSize = this.childNodes.size();
				} else {
					this.childNodes = new ArrayList<FolderTreeItem>(); 
				}
				if(childSize <= index) {
					index = -1;
				}
				
				this.insertNode(new FolderTreeItem(subFolder, this));
				
				if(null == this.childFolders) this.childFolders = new ArrayList<Folder>();
				
				if(0 <= index) {
					this.childFolders.add(index, subFolder);
				} else {
					this.childFolders.add(subFolder);
				}
			}
			SimpleLog.debugLog("FolderTree", "FolderTreeItem#insertSubFolder Out End");
		}
		
		public FolderTreeItem getParent() {
			return this.parent;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
		public boolean isSelected() {
			return this.selected;
		}
		
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		
		public boolean isChecked() {
			return this.checked;
		}
		
		public void setChildFolderList(ArrayList<Folder> folderList) {
			SimpleLog.debugLog("FolderTree", "setChildFolder In");

			this.childFolders = folderList;

			SimpleLog.debugLog("FolderTree", "setChildFolder Out End");
		}
		
		public void setChildFileList(ArrayList<DownloadableFile> fileList) {
			SimpleLog.debugLog("FolderTree", "setChildFiles In");

			this.childFiles = fileList;

			SimpleLog.debugLog("FolderTree", "setChildFiles Out End");
		}
	}
	
	/**
	 * The root has a null parent, so open() stops at the root and removeNode leaves the root in
	 * place.
	 */
	public FolderTree(Folder rootFolder) {
		SimpleLog.debugLog("FolderTree", "FolderTree In");

		this.root = new FolderTreeItem(rootFolder, null);

		SimpleLog.debugLog("FolderTree", "FolderTree Out End");
	}
	
	public FolderTreeItem getRoot() {
		SimpleLog.debugLog("FolderTree", "getRoot In");

		SimpleLog.debugLog("FolderTree", "getRoot Out End");
		return this.root;
	}
	
	/**
	 * item may be a different instance from the tree's own node, so the node is located again with
	 * seek. A null subFolderList detaches that node from its parent. An empty list hides its
	 * button. Otherwise a new child node is created for each folder.
	 */
	public void addNode(ArrayList<Folder> subFolderList, ArrayList<DownloadableFile> fileList, FolderTreeItem item) {
	
		SimpleLog.debugLog("FolderTree", "addNode In");

		if(null != item) {
			FolderTreeItem node = seek(item.folder, this.root);
			if(null != node) {
				// The old children are dropped before the rebuild, so earlier child nodes, and
				// their expanded state, are lost.
				node.childNodes = null;
				node.childFolders = null;
				node.childFiles = null;
			}
			
			if(null == subFolderList) {
				removeNode(node);
			} else if(0 == subFolderList.size()) {
				if(null != node) {
					node.buttonState = ButtonState.INVISIBLE;
				}
			} else {			
				for(Folder folder : subFolderList) {				
					// When seek found no node, the new nodes are created but never attached.
					FolderTreeItem newNode = new FolderTreeItem(folder, node);
					if(null != node) {
						node.insertNode(newNode);
					}
				}
			}
			// The lists are stored on item. The tree's node receives them only when seek returned
			// item itself.
			item.childFiles = fileList;
			item.childFolders = subFolderList;
		}
		
		SimpleLog.debugLog("FolderTree", "addNode Out End");
	}
	
	/**
	 * Detaches the node from its parent's childNodes and childFolders. When the last child node
	 * goes, the parent's button is hidden. A null item or the root changes nothing.
	 */
	public void removeNode(FolderTreeItem item) {
		
		SimpleLog.debugLog("FolderTree", "removeNode In");
	
		FolderTreeItem parent = null;
		if(null != item) {
			parent = item.parent;
		}
		if(null != parent) {
			if(null != parent.childNodes) {
				parent.childNodes.remove(item);
				if(parent.childNodes.size() <= 0) {
					parent.hideTreeButton();
				}
			}
			if(null != parent.childFolders) {
				parent.childFolders.remove(item.folder);
			}
		}
		
		SimpleLog.debugLog("FolderTree", "removeNode Out End");
	}
	
	// ファイルを削除すると、treeのデータを削除する
	public void removeNodeData(DownloadItem selectedItem) {
		
		SimpleLog.debugLog("FolderTree", "removeNodeData In");
	
		// A folder is removed as a whole node. A file is removed only from the cached file list of
		// the node that matches its parent folder.
		if(null != selectedItem) {
			try {
				if(selectedItem.isFolder()) {
					FolderTreeItem item = seek((Folder)selectedItem, this.getRoot());
					if(null != item) {
						
						this.removeNode(item);
					}
				} else {
					Folder parentFolder = ((DownloadableFile)selectedItem).getParentFolder();
					if(null != parentFolder) {
						FolderTreeItem item = seek(parentFolder, this.getRoot());
						if(null != item) {
							
							item.removeChild(selectedItem);
						}
					}
				}
			} catch(KMAppException e) {
				e.printStackTrace();
			}
		}

		SimpleLog.debugLog("FolderTree", "removeNodeData Out End");
	}
	
	private void updateFolderName(FolderTreeItem item) {

		SimpleLog.debugLog("FolderTree", "updateFolderName In");

		// Only local folders carry paths. The folder's current path becomes the base for rewriting
		// the paths of everything cached beneath it.
		if((null != item)&&(null != item.folder) && (item.folder instanceof LocalStorageFolder)) {
			String path = ((LocalStorageFolder)item.folder).getPath();
			if(null != path) {
				setFolderPath(item, path);
			}
		}

		SimpleLog.debugLog("FolderTree", "updateFolderName Out End");
	}
	
	public void updateFolderName(Folder folder) {
	
		SimpleLog.debugLog("FolderTree", "updateFolderName In");

		updateFolderName(seek(folder, this.getRoot()));

		SimpleLog.debugLog("FolderTree", "updateFolderName Out End");
	}
	
	/**
	 * Each cached file and subfolder gets parent path + separator + getName2(), and each child
	 * node recurses with its own path built the same way. For example, base "/a" with child node
	 * "b" holding file "c.pdf" gives "/a/b/c.pdf". The casts expect local storage entries. A
	 * failing entry is printed and skipped, and the loop goes on.
	 */
	private void setFolderPath(FolderTreeItem item, String parentFolderPath) {

		SimpleLog.debugLog("FolderTree", "setFolderPath In");

		if( (null != item) && (null!=parentFolderPath) ) {
			if(null != item.childFiles) {
				for(DownloadableFile file : item.childFiles) {
					try {
						String oldName = file.getName2();
						((LocalStorageFile)file).setPath(parentFolderPath+File.separator+oldName);
					} catch (KMAppException e) {
						e.printStackTrace();
					}
				}
			}
			if(null != item.childFolders) {
				for(Folder folder : item.childFolders) {
					try {
						String oldName = folder.getName2();
						((LocalStorageFolder)folder).setPath(parentFolderPath+File.separator+oldName);
					} catch (KMAppException e) {
						e.printStackTrace();
					}
				}
			}
			if(null != item.childNodes) {
				for(FolderTreeItem data : item.childNodes) {
					try {
						setFolderPath(data, parentFolderPath+File.separator+data.folder.getName2());
					} catch (KMAppException e) {
						e.printStackTrace();
					}
				}
			}
		}

		SimpleLog.debugLog("FolderTree", "setFolderPath Out End");
	}
	
	/**
	 * Depth-first, pre-order search that returns the first node whose folder has a getMimeType
	 * equal to the target's, or null if none matches.
	 */
	public FolderTreeItem seek(Folder target, FolderTreeItem treeNode) {
	
		SimpleLog.debugLog("FolderTree", "seek In");

		if(target.getMimeType().equals(treeNode.folder.getMimeType())) {
			return treeNode;
		} else {
			ArrayList<FolderTreeItem> childNodeList = treeNode.getChildNodeList();
			if(null != childNodeList) {
				FolderTreeItem node = null;
				Iterator<FolderTreeItem> iter = childNodeList.iterator();
				while(iter.hasNext()) {
					FolderTreeItem childNode =	iter.next();
					node = seek(target, childNode);
					if(null != node) {
						return node;
					}
				}
			} else {
				if( treeNode.folder.getMimeType().equals(target.getMimeType()) ) {
					return treeNode;
				}
			}
		}

		SimpleLog.debugLog("FolderTree", "seek Out End");
		return null;
	}
	/**
	 * Same depth-first search as above, but it compares each node's getDescription() with the
	 * given path.
	 */
	public FolderTreeItem seek(String parentFolderPath, FolderTreeItem treeNode) {
	
		SimpleLog.debugLog("FolderTree", "seek In");

		String rootFolderPath = "";
		try {
			// If getDescription throws, the exception is printed and the comparison uses the
			// initial value of rootFolderPath.
			rootFolderPath = treeNode.folder.getDescription();
		} catch (KMAppException e) {
			e.printStackTrace();
		}
		if(rootFolderPath.equals(parentFolderPath)) {
			return treeNode;
		} else {
			ArrayList<FolderTreeItem> childNodeList = treeNode.getChildNodeList();
			if(null != childNodeList) {
				FolderTreeItem node = null;
				Iterator<FolderTreeItem> iter = childNodeList.iterator();
				while(iter.hasNext()) {
					FolderTreeItem childNode =	iter.next();
					node = seek(parentFolderPath, childNode);
					if(null != node) {
						return node;
					}
				}
			} else {
				if(rootFolderPath.equals(parentFolderPath)) {
					return treeNode;
				}
			}
		}

		SimpleLog.debugLog("FolderTree", "seek Out End");
		return null;
	}
}
