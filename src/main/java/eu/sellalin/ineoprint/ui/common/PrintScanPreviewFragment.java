/*
 * Shows a swipeable preview of files to print or scan in a ViewPager, switching between a file
 * adapter with one page per path and a single-page message adapter. loadFiles clears the preview,
 * checks and appends the new paths, then starts ConvertTask, which rewrites bmp, png and gif
 * entries into jpg copies under the scan temp folder and afterwards sets a FilePagerAdapter over
 * the updated list. previewPaths doubles as the lock shared by the adapter's page count, the
 * conversion and temp-file cleanup. Both path lists survive recreation through the saved state,
 * and the jpg copies are deleted only from onDestroy when the hosting activity is finishing.
 * Subclasses can override onAdapterChanged, which runs after each adapter swap.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;

import java.io.File;
import java.util.ArrayList;

public class PrintScanPreviewFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private static final String TAG = PrintScanPreviewFragment.class.getName();
	/**
	 * Adapter last chosen by this fragment; onCreateView keeps it when it is not null, so one set
	 * before the view exists is still used.
	 */
	protected SimplePagerAdapter adapter = null;
	protected ViewPager viewPager = null;
	/**
	 * Paths shown one per page, in order; the list object is also the monitor for the conversion,
	 * cleanup, addPaths and FilePagerAdapter.getCount.
	 */
	protected ArrayList<String> previewPaths = new ArrayList<String>();
	/**
	 * Absolute paths of jpg copies written by ConvertTask, which removeTmpFiles2 deletes.
	 */
	private ArrayList<String> tmpFiles = new ArrayList<String>();
	private Handler handler = new Handler();
	private ConvertTask convertTask = null;
	private PSMCallback listener = null;
	/**
	 * Scan temp folder that receives converted jpgs; it is set in onCreate, before which
	 * ConvertTask has no folder to write to.
	 */
	private String outputDir = null;

	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		// Restores both lists after recreation, using the same keys as onSaveInstanceState.
		if(savedInstanceState != null){
			previewPaths = savedInstanceState.getStringArrayList("mPreviewList");
			tmpFiles = savedInstanceState.getStringArrayList("mTmpFileList");
		}

		outputDir = StorageFolders.getInstance().getScanTempFolder();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View view = inflater.inflate(R.layout.print_preview_fragment, container, false);

		if(view != null){

			ViewPager p = (ViewPager)view.findViewById(R.id.print_preview_fragment_pager);

			if(p != null){

				p.setOnPageChangeListener(this);

				// Picks file pages when paths exist, otherwise a one-page placeholder message.
				if(adapter == null){

					int previewCount = previewPaths.size();

					if(previewCount > 0){
						adapter = new FilePagerAdapter();
					} else {
						adapter = new MessagePagerAdapter(getString(R.string.preview_image_contentDescription));
					}
				}

				p.setAdapter(adapter);

				viewPager = p;

				// Lets subclasses react to the adapter that is now showing.
				onAdapterChanged();

			}

		}

		return view;
	}

	public void onSaveInstanceState(Bundle oustate){

		oustate.putStringArrayList("mPreviewList", previewPaths);
		oustate.putStringArrayList("mTmpFileList", tmpFiles);

		super.onSaveInstanceState(oustate);

	}

	public void onDestroy(){

		super.onDestroy();

		Activity activity = getActivity();

		// Temp jpgs are removed only on a real finish; on a configuration change the activity is
		// not finishing, and the restored tmpFiles still point at the copies.
		if((activity != null) && (activity.isFinishing())){

			removeTmpFiles2();

		}

	}

	/**
	 * Order matters: resetPreview empties the list so the new paths replace rather than extend the
	 * old ones, and the task starts only after addPaths because it converts whatever previewPaths
	 * holds at that point.
	 */
	public void loadFiles(String []paths, String serviceName){
		resetPreview();
		addPaths(paths);
		convertTask = new ConvertTask();
		convertTask.activate();
	}

	public void showCompletionMessage(){

		// Does nothing until onCreateView has set viewPager.
		if(viewPager != null){
			// Replaces all previews with one completion page that shows the large pdf icon.
			adapter = new MessagePagerAdapter(getString(R.string.scan_incorporation_pdf_complete_message), getResources().getDrawable(R.drawable.document_icon_pdf_big));
			viewPager.setAdapter(adapter);

			onAdapterChanged();
		}

	}

	public void resetPreview(){

		clearPaths();

		// Frees the bitmaps of the pages the pager currently holds before the new adapter drops
		// them; clearing each background's callback detaches it from the view.
		if(viewPager != null){
			int childCount = viewPager.getChildCount();
			for(int i = 0; i < childCount; i++){
				View view = viewPager.getChildAt(i);
				if(view != null){
					PrintScanPreviewView child = (PrintScanPreviewView)view.findViewById(R.id.print_preview_item_view);
					if(child != null){
						child.recycleDrawable();
						Drawable bkgDrawable = child.getBackground();
						if(bkgDrawable != null){
							bkgDrawable.setCallback(null);
						}
					}
				}
			}
		}

		// The placeholder is swapped in only while resumed; otherwise the adapter field keeps its
		// previous value.
		if(isResumed()){

			adapter = new MessagePagerAdapter(getString(R.string.preview_image_contentDescription));

			if(viewPager != null){
				viewPager.setAdapter(adapter);
				onAdapterChanged();
			}
		}

	}

	/**
	 * Returns an empty string, not null, when no preview is listed.
	 */
	public String getFirstPath(){

		if(previewPaths.size() == 0){
			return "";
		}

		return previewPaths.get(0);
	}

	/**
	 * Adds every path or none: the whole array is checked before anything is added, so one bad
	 * entry leaves previewPaths unchanged, which is empty when called from loadFiles.
	 */
	protected void addPaths(String[] formats){

		if(formats == null){
			// No files to print
			Log.w(TAG, "updateAll() Parameter is null.");
			// Only the field changes here; the pager shows this message once onCreateView passes
			// the field to setAdapter.
			if(isResumed()){
				adapter = new MessagePagerAdapter(getString(R.string.image_contentDescription));
			}
			return;
		}

		for(String path : formats){
			// A path is accepted only if it is non-empty and names an existing regular file; a
			// directory is rejected.
			if(TextUtils.isEmpty(path) || (!new File(path).exists()) || (!new File(path).isFile())){
				Log.w(TAG, "updateAll() File not exists.");
				if(isResumed()){
					adapter = new MessagePagerAdapter(getString(R.string.image_contentDescription));
				}
				return;
			}
		}

		synchronized(previewPaths){
			for(String path : formats){
				previewPaths.add(path);
			}
		}

	}

	public int getPreviewCount(){
		return previewPaths.size();
	}

	/**
	 * Deletes each recorded jpg, logging failures without stopping, then empties the list; holding
	 * previewPaths makes it wait for a running conversion that is adding entries.
	 */
	private void removeTmpFiles2(){
		synchronized(previewPaths){
			for(String path : tmpFiles){
				File tmpFile = new File(path);
				if(!tmpFile.delete()){
					Log.w(TAG, "removeTmpFiles() Failed to delete. > " + tmpFile.getAbsolutePath());
				}
			}
			tmpFiles.clear();
		}
	}

	public void setListener(PSMCallback listener){
		this.listener = listener;
	}

	/**
	 * Runs the format conversions off the UI thread, holding previewPaths as a lock, so the lists
	 * are not changed while it works. A successful conversion replaces the entry in previewPaths
	 * with the jpg path and records the jpg as a temp file. A failed one keeps the original path.
	 */
	class ConvertTask extends PSMAsyncTask<Void, Void, Void>{

		protected Void doInBackground(Void...targets){
			synchronized(previewPaths){
				return(convertImages(targets));
			}
		}

		protected Void convertImages(Void...targets){

			// Walks by index so each entry can be replaced in place; the size is read once because
			// the loop never adds or removes entries.
			int previewSize = previewPaths.size();
			for(int i = 0; i < previewSize; i++){

				File orgFile = new File(previewPaths.get(i));

				// Missing or non-file entries are left unchanged.
				if((!orgFile.exists()) || (!orgFile.isFile())){
					continue;
				}

				// Extensions are matched on the lowercased name, so .BMP counts too; any other
				// extension is kept as it is.
				if(orgFile.getName().toLowerCase().endsWith(".bmp")){

					// The output name is the lowercased file name with every .bmp replaced, e.g.
					// Scan.BMP becomes scan.jpg inside outputDir, and a.bmp.bmp becomes a.jpg.jpg.
					File jpgFile = new File(outputDir, orgFile.getName().toLowerCase().replace(".bmp", ".jpg"));

					// NDK bmp to jpeg
					int ret = Util.convertBmp2Jpeg(orgFile.getAbsolutePath(), jpgFile.getAbsolutePath());

					// Only a return value of 0 swaps in the jpg path; any other value keeps the
					// original path and records no temp file.
					if(ret == 0){

						// Replace the path with the converted file
						previewPaths.set(i, jpgFile.getAbsolutePath());

						// Add tmp file
						tmpFiles.add(jpgFile.getAbsolutePath());

					} else {

						Log.w(TAG, "doInBackground() > Failed to convert. (bmp -> jpg)");

					}

				} else if(orgFile.getName().toLowerCase().endsWith(".png")){

					// Same naming rule as for bmp, e.g. Photo.PNG becomes photo.jpg.
					File jpgFile = new File(outputDir, orgFile.getName().toLowerCase().replace(".png", ".jpg"));

					// NDK png to jpeg
					int ret = Util.convertPng2Jpeg(orgFile.getAbsolutePath(), jpgFile.getAbsolutePath());

					if(ret == 0){

						// Replace the path with the converted file
						previewPaths.set(i, jpgFile.getAbsolutePath());

						// Add tmp file
						tmpFiles.add(jpgFile.getAbsolutePath());

					} else {

						Log.w(TAG, "doInBackground() > Failed to convert. (png -> jpg)");

					}

				} else if(orgFile.getName().toLowerCase().endsWith(".gif")){

					// Same naming rule again, e.g. anim.gif becomes anim.jpg.
					File jpgFile = new File(outputDir, orgFile.getName().toLowerCase().replace(".gif", ".jpg"));

					// NDK gif to jpeg
					int ret = Util.convertGif2Jpeg(orgFile.getAbsolutePath(), jpgFile.getAbsolutePath());

					if(ret == 0){

						// Replace the path with the converted file
						previewPaths.set(i, jpgFile.getAbsolutePath());

						// Add tmp file
						tmpFiles.add(jpgFile.getAbsolutePath());

					} else {

						Log.w(TAG, "doInBackground() > Failed to convert. (gif -> jpg)");

					}

				}

			}

			return(null);
		}

		protected void onPostExecute(Void result){
			// onPostExecute hands off to onConverted, which calls the base onPostExecute before
			// updating the pager.
			onConverted(result);
		}

		protected void onConverted(Void target){

			super.onPostExecute(target);

			if(viewPager != null){
				// A fresh FilePagerAdapter makes every page rebuild from the converted paths; it
				// is set on the pager only, and the adapter field keeps its previous value.
				viewPager.setAdapter(new FilePagerAdapter());
				onAdapterChanged();
			}

		}

	}

	protected void clearPaths(){
		synchronized(previewPaths){
			previewPaths.clear();
		}
	}

	/**
	 * Empty hook run after each adapter swap; subclasses override it.
	 */
	protected void onAdapterChanged(){
	}

	/**
	 * Shows one page per entry of previewPaths, reading the list live rather than from a copy.
	 */
	public class FilePagerAdapter extends SimplePagerAdapter {

		protected FilePagerAdapter(){

		}

		public int getCount(){

			// Waits while ConvertTask holds the same lock, so the count never reflects a
			// conversion that is halfway through.
			synchronized(previewPaths){
				return(previewPaths.size());
			}

		}

		public Object instantiateItem(ViewGroup container, int position){

			// Inflated without a parent; it is added to the container explicitly below.
			View view = getActivity().getLayoutInflater().inflate(R.layout.print_preview_item, null);

			if(view != null){

				File data = new File(previewPaths.get(position));
				// A regular file shows its image; anything else shows the progress spinner in its
				// place.
				if((data != null) && (data.isFile())){

					// Hide message
					View msg = view.findViewById(R.id.print_preview_item_message);
					if(msg != null){
						msg.setVisibility(View.GONE);
					}

					// Hide progress
					View progress = view.findViewById(R.id.print_preview_item_progress);
					if(progress != null){
						progress.setVisibility(View.GONE);
					}

					// Show preview view
					View previewView = view.findViewById(R.id.print_preview_item_view);
					if(previewView != null){
						previewView.setVisibility(View.VISIBLE);

						try{
							// When the file does not decode as a bitmap, e.g. a pdf, a document
							// icon chosen by extension is used instead.
							Drawable drawable = loadScaledBitmap(data.getAbsolutePath());
							if(drawable == null){
								// get Document Icon
								drawable = getDocumentIcon(data.getName().toLowerCase());
								if(drawable == null){
									Log.w(TAG, "PreviewPagerAdapter#instantiateItem() Drawable is null.");
									Log.w(TAG, "PreviewPagerAdapter#instantiateItem() exists " + data.exists());
									Log.w(TAG, "PreviewPagerAdapter#instantiateItem() " + data.getAbsolutePath());
								}
							}
							((PrintScanPreviewView)previewView).setDrawable(drawable);
						} catch (OutOfMemoryError oome){
							// Running out of memory on a large image leaves this page without a
							// picture, but the page is still added and the pager keeps working.
							Log.e(TAG, "PreviewPagerAdapter#instantiateItem() > " + oome.getMessage());
							oome.printStackTrace();
							System.gc();
						}

					}

				} else {

					// Hide message
					View msg = view.findViewById(R.id.print_preview_item_message);
					if(msg != null){
						msg.setVisibility(View.GONE);
					}

					// Show progress
					View progress = view.findViewById(R.id.print_preview_item_progress);
					if(progress != null){
						progress.setVisibility(View.VISIBLE);
					}

					// Hide preview view
					View previewView = view.findViewById(R.id.print_preview_item_view);
					if(previewView != null){
						previewView.setVisibility(View.GONE);
					}

				}

			}

			// The page view must be added to the container; it is also returned as the page key,
			// which destroyItem receives and removes.
			container.addView(view);

			return(view);
		}

		public void destroyItem(ViewGroup container, int position, Object object){
			((ViewPager)container).removeView((View)object);
		}

		private Drawable loadScaledBitmap(String path){

			// Sampling aims the decoded size near 420 pixels per side.
			final int maxSide = 420;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, options);

			// One more than the integer quotient on each side, the larger wins; e.g. 2480x3508
			// gives max(5 + 1, 8 + 1) = 9, while a 400x300 image gives 1 and decodes at full size.
			int scale = Math.max((options.outWidth / maxSide) + 1, (options.outHeight / maxSide) + 1);

			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			options.inPurgeable = true;

			Bitmap bmp = BitmapFactory.decodeFile(path, options);

			// Null when the file is not a decodable image, which sends the caller to
			// getDocumentIcon.
			if(bmp == null){
				return(null);
			}

			return(new BitmapDrawable(getResources(), bmp));

		}
	    /**
	     * Picks a small icon from the extension of an already lowercased name; a missing activity,
	     * a null name or an unlisted extension such as .tif returns null.
	     */
	    private Drawable getDocumentIcon(String filename){

	        Drawable drawable = null;
	        Context context = PrintScanPreviewFragment.this.getActivity();
	        Resources resources;

	        if((context == null) || (context.getResources() == null) || (filename == null)){
	            return drawable;
	        }
	        resources = context.getResources();

	        if(filename.endsWith(".docx")){
	            drawable = resources.getDrawable(R.drawable.document_icon_doc_small);
	        } else if(filename.endsWith(".xlsx")){
	            drawable = resources.getDrawable(R.drawable.document_icon_xls_small);
	        } else if(filename.endsWith(".pptx")){
	            drawable = resources.getDrawable(R.drawable.document_icon_ppt_small);
	        } else if(filename.endsWith(".doc")){
	            drawable = resources.getDrawable(R.drawable.document_icon_doc_small);
	        } else if(filename.endsWith(".xls")){
	            drawable = resources.getDrawable(R.drawable.document_icon_xls_small);
	        } else if(filename.endsWith(".ppt")){
	            drawable = resources.getDrawable(R.drawable.document_icon_ppt_small);
	        } else if(filename.endsWith(".pdf")){
	            drawable = resources.getDrawable(R.drawable.document_icon_pdf_small);
	        } else if(filename.endsWith(".xps")){
	            drawable = resources.getDrawable(R.drawable.document_icon_xps_small);
	        } else if(filename.endsWith(".zip")){
	            drawable = resources.getDrawable(R.drawable.document_icon_zip_mydocument_small);
	        } else if(filename.endsWith(".tiff")){
	            drawable = resources.getDrawable(R.drawable.document_icon_tif_small);
	        }

	        return drawable;
	    }
	}

	/**
	 * Single-page adapter that shows a text message with an optional icon, or a progress spinner
	 * when the message is null.
	 */
	private class MessagePagerAdapter extends SimplePagerAdapter {

		Drawable icon = null;
		String message = null;

		public MessagePagerAdapter(String message){
			super(1);
			this.message = message;
		}

		public MessagePagerAdapter(String message, Drawable drawable){
			super(1);
			this.message = message;
			this.icon = drawable;
		}

		public Object instantiateItem(ViewGroup container, int position){

			View root;
			// The layout with an icon slot is used only when an icon was given.
			if(icon != null){
				root = getActivity().getLayoutInflater().inflate(R.layout.print_preview_message_and_icon, null);
			} else {
				root = getActivity().getLayoutInflater().inflate(R.layout.print_preview_item, null);
			}

			if(root != null){

				// Show the message if one is set
				View msg = root.findViewById(R.id.print_preview_item_message);
				if(msg != null){
					if(message == null){
						msg.setVisibility(View.GONE);
						((TextView)msg).setText("");
					} else {
						msg.setVisibility(View.VISIBLE);
						((TextView)msg).setText(message);
					}
				}

				// Show progress only while no message is set
				View progress = root.findViewById(R.id.print_preview_item_progress);
				if(progress != null){
					// The spinner shows only while there is no message, so a null message reads as
					// still loading.
					if(message == null){
						progress.setVisibility(View.VISIBLE);
					} else {
						progress.setVisibility(View.GONE);
					}
				}

				// Hide preview view
				View previewView = root.findViewById(R.id.print_preview_item_view);
				if(previewView != null){

					previewView.setVisibility(View.GONE);

				}

				// Present only in the icon layout; in the plain layout this lookup can return null
				// and the block is skipped.
				View iconView = root.findViewById(R.id.print_scan_document_icon);
				if(iconView != null){
					if(icon != null){
						((ImageView)iconView).setImageDrawable(icon);
						iconView.setVisibility(View.VISIBLE);
					} else {
						((ImageView)iconView).setBackgroundDrawable(null);
						iconView.setVisibility(View.GONE);
					}
				}

			}

			container.addView(root);

			return(root);
		}

	}

	/**
	 * Page callbacks required by OnPageChangeListener; all three do nothing here.
	 */
	public void onPageScrollStateChanged(int state){

	}

	public void onPageScrolled(int position, float offset, int offsetPixel){

	}

	public void onPageSelected(int position){

	}
}
