/*
 * Turns the authentication data in a print parameter's MfpInfo into values on the o settings
 * object, encrypting passwords and screen values before they are written. applyPrintAuth stores
 * the caller's key in a static field for the length of the call, then runs two passes in order.
 * First, applyAuthByMode writes a Public user, customized-login screen values, or operator and
 * account credentials. Then applyDeviceAuthMode picks an authentication mode value from
 * authDevMode, authType and any external server name. Each password and screen value passes
 * through encryptPassword, which tries the given key, then the stored key, then a per-product
 * table entry; the stored key is cleared when the call returns normally.
 */
package eu.sellalin.ineoprint.nfcauth;

import android.content.Context;
import android.text.TextUtils;

import com.kmbt.pagescopemobile.NativeLibrary;

import java.util.HashMap;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;
import jp.co.dalvolor.sdk.common.ScreenInfo;
import jp.co.dalvolor.sdk.print.MfpPrintParam;
import jp.co.dalvolor.sdk.protocol.openapi.commonstruct.d;
import jp.co.dalvolor.sdk.util.a;
import jp.co.dalvolor.sdk.util.j;
import jp.co.dalvolor.sdk.util.o;

public class AuthSettingsApplier {

	private static final String TAG = AuthSettingsApplier.class.getSimpleName();

    /**
     * Holds the key given to applyPrintAuth only while that call runs. defaultEncryptKey returns
     * it for products whose j.b type is neither 1 nor 3, so outside applyPrintAuth those products
     * get null.
     */
    private static String fallbackKey;

	private static HashMap<String, String> keyByProduct = new HashMap<String, String>();
	private static HashMap<String, jp.co.dalvolor.sdk.print.c.a.b> settingsByProduct =
			new HashMap<String, jp.co.dalvolor.sdk.print.c.a.b>();

	/**
	 * A null printParam writes nothing, though the key is still stored and then cleared. A null
	 * mfpInfo skips the product id step, and both passes then return without writing.
	 */
	public static void applyPrintAuth(MfpPrintParam printParam, o printSettings, String key) {

	    fallbackKey = key;
		if (printParam != null) {
		    if (printParam.mfpInfo != null) {
		        printSettings.a(printParam.mfpInfo.productId);
		        logPrintParam(printParam.mfpInfo);
		    }
		    applyAuthByMode(printParam, printSettings);
			applyDeviceAuthMode(printParam, printSettings);
			a.b(TAG);
		}
		fallbackKey = null;
	}

	/**
	 * Needs both mfpInfo and a Context, else writes nothing in this pass. Example: authDevMode 0
	 * with authType 5 takes the Public path, while authDevMode 0 with authType 1, or authDevMode 4
	 * with authType 0, reaches applyAuthWithKey.
	 */
	private static void applyAuthByMode(MfpPrintParam printParam, o printSettings) {
		MfpInfo mfpInfo = printParam.mfpInfo;
		Context context = printParam.mContext;
		if (mfpInfo != null && context != null) {
			if (mfpInfo.authDevMode == 0 &&
					(mfpInfo.authType == 0 || mfpInfo.authType == 5)) {
				a.d(TAG, "### AuthMode = None");
				setPublicUserAuth(printSettings, mfpInfo.productId);
			}
			else {
				a.d(TAG, "### AuthMode = " + mfpInfo.authDevMode + " AuthType = " + mfpInfo.authType + " ###");
	            // authType 6 uses the per-screen customized login; every other type outside the
	            // Public case writes operator and account credentials.
	            if (mfpInfo.authType == 6) {
	                applyFlexLogin(context, printParam.getEncryptKey(), printParam.mfpInfo, printSettings);
	            } else {
	            	applyAuthWithKey(context, printParam.getEncryptKey(), printParam.mfpInfo, printSettings);
	            }
			}
		}
	}

	/**
	 * Without customizedLogin nothing is written, not even the FLEX value, and the screen loop
	 * never runs.
	 */
	private static void applyFlexLogin(Context context, String encKey, MfpInfo mfpInfo, o printSettings) {
	    CustomizedLoginInfo customLogin = mfpInfo.customizedLogin;
	    if (customLogin != null) {
	        printSettings.k("FLEX");
	        printSettings.j(customLogin.screenId);
	        applyCustomizedLogin(context, encKey, mfpInfo, printSettings);
	    }
	}

