package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;

 public class SongPalLaunchotherapplicationAction extends ActionLog.Action<SongPalLaunchotherapplicationAction> {

     /**
      * restrictions is static and built at class load, so it is ready for super() despite
      * appearing later. Only the id restriction passes true as its second argument.
      */
     public SongPalLaunchotherapplicationAction() {
         super(restrictions);
     }

     /**
      * Name of the application launched.
      * @param id
      * @return SongPalLaunchotherapplicationAction(for chain)
      */
     public SongPalLaunchotherapplicationAction setId(String id) {
         setString(Key.id, id);
         return this;
     }

     /**
      * Package name of the application launched.
      * @param key
      * @return SongPalLaunchotherapplicationAction(for chain)
      */
     public SongPalLaunchotherapplicationAction setPackageKey(String key) {
         setString(Key.packageKey, key);
         return this;
     }

     /**
      * Identifier of the view from which the application is launched.
      * @param eventId
      * @return SongPalLaunchotherapplicationAction(for chain)
      */
     public SongPalLaunchotherapplicationAction setEventId(String eventId) {
         setString(Key.eventId, eventId);
         return this;
     }

     /**
      * Fixed value 1015, outside the 8000 range returned by the other actions in this package.
      */
     @Override
     public int getActionTypeId() {
         return 1015;
     }

     /**
      * Restrictions
      */
     @SuppressWarnings("unchecked")
     private static final CSXActionLogField.Restriction[] restrictions = new CSXActionLogField.Restriction[]{
             new CSXActionLogField.RestrictionString(SongPalLaunchotherapplicationAction.Key.id, true, null, 1, 128),
             new CSXActionLogField.RestrictionString(SongPalLaunchotherapplicationAction.Key.packageKey, false, null, 1, 128),
             new CSXActionLogField.RestrictionString(SongPalLaunchotherapplicationAction.Key.eventId, false, null, 1, 128),
     };

     /**
      * Keys
      */
     private enum Key implements CSXActionLogField.Key
     {
         /**
          * Each constant overrides getKeyName() with a literal, so renaming a constant does not change its
          * string.
          */
         id
                 {
                     @Override
                     public String getKeyName() {
                         return "id";
                     }
                 },
         /**
          * Reports "package", not the constant name "packageKey". setPackageKey fills this field.
          */
         packageKey
                 {
                     @Override
                     public String getKeyName() {
                         return "package";
                     }
                 },
         eventId
                 {
                     @Override
                     public String getKeyName() {
                         return "eventId";
                     }
                 },
     }
 }
