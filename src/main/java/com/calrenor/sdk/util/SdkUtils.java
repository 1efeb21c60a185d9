/*
 * Static Android helpers shared across the SDK: bitmap scaling and Base64 image encoding,
 * Java-object serialization to Base64 text, soft-keyboard control, dialog and tint styling from
 * the branding colors in AppSettings2, and storage of images in the app's private files area. The
 * methods keep no state between calls, and many build on one another: getPageBitmap reads the file
 * that saveDocumentImage wrote for the same number, and bitmapToBase64 and imageViewToBase64 cap
 * size through scaleBitmapToFit. createTempDirectory has to run before saveDocumentImage, because
 * the file stream cannot open inside a missing "AppTempImages" folder and that failure is silently
 * swallowed. serialize and deserializeFromBase64 form a round trip over the same Base64 flags.
 */
package com.calrenor.sdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.AppSettings2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkUtils {

    /**
     * An AtomicInteger starting at 1, so that increments from different threads each get a
     * distinct value without locking.
     */
    private static final AtomicInteger tempImageCounter = new AtomicInteger(1);

    /**
     * Loads a stored page image, stretches or shrinks it to the screen width, then shrinks it
     * further only if it is still taller than height. Example: on a 1080-px-wide screen a 540x800
     * image becomes 1080x1600, and with height 1200 it then becomes 810x1200. A missing file
     * decodes to null, and null passes through both scalers unchanged.
     */
    public static Bitmap getPageBitmap(final Activity context, int num, int height) {
        // Same path scheme as saveDocumentImage, so num identifies the stored image.
        File file = new File(context.getFilesDir(), "AppTempImages/image" + num + ".png");
        Bitmap bitmap = null;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The display width in pixels is the target width for the first scaling step.
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        try {
            // decodeFile returns null rather than throwing for a missing or unreadable file, so
            // the catch is only a guard.
            bitmap = BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {

        }
        bitmap = scaleBitmapToWidth(bitmap, displaymetrics.widthPixels);
        return (bitmap != null && height < bitmap.getHeight()) ? scaleBitmapToHeight(bitmap, height) : bitmap;
    }

    /**
     * Takes the smaller of the two ratios so that both sides fit, and only ever shrinks. Example:
     * 2000x500 into 1000x1000 gives ratios 0.5 and 2.0, so it is scaled by 0.5 to 1000x250. A
     * bitmap that already fits is returned as the same instance, not a copy.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        Bitmap nbm = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleW = (float) maxWidth / width;
        float scaleH = (float) maxHeight / height;
        float scaleFactor = Math.min(scaleW, scaleH);
        if (scaleFactor < 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            nbm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else
            nbm = bitmap;

        return nbm;
    }

    /**
     * When the named asset cannot be turned into a typeface, it falls back to a bundled font
     * asset; if that also fails, the exception reaches the caller.
     */
    public static Typeface loadTypeface(Context context, String fontName) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getResources().getAssets(), fontName);
        } catch (Exception e) {
            typeface = Typeface.createFromAsset(context.getResources().getAssets(), "phontphreaks.ttf");
        }
        return typeface;
    }

    /**
     * Gives "" when the package lookup fails, so callers never receive an exception from here.
     */
    public static String getAppVersionName(Activity activity) {
        String appVersion = "";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        return appVersion;
    }

    /**
     * -1 marks a failed lookup, since real version codes are positive.
     */
    public static int getAppVersionCode(Activity activity) {
        int appVersion = -1;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return appVersion;
    }

    /**
     * Hiding needs the window token of the focused view; with nothing focused the call does
     * nothing.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same as the focus-based variant, but the caller names the view whose window token is used.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * expirationDate is in epoch milliseconds, and 0 counts as already expired. A time exactly
     * equal to now is not "before" now, so at that instant the result is still false.
     */
    public static boolean isExpired(long expirationDate) {

        if (expirationDate == 0)
            return true;

        Date now = new Date();
        Date expire = new Date();
        expire.setTime(expirationDate);

        return expire.before(now);

    }

    /**
     * The suffix check is case-sensitive, so "PHOTO.JPG" is rejected while "photo.jpg" is
     * accepted; a null name throws.
     */
    public static boolean isSupportedFileType(String fileName) {
        return (fileName.endsWith(".jpg") || fileName.endsWith(".pdf") || fileName.endsWith(".doc")
                || fileName.endsWith(".docx") || fileName.endsWith(".xls") || fileName.endsWith(".xlsx")
                || fileName.endsWith(".ppt") || fileName.endsWith(".pptx") || fileName.endsWith(".txt")
                || fileName.endsWith(".png") || fileName.endsWith(".odt") || fileName.endsWith(".csv")
                || fileName.endsWith(".rtf") || fileName.endsWith(".ods") || fileName.endsWith(".gif")
                || fileName.endsWith(".tsv") || fileName.endsWith(".ico") || fileName.endsWith(".jpeg")
                || fileName.endsWith(".tif") || fileName.endsWith(".bmp") || fileName.endsWith(".emf"));
    }

    /**
     * Matches when the text holds a '<', then at least one character other than '>', then a '>'.
     * DOTALL lets the surrounding text span line breaks. "a<b>c" matches, while "<>" and "a < b"
     * do not.
     */
    public static boolean containsHtmlTags(String str) {
        if (str != null) {
            Pattern tagPattern = Pattern.compile(".*\\<[^>]+>.*", Pattern.DOTALL);
            Matcher matcher = tagPattern.matcher(str);
            return matcher.matches();

        }
        return false;
    }

    /**
     * The keyboard counts as visible when the visible window frame ends more than 128 dp above the
     * root view's bottom. At density 3.0 the threshold is 384 px.
     */
    public static boolean isKeyboardVisible(View rootView) {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        final float dpDifference = 128 * metrics.density;
        return (rootView.getBottom() - rect.bottom) > dpDifference;
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which also yields false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isValidEmail(String email) {
        email = email.replace("'", "");
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Success requires a non-null response with no message and a status of exactly 200 or 201; any
     * message makes it a failure, whatever the status.
     */
    public static boolean isSuccessResponse(Response response, Activity activity) {


        if (response == null)
            return false;

        if (response.getMessage() != null) {
            return false;
        }

        return (response.getStatusCode() >= 200 && response.getStatusCode() <= 201);
    }

    public static boolean isHttpUrl(String s) {
        return URLUtil.isHttpUrl(s);
    }

    /**
     * Items are joined with spaces, then every space becomes ", ", so spaces inside an item also
     * turn into separators: ["a", "b c"] gives "a, b, c". An empty list gives "".
     */
    public static String joinValues(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String str : list)
            sb.append(str).append(" ");
        return sb.toString().trim().replace(" ", ", ");
    }

    public static void composeEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The address is placed after "mailto:" so that ACTION_SENDTO offers only email apps in
        // the chooser.
        Uri data = Uri.parse("mailto:" + email).buildUpon().build();
        intent.setData(data);

        context.startActivity(Intent.createChooser(intent, context.getString(StringIds.emailChooserTitle)));
    }

    /**
     * readLine strips the line terminators, so the lines are concatenated with nothing between
     * them: "a\nb" becomes "ab". An IOException stops the reading and returns what was read so
     * far.
     */
    public static String readStream(InputStream is) {

        StringBuilder data = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line = null;
        try {
            while ((line = in.readLine()) != null) {
                data.append(line);
            }
        } catch (IOException e) {

        }
        return data.toString();

    }

    /**
     * Returns the input string unchanged when both sides are at most 400 px. Otherwise the width
     * is always set to 400 and the height follows the ratio: 800x600 becomes 400x300, and 300x1000
     * becomes 400x1333. The result is PNG bytes in Base64 with no line wrapping.
     */
    public static String resizeBase64Image(String base64image) {
        byte[] encodeByte = Base64.decode(base64image.getBytes(), Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        Bitmap image = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length, options);

        // A string that does not decode to an image leaves image null, and this dereference then
        // throws.
        if (image.getHeight() <= 400 && image.getWidth() <= 400) {
            return base64image;
        }
        int newWidth = 0;
        int newHeight = 0;
        newWidth = 400;
        float ratio = (float) newWidth / image.getWidth();
        newHeight = (int) (image.getHeight() * ratio);

        image = Bitmap.createScaledBitmap(image, newWidth, newHeight, false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        System.gc();
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /**
     * Fits the bitmap inside the box while keeping its shape. Example: a 400x200 bitmap (ratio
     * 2.0) in a 300x300 box: 1.0 is not greater than 2.0, so the height becomes 300/2 = 150 and
     * the result is 300x150. Non-positive bounds return the bitmap untouched.
     */
    public static Bitmap scaleBitmapKeepAspect(Bitmap bitmap, int boundX, int boundY) {
        if (boundX > 0 && boundY > 0) {
            float widthHeightRatio = ((float) bitmap.getWidth() / (float) bitmap.getHeight());

            if ((float) boundX / (float) boundY > widthHeightRatio) {
                boundX = (int) (boundY * widthHeightRatio);
            } else {
                boundY = (int) (boundX / widthHeightRatio);
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, boundX, boundY, true);
        }

        return bitmap;
    }

    /**
     * Width follows the height ratio: a 200x100 bitmap at new height 50 becomes 100x50. Null gives
     * null.
     */
    public static Bitmap scaleBitmapToHeight(Bitmap bitmap, int newHeight) {
        if (bitmap != null) {
            float scaleFactor = (float) newHeight / bitmap.getHeight();
            int newWidth = (int) (bitmap.getWidth() * scaleFactor);
            return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        return null;
    }

    /**
     * Height follows the width ratio: a 200x100 bitmap at new width 400 becomes 400x200. Null
     * gives null.
     */
    public static Bitmap scaleBitmapToWidth(Bitmap bitmap, int newWidth) {
        if (bitmap != null) {
            float scaleFactor = (float) newWidth / bitmap.getWidth();
            int newHeight = (int) (bitmap.getHeight() * scaleFactor);
            return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        return null;
    }

    public static void setTintedBitmap(ImageView imageView, Bitmap bitmap, int color) {
        Bitmap src = bitmap;
        // The target is a fresh ARGB bitmap; the view receives it before drawing, and the drawing
        // then lands in that same object.
        Bitmap dest = Bitmap.createBitmap(src.getWidth() - 1, src.getHeight() - 1, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        // LightingColorFilter multiplies each RGB channel by the matching channel of color and
        // then adds 0x000001, which is 1 in the blue channel.
        ColorFilter filter = new LightingColorFilter(color, 0x00000001);
        paint.setColorFilter(filter);
        imageView.setImageBitmap(dest);

        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(src, 0, 0, paint);
    }

    public static void setBackgroundColorFilter(ImageView imageView, int color, Context context) {
        // SRC_ATOP paints the color only where the drawable is opaque, keeping its alpha shape.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        imageView.getBackground().setColorFilter(filter);
    }


    public static void setImageColorFilter(ImageView imageView, int color, Context context) {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // mutate gives this drawable its own state, so the filter does not tint other users of the
        // same resource.
        imageView.getDrawable().mutate().setColorFilter(filter);
    }

    /**
     * Styles an AlertDialog with the branding colors and does nothing unless branding, its colors,
     * level one and level five are all present. Call it after the dialog is shown, because all
     * three buttons are read from the dialog and then dereferenced. Color.parseColor throws for a
     * malformed color string.
     */
    public static void applyDialogStyle(AlertDialog dialog, String title) {
        if (AppSettings2.brandingResponse != null && AppSettings2.brandingResponse.getColors() != null
                && AppSettings2.brandingResponse.getColors().getLevelOne() != null
                && AppSettings2.brandingResponse.getColors().getLevelFive() != null) {
            int levelColorOne = Color.parseColor(AppSettings2.brandingResponse.getColors()
                    .getLevelOne());
            int levelColorFive = Color.parseColor(AppSettings2.brandingResponse.getColors()
                    .getLevelFive());

            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

            // Positive button: level-five text on a level-one background. Negative button: fixed
            // dark gray on light gray.
            okButton.setTextColor(levelColorFive);
            okButton.setBackgroundColor(levelColorOne);
            cancelButton.setTextColor(getDarkGrayColor());
            cancelButton.setBackgroundColor(getLightGrayColor());

            // The cast assumes the buttons sit in a LinearLayout; weight 1 with width 0 splits the
            // row equally between OK and Cancel.
            LinearLayout.LayoutParams okButtonLayoutParams = (LinearLayout.LayoutParams) okButton.getLayoutParams();
            okButtonLayoutParams.weight = 1;
            okButtonLayoutParams.width = 0;
            okButtonLayoutParams.gravity = Gravity.END;
            okButtonLayoutParams.bottomMargin = 40;

            LinearLayout.LayoutParams cancelButtonLayoutParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
            cancelButtonLayoutParams.weight = 1;
            cancelButtonLayoutParams.width = 0;
            cancelButtonLayoutParams.gravity = Gravity.START;
            cancelButtonLayoutParams.rightMargin = 40;
            cancelButtonLayoutParams.bottomMargin = 40;

            LinearLayout.LayoutParams neutralButtonLayoutParams = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
            // Weight 0 and width 0 leave the neutral button no width in the row.
            neutralButtonLayoutParams.weight = 0;
            neutralButtonLayoutParams.width = 0;

            // A non-empty title replaces the dialog title, upper-cased and colored with level one;
            // an empty title keeps the existing one.
            if (!title.isEmpty()) {
                SpannableString spannableString = new SpannableString(title.toUpperCase());
                spannableString.setSpan(new ForegroundColorSpan(levelColorOne), 0, spannableString.length(), 0);
                dialog.setTitle(spannableString);
            }
        }
    }

    public static int getLightGrayColor() {
        return Color.parseColor("#f0f0f0");
    }

    public static int getDarkGrayColor() {
        return Color.parseColor("#232323");
    }

    /**
     * Sizes a ListView to show all its rows at once. The work is posted so it runs after layout,
     * when the measured width is known. Example: padding 10, three rows of 40 and divider 2 give
     * 10 + 120 + 2*2 = 134.
     */
    public static void setListViewHeightToContent(ListView listView) {
        listView.post(new Runnable() {
            public void run() {
                ListAdapter listAdapter = listView.getAdapter();
                // With no adapter there is nothing to measure, so the height is left as it is.
                if (listAdapter == null) return;

                int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom(), parentWidth = listView.getMeasuredWidth();

                for (int i = 0; i < listAdapter.getCount(); i++) {
                    View listItem = listAdapter.getView(i, null, listView);
                    // The exact parent width makes wrapped text measure at its real height, and
                    // the unspecified height lets each row report its natural size.
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight += listItem.getMeasuredHeight();
                }

                ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                listView.setLayoutParams(layoutParams);
                listView.requestLayout();
            }
        });
    }

    public static String joinArray(String[] items) {
        if (items != null) {
            StringBuilder sb = new StringBuilder();
            for (String str : items)
                sb.append(str).append(" ");
            // Same joining rule as joinValues. A null array gives "".
            return sb.toString().trim().replace(" ", ", ");
        }
        return "";
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly. With no focused view
     * nothing happens.
     */
    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Converts bytes to binary megabytes with at most two decimals: 1572864 gives "1.5 MB".
     * Negative sizes give "0 MB". DecimalFormat uses the default locale, so grouping and decimal
     * marks follow it.
     */
    public static String formatSize(long bytes) {
        NumberFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        if (bytes < 0)
            return "0 MB";
        try {
            return format.format(bytes / Math.pow(1024, 2)) + " MB";
        } catch (Exception e) {
            return "0 MB";
        }
    }

    /**
     * toggleSoftInput needs no view or token; it flips the keyboard between shown and hidden.
     */
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Splits the name into words, then removes every "Task": "SendEmailTask" becomes "Send Email
     * Task", and then "Send Email " with a trailing space.
     */
    public static String formatName(String name) {
        return splitCamelCase(name).replace("Task", "");
    }

    /**
     * Inserts a space at three kinds of boundary: an upper-case letter followed by another capital
     * that starts a word ("HTMLParser" to "HTML Parser"), a non-capital followed by a capital
     * ("fooBar" to "foo Bar"), and a letter followed by a non-letter ("abc123" to "abc 123").
     */
    public static String splitCamelCase(String s) {
        return s.replaceAll(String.format("%s|%s|%s", "(?<=[A-Z])(?=[A-Z][a-z])", "(?<=[^A-Z])(?=[A-Z])", "(?<=[A-Za-z])(?=[^A-Za-z])"), " ");
    }

    public static void showConfirmationDialog(Context context, CharSequence message, DialogInterface.OnClickListener callback, DialogInterface.OnClickListener cancelCallback) {
        // Shown at once; a null callback makes the button just dismiss the dialog.
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        alertDialog.setMessage(message)
                .setPositiveButton(context.getString(StringIds.confirmDialogPositive), callback)
                .setNegativeButton(context.getString(StringIds.confirmDialogNegative), cancelCallback)
                .show();
    }

    /**
     * Renders the view through its drawing cache into PNG and then Base64 with line breaks. Any
     * failure, such as a view not yet laid out whose cache is null, is swallowed and gives null.
     * PNG ignores the quality argument because it is lossless.
     */
    public static String viewToBase64(TextView view) {
        String encodedImage = null;
        Bitmap bitmap;

        try {

            view.setDrawingCacheEnabled(true);
            bitmap = view.getDrawingCache();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            byte[] imageBytes = stream.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            // The cache is turned back off so the view does not keep the bitmap; this step is
            // skipped if an exception occurred earlier.
            view.setDrawingCacheEnabled(false);

        } catch (Exception e) {
        }

        return encodedImage;
    }

    /**
     * Null or empty input gives null, and bytes that are not an image also give null. Malformed
     * Base64 makes Base64.decode throw, which is not caught here.
     */
    public static Bitmap decodeBase64Bitmap(String base64ImageString) {
        Bitmap bitmap = null;
        if (base64ImageString != null && !base64ImageString.isEmpty()) {
            byte[] decodedByte = Base64.decode(base64ImageString, 0);
            bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        }
        return bitmap;
    }

    /**
     * Shows a Base64 image; a missing or undecodable one leaves the view as it is.
     */
    public static void loadImage(ImageView imageView, String base64Image, Context context) {
        Bitmap bitmap = decodeBase64Bitmap(base64Image);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Copies the stream in 1 KB chunks into AppTempImages/image<num>.png in private storage, the
     * path that getPageBitmap reads. Errors are swallowed, so a partly written file can remain.
     * Both streams are closed, including the caller's input.
     */
    public static void saveDocumentImage(InputStream in, int num, Context context) {
        File file = new File(context.getFilesDir(), "AppTempImages/image" + num + ".png");
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            out.flush();
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Java-serializes the object and Base64-encodes the bytes with DEFAULT flags, which add line
     * breaks. Any IOException, including NotSerializableException, yields "".
     * deserializeFromBase64 reverses it.
     */
    public static String serialize(Object serializableObject) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        String base64 = "";
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(serializableObject);
            // The bytes are taken before close; ObjectOutputStream has already flushed the object
            // during writeObject.
            byte[] serialized = baos.toByteArray();
            oos.close();
            baos.close();
            ByteArrayOutputStream b64os = new ByteArrayOutputStream();
            OutputStream out64 = new Base64OutputStream(b64os, Base64.DEFAULT);
            out64.write(serialized);
            // Closing the Base64 stream writes the final partial group and padding, so it must
            // happen before b64os is read.
            out64.close();
            b64os.close();
            base64 = b64os.toString();
        } catch (IOException ioe) {
        }
        return base64;
    }

    /**
     * Divides by densityDpi/160: at 480 dpi, 90 px gives 30 dp.
     */
    public static float pxToDp(float px, Context context) {
        float densityDpi = (float) context.getResources().getDisplayMetrics().densityDpi;
        return px / (densityDpi / 160);
    }

    public static float dpToPx(float dp, Context context) {
        // The inverse of pxToDp: at 480 dpi, 30 dp gives 90 px.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * An empty string gives null, and any failure while decoding or reading the object also gives
     * null. Try-with-resources closes the three streams in reverse order.
     */
    public static Object deserializeFromBase64(String base64) {
        byte[] serialized = base64.getBytes();
        if (serialized.length == 0) return null;

        Object serializableObject = null;

        try (ByteArrayInputStream bis = new ByteArrayInputStream(serialized); InputStream in64 = new Base64InputStream(bis, Base64.DEFAULT); ObjectInputStream ois = new ObjectInputStream(in64);) {
            serializableObject = ois.readObject();
        } catch (Exception e) {
        }
        return serializableObject;
    }

    /**
     * Writes PNG bytes into the app's private files under the given name, replacing any earlier
     * file, and returns that name, or null on any failure. openFileOutput rejects names that
     * contain a path separator, and that also leads to null.
     */
    public static String saveBitmap(Bitmap bitmap, Context context, String bitmapImagePath) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            try (FileOutputStream fileOutputStream = context.openFileOutput(bitmapImagePath, Context.MODE_PRIVATE)) {
                fileOutputStream.write(bytes.toByteArray());
            }
        } catch (Exception e) {
            bitmapImagePath = null;
        }
        return bitmapImagePath;
    }

    /**
     * mkdir creates only this one folder level; its boolean result is only logged.
     */
    public static void createTempDirectory(Context context) {
        try {
            File sdcard = new File(context.getFilesDir(), "AppTempImages");
            if (!sdcard.exists()) {
                Log.d("TAG", "createSdkDirectory: " + sdcard.mkdir());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks the tree below f: plain files at every depth are deleted, while the directories
     * themselves are left in place.
     */
    public static boolean deleteRecursively(File f) {
        Log.d("delImages", "Delete images called");
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files == null) {
                return true;
            } else {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteRecursively(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        return false;
    }

    /** A QR code of the text, black on white, one pixel per module with a 1-module margin, or null. */
    public static Bitmap createQrBitmap(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // Sizes of 0 make the encoder return its smallest matrix, one cell per module.
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 0, 0);
            // Two extra pixels on each axis give a one-pixel white border, filled by eraseColor
            // before the dark modules are set with a one-pixel offset.
            Bitmap bitmap = Bitmap.createBitmap(m.getWidth() + 2, m.getHeight() + 2, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        bitmap.setPixel(x + 1, y + 1, Color.BLACK);
                    }
                }
            }
            return bitmap;
        } catch (com.google.zxing.WriterException e) {
            return null;
        }
    }

    /**
     * Caps the bitmap at 1000x1000 with scaleBitmapToFit and encodes it as PNG in Base64 with line
     * breaks; null gives null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap != null) {
            String encodedImage = null;
            Bitmap resizeBitmap = scaleBitmapToFit(bitmap, 1000, 1000);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            return encodedImage;
        }
        return null;
    }

    /**
     * The cast requires a BitmapDrawable; any other drawable type throws ClassCastException.
     */
    public static String imageViewToBase64(ImageView mImageView) {
        mImageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
        Bitmap resizeBitmap = scaleBitmapToFit(bitmap, 1000, 1000);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Bitmap resources are decoded afresh from the resource id, vector drawables are drawn into a
     * new bitmap, and every other drawable type throws.
     */
    public static Bitmap getBitmapFromResource(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable)
            return BitmapFactory.decodeResource(context.getResources(), drawableId);
        if (drawable instanceof VectorDrawable)
            return vectorToBitmap((VectorDrawable) drawable);
        else
            throw new IllegalArgumentException("unsupported drawable type");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Bitmap vectorToBitmap(VectorDrawable vd) {
        // The bitmap takes the vector's intrinsic size in pixels, so the drawing is rasterized at
        // that size.
        Bitmap bitmap = Bitmap.createBitmap(vd.getIntrinsicWidth(), vd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vd.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes with
     * inSampleSize = width/1000 (integer division). The decoder rounds the sample size down to a
     * power of two, so a 3500-px-wide image uses 3, then 2, and comes out 1750 wide. Widths up to
     * 1999 decode at full size. A missing file gives null.
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri) {
        ParcelFileDescriptor mInput = null;
        try {
            mInput = context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            return null;
        }
        final FileDescriptor fd = mInput.getFileDescriptor();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        int width = options.outWidth;
        if (width > 1000) {
            options.inSampleSize = width / 1000;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
        try {
            mInput.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Draws the view's current drawable at its intrinsic size. A drawable without one reports -1,
     * and createBitmap then throws.
     */
    public static Bitmap getBitmapFromView(ImageView mImageView) {
        Bitmap bitmap =
                Bitmap.createBitmap(mImageView.getDrawable().getIntrinsicWidth(),
                        mImageView.getDrawable().getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mImageView.getDrawable().setBounds(0, 0, canvas.getWidth(),
                canvas.getHeight());
        mImageView.getDrawable().draw(canvas);

        return bitmap;
    }

    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // SRC_ATOP recolors only the opaque pixels of the drawable.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    /**
     * Scales text by the page's height/width ratio and divides by the screen's height/width ratio,
     * capped at 18. Example: size 20, page ratio 1.5, device ratio 2.0 gives 20/2*1.5 = 15.
     */
    public static float getEmbeddedSize(float textSize, Page page, Activity parentActivity) {
        float pageRatio = (page.getHeight() / page.getWidth());
        //Get the device ratio
        DisplayMetrics metrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float deviceRatio = ((float) metrics.heightPixels) / ((float) metrics.widthPixels);
        textSize = textSize / deviceRatio;
        textSize = textSize * pageRatio;
        if (textSize > 18) {
            textSize = 18;
        }
        return textSize;
    }

    /**
     * Counterpart of saveBitmap: it reads a private file by name and gives null when the file is
     * missing or its bytes are not an image.
     */
    public static Bitmap loadBitmapFromFile(Context context, String filePath) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(filePath);
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
            return bitmap;
        } catch (FileNotFoundException e) {
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public static String getSignatureTypeTitles(Context context, String types) {

        StringBuilder result = new StringBuilder();
        String[] tmpSignatureTypes;
        String signatureType;
        // Codes must be separated by exactly ", ", and split always returns at least one element,
        // even for "". Unknown codes are skipped.
        tmpSignatureTypes = types.split(", ");
        if (tmpSignatureTypes.length > 0) {
            for (String type : tmpSignatureTypes) {
                signatureType = type;
                switch (signatureType) {
                    case "ELECTRONIC_SIGNATURE":

                        // Titles are looked up through AppSettings2 on each match, and each one is
                        // followed by ", ".
                        result.append(AppSettings2.getSystemSettings(context).getSignatureTypes().getElectronicSignatureTitle());
                        result.append(", ");
                        break;

                    case "HIGH_TRUST_ADVANCED":

                        result.append(AppSettings2.getSystemSettings(context).getSignatureTypes().getHighTrustAdvancedSignTitle());
                        result.append(", ");
                        break;

                    case "QUALIFIED_ELECTRONIC_SIGNATURE":

                        result.append(AppSettings2.getSystemSettings(context).getSignatureTypes().getQualifiedElectronicSignTitle());
                        result.append(", ");
                        break;

                    case "ADVANCED_ELECTRONIC_SIGNATURE":

                        result.append(AppSettings2.getSystemSettings(context).getSignatureTypes().getAdvancedElectronicSignTitle());
                        result.append(", ");
                        break;

                    case "ELECTRONIC_SEAL":

                        result.append(AppSettings2.getSystemSettings(context).getSignatureTypes().geteSealTitle());
                        result.append(", ");
                        break;

                    case "ADVANCED_ELECTRONIC_SEAL":

                        result.append(AppSettings2.getSystemSettings(context).getSignatureTypes().getAdvancedESealTitle());
                        result.append(", ");
                        break;

                    case "QUALIFIED_ELECTRONIC_SEAL":

                        result.append(AppSettings2.getSystemSettings(context).getSignatureTypes().getQualifiedESealTitle());
                        result.append(", ");
                        break;

                }

            }
        }

        // Example: "ELECTRONIC_SEAL, FOO" builds "<seal title>, "; trim leaves "<seal title>," and
        // the comma is then cut off. A result of one character or less gives "".
        String str = result.toString().trim();

        // drop the trailing comma
        if (str.length() > 1) {
            return str.substring(0, str.length() - 1);
        }

        return "";
    }

    // replaces all but the last two characters with asterisks
    public static String maskString(String shareCode) {
        // Input is trimmed first: "ABC123" gives "****23", null or blank input gives " ", and a
        // single character is returned as it is.
        String outOfString = "";
        if (null != shareCode) {
            shareCode = shareCode.trim();
            if (shareCode.isEmpty()) {
                return " ";
            } else if (shareCode.length() >= 2) {
                int i = 0, numberOfAsterisk = shareCode.length() - 2;
                String wrapStr = shareCode.substring(numberOfAsterisk);

                while (i < numberOfAsterisk) {
                    outOfString += "*";
                    i++;
                }
                return outOfString + wrapStr;
            }
        } else return " ";

        return shareCode;
    }

    public static int computeScaledCount(double value, float totalWidth, float lineWidth) {
        return (int) (value / totalWidth * lineWidth) + 1;
    }
}