	/**
	 * An empty caller key is replaced by defaultEncryptKey, so for j.b types 1 and 3 it becomes
	 * null and encryptPassword falls back to its later steps. The screen count is written first,
	 * then each screen's id, type and value, numbered from 1: the third ScreenInfo is written with
	 * index 3.
	 */
	private static void applyCustomizedLogin(Context context, String encKey, MfpInfo mfpInfo, o printSettings) {
	    int index;
	    CustomizedLoginInfo customLogin = mfpInfo.customizedLogin;
	    int screenCount = customLogin.screenInfo.size();
	    if (TextUtils.isEmpty(encKey)) {
	        encKey = defaultEncryptKey(context, mfpInfo);
	    }
	    printSettings.q(screenCount);
	    for (index = 0; index < screenCount; ++index) {
	        ScreenInfo screenInfo = customLogin.screenInfo.get(index);

	        // The id is written for every screen, even one whose valueList is empty and so gets no
	        // type or value.
	        printSettings.d(screenInfo.id, index + 1);
	        applyScreenValueType(screenInfo, index + 1, printSettings);
	        applyScreenValue(context, mfpInfo, screenInfo, index + 1, encKey, printSettings);
	    }
	}

	/**
	 * Maps controlType to a label written with c(label, index). Nothing is written for a null or
	 * empty valueList, for types outside 1, 2, 3, 4, 6, 9 and 10, or for a type 4 whose components
	 * match none of the known masks.
	 */
	private static void applyScreenValueType(ScreenInfo screenInfo, int screenIndex, o printSettings) {
	    String valueType = null;
	    if (screenInfo.valueList == null ||
	            screenInfo.valueList.size() == 0) {
	        return;
	    }
	    switch (screenInfo.controlType) {
        case 2:
            valueType = "NUMERIC";
            break;
        case 1:
        case 9:
        case 10:
            valueType = "STRING";
            break;
        case 4:
            // Type 4 takes its label from which comma-separated components of the first value are
            // non-empty.
            valueType = encodeDateTimeControl(screenInfo.valueList.get(0), screenIndex);
            break;
        case 3:
            valueType = "TOGGLE";
            break;
	    case 6:
	        valueType = "STATICSELECT";
	        break;
        default:
            break;
	    }
	    if (valueType != null) {
	        printSettings.c(valueType, screenIndex);
	    }
	}

	private static void applyScreenValue(Context context, MfpInfo mfpInfo, ScreenInfo screenInfo, int screenIndex, String encKey, o printSettings) {
	    if (screenInfo.valueList == null ||
	            screenInfo.valueList.size() == 0) {
	        return;
	    }
	    // c(2) is passed again for each screen that has values, before that screen's value is
	    // written.
	    printSettings.c(2);
	    // Type 4 values are split into up to seven components; every other type sends the first
	    // value whole.
	    if (screenInfo.controlType == 4) {
	        applySelectControl(context, mfpInfo, screenInfo, screenIndex, encKey, printSettings);
	    }
	    else {
	        applyScreenControl(context, mfpInfo, screenInfo, screenIndex, encKey, printSettings);
	    }
	}

	/**
	 * Products whose j.b type is 1 receive every value through p(data, index), whatever the
	 * control type. Others are dispatched by controlType, and a type such as 5 or 8 encrypts the
	 * value but writes nothing. A null result from encryptPassword writes nothing.
	 */
	private static void applyScreenControl(Context context, MfpInfo mfpInfo, ScreenInfo screenInfo, int screenIndex, String encKey, o printSettings) {
	    String data = resolveScreenValue(context, mfpInfo, screenInfo, encKey);
	    if (data != null) {
	        if (j.b(mfpInfo.productId) == 1) {
	            printSettings.p(data, screenIndex);
	        }
	        else {
	            switch (screenInfo.controlType) {
	            case 2:
	                printSettings.f(data, screenIndex);
	                break;
	            case 1:
	            case 9:
	            case 10:
	                printSettings.e(data, screenIndex);
	                break;
	            case 3:
	                printSettings.g(data, screenIndex);
	                break;
	            case 6:
	                printSettings.o(data, screenIndex);
	                break;
	            default:
	                break;
	            }
	        }
	    }
	}

