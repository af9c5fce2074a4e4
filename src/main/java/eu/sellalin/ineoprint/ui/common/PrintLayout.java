/*
 * Maps a set of print options, kept as small integer indices, to drawable resource IDs through
 * fixed lookup tables, where -1 marks a position with no icon. The index constructors fill the
 * selection indices that the icon getters read. The String constructor instead scans a print job
 * text for fixed "@PJL SET" commands and fills only the punch, finish, binding, plane and
 * imposition fields, leaving every index and copies at 0. getNupIndex turns the parsed rows times
 * columns into a row number 0..5. The indices have no setters, so they stay as constructed, and
 * only the four public fields can change later.
 */
package eu.sellalin.ineoprint.ui.common;

import android.text.TextUtils;

import eu.sellalin.ineoprint.R;

public class PrintLayout {
    static final String TAG = PrintLayout.class.getName();

    /**
     * Indexed as [layoutIndex][orientation][slotIndex]: two blocks of six rows of three entries,
     * so layoutIndex must be 0 or 1, orientation 0..5 and slotIndex 0..2, or getDuplexIcon throws
     * ArrayIndexOutOfBoundsException. Entries 0 and 1 of a row hold the same simplex/duplex
     * drawable, and entry 2 holds the booklet drawable of the opposite port/land form. Rows 1 and
     * 3 swap port and land against the other rows, and the second block mirrors the first.
     */
    private static final int[][][] duplexIcons = new int[][][]{
            {
                    {R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_booklet_land},
                    {R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_booklet_port},
                    {R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_booklet_land},
                    {R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_booklet_port},
                    {R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_booklet_land},
                    {R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_booklet_land},

            },
            {
                    {R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_booklet_port},
                    {R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_booklet_land},
                    {R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_booklet_port},
                    {R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_simplex_duplex_port, R.drawable.pat0_booklet_land},
                    {R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_booklet_port},
                    {R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_simplex_duplex_land, R.drawable.pat0_booklet_port}
            }
    };

    /**
     * Same two blocks of six rows, the rows naming 1, 2, 4, 6, 9 and 16 pages per sheet in turn.
     * fullColorIndex picks entry 0 for full colour or 1 for grayscale, and the second block holds
     * the _land variants.
     */
    private static final int[][][] fullColorIcons = new int[][][]{
            {
                    {R.drawable.pat1_1in1_fullcolor, R.drawable.pat1_1in1_grayscale},
                    {R.drawable.pat1_2in1_fullcolor, R.drawable.pat1_2in1_grayscale},
                    {R.drawable.pat1_4in1_fullcolor, R.drawable.pat1_4in1_grayscale},
                    {R.drawable.pat1_6in1_fullcolor, R.drawable.pat1_6in1_grayscale},
                    {R.drawable.pat1_9in1_fullcolor, R.drawable.pat1_9in1_grayscale},
                    {R.drawable.pat1_16in1_fullcolor, R.drawable.pat1_16in1_grayscale},
            },
            {
                    {R.drawable.pat1_1in1_fullcolor_land, R.drawable.pat1_1in1_grayscale_land},
                    {R.drawable.pat1_2in1_fullcolor_land, R.drawable.pat1_2in1_grayscale_land},
                    {R.drawable.pat1_4in1_fullcolor_land, R.drawable.pat1_4in1_grayscale_land},
                    {R.drawable.pat1_6in1_fullcolor_land, R.drawable.pat1_6in1_grayscale_land},
                    {R.drawable.pat1_9in1_fullcolor_land, R.drawable.pat1_9in1_grayscale_land},
                    {R.drawable.pat1_16in1_fullcolor_land, R.drawable.pat1_16in1_grayscale_land},
            }
    };

    /**
     * Entry 0 of every row is -1, and row 0 of each block is -1 in both entries. getBorderIcon
     * therefore yields a drawable only for borderIndex 1 with a row from 1 to 5, and callers must
     * handle -1.
     */
    private static final int[][][] borderIcons = new int[][][]{
            {
                    {-1, -1},
                    {-1, R.drawable.pat1_2in1_border},
                    {-1, R.drawable.pat1_4in1_border},
                    {-1, R.drawable.pat1_6in1_border},
                    {-1, R.drawable.pat1_9in1_border},
                    {-1, R.drawable.pat1_16in1_border},
            },
            {
                    {-1, -1},
                    {-1, R.drawable.pat1_2in1_border_land},
                    {-1, R.drawable.pat1_4in1_border_land},
                    {-1, R.drawable.pat1_6in1_border_land},
                    {-1, R.drawable.pat1_9in1_border_land},
                    {-1, R.drawable.pat1_16in1_border_land},
            }
    };

