/*
 * Writes two single-colour PNG pages into app storage, converts them with PngToPdfConverter and
 * opens the result with PDFBox to count its pages. A return code of 0 comes with a successful
 * conversion, and 1 is what a null image list gives.
 */
package eu.sellalin.ineoprint.ui.convert;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.test.core.app.ApplicationProvider;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Page images of a web page or mail become one PDF, one page per image. */
@RunWith(RobolectricTestRunner.class)
public class PngToPdfConverterTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    private String png(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // Each page is a 120 by 200 bitmap filled with one colour and saved as PNG. PNG is
        // lossless, so the quality of 100 does not change the output.
        Bitmap bitmap = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    @Test
    public void pageImagesBecomeOnePdf() throws Exception {
        String pdf = new File(app.getFilesDir(), "page.pdf").getPath();
        String[] pages = {png("page1.png"), png("page2.png")};

        // Checks one page per image: two images in, two pages out.
        assertEquals(0, new PngToPdfConverter().convertPngToPdf(pdf, pages, 0, 1));

        try (PDDocument doc = Loader.loadPDF(new File(pdf))) {
            assertEquals(2, doc.getNumberOfPages());
        }
        // without source images nothing is converted
        assertEquals(1, new PngToPdfConverter().convertPngToPdf(pdf, null, 0, 1));
    }
}