	/**
	 * Only the first entry of valueList is used; both callers have already checked that the list
	 * is non-empty.
	 */
	private static String resolveScreenValue(Context context, MfpInfo mfpInfo, ScreenInfo screenInfo, String encKey) {
	    String data = encryptPassword(context, mfpInfo, encKey, screenInfo.valueList.get(0));
	    return data;
	}

	/**
	 * For j.b type 1 the whole first value, commas included, is encrypted as one string. Otherwise
	 * each of the first seven components is encrypted and written with its own method, h for the
	 * first through n for the seventh, and empty or missing components are skipped. Example:
	 * "x,,z" writes h with the encrypted x and j with the encrypted z, and nothing for the second
	 * component.
	 */
	private static void applySelectControl(Context context, MfpInfo mfpInfo, ScreenInfo screenInfo, int screenIndex, String encKey, o printSettings) {
            String dataStr = screenInfo.valueList.get(0);
            if (j.b(mfpInfo.productId) == 1) {
                String aString = dataStr;
                aString = encryptPassword(context, mfpInfo, encKey, aString);
                if (aString != null) {
                    printSettings.p(aString, screenIndex);
                }
            }
            else {
                    // String.split drops trailing empty strings, so "x,y,," yields two components
                    // and the third to seventh count as missing.
                    String[] data = dataStr.split(",");

                    applyFirstPart(context, mfpInfo, data, screenIndex, encKey, printSettings);
                    applySecondPart(context, mfpInfo, data, screenIndex, encKey, printSettings);
                    applyThirdPart(context, mfpInfo, data, screenIndex, encKey, printSettings);
                    applyFourthPart(context, mfpInfo, data, screenIndex, encKey, printSettings);
                    applyFifthPart(context, mfpInfo, data, screenIndex, encKey, printSettings);
                    applySixthPart(context, mfpInfo, data, screenIndex, encKey, printSettings);
                    applySeventhPart(context, mfpInfo, data, screenIndex, encKey, printSettings);
            }
	}

    private static void applyFirstPart(Context context, MfpInfo mfpInfo, String[] data, int screenIndex, String encKey, o printSettings) {
        String datum = firstPart(data);
        if (datum != null && !TextUtils.isEmpty(datum)) {
            printSettings.h(encryptPassword(context, mfpInfo, encKey, datum), screenIndex);
        }
    }

    private static void applySecondPart(Context context, MfpInfo mfpInfo, String[] data, int screenIndex, String encKey, o printSettings) {
        String datum = secondPart(data);
        if (datum != null && !TextUtils.isEmpty(datum)) {
            printSettings.i(encryptPassword(context, mfpInfo, encKey, datum), screenIndex);
        }
    }

    private static void applyThirdPart(Context context, MfpInfo mfpInfo, String[] data, int screenIndex, String encKey, o printSettings) {
        String datum = thirdPart(data);
        if (datum != null && !TextUtils.isEmpty(datum)) {
            printSettings.j(encryptPassword(context, mfpInfo, encKey, datum), screenIndex);
        }
    }

    private static void applyFourthPart(Context context, MfpInfo mfpInfo, String[] data, int screenIndex, String encKey, o printSettings) {
        String datum = fourthPart(data);
        if (datum != null && !TextUtils.isEmpty(datum)) {
            printSettings.k(encryptPassword(context, mfpInfo, encKey, datum), screenIndex);
        }
    }

    private static void applyFifthPart(Context context, MfpInfo mfpInfo, String[] data, int screenIndex, String encKey, o printSettings) {
        String datum = fifthPart(data);
        if (datum != null && !TextUtils.isEmpty(datum)) {
            printSettings.l(encryptPassword(context, mfpInfo, encKey, datum), screenIndex);
        }
    }

    private static void applySixthPart(Context context, MfpInfo mfpInfo, String[] data, int screenIndex, String encKey, o printSettings) {
        String datum = sixthPart(data);
        if (datum != null && !TextUtils.isEmpty(datum)) {
            printSettings.m(encryptPassword(context, mfpInfo, encKey, datum), screenIndex);
        }
    }

    private static void applySeventhPart(Context context, MfpInfo mfpInfo, String[] data, int screenIndex, String encKey, o printSettings) {
        String datum = seventhPart(data);
        if (datum != null && !TextUtils.isEmpty(datum)) {
            printSettings.n(encryptPassword(context, mfpInfo, encKey, datum), screenIndex);
        }
    }