    /**
     * stapleIndex picks one of five entries per row. Index 0 is -1 for no staple, and 1 to 4 are
     * the left corner, left two-point, top two-point and right corner drawables. Port and land
     * alternate across rows and blocks in the same pattern as punchIcons and bindingIcons.
     */
    private static final int[][][] stapleIcons = new int[][][]{
            {
                    {-1, R.drawable.pat2_staple_left_corner_port, R.drawable.pat2_staple_left_2points_port, R.drawable.pat2_staple_top_2points_port, R.drawable.pat2_staple_right_corner_port},
                    {-1, R.drawable.pat2_staple_left_corner_land, R.drawable.pat2_staple_left_2points_land, R.drawable.pat2_staple_top_2points_land, R.drawable.pat2_staple_right_corner_land},
                    {-1, R.drawable.pat2_staple_left_corner_port, R.drawable.pat2_staple_left_2points_port, R.drawable.pat2_staple_top_2points_port, R.drawable.pat2_staple_right_corner_port},
                    {-1, R.drawable.pat2_staple_left_corner_land, R.drawable.pat2_staple_left_2points_land, R.drawable.pat2_staple_top_2points_land, R.drawable.pat2_staple_right_corner_land},
                    {-1, R.drawable.pat2_staple_left_corner_port, R.drawable.pat2_staple_left_2points_port, R.drawable.pat2_staple_top_2points_port, R.drawable.pat2_staple_right_corner_port},
                    {-1, R.drawable.pat2_staple_left_corner_port, R.drawable.pat2_staple_left_2points_port, R.drawable.pat2_staple_top_2points_port, R.drawable.pat2_staple_right_corner_port},
            },
            {
                    {-1, R.drawable.pat2_staple_left_corner_land, R.drawable.pat2_staple_left_2points_land, R.drawable.pat2_staple_top_2points_land, R.drawable.pat2_staple_right_corner_land},
                    {-1, R.drawable.pat2_staple_left_corner_port, R.drawable.pat2_staple_left_2points_port, R.drawable.pat2_staple_top_2points_port, R.drawable.pat2_staple_right_corner_port},
                    {-1, R.drawable.pat2_staple_left_corner_land, R.drawable.pat2_staple_left_2points_land, R.drawable.pat2_staple_top_2points_land, R.drawable.pat2_staple_right_corner_land},
                    {-1, R.drawable.pat2_staple_left_corner_port, R.drawable.pat2_staple_left_2points_port, R.drawable.pat2_staple_top_2points_port, R.drawable.pat2_staple_right_corner_port},
                    {-1, R.drawable.pat2_staple_left_corner_land, R.drawable.pat2_staple_left_2points_land, R.drawable.pat2_staple_top_2points_land, R.drawable.pat2_staple_right_corner_land},
                    {-1, R.drawable.pat2_staple_left_corner_land, R.drawable.pat2_staple_left_2points_land, R.drawable.pat2_staple_top_2points_land, R.drawable.pat2_staple_right_corner_land},
            },
    };

    /**
     * Read only through getSaddleIcon, with slotIndex 0..2. Entries 0 and 1 repeat the
     * simplex/duplex saddle-stitch drawable and entry 2 is the booklet one. At every position the
     * port/land form is the reverse of the one in duplexIcons.
     */
    private static final int[][][] saddleIcons = new int[][][]{
            {
                    {R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_booklet_port},
                    {R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_booklet_land},
                    {R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_booklet_port},
                    {R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_booklet_land},
                    {R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_booklet_port},
                    {R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_booklet_port},
            },
            {
                    {R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_booklet_land},
                    {R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_booklet_port},
                    {R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_booklet_land},
                    {R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_simplex_duplex_land, R.drawable.pat2_saddlestitch_booklet_port},
                    {R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_booklet_land},
                    {R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_simplex_duplex_port, R.drawable.pat2_saddlestitch_booklet_land},
            },
    };

