/*
 * Shows a folder hierarchy as a flat, indented ListView. showFolderTree or updateFolderTree stores
 * a FolderTree, and the adapter's updateNodeList then walks it depth first from the root, listing
 * only the children of opened folders. It then measures the widest row, resizes the view if needed
 * and notifies the list. Each row keeps its FolderTreeItem as a tag on the expander icon and on
 * the folder column, so the shared click listeners can find it. The listeners reach back through
 * the adapter's treeView to actionListener and longPressListener, and width changes go to an
 * optional WidthChangeListener.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;

import java.util.ArrayList;

public class FolderTreeListView extends ListView {
    private static final String TAG = "FolderTreeListView";

    /**
     * Package-visible so that code in this package, such as the row listeners, can reach it
     * through the adapter's treeView.
     */
    FolderActionListener actionListener = null;
    /**
     * Read by FolderRowLongClickListener; when it is null, long presses on rows go unhandled.
     */
    FolderLongPressListener longPressListener = null;
    private WidthChangeListener widthListener = null;
    private FolderTreeAdapter adapter;
    private FolderTree folderTree = null;
    /**
     * Initialised while the view is being constructed, before any layout, so it starts at 0;
     * showFolderTree and updateFolderTree replace it with the caller's minimum.
     */
    private int minWidth = getWidth();

    /**
     * One visible row: the tree item plus its nesting level, where the root is 0. The depth sets
     * the indent at 24 pixels per level.
     */
    private class FolderTreeNode {
        private FolderTree.FolderTreeItem folder = null;
        int depth = 0;


        public FolderTreeNode(FolderTree.FolderTreeItem folder, int depth) {
            SimpleLog.debugLog(TAG, "FolderTreeNode#FolderTreeNode In");
            this.folder = folder;
            this.depth = depth;
            SimpleLog.debugLog(TAG, "FolderTreeNode#FolderTreeNode Out End");
        }

    }

    private class NodeListBuilder {
        private FolderTree tree = null;
        private ArrayList<FolderTreeNode> nodes = null;


        public NodeListBuilder(FolderTree tree) {
            SimpleLog.debugLog(TAG, "FolderTreeCreater#FolderTreeCreater In");
            this.tree = tree;
            SimpleLog.debugLog(TAG, "FolderTreeCreater#FolderTreeCreater Out End");
        }

        /**
         * Builds a new list on every call and returns an empty one when no tree is set. The root
         * is always listed, whether open or not, and its children follow only if it is opened.
         */
        public ArrayList<FolderTreeNode> createNodes() {
            SimpleLog.debugLog(TAG, "FolderTreeCreater#create In");
            nodes = new ArrayList<FolderTreeNode>();
            if (tree != null) {
                FolderTree.FolderTreeItem root = tree.getRoot();
                FolderTreeNode rootNode = new FolderTreeNode(root, 0);
                nodes.add(rootNode);
                findNextOpenFolder(root, 1);
            }
            SimpleLog.debugLog(TAG, "FolderTreeCreater#create Out End");
            return nodes;
        }

        /**
         * Appends each child of node in order, each one followed at once by its own visible
         * descendants, so the list matches top-to-bottom display order. Example: an opened root
         * with opened child A (holding A1) and closed child B gives root(0), A(1), A1(2), B(1).
         */
        private void findNextOpenFolder(FolderTree.FolderTreeItem node, int depth) {
            SimpleLog.debugLog(TAG, "FolderTreeCreater#findNextOpenFolder In");
            if (node != null) {
                ArrayList<FolderTree.FolderTreeItem> childNodes = node.getChildNodeList();
                if (childNodes != null) {
                    for (FolderTree.FolderTreeItem child : childNodes) {
                        // The children of a closed folder are skipped. An item already in the list
                        // is not added again, so a child reachable twice adds neither a duplicate
                        // row nor further recursion.
                        if (node.isOpened() && (isAlreadyFound(child) == false)) {
                            FolderTreeNode treeNode = new FolderTreeNode(child, depth);
                            nodes.add(treeNode);
                            findNextOpenFolder(child, depth + 1);
                        }
                    }
                }
            }
            SimpleLog.debugLog(TAG, "FolderTreeCreater#findNextOpenFolder Out End");
        }

        /**
         * Compares by reference rather than equals and scans the whole list, so building n rows
         * takes on the order of n squared comparisons.
         */
        private boolean isAlreadyFound(FolderTree.FolderTreeItem node) {
            SimpleLog.debugLog(TAG, "FolderTreeCreater#isAlreadyFound In");
            boolean flag = false;
            for (FolderTreeNode exist : nodes) {
                if (exist.folder == node) {
                    flag = true;
                    break;
                }
            }
            SimpleLog.debugLog(TAG, "FolderTreeCreater#isAlreadyFound Out End");
            return flag;
        }

    }

    /**
     * Maps the node list to rows. The three listeners are made once per adapter and shared by all
     * rows, which tell them apart by the tags set in getView.
     */
    class FolderTreeAdapter extends BaseAdapter {

        private ArrayList<FolderTreeNode> nodes;

        // Owning tree view, used by the row listeners
        final FolderTreeListView treeView = FolderTreeListView.this;

        private View.OnClickListener iconClickListener = new FolderExpandClickListener(this);
        private View.OnClickListener rowClickListener = new FolderSelectClickListener(this);
        private View.OnLongClickListener rowLongClickListener = new FolderRowLongClickListener(this);


        private FolderTreeAdapter() {
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#getView In");
            // All rows use one layout, so any recycled view can be refilled without checking its
            // kind.
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.list_item_finder_tree, null);
            }
            FolderTreeNode node = nodes.get(position);
            FolderTree.FolderTreeItem folderItem = node.folder;
            Folder folder = folderItem.folder;
            LinearLayout layout;
            ImageView lockMark;
            /// expander
            ImageView exteder = (ImageView) view.findViewById(R.id.list_item_tree_icon);
            exteder.setOnClickListener(iconClickListener);
            // The tags are set on every call, so a recycled row always reports the item it now
            // shows rather than an earlier one.
            exteder.setTag(folderItem);
            // onClickListener
            layout = (LinearLayout) view.findViewById(R.id.list_item_folder_column);
            layout.setOnClickListener(rowClickListener);
            layout.setOnLongClickListener(rowLongClickListener);
            layout.setTag(folderItem);
            // A hidden tree button uses INVISIBLE rather than GONE, so its space stays and the
            // folder icons line up with rows that show the button.
            if (folderItem.isTreeButtonInvisible()) {
                exteder.setImageResource(R.drawable.list_icon_close);
                exteder.setVisibility(View.INVISIBLE);
            } else {
                if (folderItem.isOpened()) {
                    exteder.setImageResource(R.drawable.list_icon_close);
                } else {
                    exteder.setImageResource(R.drawable.list_icon_open);
                }
                exteder.setVisibility(View.VISIBLE);
            }
            // Indents by 24 pixels per depth level through the left padding and keeps the other
            // paddings; depth 2 gives 48.
            exteder.setPadding(node.depth * 24, exteder.getPaddingTop(), exteder.getPaddingRight(), exteder.getPaddingBottom());

            /// Item folder icon
            ImageView icon = (ImageView) view.findViewById(R.id.list_item_folder_icon);
            icon.setImageResource(R.drawable.list_icon_folder);

            /// Item name
            TextView name = (TextView) view.findViewById(R.id.list_item_folder_name);
            // A KMAppException from getName2 is ignored and leaves the name text as it was.
            try {
                name.setText(folder.getName2());
            } catch (KMAppException e) {
            }
            lockMark = (ImageView) view.findViewById(R.id.list_item_security_icon);
            if (lockMark != null) {
                boolean isDocLockVisible = LauncherSettingPrefs.getDocLockVer210(getContext());
                String folderId = node.folder.folder.getId();
                // The lock mark shows only on the folder whose id is the root path, and only while
                // the doc-lock setting is on.
                if (StorageFolders.ROOT_PATH.equals(folderId) && isDocLockVisible) {
                    lockMark.setVisibility(View.VISIBLE);
                } else {
                    lockMark.setVisibility(View.GONE);
                }
            }
            // A checked item takes the long-click highlight ahead of the selection highlight. With
            // neither set, the background is cleared, so a recycled row drops its old highlight.
            if (folderItem.isChecked()) {
                view.setBackgroundColor(getResources().getColor(R.color.longclick_item_focus));
            } else if (folderItem.isSelected()) {
                view.setBackgroundColor(getResources().getColor(R.color.folder_tree_focus));
            } else {
                view.setBackgroundDrawable(null);
            }
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#getView Out End");
            return view;

        }

        /**
         * Rebuilds the rows from the current folderTree. When the measured width differs from the
         * layout width, it tells widthListener first, then sets the new width and requests layout.
         * notifyDataSetChanged runs in every case so that the rows redraw. The view needs layout
         * params by this point.
         */
        public void updateNodeList() {
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#updateNodeList In");
            createNodeList();
            // Uses the outer adapter field rather than this; showFolderTree assigns that field
            // before calling here, and measureWidth returns minWidth or 0 while the field is null.
            int width = adapter.measureWidth();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (width != params.width) {
                if (widthListener != null) {
                    widthListener.onWidthChanged(width);
                }
                getLayoutParams().width = width;
                requestLayout();
            }
            notifyDataSetChanged();
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#updateNodeList Out End");
        }

        private void createNodeList() {
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#createNodeList In");
            NodeListBuilder builder = new NodeListBuilder(folderTree);
            this.nodes = builder.createNodes();
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#createNodeList Out End");
        }


        @Override
        public int getCount() {
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#getCount In");
            int count = (nodes != null) ? nodes.size() : 0;
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#getCount Out End");
            return count;
        }


        @Override
        public Object getItem(int position) {
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#getItem In");
            FolderTreeNode node = (nodes != null) ? nodes.get(position) : null;
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#getItem Out End");
            return node;
        }


        @Override
        public long getItemId(int position) {
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#getItemId In");
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#getItemId Out End");
            // Every row reports id 0.
            return 0;
        }

        /**
         * The result is the widest row text plus its indent, plus the outer widths of the three
         * icons measured once on row 0, and never less than minWidth. Example: texts of 100 and 80
         * at depths 0 and 3 give max(100, 80 + 72) = 152; with icons totalling 90 the result is
         * 242, or minWidth if that is larger.
         */
        public int measureWidth() {
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#measureWidth In");
            int width = 0;
            int measureSpecW = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);
            if (adapter != null) {
                int count = adapter.getCount();
                int itemWidth = 0;
                if (count > 0) {
                    // Builds a detached row for position 0 so the icons can be measured; its name
                    // view is then reused to measure every row's text.
                    View itemView = getView(0, null, FolderTreeListView.this);
                    if (itemView != null) {
                        itemView.measure(measureSpecW, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
                        int itemHeight = itemView.getMeasuredHeight();
                        ImageView iconExpander = (ImageView) itemView.findViewById(R.id.list_item_tree_icon);
                        int exHeight = getIconWidth(iconExpander);
                        ImageView iconFolder = (ImageView) itemView.findViewById(R.id.list_item_folder_icon);
                        int fdHeight = getIconWidth(iconFolder);
                        ImageView iconEncrypt = (ImageView) itemView.findViewById(R.id.list_item_security_icon);
                        int enHeight = getIconWidth(iconEncrypt);
                        itemWidth += exHeight + fdHeight + enHeight;

                        TextView tvFolder = (TextView) itemView.findViewById(R.id.list_item_folder_name);
                        if (tvFolder != null) {
                            for (int i = 0; i < count; i++) {
                                FolderTreeNode node = (FolderTreeNode) getItem(i);
                                try {
                                    tvFolder.setText(node.folder.folder.getName2());
                                    // The AT_MOST width of Integer.MAX_VALUE lets the text take
                                    // its natural width, and the height is capped at the row
                                    // height.
                                    tvFolder.measure(measureSpecW, MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
                                    int textWidth = tvFolder.getMeasuredWidth();
                                    int nodeWidth = textWidth + (node.depth * 24);
                                    if (width < nodeWidth) {
                                        width = nodeWidth;
                                    }
                                } catch (KMAppException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Added even when there are no rows, in which case itemWidth is 0.
                width += itemWidth;
            }
            width = (minWidth > width) ? minWidth : width;
            SimpleLog.debugLog(TAG, "FolderTreeAdapter#measureWidth Out End");
            return width;
        }
    }
    public interface FolderActionListener {
        public void onFolderOpen(FolderTree.FolderTreeItem folder);

        public void onFolderClose(FolderTree.FolderTreeItem folder);

        public void onFolderSelect(FolderTree.FolderTreeItem folder);
    }
    public interface FolderLongPressListener {
        public void onFolderLongPress(FolderTree.FolderTreeItem folder);
    }
    public interface WidthChangeListener {
        public void onWidthChanged(int width);
    }
    /**
     * Outer width of an icon: measured width plus left and right padding and margins, or 0 for a
     * missing view. The value is only meaningful after the row has been measured, and the icon's
     * layout params must be MarginLayoutParams or the cast throws.
     */
    private int getIconWidth(ImageView icon) {
        SimpleLog.debugLog(TAG, "FolderTreeAdapter#getIconWidth In");
        int width = 0;
        if (icon != null) {
            int iconWData = icon.getMeasuredWidth();
            int iconWPadR = icon.getPaddingRight();
            int iconWPadL = icon.getPaddingLeft();
            int iconWMarR = ((MarginLayoutParams) icon.getLayoutParams()).rightMargin;
            int iconWMarL = ((MarginLayoutParams) icon.getLayoutParams()).leftMargin;
            width = iconWData + iconWPadR + iconWPadL + iconWMarR + iconWMarL;
        }
        SimpleLog.debugLog(TAG, "FolderTreeAdapter#getIconWidth Out End");
        return width;
    }


    public FolderTreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installs a new adapter for the given tree while keeping the scroll spot. The first visible
     * position and its top offset are read before setAdapter resets scrolling, and are restored
     * afterwards.
     */
    public void showFolderTree(FolderTree folderTree, int minWidth) {
        SimpleLog.debugLog(TAG, "FolderTree In");
        this.minWidth = minWidth;
        int position = getFirstVisiblePosition();
        View topView = getChildAt(0);
        int top = (topView != null) ? topView.getTop() : 0;
        this.folderTree = folderTree;
        // The field must be set before updateNodeList runs, because measureWidth reads it.
        adapter = new FolderTreeAdapter();
        setAdapter(adapter);
        adapter.updateNodeList();
        if (position >= 0) {
            setSelectionFromTop(position, top);
        }
        SimpleLog.debugLog(TAG, "FolderTree Out End");
    }

    /**
     * Swaps the tree but reuses the current adapter, so the list keeps its scroll. Before
     * showFolderTree has made an adapter, only minWidth and folderTree are stored and nothing
     * redraws.
     */
    public void updateFolderTree(FolderTree folderTree, int minWidth) {
        SimpleLog.debugLog(TAG, "updateFolderTree In");
        this.minWidth = minWidth;
        this.folderTree = folderTree;
        if (adapter != null) {
            adapter.updateNodeList();
        }
        SimpleLog.debugLog(TAG, "updateFolderTree Out End");
    }

    public void setActionListener(FolderActionListener actionListner) {
        SimpleLog.debugLog(TAG, "FolderTree In");
        this.actionListener = actionListner;
        SimpleLog.debugLog(TAG, "FolderTree Out End");
    }

    public void setWidthListener(WidthChangeListener widthListener) {
        this.widthListener = widthListener;
    }

}
