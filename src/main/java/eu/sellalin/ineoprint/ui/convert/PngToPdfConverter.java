package eu.sellalin.ineoprint.ui.convert;

import android.graphics.BitmapFactory;

import com.kmbt.pagescopemobile.NativeLibrary;

import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * This class converts PNG to PDF.
 */
public class PngToPdfConverter {

    private final static String TAG = PngToPdfConverter.class.getSimpleName();
    int counter=0;
    boolean flag=false;
    public int invokeWithSingleArg(String functionId,String path,int srcType,int dstType){

        // A single path is passed as a one-element array with count 1.
        String[] paths = {path};
        return new NativeLibrary().invokeNativeFunction(functionId, paths, paths.length,srcType,dstType);
    }
    public int probeFile(String functionId,String[] path,int dstType){

        BitmapFactory.Options options = new BitmapFactory.Options();

       options.inJustDecodeBounds = true;
        // dstType goes in the fourth argument, with 1 always passed as the fifth.
        return new NativeLibrary().invokeNativeFunction(functionId, path,path.length, dstType,1);
    }

    /**
     * This function converts from PNG format to PDF format.
     * @param convertType Type of conversion
     * @param srcPath list of source PNGs
     * @param dstPath passed on to the native function
     * @param reserve passed on to the native function
     * @return 1 if srcPath is null, otherwise the result of the native function
     */
    public int convertPngToPdf(String convertType, String[] srcPath, int dstPath, int reserve){
        int ret;

        // Only null is rejected; an empty array still reaches the native call with count 0.
        if (srcPath == null) {
            Logger.logError(TAG, "srcPath is null at changePNGtoPDF()");
            ret = 1;
        } else {
            ret = new NativeLibrary().invokeNativeFunction(convertType, srcPath, srcPath.length, dstPath,reserve);

        }
        return ret;

    }
    /**
     * Empty constructor
     */
    public PngToPdfConverter() {
    }

    /**
     * Constructor that does nothing with its arguments.
     */
    public PngToPdfConverter(String srcPath, String dstPath, String reserve) {
    }


}