    /**
     * punchIndex 0 gives -1, 1 gives left two-hole punching and 2 gives top two-hole punching, in
     * the port or land form that the row and block select.
     */
    private static final int[][][] punchIcons = new int[][][]{
            {
                    {-1, R.drawable.pat2_punch_left_2holes_port, R.drawable.pat2_punch_top_2holes_port},
                    {-1, R.drawable.pat2_punch_left_2holes_land, R.drawable.pat2_punch_top_2holes_land},
                    {-1, R.drawable.pat2_punch_left_2holes_port, R.drawable.pat2_punch_top_2holes_port},
                    {-1, R.drawable.pat2_punch_left_2holes_land, R.drawable.pat2_punch_top_2holes_land},
                    {-1, R.drawable.pat2_punch_left_2holes_port, R.drawable.pat2_punch_top_2holes_port},
                    {-1, R.drawable.pat2_punch_left_2holes_port, R.drawable.pat2_punch_top_2holes_port},
            },
            {
                    {-1, R.drawable.pat2_punch_left_2holes_land, R.drawable.pat2_punch_top_2holes_land},
                    {-1, R.drawable.pat2_punch_left_2holes_port, R.drawable.pat2_punch_top_2holes_port},
                    {-1, R.drawable.pat2_punch_left_2holes_land, R.drawable.pat2_punch_top_2holes_land},
                    {-1, R.drawable.pat2_punch_left_2holes_port, R.drawable.pat2_punch_top_2holes_port},
                    {-1, R.drawable.pat2_punch_left_2holes_land, R.drawable.pat2_punch_top_2holes_land},
                    {-1, R.drawable.pat2_punch_left_2holes_land, R.drawable.pat2_punch_top_2holes_land},
            },
    };

    /**
     * There are no -1 entries: bindingIndex 0 is left binding and 1 is top binding, so
     * getBindingIcon always returns a drawable when its indices are in range.
     */
    private static final int[][][] bindingIcons = new int[][][]{
            {
                    {R.drawable.pat3_1_left_binding_port, R.drawable.pat3_1_top_binding_port},
                    {R.drawable.pat3_1_left_binding_land, R.drawable.pat3_1_top_binding_land},
                    {R.drawable.pat3_1_left_binding_port, R.drawable.pat3_1_top_binding_port},
                    {R.drawable.pat3_1_left_binding_land, R.drawable.pat3_1_top_binding_land},
                    {R.drawable.pat3_1_left_binding_port, R.drawable.pat3_1_top_binding_port},
                    {R.drawable.pat3_1_left_binding_port, R.drawable.pat3_1_top_binding_port},
            },
            {
                    {R.drawable.pat3_1_left_binding_land, R.drawable.pat3_1_top_binding_land},
                    {R.drawable.pat3_1_left_binding_port, R.drawable.pat3_1_top_binding_port},
                    {R.drawable.pat3_1_left_binding_land, R.drawable.pat3_1_top_binding_land},
                    {R.drawable.pat3_1_left_binding_port, R.drawable.pat3_1_top_binding_port},
                    {R.drawable.pat3_1_left_binding_land, R.drawable.pat3_1_top_binding_land},
                    {R.drawable.pat3_1_left_binding_land, R.drawable.pat3_1_top_binding_land},
            },
    };

    /**
     * Indexed with slotIndex like duplexIcons, but only entry 1 holds a drawable, so
     * getDuplexMarkIcon returns -1 for slotIndex 0 and 2. The first block uses the _port-suffixed
     * drawables and the second block the _land-suffixed ones.
     */
    private static final int[][][] duplexMarkIcons = new int[][][]{
            {
                    {-1, R.drawable.pat3_2_duplex_port_port, -1},
                    {-1, R.drawable.pat3_2_duplex_land_port, -1},
                    {-1, R.drawable.pat3_2_duplex_port_port, -1},
                    {-1, R.drawable.pat3_2_duplex_land_port, -1},
                    {-1, R.drawable.pat3_2_duplex_port_port, -1},
                    {-1, R.drawable.pat3_2_duplex_port_port, -1},
            },
            {
                    {-1, R.drawable.pat3_2_duplex_land_land, -1},
                    {-1, R.drawable.pat3_2_duplex_port_land, -1},
                    {-1, R.drawable.pat3_2_duplex_land_land, -1},
                    {-1, R.drawable.pat3_2_duplex_port_land, -1},
                    {-1, R.drawable.pat3_2_duplex_land_land, -1},
                    {-1, R.drawable.pat3_2_duplex_land_land, -1},
            },
    };

    /**
     * One-dimensional and read with docType directly, so docType must be 0..4.
     */
    private static final int[] docTypeIcons = new int[]{
            R.drawable.pat4_document,
            R.drawable.pat4_photo,
            R.drawable.pat4_dtp,
            R.drawable.pat4_web,
            R.drawable.pat4_cad,
    };