	/**
	 * Builds a 7-bit mask, 0x40 for the first component down to 1 for the seventh, with one bit
	 * per non-empty component. Example: "a,b,c" sets 0x40|0x20|0x10 = 112, which maps to
	 * DATEANDTIME2. Leading empty components survive the split, so ",,,d,e" gives 8|4 = 12,
	 * DATEANDTIME3.
	 */
	private static String encodeDateTimeControl(String fromSetting, int screenIndex) {
	    // encode the datetime control settings
	    String[] dateTimeComps = fromSetting.split(",");
	    int pattern = 0;
	    String firstPart = firstPart(dateTimeComps);
	    if (firstPart != null && !TextUtils.isEmpty(firstPart)) {
	        pattern |= 0x40;
	    }
	    String secondPart = secondPart(dateTimeComps);
	    if (secondPart != null && !TextUtils.isEmpty(secondPart)) {
	        pattern |= 0x20;
	    }
	    String thirdPart = thirdPart(dateTimeComps);
	    if (thirdPart != null && !TextUtils.isEmpty(thirdPart)) {
	        pattern |= 0x10;
	    }
	    String fourthPart = fourthPart(dateTimeComps);
	    if (fourthPart != null && !TextUtils.isEmpty(fourthPart)) {
	        pattern |= 8;
	    }
	    String fifthPart = fifthPart(dateTimeComps);
	    if (fifthPart != null && !TextUtils.isEmpty(fifthPart)) {
	        pattern |= 4;
	    }
	    String sixthPart = sixthPart(dateTimeComps);
	    if (sixthPart != null && !TextUtils.isEmpty(sixthPart)) {
	        pattern |= 2;
	    }
	    String seventhPart = seventhPart(dateTimeComps);
	    if (seventhPart != null && !TextUtils.isEmpty(seventhPart)) {
	        pattern |= 1;
	    }
	    return dateTimeLabel(pattern);
	}

    /**
     * Only four masks have labels: 124 (components one to five), 112 (one to three), 12 (four and
     * five) and 127 (all seven). Any other mask returns null, and no type is written for that
     * screen.
     */
    private static String dateTimeLabel(int pattern) {
        String dateTimeSetting = null;
	    switch (pattern) {
        case 112:
            dateTimeSetting = "DATEANDTIME2";
            break;
        case 124:
            dateTimeSetting = "DATEANDTIME1";
            break;
        case 12:
            dateTimeSetting = "DATEANDTIME3";
            break;
        case 127:
            dateTimeSetting = "DATEANDTIME4";
            break;
        }
        return dateTimeSetting;
    }

    /**
     * Each part helper returns component i only when the array has more than i entries and null
     * otherwise, so short arrays raise no index error; secondPart needs length 2 and seventhPart
     * length 7.
     */
    private static String firstPart(String[] dateTimeComps) {
        return dateTimeComps.length < 1 ? null : dateTimeComps[0];
    }

    private static String secondPart(String[] dateTimeComps) {
        return (dateTimeComps.length - 1) < 1 ? null : dateTimeComps[1];
    }

    private static String thirdPart(String[] dateTimeComps) {
        return (dateTimeComps.length - 1) < 2 ? null : dateTimeComps[2];
    }

    private static String fourthPart(String[] dateTimeComps) {
        return (dateTimeComps.length - 1) < 3 ? null : dateTimeComps[3];
    }

    private static String fifthPart(String[] dateTimeComps) {
        return (dateTimeComps.length - 1) < 4 ? null : dateTimeComps[4];
    }

    private static String sixthPart(String[] dateTimeComps) {
        return (dateTimeComps.length - 1) < 5 ? null : dateTimeComps[5];
    }

    private static String seventhPart(String[] dateTimeComps) {
        return (dateTimeComps.length - 1) < 6 ? null : dateTimeComps[6];
    }

