/*
 * Gson-mapped record for one saved photo: its file name in SPhotoManager's directory, a timestamp,
 * the source package and app name, and notification and upload flags. saveFile decodes incoming
 * image bytes, turns the pixels upright using the EXIF orientation found by getImageRotation, and
 * writes a JPEG. isFileTooBig and compressFile let callers check the saved file against the 3 MiB
 * limit and shrink it in place.
 */
package com.bd.android.shared.sphoto;

import static com.bd.android.shared.BDUtils.logDebugDebug;
import static com.bd.android.shared.BDUtils.logDebugError;
import static com.bd.android.shared.BDUtils.reportToFirebase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.format.DateUtils;

import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.MetadataException;

import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.drew.metadata.exif.ExifIFD0Directory;

import com.drew.imaging.ImageMetadataReader;

import com.google.gson.annotations.SerializedName;

public class SPhotoData {
    private final static String DEBUG_TAG = "al-sphoto-"+SPhotoData.class.getSimpleName();

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes, the limit checked by isFileTooBig.
     */
    final long maxSize = 3*1024*1024;
    @SerializedName("file_name")
    String fileName;

    @SerializedName("time")
    long time;

    @SerializedName("package_name")
    String packageName;

    @SerializedName("app_name")
    String appName;

    @SerializedName("show_notification")
    boolean showNotification;

    @SerializedName("uploaded")
    boolean uploaded;

    /**
     * Maps the EXIF orientation value to a clockwise rotation: 3 gives 180, 6 gives 90 and 8 gives
     * 270. Any other value, a missing tag or a read error gives 0, and read errors are reported.
     */
    private int getImageRotation(byte[] data){
        int rotate = 0;
        Metadata metadata = null;
        try {
            metadata = ImageMetadataReader.readMetadata(new BufferedInputStream(new ByteArrayInputStream(data)), data.length);
        } catch (ImageProcessingException | IOException e) {
            reportToFirebase(e);
            return 0;
        }

        // 274 is the EXIF orientation tag
        Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
        if(directory!=null && directory.containsTag(274)){
            int orientation=0;
            try {
                orientation = directory.getInt(274);
            } catch (MetadataException e) {
                reportToFirebase(e);
                return 0;
            }
            switch (orientation){
                case 3:
                    rotate = 180;
                    break;
                case 6:
                    rotate = 90;
                    break;
                case 8:
                    rotate = 270;
            }
        }
        return rotate;
    }

    /**
     * Scales to 80% per side and rewrites the file in place. For example, 4000×3000 becomes
     * 3200×2400, about 64% of the pixels. Quality 65 is used here, as in saveFile.
     */
    public void compressFile(){
        File imgFile = new File(SPhotoManager.getInstance().getDir() + File.separator + fileName);
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int width = (int)(myBitmap.getWidth()*0.8);
        int height = (int)(myBitmap.getHeight()*0.8);
        // Passing true filters the downscale bilinearly instead of picking nearest pixels.
        Bitmap rImage = Bitmap.createScaledBitmap(myBitmap, width, height, true);
        rImage.compress(Bitmap.CompressFormat.JPEG, 65, outputStream);

        // The JPEG is fully encoded in memory first; opening the stream then truncates the file
        // before the new bytes are written.
        try (FileOutputStream fos = new FileOutputStream(imgFile.getAbsolutePath())) {
            fos.write(outputStream.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            logDebugError(DEBUG_TAG, "IOException on file compression");
            e.printStackTrace();
        }
    }

    public String getAppName() { return appName; }

    public File getFile() { return new File(SPhotoManager.getInstance().getDir(), fileName); }

    public String getFileName() { return fileName; }

    public long getTime() { return time; }

    /**
     * time is read as epoch milliseconds; relative spans are given in minutes at least, and times
     * more than a day old are shown as a normal date and time.
     */
    public String getTimeString(Context context){ return DateUtils.getRelativeDateTimeString(context, time, DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0).toString(); }

    /**
     * File.length is 0 for a missing file, so a missing file never counts as too big.
     */
    public boolean isFileTooBig(){ return getFile().length()>maxSize; }

    public boolean isUploaded() { return uploaded; }

    void saveFile(byte[] data){
        File file = getFile();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        logDebugDebug(DEBUG_TAG, "Size of data = "+data.length);

        // Bytes that do not decode to a bitmap leave no file written.
        if (bitmap==null || bitmap.getWidth()<=0 || bitmap.getHeight()<=0) {
            logDebugError(DEBUG_TAG, "Error : Illegal bitmap dimensions after decode");
            return;
        }

        //rotate bitmap by exif orientation
        int rotation = getImageRotation(data);
        // Bitmap.compress writes pixels without EXIF, so the orientation is baked into the pixels;
        // a 90 or 270 rotation turns a 4000×3000 image into 3000×4000.
        if (rotation!=0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap,0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // Write failures are logged and reported, not thrown, so callers get no sign from the
        // return that the file was not saved.
        try (FileOutputStream bos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 65, bos);
            bos.flush();
            bos.close();
            logDebugDebug(DEBUG_TAG, "New Image saved:"+file.getAbsolutePath()+", with size = "+file.length());
        } catch (IOException e) {
            logDebugError(DEBUG_TAG, "File"+file.getAbsolutePath()+"not saved: "+e.getMessage());
            reportToFirebase(e);
        }
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }
}