    /**
     * getSortIcon needs sortIndex 0 or 1 and returns -1 for 0.
     */
    private static final int[] sortIcons = new int[]{
            -1, //Off
            R.drawable.pat5_sort_on //On
    };

    /**
     * Follows the same two-entry rule as sortIcons, read with shiftIndex.
     */
    private static final int[] shiftIcons = new int[]{
            -1, //Off
            R.drawable.pat6_shift_on, //On
    };

    /**
     * Row 0 of each block is all -1, and rows 1..5 hold the 2, 4, 6, 9 and 16 pages-per-sheet
     * arrows. arrowIndex 0..3 picks left-top horizontal, left-top vertical, right-top horizontal
     * and right-top vertical. In row 1, entries 0 and 1 share left-to-right and entries 2 and 3
     * share right-to-left. Row 3 of each block uses the opposite port/land form to the other rows.
     */
    private static final int[][][] arrowIcons = new int[][][]{
            {
                    {-1, -1, -1, -1},
                    {R.drawable.pat7_left_2_right, R.drawable.pat7_left_2_right, R.drawable.pat7_right_2_left, R.drawable.pat7_right_2_left},
                    {R.drawable.pat7_left_top_2_horizontal_port_4in1, R.drawable.pat7_left_top_2_vertical_port_4in1, R.drawable.pat7_right_top_2_horizontal_port_4in1, R.drawable.pat7_right_top_2_vertical_port_4in1},
                    {R.drawable.pat7_left_top_2_horizontal_land_6in1, R.drawable.pat7_left_top_2_vertical_land_6in1, R.drawable.pat7_right_top_2_horizontal_land_6in1, R.drawable.pat7_right_top_2_vertical_land_6in1},
                    {R.drawable.pat7_left_top_2_horizontal_port_9in1, R.drawable.pat7_left_top_2_vertical_port_9in1, R.drawable.pat7_right_top_2_horizontal_port_9in1, R.drawable.pat7_right_top_2_vertical_port_9in1},
                    {R.drawable.pat7_left_top_2_horizontal_port_16in1, R.drawable.pat7_left_top_2_vertical_port_16in1, R.drawable.pat7_right_top_2_horizontal_port_16in1, R.drawable.pat7_right_top_2_vertical_port_16in1},
            },
            {
                    {-1, -1, -1, -1},
                    {R.drawable.pat7_left_2_right_land, R.drawable.pat7_left_2_right_land, R.drawable.pat7_right_2_left_land, R.drawable.pat7_right_2_left_land},
                    {R.drawable.pat7_left_top_2_horizontal_land_4in1, R.drawable.pat7_left_top_2_vertical_land_4in1, R.drawable.pat7_right_top_2_horizontal_land_4in1, R.drawable.pat7_right_top_2_vertical_land_4in1},
                    {R.drawable.pat7_left_top_2_horizontal_port_6in1, R.drawable.pat7_left_top_2_vertical_port_6in1, R.drawable.pat7_right_top_2_horizontal_port_6in1, R.drawable.pat7_right_top_2_vertical_port_6in1},
                    {R.drawable.pat7_left_top_2_horizontal_land_9in1, R.drawable.pat7_left_top_2_vertical_land_9in1, R.drawable.pat7_right_top_2_horizontal_land_9in1, R.drawable.pat7_right_top_2_vertical_land_9in1},
                    {R.drawable.pat7_left_top_2_horizontal_land_16in1, R.drawable.pat7_left_top_2_vertical_land_16in1, R.drawable.pat7_right_top_2_horizontal_land_16in1, R.drawable.pat7_right_top_2_vertical_land_16in1},
            },
    };

    /**
     * Selection indices read by the icon getters. Only the 14-argument constructor sets them, and
     * nothing checks them against the table sizes, so a bad value surfaces as an exception in the
     * getter.
     */
    private int slotIndex;
    private int orientation;
    private int arrowIndex;
    private int borderIndex;
    private int fullColorIndex;
    private int stapleIndex;
    private int punchIndex;
    private int bindingIndex;

    /**
     * docType, sortIndex and shiftIndex index the flat tables. copies is only stored and returned:
     * it is 1 from the no-argument constructor and 0 from the String constructor.
     */
    private int docType;
    private int sortIndex;
    private int shiftIndex;
    private int copies;

    /**
     * layoutIndex selects the first table dimension and must be 0 or 1. booklet only gates
     * getSaddleIcon, where 0 means no saddle icon.
     */
    private int layoutIndex;
    private int booklet;