	/**
	 * Chooses the value passed to printSettings.o, and when that value is 2 also the one passed to
	 * p. authDevMode 8 or 9 gives o(2) and p(101) unless authType is 6, which gives o(0).
	 * authDevMode 3 always gives o(0), and any other mode depends on whether an external server
	 * name is set.
	 */
	private static void applyDeviceAuthMode(MfpPrintParam printParam, o printSettings) {
		MfpInfo mfpInfo = printParam.mfpInfo;
		if (mfpInfo != null) {
	        switch (mfpInfo.authDevMode) {
	        case 8:
	        case 9:
	            if (mfpInfo.authType == 6) {
	                setNoAuth(printSettings);
                } else {
                    printSettings.o(2);
                    printSettings.p(101);
                }
	            break;
	        case 3:
	            setNoAuth(printSettings);
	            break;
	        default:
	            // Example: authDevMode 5 with a server name and extServerIndex 3 writes o(2),
	            // p(3), and without a server name o(2), p(101). authDevMode 2 writes o(2) and the
	            // server index only when a name is set, and o(0) otherwise.
	            if (hasExtServer(mfpInfo)) {
	                applyExtServerAuth(mfpInfo, printSettings);
	            } else {
	                applyDefaultAuth(mfpInfo, printSettings);
	            }
	            break;
	        }
		}
	}

	private static void applyExtServerAuth(MfpInfo mfpInfo, o printSettings) {
        switch (mfpInfo.authDevMode) {
        case 2:
        case 5:
        case 6:
            printSettings.o(2);
            printSettings.p(mfpInfo.extServerIndex);
            break;
        default:
            setNoAuth(printSettings);
        }
	}

    private static void setNoAuth(o printSettings) {
        printSettings.o(0);
    }

	private static void applyDefaultAuth(MfpInfo mfpInfo, o printSettings) {
        switch (mfpInfo.authDevMode) {
        case 5:
        case 6:
            printSettings.o(2);
            printSettings.p(101);
            break;
        default:
            setNoAuth(printSettings);
            break;
        }
	}

	private static boolean hasExtServer(MfpInfo mfpInfo) {
		return mfpInfo.extServerName != null &&
				!TextUtils.isEmpty(mfpInfo.extServerName);
	}

	/**
	 * Writes the Public user through c("Public") when l(productId) returns null, when the string
	 * from its b() is empty, or when that string equals KMJOBID. Any other non-empty string leaves
	 * the user unset.
	 */
	private static void setPublicUserAuth(o printSettings, String productId) {
		jp.co.dalvolor.sdk.print.c.a.b auth = printSettings.l(productId);
		if (auth == null) {
			printSettings.c("Public");
		} else {
			String kyocera = auth.b();
			if (!TextUtils.isEmpty(kyocera)) {
				if (kyocera.equals("KMJOBID")) {
					printSettings.c("Public");
				} else {
					a.a(TAG, "setPublicUserAuth Root else");
				}
			} else {
				printSettings.c("Public");
			}
		}
	}

    /**
     * Operator credentials come from getOperatorInfo with argument 0 and are always passed on.
     * When both fields are null, writeOperatorAuth writes nothing.
     */
    private static void applyOperatorAuth(Context context, MfpInfo mfpInfo, String encKey, o printSettings) {
        UserCredentials credentials = new UserCredentials();
        loadOperatorInfo(context, mfpInfo, credentials);
        writeOperatorAuth(context, mfpInfo, credentials, encKey, printSettings);
    }

    /**
     * Runs only when at least one of accountId, accountPass or accountEncryptPass is non-null. The
     * values written come from getOperatorInfo with argument 1, not from those fields directly.
     */
    private static void applyAccountAuth(Context context, MfpInfo mfpInfo, String encKey, o printSettings) {
        if (mfpInfo.accountId != null ||
                mfpInfo.accountPass != null ||
                mfpInfo.accountEncryptPass != null) {
                    UserCredentials credentials = new UserCredentials();
                    loadAccountInfo(context, mfpInfo, credentials);
                    writeUserAccountAuth(context, mfpInfo, credentials, encKey, printSettings);
        }
    }

	/**
	 * Operator credentials are written before account credentials, and both use the same key,
	 * which is replaced by defaultEncryptKey when empty.
	 */
	private static boolean applyAuthWithKey(Context context, String encKey, MfpInfo mfpInfo, o printSettings) {
	    if (TextUtils.isEmpty(encKey)) {
	    	encKey = defaultEncryptKey(context, mfpInfo);
	    }
	    applyOperatorAuth(context, mfpInfo, encKey, printSettings);
	    applyAccountAuth(context, mfpInfo, encKey, printSettings);
	    return false;
	}

