/*
 * Drives document work for an SDK host Activity: it loads a workflow's details and the user
 * profile, starts bulk signing and opens the contact list and package preparer screens. Each
 * network step checks the stored "expires_in" value first. If the token has expired, it asks
 * AuthenticationManager to log in with "refresh_token" and runs the task only in the success
 * callback; otherwise it runs the task at once. Branding colors are kept as static hex strings.
 * The static color getters turn them into color ints, and they use the Activity saved in a static
 * field by the most recent constructor call, so an instance must be created before any of them is
 * called.
 */
package com.calrenor.sdk.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.ColorIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.calrenor.sdk.apis.v4.BulkSignPre;
import com.calrenor.sdk.asynctasks.v3.account.GetAccountDetailTask;
import com.calrenor.sdk.asynctasks.v3.account.ProfileTask;
import com.calrenor.sdk.asynctasks.v3.recipients.GetWorkflowDetailsTask;
import com.calrenor.sdk.asynctasks.v4.BulkSignPreTask;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Document related operations of the SDK: workflow details, bulk signing,
 * contact list and package preparation, and the branding colors.
 *
 * @see AuthenticationManager
 * @see PackageCreator
 */
public class DocumentManager {

    /**
     * Static, so every instance and every static getter shares the Activity passed to the latest
     * constructor call.
     */
    private static Activity activity;
    /**
     * Set only by showProgress, and only when the Activity is still alive; hideProgress dismisses
     * it, so it expects showProgress to have set it first.
     */
    private   ProgressDialog progressDialog;
    private   String language;

    //Branding colors
    private static String levelOne;
    /**
     * These fields, together with levelOne, hold branding color strings. Each one is null until
     * applyBranding or its setter runs. The getLevelXColor methods parse them into ints, and the
     * getLevelX2 methods return them unparsed.
     */
    private static String levelTwo;
    private static String levelThree;
    private static String levelFour;
    private static String levelFive;
    private static String levelSix;
    private static String levelSeven;
    private static String levelEight;
    private static String levelNine;
    private static String levelTen;
    private static String levelEleven;
    private static String levelTwelve;
    private static String levelThirteen;

    /**
     * Assigns the static field, so a second DocumentManager changes the Activity that all earlier
     * instances and the static getters use.
     */
    public DocumentManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the raw branding string, which is null before branding is applied;
     * getLevelThreeColor is the parsed form.
     */
    public static String getLevelThree2() {
        return levelThree;
    }

    public static String getLevelTwelve2() {
        return levelTwelve;
    }

    public static String getLevelTwo2() {
        return levelTwo;
    }

    private void saveLanguage() {
        SdkUtils.createTempDirectory(activity);
        // Server tag of the current locale; an unmapped language keeps the stored tag.
        String tag = getLocaleTag();
        if (tag != null) {
            AppSettings2.saveString("language", tag);
        }
    }

    /**
     * Shows one progress dialog, then starts the signature settings, account detail and profile
     * tasks on the thread pool executor. They therefore run concurrently, and their completion
     * order is not fixed. This class never dismisses that dialog itself; that happens only through
     * the public hideProgress.
     */
    private void startBulkSignTasks(Activity activity, List<PackageResponse> listPackages) {

        showProgress(activity);

        com.calrenor.sdk.apis.v3.settings.SignatureSettings signatureSettings = new com.calrenor.sdk.apis.v3.settings.SignatureSettings();
        com.calrenor.sdk.asynctasks.v3.settings.SignatureSettingsTask signatureSettingsTask = new com.calrenor.sdk.asynctasks.v3.settings.SignatureSettingsTask(activity);
        // Only this task gets the package list and this manager. Its own dialog is turned off, as
        // it is for the other two tasks, because the shared progress dialog is already on screen.
        signatureSettingsTask.setForBulkSign(true);
        signatureSettingsTask.setListPackages(listPackages);
        signatureSettingsTask.setDocumentManager(this);
        signatureSettingsTask.setDialogWillShow(false);
        signatureSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, signatureSettings);

