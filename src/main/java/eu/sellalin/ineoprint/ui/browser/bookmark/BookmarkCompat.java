/*
 * Supplies the column names and content URI for bookmark queries, using fixed values on
 * Marshmallow or later and otherwise reading public static fields of the platform Browser classes
 * by reflection. Each getter falls back to its fixed value when the reflective lookup gives null
 * or a value of the wrong type, so the column getters never return null.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.net.Uri;
import android.text.TextUtils;

import eu.sellalin.ineoprint.ui.log.AppUtility;

import java.lang.reflect.Field;

public class BookmarkCompat {

	/**
	 * Returns the value of a public static field, or null when either name is empty, the class or
	 * field is not found, or access is refused. Failures are only printed, never thrown. getField
	 * finds public fields only, and get(null) works because the field is static.
	 */
	private static Object getStaticFieldValue( final String strClass,
			final String strName ) {
		Class<?> clazz = null;

		Object result = null;

		if ( !TextUtils.isEmpty( strClass ) && !TextUtils.isEmpty( strName ) ) {
			// クラス取得
			try {
				clazz = Class.forName( strClass );
			} catch ( ClassNotFoundException e ) {
				e.printStackTrace();
			}

			// フィールドの値を取得する。
			if ( clazz != null ) {
				try {
					final Field field = clazz.getField( strName );
					if ( field != null ) {
						result = field.get( null );
					}
				} catch ( NoSuchFieldException e ) {
					e.printStackTrace();
				} catch ( IllegalAccessException e ) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static String getIdColumn() {
		String result = "";
		if ( AppUtility.isMarshmallowOrLater() ) {
			result = "_id";
		} else {
			// If Browser$BookmarkColumns cannot be loaded or lacks the field, the helper returns
			// null and the else branch below yields "_id".
			Object obj = getStaticFieldValue(
					"android.provider.Browser$BookmarkColumns", "_ID" );

			if ( obj != null && obj instanceof String ) {
				result = obj.toString();
			} else {
				result = "_id";
			}
		}
		return result;
	}

	public static String getBookmarkColumn() {
		String result = "";
		if ( AppUtility.isMarshmallowOrLater() ) {
			result = "bookmark";
		} else {
			Object obj = getStaticFieldValue(
					"android.provider.Browser$BookmarkColumns", "BOOKMARK" );

			if ( obj != null && obj instanceof String ) {
				result = obj.toString();
			} else {
				result = "bookmark";
			}
		}
		return result;
	}

	public static String getUrlColumn() {
		String result = "";
		if ( AppUtility.isMarshmallowOrLater() ) {
			result = "url";
		} else {
			Object obj = getStaticFieldValue(
					"android.provider.Browser$BookmarkColumns", "URL" );

			if ( obj != null && obj instanceof String ) {
				result = obj.toString();
			} else {
				result = "url";
			}
		}
		return result;
	}

	public static String getTitleColumn() {
		String result = "";
		if ( AppUtility.isMarshmallowOrLater() ) {
			result = "title";
		} else {
			Object obj = getStaticFieldValue(
					"android.provider.Browser$BookmarkColumns", "TITLE" );

			if ( obj != null && obj instanceof String ) {
				result = obj.toString();
			} else {
				result = "title";
			}
		}
		return result;
	}

	public static Uri getBookmarksUri() {
		Uri result = null;
		if ( AppUtility.isMarshmallowOrLater() ) {
			result = BookmarkProvider.CONTENT_URI;
		} else {
			// Before Marshmallow the platform bookmarks URI is used when present, and a missing or
			// non-Uri field falls back to the app's own provider URI.
			Object obj = getStaticFieldValue( "android.provider.Browser",
					"BOOKMARKS_URI" );

			if ( obj != null && obj instanceof Uri ) {
				result = (Uri) obj;
			} else {
				result = BookmarkProvider.CONTENT_URI;
			}
		}

		return result;
	}

}