    /**
     * Filled only by the String constructor. The initialisers keep them at 0 for the index
     * constructors, which makes getNupIndex return 0 there.
     */
    private int planesInUse = 0;
    private int impRows = 0;
    private int impColumns = 0;

    /**
     * Public and mutable, and set from the PJL punch commands, with bindingSide 1 for top binding
     * and 0 for left binding.
     */
    public boolean hasPunch = false;
    public int bindingSide = 0;

    /**
     * finishPoints is 2 or 1 when hasFinish is true, and stays 0 otherwise.
     */
    public boolean hasFinish = false;
    public int finishPoints = 0;

    /**
     * Example: layoutIndex 0, orientation 1 and slotIndex 2 return the booklet_port drawable from
     * row 1 of the first block. The other three-dimensional getters below use the same lookup.
     */
    public int getDuplexIcon() {
        return duplexIcons[layoutIndex][orientation][slotIndex];
    }

    public int getFullColorIcon() {
        return fullColorIcons[layoutIndex][orientation][fullColorIndex];
    }

    public int getBorderIcon() {
        return borderIcons[layoutIndex][orientation][borderIndex];
    }

    public int getStapleIcon() {
        return stapleIcons[layoutIndex][orientation][stapleIndex];
    }

    public int getPunchIcon() {
        return punchIcons[layoutIndex][orientation][punchIndex];
    }

    /**
     * The booklet check comes first, so with booklet 0 the array is never read, and out-of-range
     * indices return -1 instead of throwing.
     */
    public int getSaddleIcon() {
        return booklet == 0 ? -1 : saddleIcons[layoutIndex][orientation][slotIndex];
    }

    public int getBindingIcon() {
        return bindingIcons[layoutIndex][orientation][bindingIndex];
    }

    /**
     * Shares slotIndex with getDuplexIcon: slotIndex 2 gives the booklet drawable there but -1
     * here, and only 1 yields a mark.
     */
    public int getDuplexMarkIcon() {
        return duplexMarkIcons[layoutIndex][orientation][slotIndex];
    }

    /**
     * Throws for any docType outside 0..4.
     */
    public int getDocTypeIcon() {
        return docTypeIcons[docType];
    }

    public int getSortIcon() {
        return sortIcons[sortIndex];
    }

    public int getShiftIcon() {
        return shiftIcons[shiftIndex];
    }

    /**
     * Returns -1 whenever orientation is 0, because row 0 of both blocks is all -1.
     */
    public int getArrowIcon() {
        return arrowIcons[layoutIndex][orientation][arrowIndex];
    }

    public int getCopies() {
        return this.copies;
    }

    public int getDocType() {
        return docType;
    }

    /**
     * Starts with every index at 0 and copies at 1. This gives the simplex/duplex port drawable
     * from getDuplexIcon and no saddle icon, because booklet is 0.
     */
    public PrintLayout() {
        this(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0);
    }

    /**
     * Stores all fourteen values as given, in the order slot, orientation, arrow, border, colour,
     * staple, punch, binding, docType, sort, shift, copies, layoutIndex, booklet. No check is
     * done, and the PJL-derived fields keep their initial 0 and false.
     */
    @SuppressWarnings("SameParameterValue")
    public PrintLayout(int slotIndex, int orientation, int arrowIndex, int borderIndex, int fullColorIndex, int stapleIndex, int punchIndex, int bindingIndex,
                       int docType, int sortIndex, int shiftIndex, int copies, int layoutIndex, int booklet) {
        this.slotIndex = slotIndex;
        this.orientation = orientation;
        this.arrowIndex = arrowIndex;
        this.borderIndex = borderIndex;
        this.fullColorIndex = fullColorIndex;
        this.stapleIndex = stapleIndex;
        this.punchIndex = punchIndex;
        this.bindingIndex = bindingIndex;

        this.docType = docType;
        this.sortIndex = sortIndex;
        this.shiftIndex = shiftIndex;
        this.copies = copies;

        this.layoutIndex = layoutIndex;
        this.booklet = booklet;

    }

