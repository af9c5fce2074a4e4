/*
 * Shows a one-page print preview in a ViewPager. bindPreview stores a PrintLayout and the file
 * paths, rebuilds the pager adapter and sets the file label. With no layout set, the adapter shows
 * a loading view. Otherwise it draws a base drawable and overlay drawables into one shared
 * ARGB_4444 bitmap on layer 0 of a cached portrait or landscape view, and fills separate views for
 * document type, sort, shift, copies and color. layoutInfo, previewBitmap and the two cached views
 * are shared across adapter instances, and onDestroyView releases them.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.SimplePagerAdapter;
import eu.sellalin.ineoprint.ui.common.PrintLayout;
import eu.sellalin.ineoprint.ui.common.PrintScanPreviewFragment;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.io.File;

/**
 * プレビューフラグメント
 *
 */
public class PrintPreviewFragment extends PrintScanPreviewFragment{

	/***** Member Variables *****/
	/** Layout information of the preview */
	private PrintLayout layoutInfo;
	/** Preview views for portrait and landscape */
	private View portraitView = null;
	/**
	 * Both views are inflated once per onCreateView, and every adapter reuses them for the preview
	 * page.
	 */
	private View landscapeView = null;
	/** Bitmap the preview layers are drawn into */
	private Bitmap previewBitmap = null;
	/** Name shown on the file label */
	private String displayName = null;