        GetAccountDetail getAccountDetail = new GetAccountDetail();
        GetAccountDetailTask getAccountDetailTask = new GetAccountDetailTask(activity);
        getAccountDetailTask.setDialogWillShow(false);
        getAccountDetailTask.setFromBulkSign(true);
        getAccountDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getAccountDetail);

        Profile profile = new Profile();
        ProfileTask profileTask = new ProfileTask(activity);
        profileTask.setDialogWillShow(false);
        profileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profile);
    }

    /**
     * Loads the profile in the same refresh-then-run pattern. Unlike the other tasks here, it uses
     * execute(), so the task runs on AsyncTask's default serial executor.
     */
    private void loadProfile() {
        // The expiry time is read with 0 as the default when nothing has been stored.
        if(SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(activity, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    Profile profile = new Profile();
                    ProfileTask profileTask = new ProfileTask(activity);
                    profileTask.execute(profile);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    // A failed refresh goes to handleAuthError, and the profile is not loaded.
                    handleAuthError(authenticationResponse);
                }
            });
        } else{

            Profile profile = new Profile();
            ProfileTask profileTask = new ProfileTask(activity);
            profileTask.execute(profile);
        }
    }

    /**
     * Static setters, so branding can be set without an instance; applyBranding calls all thirteen
     * in turn.
     */
    public static void setLevelEight(String levelEight) {
        DocumentManager.levelEight = levelEight;
    }

    public static void setLevelEleven(String levelEleven) {
        DocumentManager.levelEleven = levelEleven;
    }

    public static void setLevelFive(String levelFive) {
        DocumentManager.levelFive = levelFive;
    }

    public static void setLevelFour(String levelFour) {
        DocumentManager.levelFour = levelFour;
    }

    public static void setLevelNine(String levelNine) {
        DocumentManager.levelNine = levelNine;
    }

    public static void setLevelOne(String levelOne) {
        DocumentManager.levelOne = levelOne;
    }

    public static void setLevelSeven(String levelSeven) {
        DocumentManager.levelSeven = levelSeven;
    }

    public static void setLevelSix(String levelSix) {
        DocumentManager.levelSix = levelSix;
    }

    public static void setLevelTen(String levelTen) {
        DocumentManager.levelTen = levelTen;
    }

    public static void setLevelThirteen(String levelThirteen) {
        DocumentManager.levelThirteen = levelThirteen;
    }

    public static void setLevelThree(String levelThree) {
        DocumentManager.levelThree = levelThree;
    }

    public static void setLevelTwelve(String levelTwelve) {
        DocumentManager.levelTwelve = levelTwelve;
    }

    public static void setLevelTwo(String levelTwo) {
        DocumentManager.levelTwo = levelTwo;
    }

    /**
     * Showing a dialog on a finishing or destroyed Activity fails. In that case the dialog is
     * skipped, and progressDialog keeps whatever value it had before.
     */
    private void showProgress(Activity activity) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            progressDialog = ProgressDialog.show(activity, "",
                    activity.getString(StringIds.u));
        }
    }

    /**
     * Acts only on a non-null response with status 401. It returns RESULT_OK with an
     * "ACCESS_TOKEN_EXPIRED" message extra and finishes the Activity, so whoever started it for a
     * result learns of the expiry. Any other failure, or a null response, is ignored without a
     * message.
     */
    private void handleAuthError(AuthenticationResponse authenticationResponse) {

        if (authenticationResponse != null && authenticationResponse.getStatusCode() == 401) {
            Intent data = new Intent();
            data.putExtra("ACCESS_TOKEN_EXPIRED", activity.getString(StringIds.w0));
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    public static String getLevelFive2() {
        return levelFive;
    }

    /**
     * Falls back in three layers: a hard-coded hex value, then the color resource, then the
     * branding string if it is non-empty. An exception at any step keeps the last value assigned.
     * For example, if levelEight is "#1a2b3c", that value is returned; if it is "not-a-color",
     * parseColor throws and the resource color is returned.
     */
    public static int getLevelEightColor() {
        int color = Color.parseColor("#f9da00");
        try {
            color = ContextCompat.getColor(activity, ColorIds.f);
            if(levelEight != null && !levelEight.isEmpty())
                color = Color.parseColor(levelEight);
        } catch (Exception ex) {
            // keep the default color
        }
        return color;
    }

    public static int getLevelFiveColor() {
        int color = Color.parseColor("#ffffff");
        try {
            color = ContextCompat.getColor(activity, ColorIds.g);
            if(levelFive != null && !levelFive.isEmpty())
                color = Color.parseColor(levelFive);
        } catch (Exception ex) {
            // keep the default color
        }
        return color;
    }

    /**
     * Unlike the getters that start from a hex literal, this one reads the resource outside the
     * try block. It has no hard-coded fallback, and an exception from that lookup reaches the
     * caller.
     */
    public static int getLevelNineColor() {
        int color = ContextCompat.getColor(activity, ColorIds.h);
        try {
            if(levelNine != null && !levelNine.isEmpty())
                color = Color.parseColor(levelNine);
        } catch (Exception ex) {
            // keep the default color
        }
        return color;
    }

    public static int getLevelOneColor() {
        int color = Color.parseColor("#232323");
        try {
            color = ContextCompat.getColor(activity, ColorIds.i);
            if(levelOne != null && !levelOne.isEmpty())
                color = Color.parseColor(levelOne);
        } catch (Exception ex) {
            // keep the default color
        }
        return color;
    }

    public static int getLevelSevenColor() {
        int color = Color.parseColor("#ffb600");
        try {
            color = ContextCompat.getColor(activity, ColorIds.j);
            if(levelSeven != null && !levelSeven.isEmpty())
                color = Color.parseColor(levelSeven);
        } catch (Exception ex) {
            // keep the default color
        }
        return color;
    }

    /**
     * The resource lookup is outside the try block here too, so only a bad branding string falls
     * back to the resource color.
     */
    public static int getLevelSixColor() {
        int color = ContextCompat.getColor(activity, ColorIds.k);
        try {
            if(levelSix != null && !levelSix.isEmpty())
                color = Color.parseColor(levelSix);
        } catch (Exception ex) {
            // keep the default color
        }
        return color;
    }

    /**
     * Same shape as getLevelSixColor: the resource color is the base, and a parse failure of
     * levelThirteen keeps it.
     */
    public static int getLevelThirteenColor() {
        int color = ContextCompat.getColor(activity, ColorIds.l);
        try {
            if(levelThirteen != null && !levelThirteen.isEmpty())
                color = Color.parseColor(levelThirteen);
        } catch (Exception ex) {
            // keep the default color
        }
        return color;
    }

    public static int getLevelThreeColor() {
        int color = Color.parseColor("#e03500");
        try {
            color = ContextCompat.getColor(activity, ColorIds.m);
            if(levelThree != null && !levelThree.isEmpty())
                color = Color.parseColor(levelThree);
        } catch (Exception ex) {
            // keep the default color
        }
        return color;
    }

    /**
     * Same shape again: a bad levelTwelve string keeps the resource color.
     */
    public static int getLevelTwelveColor() {
        int color = ContextCompat.getColor(activity, ColorIds.n);
        try {
            if(levelTwelve != null && !levelTwelve.isEmpty())
                color = Color.parseColor(levelTwelve);
        } catch (Exception ex) {
            // keep the default color
        }
        return color;
    }

    public static int getLevelTwoColor() {
        int color = Color.parseColor("#55cf31");
        try {
            color = ContextCompat.getColor(activity, ColorIds.o);
            if(levelTwo != null && !levelTwo.isEmpty())
                color = Color.parseColor(levelTwo);
        } catch (Exception ex) {
            // keep the default color
        }
        return color;
    }

    /**
     * The signed-in user's profile photo (Base64), from the loaded profile or else the stored one;
     * null when neither has one.
     */
    public static String getUserImage() {
        // The in-memory SessionCache profile is preferred. AppSettings2's stored profile is read
        // only when no profile has been loaded this session.
        ProfileResponse profile = SessionCache.profile != null ? SessionCache.profile : AppSettings2.getUserProfile(activity);
        return profile == null || profile.getGeneral() == null ? null : profile.getGeneral().getProfileImage();
    }

    public static String getLevelEight2() {
        return levelEight;
    }

    public static String getLevelEleven2() {
        return levelEleven;
    }

    public static String getLevelFour2() {
        return levelFour;
    }

    public static String getLevelNine2() {
        return levelNine;
    }

    public static String getLevelOne2() {
        return levelOne;
    }

    public static String getLevelSeven2() {
        return levelSeven;
    }

    public static String getLevelSix2() {
        return levelSix;
    }

    public static String getLevelTen2() {
        return levelTen;
    }

    public static String getLevelThirteen2() {
        return levelThirteen;
    }

    /**
     * Uses the same liveness guard as showProgress, so the dialog is left alone once the Activity
     * is finishing or destroyed.
     */
    public void hideProgress(Activity activity) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    /**
     * This method prepares the bulk sign operation using bulk prepare sign API
     * @param activity contains the instance of the currently running Activity
     * @param listPackages contains the list of all packages to be signed
     */
    public void prepareBulkSign(Activity activity, List<PackageResponse> listPackages) {
        // Unlike signPackages, this does no token check and no size limit. It hands this manager
        // to the task and turns off the task's own dialog.
        BulkSignPre bulkSignPre = new BulkSignPre(listPackages);
        BulkSignPreTask bulkSignPreTask = new BulkSignPreTask(activity, this);
        bulkSignPreTask.setDialogWillShow(false);
        bulkSignPreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bulkSignPre);
    }

    /**
     * This method loads the details of a workflow, refreshing the access token first if it has expired
     * @param workflowId id of the workflow to load
     */
    public void loadWorkflowDetails(String workflowId) {

        // Updates the stored "language" tag before either request below is started.
        saveLanguage();

        // The profile is fetched only when none is cached. It runs alongside the workflow request
        // with its own expiry check, so both may start a token refresh when the token has expired.
        if(SessionCache.profile == null){
            loadProfile();
        }

        if(SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(activity, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    GetWorkflowDetails getWorkflowDetails = new GetWorkflowDetails(workflowId);
                    GetWorkflowDetailsTask getWorkflowDetailsTask = new GetWorkflowDetailsTask(activity);
                    // Unlike the bulk-sign tasks, this request shows its own dialog, because no
                    // shared progress dialog is up.
                    getWorkflowDetailsTask.setDialogShow(true);
                    getWorkflowDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getWorkflowDetails);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    handleAuthError(authenticationResponse);
                }
            });
        } else{
            // The token is still valid, so the request runs immediately with the same settings as
            // in the success callback.
            GetWorkflowDetails getWorkflowDetails = new GetWorkflowDetails(workflowId);
            GetWorkflowDetailsTask getWorkflowDetailsTask = new GetWorkflowDetailsTask(activity);
            getWorkflowDetailsTask.setDialogShow(true);
            getWorkflowDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getWorkflowDetails);
        }
    }

    /**
     * Overwrites all thirteen levels from getColors(), so getColors() must not be null. A level
     * that is null or empty in the response makes its color getter fall back to the resource
     * color.
     */
    public void applyBranding(BrandingResponse brandingResponse) {

        setLevelOne(brandingResponse.getColors().getLevelOne());
        setLevelTwo(brandingResponse.getColors().getLevelTwo());
        setLevelThree(brandingResponse.getColors().getLevelThree());
        setLevelFour(brandingResponse.getColors().getLevelFour());
        setLevelFive(brandingResponse.getColors().getLevelFive());
        setLevelSix(brandingResponse.getColors().getLevelSix());
        setLevelSeven(brandingResponse.getColors().getLevelSeven());
        setLevelEight(brandingResponse.getColors().getLevelEight());
        setLevelNine(brandingResponse.getColors().getLevelNine());
        setLevelTen(brandingResponse.getColors().getLevelTen());
        setLevelEleven(brandingResponse.getColors().getLevelEleven());
        setLevelTwelve(brandingResponse.getColors().getLevelTwelve());
        setLevelThirteen(brandingResponse.getColors().getLevelThirteen());
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Launches with request code 0. The "delegate_signing" flag tells ContactList whether the pick
     * is for delegation.
     */
    public void openContactList(boolean delegation) {
        Intent intent = new Intent(activity, ContactList.class);
        intent.putExtra("delegate_signing", delegation);
        activity.startActivityForResult(intent, 0);
    }

    public void openPackagePreparer() {
        // Resets the shared PackageCreator before the preparer screen opens.
        PackageCreator sessionManager = PackageCreator.getInstance(activity);
        sessionManager.reset();

        Intent intent = new Intent(activity, PackagePreparer.class);
        // Request code 12 lets the host Activity tell this result apart from the contact list's
        // code 0.
        activity.startActivityForResult(intent, 12);
    }

    /**
     * This method starts signing the given packages in bulk, at most 40 at a time
     * @param activity contains the instance of the currently running Activity
     * @param listPackages contains the list of all packages to be signed
     */
    public void signPackages(final Activity activity, final List<PackageResponse> listPackages) {
        // The limit includes its end point: 40 packages proceed and 41 get the error dialog. An
        // empty list also passes this check.
        if (listPackages.size() <= 40) {
            if(SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {

                AuthenticationManager.getInstance().initLogin(activity, "refresh_token");
                AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                    @Override
                    public void onSuccess(AuthenticationResponse authenticationResponse) {
                        startBulkSignTasks(activity, listPackages);
                    }

                    @Override
                    public void onFailure(AuthenticationResponse authenticationResponse) {
                        handleAuthError(authenticationResponse);
                    }
                });
            } else {
                startBulkSignTasks(activity, listPackages);
            }
        } else {
            // The "$" placeholder in the message string is replaced by the limit, so the dialog
            // shows 40.
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.h).replace("$", "40"));
        }
    }

    /**
     * Maps the default locale's language code to a tag with a region, ignoring the device's own
     * region: a default of fr_CA gives "fr" and so "fr-FR". A language not in the map, such as
     * "it", returns null, and saveLanguage then keeps the tag already stored. The map is rebuilt
     * on every call.
     */
    public String getLocaleTag() {
        HashMap<String, String> localeMap = new HashMap<String, String>();
        localeMap.put("ar","ar-AE");
        localeMap.put("de","de-DE");
        localeMap.put("el","el-GR");
        localeMap.put("en","en-US");
        localeMap.put("es","es-ES");
        localeMap.put("fr","fr-FR");
        localeMap.put("hi","hi-IN");
        localeMap.put("id","id-ID");
        localeMap.put("ja","ja-JP");
        localeMap.put("lv","lv-LV");
        localeMap.put("nb","nb-NO");
        localeMap.put("nl","nl-NL");
        localeMap.put("pt","pt-Pt");
        localeMap.put("ro","ro-RO");
        localeMap.put("ru","ru-RU");
        localeMap.put("sr","sr-CR");
        localeMap.put("th","th-TH");
        localeMap.put("tr","tr-TR");
        localeMap.put("vi","vi-VN");
        localeMap.put("zh","zh-CN");
        String code = Locale.getDefault().getLanguage();
        return localeMap.get(code);
    }
}
