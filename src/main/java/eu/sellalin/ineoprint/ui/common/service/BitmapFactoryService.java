/*
 * Turns image and picture files into print-ready output for clients that bind to this service. The
 * enqueue and dequeue calls make a portrait JPEG: they convert PNG, GIF or BMP to JPEG and rotate
 * landscape images. The WithMode and All calls cut a serialized Picture or a parceled Bitmap into
 * page-sized PNGs and pass them to PngToPdfConverter, which builds one PDF. Each request resets
 * the shared field mResult first. Each request ends in finishResult, which sends the code and the
 * output path, or an empty path on most failures, to every registered callback. Intermediate PNGs
 * and the input data files are deleted along the way.
 */
package eu.sellalin.ineoprint.ui.common.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.convert.PngToPdfConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapFactoryService extends Service {

	/**
	 * Joined to the internal directory path, this names the single file that receives rotated
	 * JPEGs, so each rotating request overwrites the one before it.
	 */
	public static final String SERVICE_TEMP_FILE_NAME = "bitmapservice";

	/**
	 * Codes passed to onResult; RESULT_OK (0) is the only success value.
	 */
	public static final int RESULT_EXCEPTION_FILE_NOT_FOUND = 1;
	public static final int RESULT_EXCEPTION_IO = 2;
	public static final int RESULT_EXCEPTION_NULLPOINTER = 3;
	public static final int RESULT_EXCEPTION_OUT_OF_MEMORY = 4;
	public static final int RESULT_EXCEPTION_OTHER = 5;
	public static final int RESULT_OK = 0;

	/**
	 * Page size in pixels for the WithMode calls; a picture narrower than MAX_WIDTH is cut into
	 * slices of MAX_HEIGHT rows.
	 */
	public static final int MAX_WIDTH = 530;
	public static final int MAX_HEIGHT = 750;

	/**
	 * RemoteCallbackList keeps callbacks across binder calls and handles broadcasting to them.
	 */
	final RemoteCallbackList<IBitmapFactoryCallback> mCallbackList = new RemoteCallbackList<IBitmapFactoryCallback>();

	/**
	 * Shared by enqueue and dequeue, so outWidth and outHeight hold the size of the last file
	 * probed.
	 */
	BitmapFactory.Options mReadOptions = new BitmapFactory.Options();

	public BitmapFactoryService() {

		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
		// no pixels.
		mReadOptions.inJustDecodeBounds = true;
		mReadOptions.inPurgeable = true;
	}

	/**
	 * Written by every request and by createFile; it holds the status of the request that ran
	 * last.
	 */
	int mResult = RESULT_OK;

	@Override
	public IBinder onBind(Intent intent) {

		return mBitmapFactoryBinder;
	}

	class BitmapFactoryBinder extends Binder {

	}

	private final IBitmapFactoryService.Stub mBitmapFactoryBinder =
			new IBitmapFactoryService.Stub() {

			@Override
			public void cancelAll() throws RemoteException {

				// Stopping the service leads to onDestroy, which ends the whole process.
				stopSelf();
			}

			@Override
			public void registerCallback(IBitmapFactoryCallback cb)
					throws RemoteException {

				// A null callback is ignored rather than registered.
				if (cb != null)
					mCallbackList.register(cb);
			}

			@Override
			public void unregisterCallback(IBitmapFactoryCallback cb)
					throws RemoteException {

				if (cb != null)
					mCallbackList.unregister(cb);
			}

			@Override
			public void enqueue(String line) {

				String tmp;

				// Default result path; rotation writes here, and a portrait image replaces it with
				// the input path.
				tmp = Util.getInternalDirPath(getApplicationContext())
						+ SERVICE_TEMP_FILE_NAME;
				mResult = RESULT_OK;

				InputStream in;
				Bitmap bitmap = null;

				in = null;
				try {

					in = new FileInputStream(new File(line));
					BitmapFactory.decodeFile(line, mReadOptions);

					// Only a strictly wider image is rotated, e.g. 1600x1200; a 1200x1200 or
					// 1200x1600 image is returned under its own path.
					if (mReadOptions.outWidth > mReadOptions.outHeight) {
						// landscape -> must rotate bitmap (native)
						if (Util.createRotateJpeg(line, tmp) != 0) {
							mResult = RESULT_EXCEPTION_IO;
						}
					} else {
						tmp = line;
					}
				} catch (FileNotFoundException e) {
					mResult = RESULT_EXCEPTION_FILE_NOT_FOUND;
				} catch (IOException e) {
					mResult = RESULT_EXCEPTION_IO;
				} catch (OutOfMemoryError e) {
					mResult = RESULT_EXCEPTION_OUT_OF_MEMORY;
				} catch (NullPointerException e) {
					mResult = RESULT_EXCEPTION_NULLPOINTER;
				} catch (Exception e) {
					mResult = RESULT_EXCEPTION_OTHER;
				} finally {
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// On failure the rotated file is removed and callbacks get an empty path; if the
				// failure came before rotation, this can remove a file left by an earlier request.
				if (mResult != RESULT_OK) {
					File temp = new File(tmp);

					if (temp.exists()) {
						temp.delete();
					}
					tmp = "";
				}

				finishResult(mResult, tmp);
			}

			@Override
			public void enqueueWithMode(String line, int mode) throws RemoteException {
				mResult = RESULT_OK;

				File png = new File(line);
				FileInputStream fis = null;
				Picture picture = null;

				try {
					fis = new FileInputStream(png);
					picture = Picture.createFromStream(fis);
				} catch (FileNotFoundException e) {
					mResult = RESULT_EXCEPTION_FILE_NOT_FOUND;
					finishResult(mResult, "");
					return;
				}finally{

					if (png != null && png.exists()) {
						png.delete();
					}

					if (fis != null) {
						try {
							fis.close();
						}catch (IOException e) {
							mResult = RESULT_EXCEPTION_FILE_NOT_FOUND;
							finishResult(mResult, "");
							return;
						}
					}
				}

				int pictureWidth = picture.getWidth();
				int pictureHeight = picture.getHeight();

				Bitmap pngBitmap = null;
				Bitmap pdfBitmap = null;

				try {

					// pngBitmap holds the whole rendered picture; pdfBitmap is reused as one
					// MAX_WIDTH x MAX_HEIGHT page.
					pngBitmap = Bitmap.createBitmap(pictureWidth,pictureHeight, Bitmap.Config.ARGB_8888);
					pdfBitmap = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					mResult = RESULT_EXCEPTION_OUT_OF_MEMORY;
					finishResult(mResult, "");
					return;
				}

				String temp = Util.getFileExtension(Util.lastPathSegment(line));
				int reduceWidth;
				int reduceHeight;
				int sourceTop;
				int convertWidth;
				int convertHeight;

				// If the output extension does not end in "pdf", ".pdf" is appended, and the
				// picture path plus that suffix becomes the PDF target.
				if (temp.endsWith("pdf")) {
					//do nothing
				}else{
					line += ".pdf";
				}

				String[] pngNames = null;
				List<String> pnglist = new ArrayList<String>();
				// Page PNGs go to the ineoPRINT directory on external storage as
				// mailprinttmp0.png, mailprinttmp1.png and so on.
				String pngPath = Environment.getExternalStorageDirectory().getPath()+"/ineoPRINT/";

				int count =0;
				int i =0;
				FileOutputStream fos = null;
				PngToPdfConverter pngtopdf = null;

				try {
					if (pngBitmap != null) {
						Canvas pngcanvas = new Canvas(pngBitmap);
						Canvas pdfcanvas = new Canvas(pdfBitmap);
						pdfcanvas.drawColor(Color.WHITE);
						picture.draw(pngcanvas);

						// Each narrow slice of 750 rows fills the whole page; a 400-wide picture
						// is stretched sideways to 530 while rows keep their scale.
						if(pictureWidth < MAX_WIDTH){
							sourceTop = MAX_HEIGHT;
							convertWidth = MAX_WIDTH;
							convertHeight = MAX_HEIGHT;
						}else{
							reduceWidth = MAX_WIDTH;
							reduceHeight = (int) (reduceWidth * (float)pictureHeight / (float)pictureWidth);
							// A wide picture is scaled evenly: with width 1060, sourceTop is 1500,
							// so each 1500-row slice shrinks by half into 530x750.
							sourceTop = (int) (1.4150944F * (float)pictureWidth);
							convertWidth = MAX_WIDTH;
							convertHeight = MAX_HEIGHT;
						}

						for (int h = 0; h < pictureHeight; h += sourceTop) {
							File pngFile = new File(pngPath);

							if(!pngFile.exists()){
								pngFile.mkdir();
							}

						    String pngName = "mailprinttmp" + count + ".png";
						    pnglist.add(pngPath +pngName);
						    int tempHeight = h + sourceTop;
						    // The last slice may be short; with a 1060x2000 picture the second
						    // slice starts at 1500, so convertHeight = 530*500/1060 = 250 and the
						    // rest of that page stays white.
						    if (tempHeight > pictureHeight) {
						    	convertHeight = (int) (MAX_WIDTH * (float)(pictureHeight - h)/(float) pictureWidth);
						    	tempHeight = pictureHeight;
							}
						    pdfcanvas.drawBitmap(pngBitmap, new Rect(0, h, pictureWidth, tempHeight ), new Rect(0, 0, convertWidth, convertHeight), null);
						    fos = new FileOutputStream(pnglist.get(count));
						    pdfBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						    // Clearing after each save stops a short last slice from showing
						    // pixels left by the previous page.
						    pdfcanvas.drawColor(Color.WHITE);
						    fos.close();
						    count++;
						}

						pngNames = new String[pnglist.size()];
						for (i = 0; i != pnglist.size(); i++) {
							pngNames[i] = pnglist.get(i);
						}

						pngtopdf = new PngToPdfConverter(null, null, null);
						// A nonzero return from probeFile marks failure; the partial PDF is then
						// deleted below.
						if (pngtopdf.probeFile(line, pngNames, mode) != 0) {
							mResult = RESULT_EXCEPTION_OTHER;
						}
					}else{
						mResult = RESULT_EXCEPTION_OTHER;
						finishResult(mResult, "");
						return;
					}
				} catch (IOException e) {
					mResult = RESULT_EXCEPTION_IO;
					finishResult(mResult, "");
					return;
				} catch (OutOfMemoryError e) {
					mResult = RESULT_EXCEPTION_OUT_OF_MEMORY;
					finishResult(mResult, "");
					return;
				} catch (Exception e) {
					mResult = RESULT_EXCEPTION_OTHER;
					finishResult(mResult, "");
					return;
				} finally{
					if (pngBitmap != null) {
						pngBitmap.recycle();
					}

					// i equals the number of names copied into pngNames, so only those listed page
					// files are removed here.
					for (int j = 0; j != i; j++) {
						File temppng = new File(pngNames[j]);
						if (temppng != null && temppng.exists()) {
							temppng.delete();
						}
					}

					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							mResult = RESULT_EXCEPTION_FILE_NOT_FOUND;
							finishResult(mResult, "");
							return;
						}
					}
				}

				// Even after this deletion, callbacks still receive the PDF path together with the
				// failure code.
				if (mResult != RESULT_OK) {
					File f = new File(line);
					if (f != null && f.exists()) {
						f.delete();
					}
				}

				finishResult(mResult, line);

			}

			@Override
			public void dequeue(String line) {

				// Names ending in .png or .gif, in any letter case, use the native converters; any
				// other file is treated as a BMP.
				String file = line;
				String tmp;

				int i = 0;
				FileOutputStream out = null;

				// Every dequeue call writes its intermediate JPEG to this one fixed path.
				String jpeg = new String("/sdcard/ineoPRINT/tmppng.jpg");

				if (file.toLowerCase().endsWith(".png")) {
					// png convert to jpeg
					if (Util.convertPng2Jpeg(file, jpeg) != 0) {
						mResult = RESULT_EXCEPTION_IO;
						finishResult(mResult, "");
						return;
					}
				} else if (file.toLowerCase().endsWith(".gif")) {
					// gif convert to jpeg
					if (Util.convertGif2Jpeg(file, jpeg) != 0) {
						mResult = RESULT_EXCEPTION_IO;
						finishResult(mResult, "");
						return;
					}
				} else {
					File bmpfile = new File(file);
					try {
						byte[] chk;
						FileInputStream bmp = new FileInputStream(bmpfile);

						// Byte 14 is the low byte of the DIB header size that follows the 14-byte
						// BMP file header.
						chk = new byte[18];
						bmp.read(chk);
						// DIB header size 12 or 64: decode with BitmapFactory instead of the native converter
						if (chk[14] == 12 || chk[14] == 64) {
							File jpegfile = new File(jpeg);
							Bitmap img = BitmapFactory.decodeFile(file);
							out = new FileOutputStream(jpegfile);
							img.compress(Bitmap.CompressFormat.JPEG, 100, out);
							img.recycle();
							out.close();
							// i = 1 records that BitmapFactory already wrote the JPEG, so the
							// native BMP converter is skipped.
							i = 1;
						} else {
							i = 0;
						}
					} catch (FileNotFoundException e) {
						// A failed read does not end the request; the native converter gets the
						// file instead.
						i = 0;
					} catch (IOException e) {
						i = 0;
					}
					if (i == 0) {
						// bmp convert to jpeg
						if (Util.convertBmp2Jpeg(file, jpeg) != 0) {
							mResult = RESULT_EXCEPTION_IO;
							finishResult(mResult, "");
							return;
						}
					}

				}

				tmp = Util.getInternalDirPath(getApplicationContext())
						+ SERVICE_TEMP_FILE_NAME;
				mResult = RESULT_OK;

				InputStream bmpin;
				Bitmap bitmap = null;

				bmpin = null;
				try {

					bmpin = new FileInputStream(new File(jpeg));
					BitmapFactory.decodeFile(jpeg, mReadOptions);

					// A landscape JPEG is rotated into the internal file and the intermediate is
					// deleted; a portrait one is returned at the fixed path.
					if (mReadOptions.outWidth > mReadOptions.outHeight) {
						// landscape -> must rotate bitmap (native)
						if (Util.createRotateJpeg(jpeg, tmp) != 0) {
							mResult = RESULT_EXCEPTION_IO;
						}
						new File(jpeg).delete();
					} else {
						tmp = jpeg;
					}
				} catch (FileNotFoundException e) {
					mResult = RESULT_EXCEPTION_FILE_NOT_FOUND;
				} catch (OutOfMemoryError e) {
					mResult = RESULT_EXCEPTION_OUT_OF_MEMORY;
				} catch (NullPointerException e) {
					mResult = RESULT_EXCEPTION_NULLPOINTER;
				} catch (Exception e) {
					mResult = RESULT_EXCEPTION_OTHER;
				} finally {
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (bmpin != null) {
						try {
							bmpin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Unlike enqueue, the path in tmp is still sent on failure even though the file
				// was just deleted.
				if (mResult != RESULT_OK) {
					File temp = new File(tmp);

					if (temp.exists()) {
						temp.delete();
					}
				}

				finishResult(mResult, tmp);
			}

			@Override
			public void dequeueWithMode(String line, int mode) throws RemoteException {
				mResult = RESULT_OK;

				InputStream in = null;
				Parcel parcel = Parcel.obtain();
				Bitmap bitmap = null;
				Bitmap temp = null;
				FileOutputStream fos = null;
				Canvas canvas = null;
				String[] pngNames = null;
				List<String> pnglist = null;

				int pictureWidth = 0;
				int pictureHeight = 0;
				int resizeHeight = 0;
				int count = 0;
				int begin_src_y = 0;
				int end_src_y = 0;
				int i = 0;
				PngToPdfConverter pngtopdf = null;

				try {
					File datafile = new File(line);
					// The buffer is sized to the file length and filled with one read, which
					// assumes the file fits in an int-sized array.
					byte[] chk = new byte[(int) datafile.length()];
					in = new FileInputStream(line);
					in.read(chk);
					in.close();
					datafile.delete();

					parcel.unmarshall(chk, 0, chk.length);
					parcel.setDataPosition(0);

					bitmap = (Bitmap) parcel.readValue(Bitmap.class.getClassLoader());
					pictureWidth = bitmap.getWidth();
					pictureHeight = bitmap.getHeight();
					// Pages keep the bitmap's own scale: narrow bitmaps use 750-row pages 530
					// wide, and a 1000-wide bitmap uses 1000x1415 pages.
					if(pictureWidth < MAX_WIDTH){
						resizeHeight = MAX_HEIGHT;
						temp = Bitmap.createBitmap(MAX_WIDTH, resizeHeight, Bitmap.Config.ARGB_8888);
					}else{
						resizeHeight = (int) (pictureWidth * 1.415094339622f);
						temp = Bitmap.createBitmap(pictureWidth,resizeHeight, Bitmap.Config.ARGB_8888);
					}
					pnglist = new ArrayList<String>();
					canvas = new Canvas(temp);
					canvas.drawColor(Color.WHITE);

					while (!(begin_src_y >= pictureHeight)) {
						end_src_y = begin_src_y + resizeHeight;
						if (end_src_y > pictureHeight) {
							end_src_y = pictureHeight;
						}
						// Source and destination rectangles are the same size, so there is no
						// scaling; a short last slice leaves white below it.
						canvas.drawBitmap(bitmap,
								new Rect(0, begin_src_y, pictureWidth,end_src_y),
								new Rect(0, 0, pictureWidth, end_src_y - begin_src_y),
								null);
						begin_src_y = begin_src_y + resizeHeight;
						// Page names come from the input path: "/x/data" gives "/x/data0.png",
						// then "/x/data1.png".
						pnglist.add(line + count + ".png");
						fos = new FileOutputStream(pnglist.get(count));
						temp.compress(Bitmap.CompressFormat.PNG, 100, fos);
						canvas.drawColor(Color.WHITE);
						fos.close();
						count++;

					}

					pngNames = new String[pnglist.size()];
					for (i = 0; i != pnglist.size(); i++) {
						pngNames[i] = pnglist.get(i);
					}

					String extension = Util.getFileExtension(Util.lastPathSegment(line));

					if (extension.endsWith("pdf")) {
						//do nothing
					}else{
						line += ".pdf";
					}

					pngtopdf = new PngToPdfConverter(null, null, null);
					if (pngtopdf.probeFile(line, pngNames, mode) != 0) {
						mResult = RESULT_EXCEPTION_OTHER;
					}

				} catch (IOException e) {
					mResult = RESULT_EXCEPTION_IO;
					finishResult(mResult, "");
					return;
				} catch (OutOfMemoryError e) {
					mResult = RESULT_EXCEPTION_OUT_OF_MEMORY;
					finishResult(mResult, "");
					return;
				} catch (Exception e) {
					mResult = RESULT_EXCEPTION_OTHER;
					finishResult(mResult, "");
					return;
				} finally {
					parcel.recycle();

					// pngNames is set only after every page was written, so an earlier failure
					// skips this cleanup.
					if (pngNames != null) {
						for (i = 0; i != pnglist.size(); i++) {
							File temppng = new File(pngNames[i]);
							if (temppng != null && temppng.exists()) {
								temppng.delete();
							}
						}
					}

					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							mResult = RESULT_EXCEPTION_FILE_NOT_FOUND;
							finishResult(mResult, "");
							return;
						}
					}

					if (bitmap != null) {
						bitmap.recycle();
					}

					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							mResult = RESULT_EXCEPTION_OTHER;
							finishResult(mResult, "");
						}
					}
				}

				if (mResult != RESULT_OK) {
					File f = new File(line);
					if (f != null && f.exists()) {
						f.delete();
					}
				}

				finishResult(mResult, line);
			}

			@Override
			public void enqueueAll(String pdfFile, String[] fileNames, int colorMode) throws RemoteException {

				mResult = RESULT_OK;

				int length = fileNames.length;
				int count = 0;

				Bitmap bitmap = null;
				FileOutputStream fos = null;
				PngToPdfConverter pngpdf = null;
				String[] temppngNames = new String[length];

				try {

					while (!(count >= length)) {
						File datafile = new File(fileNames[count]);
						// A null result from getParcelToBitmap makes compress throw, which is
						// reported as RESULT_EXCEPTION_OTHER.
						bitmap = getParcelToBitmap(datafile);
						datafile.delete();
						datafile = null;
						temppngNames[count] = fileNames[count] +".png";
						fos = new FileOutputStream(temppngNames[count]);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						bitmap.recycle();
						count++;
			}

					String temp = Util.getFileExtension(Util.lastPathSegment(pdfFile));

					pngpdf = new PngToPdfConverter(null, null, null);

					if (temp.endsWith("pdf")) {
						//do nothing
					}else{
						pdfFile += ".pdf";
					}

					if (pngpdf.probeFile(pdfFile, temppngNames, colorMode) != 0) {
						mResult = RESULT_EXCEPTION_OTHER;
					}
				} catch (IOException e) {
					mResult = RESULT_EXCEPTION_IO;
					finishResult(mResult, "");
					return;
				} catch (OutOfMemoryError e) {
					mResult = RESULT_EXCEPTION_OUT_OF_MEMORY;
					finishResult(mResult, "");
					return;
				} catch (Exception e) {
					mResult = RESULT_EXCEPTION_OTHER;
					finishResult(mResult, "");
					return;
				} finally {
					// Entries of temppngNames stay null for inputs never reached, so they are
					// skipped; the input files are deleted in every case.
					for (int i = 0; i != length; i++) {
						if (temppngNames[i] != null) {
							File temppng = new File(temppngNames[i]);
							if (temppng != null && temppng.exists()) {
								temppng.delete();
							}
						}
						if (fileNames[i] != null) {
							File tempfile = new File(fileNames[i]);
							if (tempfile != null && tempfile.exists()) {
								tempfile.delete();
							}
						}
					}

					if (bitmap != null) {
						bitmap.recycle();
					}

					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							mResult = RESULT_EXCEPTION_OTHER;
							finishResult(mResult, "");
						}
					}
				}

				if (mResult != RESULT_OK) {
					File f = new File(pdfFile);
					if (f != null && f.exists()) {
						f.delete();
					}
				}

				finishResult(mResult, pdfFile);
			}
	};

	/**
	 * Reads the whole file, deletes it, then unmarshals a Bitmap from the bytes; any exception
	 * gives null, and the Parcel is always recycled.
	 */
	final Bitmap getParcelToBitmap(File file){
		Bitmap bitmap = null;
		FileInputStream in = null;
		Parcel parcel = Parcel.obtain();

		try {
			byte[] chk = new byte[(int) file.length()];
			in = new FileInputStream(file.getPath());
			in.read(chk);
			in.close();
			file.delete();

			parcel.unmarshall(chk, 0, chk.length);
			parcel.setDataPosition(0);

			bitmap = (Bitmap) parcel.readValue(Bitmap.class.getClassLoader());
		} catch (Exception e) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		} finally {
			parcel.recycle();
		}
		return bitmap;
	}

	/**
	 * beginBroadcast and finishBroadcast must be paired; a RemoteException from any callback ends
	 * the process before finishBroadcast is reached.
	 */
	final void finishResult(int result, String file) {

		final int N = mCallbackList.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {

				mCallbackList.getBroadcastItem(i).onResult(result, file);

			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
				e.printStackTrace();

				System.exit(0);
			}
		}
		mCallbackList.finishBroadcast();
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 over any existing file; a null bitmap does
	 * nothing, and errors are recorded only in mResult.
	 */
	private void createFile(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		if (bitmap != null) {
			File cache = null;
			cache = new File(path);
			try {
				out = new FileOutputStream(cache, false);
			} catch (FileNotFoundException e) {
				mResult = RESULT_EXCEPTION_FILE_NOT_FOUND;
				out = null;
			}

			if (out != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					mResult = RESULT_EXCEPTION_IO;
				}
			}
		}
	}

	@Override

	public void onDestroy(){
		super.onDestroy();

		// Exiting after teardown ends the process, so nothing in this service lives on to a later
		// binding.
		System.exit(0);
	}
}
