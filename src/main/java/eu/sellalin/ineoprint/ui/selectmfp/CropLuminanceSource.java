package eu.sellalin.ineoprint.ui.selectmfp;

import com.google.zxing.LuminanceSource;

/**
 * Treats data as one byte per pixel, rows dataWidth bytes apart, and exposes a width by height
 * window starting at left, top.
 */
public final class CropLuminanceSource extends LuminanceSource {

    private final byte[] data;
    private final int dataWidth;
    private final int dataHeight;
    private final int left;
    private final int top;

    public CropLuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height, boolean reverseHorizontal) {
        super(width, height);

        // The crop must satisfy left + width <= dataWidth and top + height <= dataHeight.
        if (left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }

        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
        
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return null;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();

        // If the caller asks for the entire underlying image, give them the original data.
        if (width == dataWidth && height == dataHeight) {
            // This is the caller's own array, not a copy. The bounds check forces left and top to
            // 0 here.
            return data;
        }

        // Example: dataWidth 640, left 100, top 50, width 200, height 100 gives a start of
        // 50*640+100 = 32100. Each of the 100 rows copies 200 bytes and moves on by 640.
        int area = width * height;
        byte[] matrix = new byte[area];
        int inputOffset = top * dataWidth + left;

        // If the width matches the full width of the underlying data, perform a single copy.
        if (width == dataWidth) {
            // With width equal to dataWidth, left must be 0, so the rows are contiguous.
            System.arraycopy(data, inputOffset, matrix, 0, area);
            return matrix;
        }

        // Otherwise copy one cropped row at a time.
        byte[] yuv = data;
        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
            inputOffset += dataWidth;
        }
        return matrix;
    }

    @Override
    public boolean isCropSupported() {
        return false;
    }
}
