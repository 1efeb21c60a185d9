/*
 * Stores and reads SDK settings in the single private preferences file "CalreNor". Objects are
 * saved as Gson JSON, and the readers give back null when nothing is stored or the JSON does not
 * parse. The key-based getters and savers reach the file through CalreNorSDK's application context
 * rather than a passed Context, so CalreNorSDK must be initialised first. saveEncryptedString and
 * getDecryptedString wrap values with KeystoreCipher and must be used as a pair. updateLocale
 * reads the saved language, applies it to the app's resources, and writes the locale it ends up
 * with back to the file.
 */
package com.calrenor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;
import com.calrenor.sdk.http.KeystoreCipher;
import com.calrenor.sdk.http.SessionCache;

import java.util.Locale;

/**
 * Static helpers over the one private preferences file "CalreNor". Responses are stored as Gson
 * JSON strings. Writes use apply(), so the in-memory value changes at once and the disk write
 * happens later.
 */
public class AppSettings2 {
	public static BrandingResponse brandingResponse;

	public static Locale getLocale(Context context) {
		// Locale's constructor lowercases the language string, so a stored "fr_FR" comes back with
		// toString() "fr_fr". updateLocale allows for this by comparing without case.
		String language = getSharedPreferences(context).getString("language-local", "en_us");

		Locale locale = new Locale(language);
		return locale;
	}

	public static String getContactsTabSelection(Context context) {
		return getSharedPreferences(context).getString("contacts_tab_selection", "PERSONAL");
	}

	public static void saveContactsTabSelection(String contactsTabSelection, Context context) {
		Editor editor = getSharedPreferences(context).edit();
		editor.putString("contacts_tab_selection", contactsTabSelection);
		editor.apply();
	}

	public static boolean isUserFlagSet(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		// The flag is keyed by whatever string is stored under "user_name", so each stored user
		// name gets its own boolean, and the flag reads false until saveUserFlag has run for that
		// name.
		return prefs.getBoolean(prefs.getString("user_name", ""), false);
	}

	public static void saveUserFlag(Context context, boolean flag) {
		SharedPreferences prefs = getSharedPreferences(context);
		// This must read the same "user_name" value that isUserFlagSet reads, or the flag is
		// written under a key nobody reads.
		String string = prefs.getString("user_name", "");
		Editor editor = prefs.edit();
		editor.putBoolean(string, flag);
		editor.apply();
	}

	public static void saveFcmToken(String fcmToken, Context context) {
		Editor editor = getSharedPreferences(context).edit();
		editor.putString("fcm_token", fcmToken);
		editor.apply();
	}

	public static void saveGroupTabSelection(String contactsTabSelection, Context context) {
		Editor editor = getSharedPreferences(context).edit();
		editor.putString("group_tab_selection", contactsTabSelection);
		editor.apply();
	}

	public static void saveLibraryTabSelection(String contactsTabSelection, Context context) {
		Editor editor = getSharedPreferences(context).edit();
		editor.putString("library_tab_selection", contactsTabSelection);
		editor.apply();
	}

	public static void updateLocale(Context context) {
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		Locale locale = AppSettings2.getLocale(context);

		// Only a mismatch does any work. Once the saved value and the configuration agree, later
		// calls change nothing.
		if (!configuration.locale.toString().equalsIgnoreCase(locale.toString())) {
            // The locale is only applied when the key exists. Otherwise the device locale stays in
            // place and is saved below. Example: on a "fr_FR" device with no key, the default
            // "en_us" differs, nothing is applied, and "fr_FR" and "fr-FR" are stored. The next
            // call then finds "fr_fr" equal to "fr_FR" and returns.
            if (getSharedPreferences(context).contains("language-local"))
                configuration.setLocale(locale);
            resources.updateConfiguration(configuration, null);

            SharedPreferences sharedPreferences = context.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("language-local", configuration.locale.toString());
			// "language" keeps the same locale with a hyphen, so "en_US" is stored as "en-US".
			editor.putString("language", configuration.locale.toString().replace("_", "-"));
			editor.apply();
        }
	}

