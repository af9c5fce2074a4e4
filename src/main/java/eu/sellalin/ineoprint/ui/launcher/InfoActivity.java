package eu.sellalin.ineoprint.ui.launcher;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.WebBaseActivity;

/**
 * <情報画面>
 *
 */
public class InfoActivity extends WebBaseActivity {


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.info_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean ret = false;
        if (R.id.km_lancher_home_menu_help == item.getItemId()) {
			Intent intent = new Intent();
			intent.setClass(this, HelpActivity.class);
			this.startActivity(intent);
			finish();
            ret = true;
		} else {
            ret = super.onOptionsItemSelected(item);
		}
        return ret;
    }

	@Override
	protected String buildContent(WebView webView) {
		String content = readRawResource(R.raw.info);
		if(content != null) {

	        content = replaceTagContent(content, "localize_appname",
	                        "ineoPRINT");

	        PackageInfo packageInfo = null;
	        String packageName = getPackageName();
	        try {
	            packageInfo = getPackageManager().getPackageInfo(
	                    packageName, PackageManager.GET_META_DATA);
	            // If the package lookup fails, the version tag keeps the template's own text and
	            // the other replacements still run.
	            content = replaceTagContent(
	                    content, "localize_version",
	                    getString(R.string.menu_version)
	                            + packageInfo.versionName);
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }

	        content = replaceTagContent(content, "localize_copyright",
                    String.format("%s<br>%s<br>%s<br>",
                    getString(R.string.menu_copyright),
                    getString(R.string.menu_copyright1),
                    getString(R.string.menu_copyright2)));
	        content = replaceTagContent(content, "localize_legal",
	                getString(R.string.menu_legal_info));
	        content = replaceTagContent(content, "localize_buildno",
	                getString(R.string.menu_buildno_info));

	        webView.loadDataWithBaseURL("about:blank", content,
	                        "text/html", "utf-8", null);
		}
		return getString(R.raw.info);
	}

    /**
     * Replaces the text between the first '>' and the first '</' after the first occurrence of
     * findTag. For example, `<span class="localize_version">v</span>` with "Ver 2" becomes `<span
     * class="localize_version">Ver 2</span>`: '>' sits 17 characters after the marker and '</' 19
     * after it. replaceString is inserted as raw HTML.
     */
    private String replaceTagContent(final String target,
            final String findTag, final String replaceString) {
        int tagPosition = target.indexOf(findTag);
        // With no marker, the template is returned unchanged.
        if (tagPosition == -1) {
            return target;
        }
        StringBuffer temp0 = new StringBuffer(
                target.substring(0, tagPosition));
        StringBuffer temp1 = new StringBuffer(
        		target.substring(tagPosition));
        int startTagContent = temp1.indexOf(">");
        int endTagContent = temp1.indexOf("</");
        // If either delimiter is missing, or '</' comes before '>', nothing is replaced and the
        // text is only rejoined.
        if (startTagContent != -1 && endTagContent != -1
                && startTagContent < endTagContent) {
            temp1 = temp1.replace(startTagContent + 1, endTagContent,
                    replaceString);
        }
        return temp0.append(temp1).toString();
    }
}