	/**
	 * Returns a bare instance. No layout or paths exist until bindPreview is called.
	 */
	public static PrintScanPreviewFragment removeTmpFiles2() {
		final PrintPreviewFragment instance = new PrintPreviewFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// At this point layoutInfo may still be null, so the first page is the loading view.
		final View view = inflater.inflate(R.layout.print_preview_fragment, container, false);

		if (null != view) {
			// preview pager setup
			setupPager(view);
		}

		// These views are inflated without a parent, and createPreviewView later chooses between
		// them by orientation.
		this.portraitView = inflater.inflate(R.layout.print_simple_preview_layout, null);
		this.landscapeView = inflater.inflate(R.layout.print_simple_preview_layout_land, null);

		if (null != savedInstanceState) {
			// A restored name makes bindPreview show it instead of the file name.
			this.displayName = savedInstanceState.getString("mDisplayName");
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putString("mDisplayName", this.displayName);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Sets the layout information and files to preview.
	 */
	public void bindPreview(PrintLayout info, String[] paths) {

		// This must be set before setupPager, because the adapter captures the layout when it is
		// constructed.
		this.layoutInfo = info;
		super.clearPaths();
		super.addPaths(paths);

		// If the view does not exist yet, only the data is stored, and onCreateView builds the
		// pager from it later.
		final View view = getView();
		if (null != view) {
			// preview pager setup
			setupPager(view);

			TextView fileLabel  = (TextView) view.findViewById(R.id.print_preview_overlay_file_label);
			final String path = super.getFirstPath();
			if (null != fileLabel && !TextUtils.isEmpty(path)) {
				// An explicit display name always overrides the name taken from the path.
				if (null == this.displayName) {

					String name = (new File(path)).getName();

					// A file named only with digits, such as "12345", leaves the label's text and
					// visibility unchanged.
					if (TextUtils.isDigitsOnly(name)) {
						// names made only of digits are not shown
					} else {
						// For example, "doc.pdf" with three previews is shown as "doc.pdf ...".
						if (1 < super.getPreviewCount()) {
							fileLabel.setText(name + " ...");
						} else {
							fileLabel.setText(name);
						}
						fileLabel.setVisibility(View.VISIBLE);
					}
				} else {
					fileLabel.setText(this.displayName);
					fileLabel.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void setupPager(View view) {

		ViewPager previewPager = (ViewPager) view.findViewById(R.id.print_preview_fragment_pager);

		if (null != previewPager) {

			// The old adapter releases the preview bitmap from the pager's layer 0 before a new
			// adapter replaces it.
			if (null != super.adapter && super.adapter instanceof PreviewPagerAdapter) {
				((PreviewPagerAdapter)super.adapter).clearImage(previewPager);
			}
			// A new adapter is created on every call, because the page content is built only in
			// instantiateItem from the captured layout.
			super.adapter = new PreviewPagerAdapter(this.layoutInfo);
			previewPager.setAdapter(adapter);

			super.viewPager = previewPager;
		}
	}

	/** @see android.support.v4.app.Fragment#onDestroyView() */
	@Override
	public void onDestroyView(){
		super.onDestroyView();

		// Image views are cleared before the bitmap is recycled, so no view is left holding a
		// recycled bitmap.
		if (null != this.adapter) {
			if (null != this.portraitView) {
				((PreviewPagerAdapter)this.adapter).clearImage(this.portraitView);
			}
			if (null != this.landscapeView) {
				((PreviewPagerAdapter)this.adapter).clearImage(this.landscapeView);
			}
		}

		if (null != this.previewBitmap) {
			this.previewBitmap.recycle();
			this.previewBitmap = null;
		}
		java.lang.System.gc();
	}

	/**
	 * Draws the drawable with the given resource id into the canvas.
	 */
	private void drawLayer(Canvas canvas, Rect bounds, int id) {

		Drawable layer = loadDrawable(id);
		if (null != layer && null != canvas) {
			layer.setBounds(bounds);
			layer.draw(canvas);
			// The callback is dropped after drawing, so the drawable no longer references a view.
			layer.setCallback(null);
			java.lang.System.gc();
		}
	}

	/**
	 * Loads a drawable, or returns null for -1.
	 */
	private Drawable loadDrawable(int resId) {

		Drawable drawable = null;
		// -1 is used throughout as "no icon" for the PrintLayout icon getters and gives a null
		// drawable.
		if (-1 != resId) {

			final Activity activity = getActivity();
			if (null != activity) {

				final Resources res = activity.getResources();

				if (null != res) {
					drawable = res.getDrawable(resId);
				}
			}
		}
		return drawable;
	}


	public void clearPreview() {

		this.layoutInfo = null;

		if (null != this.viewPager) {
			// A null layout makes the new adapter show the loading view.
			this.adapter = new PreviewPagerAdapter(null);
			this.viewPager.setAdapter(this.adapter);
		}
	}

	/**
	 * @param displayName
	 */
	public void setDisplayName(String displayName) {

		this.displayName = displayName;
	}

	/***** Private Classes *****/
	private class PreviewPagerAdapter extends SimplePagerAdapter {

		public PrintLayout info;

	    public PreviewPagerAdapter(PrintLayout layoutInfo) {
	    	this.info = layoutInfo;
	    }

	    @Override
	    public int getCount() {
	    	// The pager always holds exactly one page.
	    	return 1;
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // Each page is keyed by its own view object.
	        return view.equals(object);
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {

	    	View view = null;

	    	// The loading view is shown while no layout is set; otherwise the composed preview is
	    	// built.
	    	if (null == this.info) {

	    		view = createLoadingView();

	    	} else {

	    		view = createPreviewView();
	    	}

	    	container.addView(view);

	        return view;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {

	    	// The shared bitmap is detached before the view is removed.
	    	clearImage(object);

	        ((ViewPager) container).removeView((View) object);
	    }

	    public void clearImage(Object object) {
	    	// Only layer 0 holds the drawn bitmap; the other layers use resource images.
	    	ImageView layer0 = (ImageView)((View) object).findViewById(R.id.print_simple_preview_layer_0);
	    	if (null != layer0) {
	    		layer0.setImageBitmap(null);
	    	}
	    }

		/* View shown while no layout information is set */
		private View createLoadingView() {

			final View content = getActivity().getLayoutInflater()
											  .inflate(R.layout.print_preview_item, null);
			if (null != content) {

				// The message and the preview view are hidden.
				View view = content.findViewById(R.id.print_preview_item_message);

				if (null != view) {
					view.setVisibility(View.GONE);
				}

				view = content.findViewById(R.id.print_preview_item_progress);

				if (null != view) {

					final FragmentActivity activity = getActivity();
					// The progress indicator is visible only when at least one MFP is registered;
					// with no activity the count is 0 and it stays hidden.
					final int count = (null != activity)
											? new RegisteredMfpDao(activity).getCount()
											: 0;

					if (0 < count) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				}

				view = content.findViewById(R.id.print_preview_item_view);
				if (null != view) {
					view.setVisibility(View.GONE);
				}
			}
			return content;
		}

		/* Builds the preview from the layout information */
		private View createPreviewView() {

			View content = null;

			final Activity activity = getActivity();
			if (null != activity) {

				final Resources res = activity.getResources();
				if (null == res) {
					content = new View(activity);

				} else {

					final int orientation = res.getConfiguration().orientation;

					// The cached view is chosen from the current orientation.
					if (Configuration.ORIENTATION_PORTRAIT == orientation) {
						content = portraitView;

					} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
						content = landscapeView;
					}

					ScaleType baseScaleType = ScaleType.FIT_END;
					Canvas canvas = null;

					// The duplex icon is the base image, and its intrinsic size sets the size of
					// the bitmap.
					int baseResId = info.getDuplexIcon();

					int layer0Height = 0;
					int layer0Width = 0;

					int baseImageHeight = 0;
					int baseImageWidth = 0;

					// left and top offset of the overlay layers
					int inheritance = 0;
					int overlapping = 0;

					if (-1 != baseResId) {

						Drawable base = loadDrawable(baseResId);

						if (null != base) {

							baseImageHeight = base.getIntrinsicHeight();
							baseImageWidth = base.getIntrinsicWidth();
							base.setCallback(null);

							// The bitmap is reused when its size matches the base and recreated
							// otherwise. eraseColor then clears the layers of the previous
							// preview.
							if (null == previewBitmap) {
								previewBitmap = Bitmap.createBitmap(baseImageWidth,
																	baseImageHeight,
																	Bitmap.Config.ARGB_4444);
							} else {
								// recreate the bitmap when the size changed
								if ( previewBitmap.getWidth()  != baseImageWidth
								  || previewBitmap.getHeight() != baseImageHeight ) {

									previewBitmap.recycle();
									previewBitmap = null;
									java.lang.System.gc();

									previewBitmap = Bitmap.createBitmap(baseImageWidth,
											 							baseImageHeight,
											 							Bitmap.Config.ARGB_4444);
								}
							}
							previewBitmap.eraseColor(0);
							canvas = new Canvas(previewBitmap);

							// Each base pattern sets the size of layer 0, where -2 is
							// WRAP_CONTENT, along with its scale type.
							if (R.drawable.pat0_simplex_duplex_port == baseResId) {
								layer0Height = res.getDimensionPixelSize(R.dimen.print_setting_image_view_width_height);
								layer0Width = -2;
								inheritance = 0;
								overlapping = 0;
								baseScaleType = ScaleType.FIT_CENTER;

							} else if (R.drawable.pat0_simplex_duplex_land == baseResId) {
								layer0Height = -2;
								layer0Width = res.getDimensionPixelSize(R.dimen.print_setting_image_view_width_height);
								inheritance = 0;
								overlapping = 0;
								baseScaleType = ScaleType.FIT_END;

							} else if (R.drawable.pat0_booklet_port == baseResId) {

								// Overlays are offset by the size difference between the booklet
								// image and the simplex image. For example, a 300x200 booklet over
								// a 200x200 simplex image starts the overlays at (100, 0).
								Drawable dummy = loadDrawable(R.drawable.pat0_simplex_duplex_land);

								if (null != dummy) {

									inheritance = baseImageWidth - dummy.getIntrinsicWidth();
									overlapping = baseImageHeight - dummy.getIntrinsicHeight();

									dummy.setCallback(null);
								}
								layer0Height = res.getDimensionPixelSize(R.dimen.print_setting_image_view_width_height);
								layer0Width = res.getDimensionPixelSize(R.dimen.print_setting_image_view_long_height);
								baseScaleType = ScaleType.FIT_START;

							} else if (R.drawable.pat0_booklet_land == baseResId) {

								Drawable dummy = loadDrawable(R.drawable.pat0_simplex_duplex_port);

								if (null != dummy) {

									inheritance = baseImageWidth - dummy.getIntrinsicWidth();
									overlapping = baseImageHeight - dummy.getIntrinsicHeight();

									dummy.setCallback(null);
								}
								layer0Height = res.getDimensionPixelSize(R.dimen.print_setting_image_view_long_height);
								layer0Width = res.getDimensionPixelSize(R.dimen.print_setting_image_view_width_height);
								baseScaleType = ScaleType.FIT_START;
							}
						}
						// If the base failed to load, canvas is still null and drawLayer draws
						// nothing.
						Rect bounds = new Rect(0, 0, baseImageWidth, baseImageHeight);
						drawLayer(canvas, bounds, baseResId);

					} else {
						baseImageHeight = 0;
						baseImageWidth = 0;
						inheritance = 0;
						overlapping = 0;
					}

					// All overlays share these bounds, whose top-left corner is shifted by the
					// booklet offset. Without a base image the canvas is null and no overlay is
					// drawn.
					Rect textBound = new Rect(inheritance, overlapping, baseImageWidth, baseImageHeight);
					int resId = info.getFullColorIcon();
					drawLayer(canvas, textBound, resId);

					resId = info.getBorderIcon();
					drawLayer(canvas, textBound, resId);

					// Each layer is drawn over the ones before it, so this call order sets the
					// stacking.
					resId = info.getStapleIcon();
					drawLayer(canvas, textBound, resId);
					resId = info.getSaddleIcon();
					drawLayer(canvas, textBound, resId);
					resId = info.getPunchIcon();
					drawLayer(canvas, textBound, resId);
					resId = info.getBindingIcon();
					drawLayer(canvas, textBound, resId);
					resId = info.getDuplexMarkIcon();
					drawLayer(canvas, textBound, resId);

					// The document type, sort and shift icons go to their own image views rather
					// than into the bitmap.
					resId = info.getDocTypeIcon();
					if (-1 != resId) {
						ImageView imageView = (ImageView) content.findViewById(R.id.print_simple_preview_layer_4);
						if (null != imageView) {
							imageView.setImageResource(resId);
						}
					}

					resId = info.getSortIcon();
					// INVISIBLE hides the sort group while still keeping its space in the layout.
					if (-1 == resId) {
						View layerView;
						layerView = content.findViewById(R.id.print_simple_preview_sort);
						if (null != layerView) {
							layerView.setVisibility(View.INVISIBLE);
						}
					} else {
						ImageView layer5 = (ImageView) content.findViewById(R.id.print_simple_preview_layer_5);
						if (null != layer5) {
							layer5.setImageResource(resId);
						}
						View layerView;
						layerView = content.findViewById(R.id.print_simple_preview_sort);
						if (null != layerView) {
							layerView.setVisibility(View.VISIBLE);
						}
					}
					resId = info.getShiftIcon();
					if (-1 == resId) {
						View layerView;
						layerView = content.findViewById(R.id.print_simple_preview_shift);
						if (null != layerView) {
							layerView.setVisibility(View.INVISIBLE);
						}
					} else {
						ImageView layer6 = (ImageView) content.findViewById(R.id.print_simple_preview_layer_6);
						if (null != layer6) {
							layer6.setImageResource(resId);
						}
						View layerView;
						layerView = content.findViewById(R.id.print_simple_preview_shift);
						if (null != layerView) {
							layerView.setVisibility(View.VISIBLE);
						}
					}

					resId = info.getArrowIcon();
					drawLayer(canvas, textBound, resId);

					int intValue = info.getCopies();
					TextView numView = (TextView) content.findViewById(R.id.print_simple_preview_num_text);
					if (null != numView) {
						// For example, 3 copies is shown as "x3".
						numView.setText("x" + intValue);
					}

					String displayText = "";
					intValue = info.getDocType();
					// Document types 0 to 4 have labels; any other value leaves the text empty.
					switch (intValue) {
					case 0:
						displayText = activity.getString(R.string.print_menu_wording147);
						break;
					case 1:
						displayText = activity.getString(R.string.print_menu_wording112);
						break;
					case 2:
						displayText = activity.getString(R.string.print_menu_wording021);
						break;
					case 3:
						displayText = activity.getString(R.string.print_menu_wording030);
						break;
					case 4:
						displayText = activity.getString(R.string.print_menu_wording020);
						break;
					}
					TextView colorView = (TextView) content.findViewById(R.id.print_simple_preview_color_setting_text);
					if (null != colorView) {
						colorView.setText(displayText);
					}

					ImageView layer0 = (ImageView) content.findViewById(R.id.print_simple_preview_layer_0);
					if (null != layer0) {
						// When the base image is absent or matches none of the four patterns, both
						// sizes stay 0.
						ViewGroup.LayoutParams params = layer0.getLayoutParams();
						if (null != params) {
							params.height = layer0Height;
							params.width = layer0Width;
							layer0.setLayoutParams(params);
						}
						layer0.setScaleType(baseScaleType);
						// Every preview shows this same bitmap object, so the next rebuild redraws
						// it in place.
						layer0.setImageBitmap(previewBitmap);
					}
				}
			}
			return content;
		}
	}
}