	public static void saveServerVersionNumber(String versionNumber) {
		long versionNumberLong;
		try {
			// The dots are removed before parsing, so "3.12.1" is stored as 3121. Text that still
			// isn't a number after that, or a null input, falls back to the fixed value, which is
			// also getServerVersionNumber's default.
			versionNumberLong = Long.parseLong(versionNumber.replace(".", ""));
		} catch (Exception e) {
			versionNumberLong = 7740L;
		}
		Editor editor = CalreNorSDK.getAppContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE).edit();
		editor.putLong("server_version_number", versionNumberLong);
		editor.apply();
	}

	public static long getServerVersionNumber() {
		return CalreNorSDK.getAppContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE).getLong("server_version_number", 7740);
	}

	public static ProfileResponse getUserProfile(Context context) {
		ProfileResponse userProfile = null;
		try {
			String userProfileString = getSharedPreferences(context).getString("user_profile", null);
			if (userProfileString != null && !userProfileString.isEmpty())
				userProfile = new Gson().fromJson(userProfileString, ProfileResponse.class);
		} catch (Exception e) {
			// A parse failure is treated the same as no stored profile.
			userProfile = null;
		}
		return userProfile;
	}

	public static String getTemplatesTabSelection(Context context) {
		return getSharedPreferences(context).getString("templates_tab_selection", "ENTERPRISE");
	}

	public static void saveTemplatesTabSelection(String templatesTabSelection, Context context) {
		Editor editor = getSharedPreferences(context).edit();
		editor.putString("templates_tab_selection", templatesTabSelection);
		editor.apply();
	}

	public static void saveAccountDetails(GetAccountDetailResponse accountDetail, Context context) {
		// The in-memory SessionCache copy is updated before the disk write, so readers of
		// SessionCache see the new details at once, including a null.
		SessionCache.accountDetail = accountDetail;
		Gson gson = new Gson();
		String accountDetailsString = null;
		// Passing a null string to putString removes the key, so saving null clears the stored
		// details and getAccountDetails then returns null.
		if (accountDetail != null)
			accountDetailsString = gson.toJson(accountDetail);
		Editor editor = getSharedPreferences(context).edit();
		editor.putString("account_details", accountDetailsString);
		editor.apply();
	}

	public static GetAccountDetailResponse getAccountDetails(Context context) {
		GetAccountDetailResponse getAccountDetailResponse = null;
		try {
			String accountDetailsString = getSharedPreferences(context).getString("account_details", null);
			if (accountDetailsString != null && !accountDetailsString.isEmpty())
				getAccountDetailResponse = new Gson().fromJson(accountDetailsString, GetAccountDetailResponse.class);
		} catch (Exception e) {
			getAccountDetailResponse = null;
		}
		return getAccountDetailResponse;
	}

	public static String getGroupTabSelection(Context context) {
		return getSharedPreferences(context).getString("group_tab_selection", "ENTERPRISE");
	}

	public static String getLibraryTabSelection(Context context) {
		return getSharedPreferences(context).getString("library_tab_selection", "ENTERPRISE");
	}


	public static void saveUserProfile(ProfileResponse userProfile, Context context) {
		Gson gson = new Gson();
		String userProfileString = null;
		if (userProfile != null)
			userProfileString = gson.toJson(userProfile);
		Editor editor = getSharedPreferences(context).edit();
		editor.putString("user_profile", userProfileString);
		editor.apply();
	}

	public static void saveUserRole(GetUserRoleResponse userRoleResponse, Context context) {
		Gson gson = new Gson();
		String userRoleResponseString = null;
		if (userRoleResponse != null)
			userRoleResponseString = gson.toJson(userRoleResponse);
		Editor editor = getSharedPreferences(context).edit();
		editor.putString("user_role", userRoleResponseString);
		editor.apply();
	}

	public static GetUserRoleResponse getUserRole(Context context){
		// Unlike the other readers, an absent or empty value gives an empty GetUserRoleResponse
		// rather than null. Only a parse failure gives null.
		GetUserRoleResponse userRoleResponse = new GetUserRoleResponse();
        try {
        	String userRoleResponseString = getSharedPreferences(context).getString("user_role", null);
			if (userRoleResponseString != null && !userRoleResponseString.isEmpty())
				userRoleResponse = new Gson().fromJson(userRoleResponseString, GetUserRoleResponse.class);
        } catch (Exception e) {
        	userRoleResponse = null;
        }
        return userRoleResponse;
	}

	public static SystemSettingsResponse getSystemSettings(Context context){
		SystemSettingsResponse systemSettingsResponse = null;
        try {
        	String systemSettingsString = getSharedPreferences(context).getString("system_settings", null);
			if (systemSettingsString != null && !systemSettingsString.isEmpty())
				systemSettingsResponse = new Gson().fromJson(systemSettingsString, SystemSettingsResponse.class);
        } catch (Exception e) {
        	systemSettingsResponse = null;
        }
        return systemSettingsResponse;
	}

	/**
	 * These getters use the SDK application context, so CalreNorSDK must be initialised before
	 * they are called.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		return CalreNorSDK.getAppContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	public static long getLong(String key, long defaultValue) {
		return CalreNorSDK.getAppContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE).getLong(key, defaultValue);
	}

	public static String getString(String key, String defaultValue) {
		return CalreNorSDK.getAppContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static String getDecryptedString(String key, String defaultValue) {
		String ciphertext = CalreNorSDK.getAppContext().getSharedPreferences("CalreNor", Context.MODE_PRIVATE).getString(key, defaultValue);
		// A value equal to the default is returned as is without decrypting. If decrypting fails,
		// the stored text is returned unchanged.
		if (ciphertext != null && !ciphertext.equals(defaultValue)) {
			try {
				ciphertext = KeystoreCipher.getInstance().decrypt("CalreNor", ciphertext);
			} catch (Exception e) {
			}
		}
		return ciphertext;
	}

	public static void saveBoolean(String key, boolean value) {
		Editor editor = getSharedPreferences(CalreNorSDK.getAppContext()).edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static void saveLong(String key, long value) {
		Editor editor = getSharedPreferences(CalreNorSDK.getAppContext()).edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static void saveString(String key, String value) {
		Editor editor = getSharedPreferences(CalreNorSDK.getAppContext()).edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Pairs with getDecryptedString, and both pass "CalreNor" to KeystoreCipher. A value written
	 * here must be read back through getDecryptedString.
	 */
	public static void saveEncryptedString(String key, String value) {
		Editor editor = getSharedPreferences(CalreNorSDK.getAppContext()).edit();
		// A null value is written through unencrypted, which removes the key.
		if (value != null) {
			try {
				value = KeystoreCipher.getInstance().encrypt("CalreNor", value);
			} catch (Exception e) {
				// If encryption fails, nothing is written, and any earlier value under the key
				// stays.
				return;
			}
		}
		editor.putString(key, value);
		editor.apply();
	}

	public static void remove(String key) {
		getSharedPreferences(CalreNorSDK.getAppContext()).edit().remove(key).apply();
	}

	/**
	 * Some methods open "CalreNor" by name instead of calling this helper, so a rename must
	 * change every one of them.
	 */
	private static SharedPreferences getSharedPreferences(Context c) {
		return c.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
	}

}