	/**
	 * Writes nothing only for a j.b type 1 product whose operator is Public. Otherwise a non-null
	 * user id goes to b. For type 2 a Public user also gets the encrypted word Public as its
	 * password, and a non-Public user with a password gets that password encrypted. Example: type
	 * 3 with user Public writes only b("Public").
	 */
	private static void writeOperatorAuth(Context context, MfpInfo mfpInfo, UserCredentials credentials, String encKey, o printSettings) {
	    a.a(TAG);
	    boolean isTaskAlfa = j.b(mfpInfo.productId) == 1;
		boolean isPublic = credentials.userId != null && credentials.userId.equals("Public");

		if (!isTaskAlfa || !isPublic) {
	        int deviceType = j.b(mfpInfo.productId);
	        if (credentials.userId != null) {
	            printSettings.b(credentials.userId);
	        }
	        if (deviceType == 2) {
	            if (isPublic) {
	                String encPasswd = encryptPassword(context, mfpInfo, encKey, "Public");
	                printSettings.a(encPasswd, 2);
	            }
	        }
	        if (!isPublic) {
	            if (credentials.password != null) {
	                String encPassword = encryptPassword(context, mfpInfo, encKey, credentials.password);
	                printSettings.a(encPassword, 2);
	            }
	            a.b(TAG);
	        }
		}
	}

	/**
	 * c(2) is written only when a password exists and the settings lack the KMCOETYPE marker. The
	 * user id and encrypted password are then each written whenever non-null.
	 */
	private static void writeUserAccountAuth(Context context, MfpInfo mfpInfo, UserCredentials credentials, String encKey, o printSettings) {
	    a.a(TAG);
	    boolean hasKmcoeType = hasKmcoeType(printSettings);
	    a.d(TAG, "### UserAndAccountAuth = " + hasKmcoeType + " ###");
	    String userId = credentials.userId;
	    String encryptedPassword = encryptPassword(context, mfpInfo, encKey, credentials.password);
	    if (credentials.password != null &&
	            !hasKmcoeType) {
	    	printSettings.c(2);
	    }
	    writeAuthStrings(userId, encryptedPassword, hasKmcoeType, printSettings);
	    a.b(TAG);
	}

    private static void writeAuthStrings(String userId, String encryptedPassword,
			boolean hasKmcoeType, o printSettings) {
		if (userId != null) {
			printSettings.f(userId);
		}
		if (encryptedPassword != null) {
			printSettings.b(encryptedPassword, 2);
		}
	}

	/**
	 * Defaults to true: a null string from printSettings.a() counts as having the marker, and only
	 * a non-null string without KMCOETYPE gives false.
	 */
	private static boolean hasKmcoeType(o printSettings) {
		boolean hasKmcoe = true;
	    String pjlString = printSettings.a();
	    if (pjlString != null) {
	    	int kmcoeIndex = pjlString.indexOf("KMCOETYPE");
	        a.d(TAG, "----> check PJL  " + pjlString);
	        if (kmcoeIndex == -1) {
	        	hasKmcoe = false;
	        }
	    }
	    return hasKmcoe;
	}

    private static void loadOperatorInfo(Context context, MfpInfo mfpInfo,
        UserCredentials credentials) {
        a.a(TAG);
        d info = mfpInfo.getOperatorInfo(context, 0);
        credentials.userId = info.b; // Operator Login Id
        credentials.password = info.c; // Operator Login Password
        a.b(TAG);
    }

    private static void loadAccountInfo(Context context, MfpInfo mfpInfo,
                    UserCredentials credentials) {
            a.a(TAG);
            a.d(TAG, "##### MfpInfo aId = " + mfpInfo.accountId + " #####");
            d info = mfpInfo.getOperatorInfo(context, 1);
            credentials.userId = info.d; // Account Id
            credentials.password = info.e; // Account Password
            a.d(TAG, "##### userId = " + credentials.userId + " #####");
            a.b(TAG);
    }

    /**
     * Products of j.b type 1 or 3 never get a fallback key. Every other type gets the key stored
     * by applyPrintAuth, which is null outside that call.
     */
    private static String defaultEncryptKey(Context context, MfpInfo mfpInfo) {
        int productId = j.b(mfpInfo.productId);
        if (productId == 1 || productId == 3) {
            return null;
        }
        return fallbackKey;
    }

