/*
 * Provides the base for info objects filled from the first row of a cursor. A Creator supplies the
 * query and a blank info object. load binds the first row synchronously and closes the cursor.
 * MediaInfoLoader does the same on a background thread but keeps the cursor open with a content
 * observer registered, so later data changes force a reload.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

abstract class CursorBasedInfo {

  protected abstract void bindCursor(Cursor c);

  static abstract class Creator<T extends CursorBasedInfo> {

    protected abstract Cursor queryCursor(Context context);

    protected abstract T createInfo(Context context);

    /**
     * The info object is created before the query runs. Null is returned when the cursor is null
     * or empty, and the cursor is closed either way.
     */
    @Nullable
    protected T load(@NonNull Context context) {
      T info = createInfo(context);
      Cursor c = queryCursor(context);
      if (c != null) {
          try {
            if (c.moveToFirst()) {
                info.bindCursor(c);
                return info;
              }
          } finally {
            c.close();
          }
      }
      return null;
    }

    protected Loader<T> createLoader(@NonNull Context context) {
      return new MediaInfoLoader<>(context, this);
    }

  }

  /**
   * Keeps the last cursor open between loads so its observer can report changes; the cursor is
   * closed on requery, cancel and reset.
   */
  static class MediaInfoLoader<T extends CursorBasedInfo>
      extends AsyncTaskLoader<T> {

    private final Loader<T>.ForceLoadContentObserver observer;
    private Creator<T> creator;
    private T info;
    private Cursor cursor;

    MediaInfoLoader(Context context, Creator<T> creator) {
      super(context);
      this.creator = creator;
      observer = new ForceLoadContentObserver();
    }

    @Override
    @Nullable
    public T loadInBackground() {
      // Closes the previous load's cursor before replacing it, so only one cursor is open at a
      // time.
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      cursor = creator.queryCursor(getContext());
      if (cursor != null) {
          try {
              if (cursor.moveToFirst()) {
              info = creator.createInfo(getContext());
              info.bindCursor(cursor);
              // The observer is registered only on success, so content changes trigger a reload
              // only while a bound result is held.
              cursor.registerContentObserver(observer);
              return info;
            }
            cursor.close();
          } catch (Exception e) {
              cursor.close();
          }
      }
      info = null;
      return info;
    }

    @Override
    public void onCanceled(T info) {
        if ( cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
      super.onReset();
      onStopLoading();
      info = null;
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      cursor = null;
    }

    @Override
    protected void onStartLoading() {
        if (info != null) {
            deliverResult(info);
        }
        // Forces a load when nothing is cached or when a content change has been flagged.
        if (takeContentChanged() || info == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

  }
}
