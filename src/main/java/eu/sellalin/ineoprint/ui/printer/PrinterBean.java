/*
 * Mutable settings holder for one printer. It carries identity (name, address, location, object
 * id), print options mostly kept as text such as "true"/"false" or numbers, job counts, and
 * username, password and domain strings. Two beans are equal when printerName and ipAddress match,
 * whatever their other settings. clone gives a field-by-field copy.
 */
package eu.sellalin.ineoprint.ui.printer;

public class PrinterBean
implements Cloneable {
    /**
     * Appears only in toString and has no getter or setter in this class.
     */
    private int id;
    private String printerName;
    private String ipAddress;
    private String locate;
    private String sysObjectId;
    /**
     * copies, sides, priority and retryCount are not initialised, so they start at 0.
     */
    private int copies;
    private int sides;
    private int priority;
    private int retryCount;
    /**
     * Switch options are stored as the text "true" or "false". duplex, qty and collate start on;
     * punch, color, staple and secure start off.
     */
    private String duplex = "true";
    private String qty = "true";
    /**
     * The quantity is held as text and starts at "1".
     */
    private String qtyNum = "1";
    private String punch = "false";
    private String collate = "true";
    private String color = "false";
    private String staple = "false";
    /**
     * These numeric options are held as text and each starts at "0".
     */
    private String paperSize = "0";
    /**
     * impColumns and impRows have setters but no getters here, so outside code can write them but
     * not read them back.
     */
    private String impColumns = "0";
    private String impRows = "0";
    private String pageOrder = "0";
    private String border = "0";
    private String scaling = "0";
    private String orientation = "0";
    /**
     * printMode and quality are ints that start at 1, unlike the text options.
     */
    private int printMode = 1;
    private int quality = 1;
    /**
     * Normally numeric text; getRotation turns a stored "false" into "0".
     */
    private String rotation = "0";
    private String note = "";
    private String comment = "";
    private String secure = "false";
    /**
     * timeout and retries are text starting at "0". retries is a separate value from the int
     * retryCount.
     */
    private String timeout = "0";
    private String username = "";
    private String retries = "0";
    /**
     * Kept as an ordinary string and left out of toString.
     */
    private String password = "";
    private String domain = "";
    private int pageCount = 0;
    private String serverUri = "";
    private String queueName = "";
    /**
     * The only public field; it has a setter but no getter.
     */
    public String description = "";
    /**
     * layout and sortOrder have no accessors in this class, so they keep their defaults of 0 and
     * "" unless set from within.
     */
    private int layout = 0;
    private String sortOrder = "";
    private int printRange = 0;
    /**
     * These three are given values in the constructor: 0 for xOffset and yOffset, and 1 for zoom.
     */
    private int xOffset;
    private int yOffset;
    private int zoom;
    /**
     * Starts as "public" and has no accessors here.
     */
    private String visibility = "public";
    private int scale = 0;
    private String owner = "";
    private String shareName = "";

    public PrinterBean() {
        this.xOffset = 0;
        this.yOffset = 0;
        this.zoom = 1;
    }

    /**
     * Only printerName and ipAddress are compared. If the argument's printerName is null, or its
     * ipAddress is null once the names match, this throws NullPointerException. A null in this
     * bean against non-null values in the argument just yields false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PrinterBean) {
            PrinterBean bean = (PrinterBean)obj;
            if (bean.printerName.equals(this.printerName) && bean.ipAddress.equals(this.ipAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists id, the identity fields and four options. Credentials and the remaining settings are
     * left out.
     */
    @Override
    public String toString() {
        return "PrinterBean [id=" + this.id + ", printerName=" + this.printerName + ", ipAddress=" + this.ipAddress + ", locate=" + this.locate + ", sysObjectID=" + this.sysObjectId + ", duplex=" + this.duplex + ", qty=" + this.qty + ", qty_num=" + this.qtyNum + ", punch=" + this.punch + "]";
    }

    public String getPrinterName() {
        return this.printerName;
    }

    /**
     * A null name here later makes equals throw when this bean is the argument.
     */
    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getLocate() {
        return this.locate;
    }

    public void setLocate(String locate) {
        this.locate = locate;
    }

    public String getSysObjectId() {
        return this.sysObjectId;
    }

    public void setSysObjectId(String sysObjectId) {
        this.sysObjectId = sysObjectId;
    }

    public String getDuplex() {
        return this.duplex;
    }

    public void setDuplex(String duplex) {
        this.duplex = duplex;
    }

    public String getQty() {
        return this.qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getQtyNum() {
        return this.qtyNum;
    }

    public void setQtyNum(String qtyNum) {
        this.qtyNum = qtyNum;
    }

    public String getPunch() {
        return this.punch;
    }

    public void setPunch(String punch) {
        this.punch = punch;
    }

    public String getCollate() {
        return this.collate;
    }

    public void setCollate(String collate) {
        this.collate = collate;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStaple() {
        return this.staple;
    }

    public void setStaple(String staple) {
        this.staple = staple;
    }

    public String getPaperSize() {
        return this.paperSize;
    }

    public void setPaperSize(String paperSize) {
        this.paperSize = paperSize;
    }

    public void setImpColumns(String impColumns) {
        this.impColumns = impColumns;
    }

    public void setImpRows(String impRows) {
        this.impRows = impRows;
    }

    public String getPageOrder() {
        return this.pageOrder;
    }

    public void setPageOrder(String pageOrder) {
        this.pageOrder = pageOrder;
    }

    public String getBorder() {
        return this.border;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public String getScaling() {
        return this.scaling;
    }

    public void setScaling(String scaling) {
        this.scaling = scaling;
    }

    public String getOrientation() {
        return this.orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setPrintMode(int printMode) {
        this.printMode = printMode;
    }

    public int getPrintMode() {
        return this.printMode;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return this.quality;
    }

    /**
     * Has a side effect: a stored "false" is rewritten to "0" before returning. So
     * setRotation("false") followed by getRotation() yields "0", and the field keeps "0"
     * afterwards. A null rotation throws NullPointerException here.
     */
    public String getRotation() {
        if (this.rotation.equals("false")) {
            this.rotation = "0";
        }
        return this.rotation;
    }

    public void setRotation(String rotation) {
        this.rotation = rotation;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the stored text, such as "true" or "false", not a boolean.
     */
    public String isSecure() {
        return this.secure;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }

    public String getTimeout() {
        return this.timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns 0 until setCopies is called.
     */
    public int getCopies() {
        return this.copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRetries() {
        return this.retries;
    }

    public void setRetries(String retries) {
        this.retries = retries;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * pageCount starts at 0.
     */
    public int getPageCount() {
        return this.pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getServerUri() {
        return this.serverUri;
    }

    public void setServerUri(String serverUri) {
        this.serverUri = serverUri;
    }

    public String getQueueName() {
        return this.queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * printRange starts at 0.
     */
    public int getPrintRange() {
        return this.printRange;
    }

    public void setPrintRange(int printRange) {
        this.printRange = printRange;
    }

    public int getSides() {
        return this.sides;
    }

    public void setSides(int sides) {
        this.sides = sides;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Independent of getRetries; the int and text retry values are never synchronised.
     */
    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getXOffset() {
        return this.xOffset;
    }

    public void setXOffset(int offset) {
        this.xOffset = offset;
    }

    public int getYOffset() {
        return this.yOffset;
    }

    public void setYOffset(int offset) {
        this.yOffset = offset;
    }

    /**
     * Returns 1 unless setZoom has changed it.
     */
    public int getZoom() {
        return this.zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * scale starts at 0.
     */
    public int getScale() {
        return this.scale;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * owner starts as an empty string, as does shareName.
     */
    public String getOwner() {
        return this.owner;
    }

    public String getShareName() {
        return this.shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    /**
     * Copies every field into a new bean. All fields are primitives or immutable strings, so the
     * copy and the original share no mutable state.
     */
    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        }
        catch (CloneNotSupportedException e) {
            // empty catch block
        }
        return obj;
    }
}
