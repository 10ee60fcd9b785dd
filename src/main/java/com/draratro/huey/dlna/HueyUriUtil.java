package com.draratro.huey.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Util class for generating a local URL of a media content.<br/>
 * This util is utilized by clients of CDS after browsing the contents which
 * are stored in the device that has DMS module.
 *
 */
public class HueyUriUtil
{
    /**
     * Tag passed to every log call in this class.
     */
    private final static String TAG = "Huey";
    /**
     * Media type codes accepted by the Context-based getLocalUri overloads; any other value is
     * logged and makes them return null.
     */
    public final static int VIDEO = 1;
    public final static int MUSIC = 2;
    public final static int PHOTO = 3;

    /**
     * Generate a local URI of a media content from the media content file path.<br/>
     * IP address and port number of CDS must be specified.
     *
     * @param context Context of the Activity
     * @param ipAddress IP address of CDS
     * @param port port
     * @param mediaType media type (VIDEO, MUSIC or PHOTO)
     * @param path Media file path
     * @return Local URI of the media content, or null if it cannot be made
     */
    public static Uri getLocalUri(Context context, String ipAddress, int port,
            int mediaType, String path)
    {
        // A null path returns null before any argument check, so a null path with a null context
        // still returns null rather than throwing.
        if( null == path )
        {
            return null;
        }

        Uri uri;
        String[] columns;
        String selection = null;
        // One slot, matching the single "?" placeholder in the selection; it is filled with the
        // path below.
        String[] selectionArgs = new String[]{""};
        StringBuilder sb;

        if (null == context) {
            throw new IllegalArgumentException("context is null");
        }

        // check media URL
        if (null == ipAddress || 0 == ipAddress.length()) {
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }

        // check port
        if (0 >= port) {
            throw new IllegalArgumentException("port must be > 0");
        }

        switch (mediaType) {
        case VIDEO:
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            columns = new String[]{
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.MIME_TYPE };
            break;
        case MUSIC:
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            columns = new String[]{
                    MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.MIME_TYPE };
            break;
        case PHOTO:
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            columns = new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.MIME_TYPE };
            break;
        default:
            Log.w(TAG, "Unknown mediaType:" + mediaType);
            return null;
        }

        sb = new StringBuilder();
        sb.append(MediaStore.MediaColumns.DATA);
        sb.append(" = ?");
        selection = sb.toString();
        // The path is bound as an argument, so quotes or other characters in it cannot change the
        // selection text.
        selectionArgs[0] = path;

        // search content
        Cursor cursor = context.getContentResolver().query(
                uri,
                columns,
                selection,
                selectionArgs,
                null);

        // check if the query result exists or not
        if (!cursor.moveToFirst()){
            // Without a matching row, the cursor is closed before returning null.
            Log.w(TAG, "no content");
            cursor.close();
            return null;
        }

        // make the local URI
        String mediaDataFilePath = cursor.getString(1);
        // Columns 1 and 2 are DATA and MIME_TYPE because of the order of the columns array above;
        // reordering that array breaks these reads. If several rows share the path, only the first
        // is used.
        String mediaMimeType = cursor.getString(2);
        cursor.close();
        // The four-argument overload throws IllegalArgumentException when the row's data path or
        // MIME type is null or empty, so such a row throws here instead of returning null.
        Uri localUri = HueyUriUtil.getLocalUri(
                ipAddress, port, mediaDataFilePath, mediaMimeType);

        return localUri;
    }

    /**
     * Generate a local URI of a media content from the media ID.<br/>
     * IP address and port number of CDS must be specified.
     *
     * @param context Context of the Activity
     * @param ipAddress IP address of CDS
     * @param port port
     * @param mediaType media type (VIDEO, MUSIC or PHOTO)
     * @param mediaId Media ID
     * @return Local URI of the media content, or null if it cannot be made
     */
    public static Uri getLocalUri(Context context, String ipAddress, int port,
            int mediaType, int mediaId)
    {
        if( null == context ){
            throw new IllegalArgumentException("context is null");
        }

        // check media URL
        if( null == ipAddress || 0 == ipAddress.length() ){
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }

        // check port
        if( 0 >= port  ){
            throw new IllegalArgumentException("port must be > 0");
        }

        Uri uri;
        String selection = null;
        String[] columns;

        switch( mediaType ){
        case VIDEO:
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            columns = new String[]{
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.MIME_TYPE };
            break;
        case MUSIC:
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            columns = new String[]{
                    MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.MIME_TYPE };
            break;
        case PHOTO:
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            columns = new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.MIME_TYPE };
            break;
        default:
            Log.w(TAG, "Unknown mediaType:" + mediaType);
            return null;
        }
        // The id is an int, so the concatenation can only produce a number. A negative id such as
        // -5 gives "_id = -5".
        selection = "_id = " + mediaId;

        // search content
        Cursor cursor = context.getContentResolver().query(
                uri,
                columns,
                selection,
                null,
                null);

        // check if the query result exists or not
        if(!cursor.moveToFirst()){
            Log.w(TAG, "no content");
            cursor.close();
            return null;
        }

        // make the local URI from the data path (column 1) and MIME type (column 2)
        String Data_index = cursor.getString(1);
        // Same column order as the columns array: 1 is DATA and 2 is MIME_TYPE.
        String Mime_type_index = cursor.getString(2);
        cursor.close();
        Uri localUri = HueyUriUtil.getLocalUri(ipAddress, port, Data_index, Mime_type_index);

        return localUri;
    }

    /**
     * Generate a local URI of a media content from the media content URI information.
     * <br/>
     * IP address and port number of CDS must be specified.
     *
     * @param ipAddress IP address of CDS
     * @param port port
     * @param mediaDataFilePath the file path of the media under MediaStore.MediaColumns.DATA
     * @param mediaMimeType the MIME type of the media under MediaStore.MediaColumns.MIME_TYPE
     * @return Local URI of the media content
     */
    public static Uri getLocalUri(String ipAddress, int port,
            String mediaDataFilePath, String mediaMimeType)
    {
        // check media URL
        if( null == ipAddress || 0 == ipAddress.length() ){
            // All four arguments are checked here as well, because this overload is public and can
            // be called without the Context-based ones.
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }

        // check port
        if( 0 >= port  ){
            throw new IllegalArgumentException("port must be > 0");
        }

        // check data path
        if( null == mediaDataFilePath || 0 == mediaDataFilePath.length() ){
            throw new IllegalArgumentException("data is null or empty string");
        }

        // check MIME type
        if( null == mediaMimeType || 0 == mediaMimeType.length() ){
            throw new IllegalArgumentException("mimeType is null or empty string");
        }

        // build the media URL
        String mediaUrlString = "http://" + ipAddress + ":" + port +
                mediaDataFilePath;

        // create and return local Uri
        mediaUrlString += "?!!"
                + "http-get:" + mediaMimeType + "!!!!!";

        Uri localUri = Uri.parse(Uri.encode(mediaUrlString, ":/?!"));

        return localUri;
    }

}