    /**
     * Parses a PJL command text by plain substring search, so a command is found anywhere in the
     * text but must match the exact spacing "= " used below. When the text lacks a command, the
     * matching field stays at its default.
     */
    public PrintLayout(String textProperty) {
        // set default values
        this.hasPunch = false;
        this.bindingSide = 0;
        this.hasFinish = false;
        this.finishPoints = 0;
        this.planesInUse = 0;
        this.impRows = 0;
        this.impColumns = 0;

        // TextUtils.isEmpty is true for null and for an empty string, so both inputs keep every
        // default.
        if (!TextUtils.isEmpty(textProperty)) {
            // Punching needs both commands to be present. If only one appears, hasPunch stays
            // false and the binding check here is skipped.
            if ((-1 < textProperty.indexOf("@PJL SET PUNCH = ON")) && (-1 < textProperty.indexOf("@PJL SET PUNCHNUM = 2"))) {
                this.hasPunch = true;

                // TOP is tested before LEFT, so when both appear top binding (1) wins. When
                // neither appears, bindingSide stays 0.
                if (-1 < textProperty.indexOf("@PJL SET BINDING = TOP")) {
                    this.bindingSide = 1;
                } else if (-1 < textProperty.indexOf("@PJL SET BINDING = LEFT")) {
                    this.bindingSide = 0;
                }
            }

            // ANY2POINT is tested first, so if both finish commands appear, finishPoints is 2.
            if (-1 < textProperty.indexOf("@PJL SET FINISH = ANY2POINT")) {
                this.hasFinish = true;
                this.finishPoints = 2;
            } else if (-1 < textProperty.indexOf("@PJL SET FINISH = LEFT1POINT")) {
                this.hasFinish = true;
                this.finishPoints = 1;
            }

            // Re-runs the same binding test, so bindingSide comes from the text when punching or
            // finishing is found, and stays 0 when neither is. Running the test twice gives the
            // same answer.
            if (this.hasFinish) {
                if (-1 < textProperty.indexOf("@PJL SET BINDING = TOP")) {
                    this.bindingSide = 1;
                } else if (-1 < textProperty.indexOf("@PJL SET BINDING = LEFT")) {
                    this.bindingSide = 0;
                }
            }

            // PLANESINUSE = 1 maps to 1 and PLANESINUSE = 3 maps to 0. Any other value, or no
            // command, leaves 0, so only = 1 yields a non-zero result.
            if (-1 < textProperty.indexOf("@PJL SET PLANESINUSE = 1")) {
                this.planesInUse = 1;
            } else if (-1 < textProperty.indexOf("@PJL SET PLANESINUSE = 3")) {
                this.planesInUse = 0;
            }

            // indexOf returns the first occurrence, so only the first IMPCOLUMNS command counts.
            int pos = textProperty.indexOf("@PJL SET IMPCOLUMNS");
            if (-1 < pos) {
                String snippet = textProperty.substring(pos);
                // pos now counts from the marker, not from the start of the text, and the prefix
                // is 22 characters long. For "@PJL SET IMPCOLUMNS = 3", the character at offset 22
                // is "3", so impColumns becomes 3. If the text ends at that offset, substring
                // throws; if a non-digit stands there, parseInt throws; either exception
                // propagates out of the constructor.
                pos = "@PJL SET IMPCOLUMNS = ".length();

                // retrieve 1 digit (1..9) from the marker plus offset
                this.impColumns = Integer.parseInt(snippet.substring(pos, pos + 1));
            }

            pos = textProperty.indexOf("@PJL SET IMPROWS");
            if (-1 < pos) {
                String snippet = textProperty.substring(pos);
                // The prefix here is 19 characters long, so "@PJL SET IMPROWS = 2" gives impRows
                // 2. The same exceptions apply when that character is missing or is not a digit.
                pos = "@PJL SET IMPROWS = ".length();

                // retrieve 1 digit (1..9) from the marker plus offset
                this.impRows = Integer.parseInt(snippet.substring(pos, pos + 1));
            }
        }
    }

    /**
     * Returns 1 only when the text contained PLANESINUSE = 1, and 0 otherwise, including for the
     * index constructors.
     */
    public int getPlanesInUse() {
        return this.planesInUse;
    }

    /**
     * Returns 0..5, the same range as the six rows in each block of the icon tables.
     */
    public int getNupIndex() {
        // map the number of pages per sheet (rows * columns) to the icon index
        int ret_val = 0;
        // Example: 2 rows by 3 columns gives 6 and index 3, and 4 by 4 gives 16 and index 5.
        switch (this.impRows * this.impColumns) {
            case 2:
                ret_val = 1;
                break;
            case 4:
                ret_val = 2;
                break;
            case 6:
                ret_val = 3;
                break;
            case 9:
                ret_val = 4;
                break;
            case 16:
                ret_val = 5;
                break;
            // Any other product falls through to 0, including 0 when a command is missing, and 1,
            // 3 or 8.
            default:
                break;
        }
        return ret_val;
    }
}