	/**
	 * Returns rawPassword unchanged when hasDefaultKey is false. Otherwise a non-empty encKey is
	 * used directly with EncryptPassWordFromUserKey. An empty key goes to encryptWithUserKey and
	 * then, on null, to the table entry with EncryptPassWord; if every step yields null the result
	 * is null.
	 */
	private static String encryptPassword(Context context, MfpInfo mfpInfo, String encKey, String rawPassword) {
        String result = rawPassword;
        boolean hasDefaultKey = hasDefaultKey(mfpInfo.productId);
        if (hasDefaultKey) {
            if (!TextUtils.isEmpty(encKey)) {
                result = new NativeLibrary().EncryptPassWordFromUserKey(encKey, rawPassword);
            }
            else {
	            // Attempt to encrypt with the user key
	            result = encryptWithUserKey(context, mfpInfo, encKey, rawPassword);
	            if (result == null) {
	                // User key failed to perform or does not exist, use default one instead
	                result = encryptWithDefaultKey(mfpInfo, encKey, rawPassword);
	            }
            }
        }
        return result;
    }

    /**
     * Returns null for j.b types 1 and 3 without looking at the key. Otherwise an empty encKey is
     * replaced by the stored fallback key, and null is returned when that is also empty.
     */
    private static String encryptWithUserKey(Context context, MfpInfo mfpInfo, String encKey, String rawPassword) {
        String encPass = null;
        int productId = j.b(mfpInfo.productId);
        if (productId != 1 && productId != 3) {
            if (TextUtils.isEmpty(encKey)) {
                encKey = defaultEncryptKey(context, mfpInfo);
            }
            a.d(TAG, "#### encryptKey = *** #####");
            if (!TextUtils.isEmpty(encKey)) {
                encPass = new NativeLibrary().EncryptPassWordFromUserKey(encKey, rawPassword);
                a.d(TAG, "#### encPass = *** #####");
            }
        }
        return encPass;
    }

    /**
     * The table is looked up by the product name from j.d, not by the raw productId. The encKey
     * argument is overwritten by the table entry, and an absent or empty entry yields null.
     */
    private static String encryptWithDefaultKey(MfpInfo mfpInfo, String encKey, String rawPassword) {
        String encPass = null;
        String productId = j.d(mfpInfo.productId);
        a.d(TAG, "#### productId = " + mfpInfo.productId + " #####");
        a.d(TAG, "#### productName = " + productId + " #####");
        if (jp.co.dalvolor.sdk.print.c.a.a().containsKey(productId)) {
            encKey = (String) jp.co.dalvolor.sdk.print.c.a.a().get(productId);
            a.d(TAG, "#### Default EncKey = *** ####");
            if (!TextUtils.isEmpty(encKey)) {
            	encPass = new NativeLibrary().EncryptPassWord(encKey, rawPassword);
            }
        }
        return encPass;
    }

    /**
     * False only when the table has an entry for the product name and that entry is empty or null.
     * A product missing from the table counts as true, so encryption is attempted and may still
     * end in null.
     */
    private static boolean hasDefaultKey(String productId) {
        String productName = j.d(productId);
        return !jp.co.dalvolor.sdk.print.c.a.a().containsKey(productName) ||
                !TextUtils.isEmpty((String) jp.co.dalvolor.sdk.print.c.a.a().get(productName));
    }
        
    private static void logPrintParam(MfpInfo mfpInfo) {
        if (mfpInfo != null) {
            a.d(TAG, "product id : " + mfpInfo.productId);
            a.d(TAG, "user id : " + mfpInfo.userId);
            a.d(TAG, "account id : " + mfpInfo.accountId);
            a.d(TAG, "authDevMode : " + mfpInfo.authDevMode);
            a.d(TAG, "authType : " + mfpInfo.authType);
            a.d(TAG, "extServerName : " + mfpInfo.extServerName);
            a.d(TAG, "extServerIndex : " + mfpInfo.extServerIndex);
        }
    }

    /**
     * Filled by loadOperatorInfo or loadAccountInfo and then read by the matching write method.
     * Each pass creates its own instance, so operator and account values never mix.
     */
    private static class UserCredentials {
        String password;
        String userId;

        public UserCredentials() { }
    }
}
