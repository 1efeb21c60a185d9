/*
 * Builds camera and gallery chooser intents, keeps temporary images in an "AppTempImages" folder
 * under the app's external Pictures directory, turns a pick or capture result into a local path,
 * and starts the CropImage crop activity. Camera intents point EXTRA_OUTPUT at a temp file through
 * a FileProvider URI. handleCropResult then tests whether the returned URI names that file: if so,
 * the camera has already written it; if not, the picked image is decoded and re-encoded into the
 * file. The file helpers return null, false or nothing when external storage is not mounted.
 */
package com.calrenor.sdk.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.util.SdkUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageFileUtils
{
    /**
     * Used both as the log tag and as the name of the temp image folder.
     */
    private static final String TAG = "AppTempImages";

    /**
     * Add's packageName intents to a list of assembled intents
     */
    private static List<Intent> addPackageIntents(final Context context,
                                                  final List<Intent> intents,
                                                  final Intent pick)
    {
        // Adds one copy of pick per activity that resolves it, each pinned to that activity's
        // package, and returns the same list it was given. Two activities in one package yield two
        // identical intents.
        for (ResolveInfo R  : context.getPackageManager().
                queryIntentActivities(pick, 0))
        {
            String packageName = R.activityInfo.packageName;
            Intent intent = new Intent(pick);
            intent.setPackage( packageName );
            intents.add(intent);
        }
        return intents;
    }

    /**
     * Creates the folder if it is missing, then returns File.delete's result. It returns false
     * when storage is not mounted or the file does not exist.
     */
    public static boolean deleteTempImage (Context context, String fileName)
    {
        if (isExternalStorageMounted())
        {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), TAG);
            if (!file.exists())
            {

                if (!file.mkdirs())
                {
                    Log.d(TAG, "failed to create directory");
                }
            }
            file = new File(file.getPath() + File.separator + fileName);
            return file.delete();

        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String getDisplayName(Uri uri, Context context)
    {
        String result = null;
        Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst())
        {
            int index = cursor
                    .getColumnIndex(OpenableColumns.DISPLAY_NAME);
            result = cursor.getString(index);
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns the local path of the captured or picked image, or "" when the result is not
     * RESULT_OK. A named file is used when fileToCopy is given, otherwise the default temp file.
     */
    public static String handleCropResult(Context context, int resultCode, Intent result, String fileToCopy)
    {
        boolean isCamera = true;
        File file;
        Bitmap bitmap;

        if (fileToCopy != null)
            file = getTempFile(context, fileToCopy);
        else
            file = getDefaultTempFile(context);

        String localImagePath = "";

        if (resultCode == Activity.RESULT_OK) {

            // No intent, no data, or a data URI containing the temp file's path all mean the
            // camera wrote straight into the file.
            if (result == null || result.getData() == null || result.getData().toString().contains(file.toString()))
                isCamera = true;
            else
                isCamera = false;

            if (isCamera)
                localImagePath = file.toString();
            else {

                Uri pictureUri = result.getData();

                try {

                    // The path is assigned before copying; if decoding or writing throws, "" is
                    // returned instead, as for a cancelled pick.
                    localImagePath = file.toString();


                    bitmap = SdkUtils.loadScaledBitmap(context, pictureUri);

                    FileOutputStream out = new FileOutputStream( file );
                    try {

                    // The default file is written as PNG, for which the quality of 90 is ignored.
                    // A named file is written as JPEG at quality 90.
                    if (fileToCopy == null)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }

                    out.flush();
                    } finally {
                        out.close();
                    }


                } catch (Exception e) {
                    localImagePath = "";
                }

            }


        }

        return localImagePath;
    }

    /**
     * Create a chooser intent with the camera apps (ACTION_IMAGE_CAPTURE).
     * The captured image is written to the temp file with the given name.
     *
     * @param context used to access Android APIs, like content resolve, it is your activity/fragment/widget.
     * @return the chooser Intent, or null if no camera app is found.
     */
    public static Intent createCameraChooser(Context context, String fileToCopyName)
    {
        // A chooser over camera apps whose output goes to the named temp file.
        Intent chooser;
        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("return-data", true);

        File image = getTempFile(context, fileToCopyName);

        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared with that authority.
        Uri photoURI = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider", image);

        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        // The grants let the chosen camera app write to the content URI.
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        cameraIntents = addPackageIntents(context, cameraIntents, captureIntent);

        // The last intent becomes the chooser's main target and the rest go in
        // EXTRA_INITIAL_INTENTS; with 3 camera apps, one is the target and two are extra entries.
        if( !cameraIntents.isEmpty() ) {
            chooser = Intent.createChooser(cameraIntents.remove(
                    cameraIntents.size() - 1), "");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        } else {
            chooser = null;
        }
        return chooser;
    }

    /**
     * If the one package checked for in the loop can handle the pick, its intent is returned
     * directly with no chooser. Otherwise a chooser over every gallery app is returned, or null
     * when none exist.
     */
    public static Intent createGalleryChooser(Context context)
    {
        Intent chooser, galleryIntentFinal = null;
        List<Intent> galleryIntents = new ArrayList<Intent>();
        final Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        galleryIntents = addPackageIntents(context, galleryIntents, galleryIntent);

        for (Intent i : galleryIntents)
        {
            // If several activities from that package match, the last one wins.
            if (i.getPackage().equals("com.google.android.apps.photos"))
            {
                galleryIntentFinal = i;
            }
        }

        if ( galleryIntentFinal == null && !galleryIntents.isEmpty())
        {
            chooser = Intent.createChooser(galleryIntents.remove(
                    galleryIntents.size() - 1), "");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    galleryIntents.toArray(new Parcelable[galleryIntents.size()]));
        } else
            chooser = galleryIntentFinal;

        return chooser;
    }

    /**
     * Create a chooser intent to select the source to get image from.
     * The source can be the gallery apps (ACTION_PICK) or the camera apps (ACTION_IMAGE_CAPTURE).
     * The captured image is written to the default temp file.
     *
     * @param context used to access Android APIs, like content resolve, it is your activity/fragment/widget.
     * @return the chooser Intent, or null if no app is found.
     */
    public static Intent createImageChooser(Context context)
    {
        // Gallery intents are added first and camera intents last, so a camera app becomes the
        // chooser's main target whenever one exists.
        Intent chooser;
        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra("return-data", true);

        File image = getDefaultTempFile(context);

        Uri photoURI = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider", image);

        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        cameraIntents = addPackageIntents(context, cameraIntents, galleryIntent);
        cameraIntents = addPackageIntents(context, cameraIntents, captureIntent);

        if( !cameraIntents.isEmpty() ) {
            chooser = Intent.createChooser(cameraIntents.remove(
                    cameraIntents.size() - 1), "");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        } else {
            chooser = null;
        }
        return chooser;
    }

    /**
     * Always the same fixed file name, so each capture overwrites the previous one. A failed
     * mkdirs is not reported here.
     */
    public static File getDefaultTempFile(Context context)
    {
        if (isExternalStorageMounted())
        {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), TAG);
            if (!file.exists())
            {

                file.mkdirs();
            }
            file = new File(file.getPath() + File.separator + "CalreNor.png");
            return file;

        }
        return null;
    }

    /**
     * Returns only a path inside the temp folder; the file itself is not created.
     */
    public static File getTempFile(Context context, String fileName)
    {
        if (isExternalStorageMounted())
        {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), TAG);
            if (!file.exists())
            {

                if (!file.mkdirs())
                {
                    Log.d(TAG, "failed to create directory");
                }
            }
            file = new File(file.getPath() + File.separator + fileName);
            return file;

        }
        return null;
    }

    /**
     * Checks if the external storage is mounted.
     * If the external storage is not mounted it will return false and this methos should not be used.
     *
     * @return true if mounted, false otherwise
     */
    public static boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        return false;
    }

    /**
     * The crop output is PNG. context must be an Activity because it is cast for start. If no crop
     * activity is found, a toast is shown instead.
     */
    public static void startCrop(String picturePath, Context context)
    {
        try
        {
            File image = new File(picturePath);
            Uri imageUri = Uri.fromFile(image);
            CropImage.activity(imageUri).setOutputCompressFormat(Bitmap.CompressFormat.PNG).start((Activity) context);

        } catch (ActivityNotFoundException e)
        {
            Toast toast = Toast.makeText(context, context.getString(StringIds.cropActivityNotFound), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Same as startCrop, but the cropped image is written to the named temp file.
     */
    public static void startCropTo(String picturePath, Context context, String fileToWrite)
    {
        try
        {
            File file = getTempFile(context, fileToWrite);

            File image = new File(picturePath);
            Uri imageUri = Uri.fromFile(image);
            CropImage.activity(imageUri).setOutputCompressFormat(Bitmap.CompressFormat.PNG).setOutputUri(Uri.fromFile(file)).start((Activity) context);

        } catch (ActivityNotFoundException e)
        {
            Toast toast = Toast.makeText(context, context.getString(StringIds.cropActivityNotFound), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Copies the stream in 512-byte chunks until read returns -1, replacing any existing file of
     * that name. The output is closed in finally; the input stream is left open for the caller.
     * Nothing happens when storage is not mounted.
     */
    public static void saveStreamToTempFile(InputStream inputStream, Context context, String imageName) throws IOException
    {
        if (isExternalStorageMounted())
        {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), TAG);
            if (!file.exists())
            {

                if (!file.mkdirs())
                {
                    Log.d(TAG, "failed to create directory");
                }
            }
            FileOutputStream out = new FileOutputStream(new File(file.getPath() + File.separator + imageName));
            try {
                byte buf[] = new byte[512];
                do {
                    int numread = inputStream.read(buf);
                    if (numread == -1)
                        break;
                    out.write(buf, 0, numread);
                } while (true);
            } finally {
                out.close();
            }
        }
    }
}
