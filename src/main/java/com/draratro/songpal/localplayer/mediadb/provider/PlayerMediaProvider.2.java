package com.draratro.songpal.localplayer.mediadb.provider;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import com.draratro.songpal.mwutil.SpLog;

public class PlayerMediaProvider extends ContentProvider {

    private static final String logTag;

    private PlayerMediaDbHelper dbHelper;

    private PlayQueueEditor playQueueEditor;

    private long lastPlaylistId;

    private static final class TableAndWhereOutParameter {
        public String table;
        public String where;
    }

    private String buildRecentlyAddedAlbumsSubquery(PlayerMediaStore.Audio.ArtistType artistType,
                                            String where,
                                            boolean hideSdInvalidItems,
                                            boolean distinct,
                                            PlayerMediaStore.Audio.QualityFilter qualityFilter) {

        String[] projection = new String[] {
                QueryUtil.qualifiedColumnAlias("recently_added_albums", "_id", "_id"),

                QueryUtil.qualifiedColumnAlias("albums", "album", "album"),
                QueryUtil.qualifiedColumnAlias("albums", "album_key", "album_key"),
                QueryUtil.qualifiedColumnAlias("albums", "album_index", "album_index"),
                QueryUtil.qualifiedColumnAlias("albums", "album_kana_order", "album_kana_order"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album", "normalized_album"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_kana", "normalized_album_kana"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_abbreviated_kana",
                        "normalized_album_abbreviated_kana"),
                QueryUtil.qualifiedColumnAlias("albums", "album_item_type", "album_item_type"),

                QueryUtil.qualifiedColumnAlias("artists", "_id", "artist_id"),
                QueryUtil.qualifiedColumnAlias("artists", "artist", "artist"),
                QueryUtil.qualifiedColumnAlias(null, "COUNT(format)", "numsongs"),
                QueryUtil.qualifiedColumnAlias(null, "SUM(CASE WHEN duration IS NOT NULL THEN duration ELSE 0 END)", "total_duration"),

                QueryUtil.qualifiedColumnAlias("recently_added_albums", "album_id", "album_id"),
                QueryUtil.qualifiedColumnAlias("recently_added_albums", "scan_date", "scan_date"),
        };

        String groupBy = "recently_added_albums._id";

        GroupsTracksRelationQueryBuilder qb = new GroupsTracksRelationQueryBuilder();
        qb.setArtistType(artistType).setIgnoreHidden(hideSdInvalidItems).setDistinct(distinct).setQualityFilter(qualityFilter);
        String query = qb.queryRecentlyAdded(projection, where, groupBy);
        return "(" + query + ")";
    }

    private Cursor queryTables(int matchCode,
                               boolean distinct,
                               String tables,
                               String[] projection,
                               String where,
                               String[] whereArgs,
                               String groupBy,
                               String sortBy) {
        String limit;
        if (matchCode == 182) {
        	limit = "1";
        } else {
        	limit = null;
        }
        // A sort order of the form "limit N" is passed on as the row limit
    	if (sortBy != null) {
    		if (sortBy.matches("^\\s*limit\\b\\s*\\d+")) {
    			limit = sortBy.replaceFirst("^\\s*limit\\b\\s*", "");
    			sortBy = null;
    		}
    	}
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tables);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        qb.setDistinct(distinct);

        return qb.query(db, projection, where, whereArgs, groupBy, null, sortBy, limit);
    }

    private String buildTracksQuery(String where, final PlayerMediaStore.Audio.ArtistType artistType){
        final String tracksTable = "tracks_table";
        final String albumArtistAlias = "album_artists";
        final String favoritesAlias = "favorites";
        final String effectiveArtistAlias = "effective_artists";
        final String effectiveAlbumAlias = "effective_albums";

        final String[] projection = {
                tracksTable + ".*",
                QueryUtil.qualifiedColumnAlias("artists", "artist", "artist"),
                QueryUtil.qualifiedColumnAlias("artists", "normalized_artist", "normalized_artist"),
                QueryUtil.qualifiedColumnAlias("artists", "normalized_artist_kana", "normalized_artist_kana"),
                QueryUtil.qualifiedColumnAlias("artists", "normalized_artist_abbreviated_kana", "normalized_artist_abbreviated_kana"),
                QueryUtil.qualifiedColumnAlias("artists", "artist_kana_order", "artist_kana_order"),
                QueryUtil.qualifiedColumnAlias(albumArtistAlias, "artist", "album_artist"),
                QueryUtil.qualifiedColumnAlias("albums", "album", "album"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album", "normalized_album"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_kana", "normalized_album_kana"),
                QueryUtil.qualifiedColumnAlias("albums", "normalized_album_abbreviated_kana", "normalized_album_abbreviated_kana"),
                QueryUtil.qualifiedColumnAlias("albums", "album_kana_order", "album_kana_order"),
                QueryUtil.qualifiedColumnAlias("genres", "name", "genre"),
                QueryUtil.qualifiedColumnAlias("composers", "name", "composer"),

                QueryUtil.qualifiedColumnAlias(effectiveArtistAlias, "_id", "effective_artist_id"),
                QueryUtil.qualifiedColumnAlias(effectiveArtistAlias, "artist_kana_order", "effective_artist_kana_order"),
                QueryUtil.qualifiedColumnAlias(effectiveAlbumAlias, "_id", "effective_album_id"),
                QueryUtil.qualifiedColumnAlias(effectiveAlbumAlias, "album_kana_order", "effective_album_kana_order"),

                QueryUtil.qualifiedColumnAlias(tracksTable, "_id", "media_id"),
                "IFNULL(" + favoritesAlias + ".flg, '0') AS " + "is_favorites",
                QueryUtil.columnAlias("CASE WHEN + " + PlayerMediaDbHelper.hiresCondition + " THEN 1 ELSE 0 END", "is_hires"),
                buildFullPathSelect(),
                buildMountStateSelect(),
        };

        // Pairs of joined table and join condition
        final String[] sources = {
                "artists",
                "artist_id=artists._id",
                "artists AS " + albumArtistAlias,
                "album_artist_id=" + albumArtistAlias + "." + "_id",
                "albums",
                "album_id=albums._id",
                "genres",
                "genre_id=genres._id",
                "composers",
                "composer_id=composers._id",

                "(SELECT DISTINCT media_id, '1' AS flg FROM playlists_map INNER JOIN favorite_view ON playlists_map.playlist_id = favorite_view._id) AS " +
                        favoritesAlias,
                "tracks_table._id=" + favoritesAlias + "." + "media_id",

                "artists AS " + effectiveArtistAlias,
            buildArtistIdColumn(tracksTable, artistType, true) + "=effective_artists._id",

                "albums AS " + effectiveAlbumAlias,
            buildAlbumIdColumn(tracksTable, artistType) + "=effective_albums._id",
        };

        return QueryUtil.buildSelectQuery(where, tracksTable, projection, null, null, sources);
    }

    private void resolveUriParameters(int matchCode, final Uri uri, String[] projection, String where, boolean hideSdInvalidItems, boolean distinct, final TableAndWhereOutParameter paramOut) {

    	final PlayerMediaStore.Audio.ArtistType artistType = getArtistType( uri );

        paramOut.where = where;

        final PlayerMediaStore.Audio.QualityFilter qualityFilter = PlayerMediaStore.Audio.QualityFilter.fromUri( uri );

        // Ids taken from the URI path, -1 where the URI holds none
    	long firstId;
    	long secondId;
    	long thirdId;
    	Long longId;
        if (matchCode == 101 ||
            matchCode == 111 ||
            matchCode == 121 ||
            matchCode == 151 ||
            matchCode == 141 ||
            matchCode == 161 ||
            matchCode == 191 ||
            matchCode == 221 ||
            matchCode == 118 ||
            matchCode == 178 ||
            matchCode == 231) {
            firstId = ContentUris.parseId(uri);
            longId = firstId;
            secondId = -1;
            thirdId = -1;
        } else if (matchCode == 143 ||
                   matchCode == 144 ||
                   matchCode == 122 ||
                   matchCode == 162 ||
                   matchCode == 163 ||
                   matchCode == 112 ||
                   matchCode == 152 ||
                   matchCode == 192 ||
                   matchCode == 193 ||
                   matchCode == 222 ||
                   matchCode == 232) {
            firstId = Long.parseLong(uri.getPathSegments().get(2));
            secondId = -1;
            thirdId = -1;
            longId = null;
        } else if (matchCode == 145 ||
                   matchCode == 164 ||
                   matchCode == 194) {
        	firstId = Long.parseLong(uri.getPathSegments().get(2));
        	secondId = ContentUris.parseId(uri);
        	longId = secondId;
        	thirdId = -1;
        } else if (matchCode == 146 ||
        		   matchCode == 165 ||
        		   matchCode == 195 ||
        		   matchCode == 223) {
        	firstId = Long.parseLong(uri.getPathSegments().get(2));
        	secondId = Long.parseLong(uri.getPathSegments().get(4));
        	thirdId = -1;
        	longId = null;
        } else if (matchCode == 166) {
        	firstId = Long.parseLong(uri.getPathSegments().get(2));
        	secondId = Long.parseLong(uri.getPathSegments().get(4));
        	thirdId = Long.parseLong(uri.getPathSegments().get(6));
        	longId = null;
        } else {
        	firstId = -1;
        	secondId = -1;
        	thirdId = -1;
        	longId = null;
        }

        final String aIdColumnName;
        if((matchCode == 143 || matchCode == 152 || matchCode == 144 ||
                matchCode == 150 || matchCode == 151 || matchCode == 154 ||
                matchCode == 153 || matchCode == 140 || matchCode == 141 ||
                matchCode == 145 || matchCode == 146 || matchCode == 160 ||
                matchCode == 161 || matchCode == 162 || matchCode == 163 ||
                matchCode == 164 || matchCode == 165 || matchCode == 166 ||
                matchCode == 190 || matchCode == 191 || matchCode == 192 ||
                matchCode == 193 || matchCode == 194 || matchCode == 195 ||
                matchCode == 220 || matchCode == 221 || matchCode == 222 ||
                matchCode == 223
                ) &&
           PlayerMediaStore.Audio.ArtistType.EFFECTIVE_ARTIST.equals(artistType) )
            aIdColumnName = "effective_album_id";
        else
            aIdColumnName = "album_id";

        String tracksTableName = "objects";
    	switch( matchCode ) {
	        case 100:
	        case 101:
	        case 112:
	        case 152:
	        case 162:
	        case 192:
	        case 222:
	        case 223: {
	        	if (matchCode != 101 && matchCode != 250) {
	        		switch(qualityFilter) {
	        			case HIRES:
	        				tracksTableName = "hires_music_view";
	        				break;
	        			case CD:
	        				tracksTableName = "cd_quality_music_view";
	        				break;
	        			case OTHERS:
	        				tracksTableName = "other_quality_music_view";
	        				break;
	        			default:
	        				tracksTableName = "music_view";
	        				break;
	        		}
	        	}
	        	if (matchCode == 101) {
	        		paramOut.where = appendSelection(paramOut.where, "_id=" + firstId);
	        	} else if (matchCode == 152) {
	        		String albumCondition = "effective_album_id".equals(aIdColumnName)
	        				? "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END" : aIdColumnName;
	        		paramOut.where = appendSelection(paramOut.where, albumCondition + "=" + firstId);
	        	} else if (matchCode == 112) {
	        		paramOut.where = appendSelection(paramOut.where, "parent=" + firstId);
	        	} else if (matchCode == 162) {
	        		paramOut.where = appendSelection(paramOut.where, "genre_id=" + firstId);
	        	} else if (matchCode == 192) {
	        		paramOut.where = appendSelection(paramOut.where, "year=" + firstId);
	        	} else if (matchCode == 222) {
	        		paramOut.where = appendSelection(paramOut.where, "composer_id=" + firstId);
	        	} else if (matchCode == 223) {
	        		String albumCondition = "effective_album_id".equals(aIdColumnName)
	        				? "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END" : aIdColumnName;
	        		paramOut.where = appendSelection(paramOut.where, albumCondition + "=" + secondId);
	        		paramOut.where = appendSelection(paramOut.where, "composer_id=" + firstId);
	        	}
	            paramOut.table = "(" + getArtistTable(tracksTableName, artistType) + ")";

                paramOut.where = buildSelection(paramOut.where, hideSdInvalidItems, distinct);
	            break;
	        }
	        case 250:
	        	paramOut.where = appendSelection(paramOut.where, "media_type=11");
	            paramOut.table = "(" + getArtistTable(tracksTableName, artistType) + ")";

                paramOut.where = buildSelection(paramOut.where, hideSdInvalidItems, distinct);
	            break;
	        case 143:
	        	paramOut.table = buildArtistAlbumsQuery(artistType, firstId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        case 146: {
	        	String albumCondition = "effective_album_id".equals(aIdColumnName)
	        			? "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END" : aIdColumnName;
	        	paramOut.where = appendSelection(paramOut.where, "(" + albumCondition + "=" + secondId + ")");
	        	paramOut.table = buildArtistAlbumsQuery(artistType, firstId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        }
	        case 165:
	        	paramOut.where = appendSelection(paramOut.where, "genre_id = " + firstId);
	        	paramOut.table = buildArtistAlbumsQuery(artistType, secondId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        case 166: {
	        	String albumCondition = "effective_album_id".equals(aIdColumnName)
	        			? "CASE album_artist_id WHEN -1 THEN album_id ELSE album_artist_album_id END" : aIdColumnName;
	        	paramOut.where = appendSelection(paramOut.where, "genre_id = " + firstId);
	        	paramOut.where = appendSelection(paramOut.where, "(" + albumCondition + "=" + thirdId + ")");
	        	paramOut.table = buildArtistAlbumsQuery(artistType, secondId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        }
	        case 195:
	        	paramOut.where = appendSelection(paramOut.where, "year = " + firstId);
	        	paramOut.table = buildArtistAlbumsQuery(artistType, secondId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        case 122:
	            paramOut.table = buildPlaylistMembersQuery(projection);
	            paramOut.where = appendSelection(paramOut.where, "playlist_view._id = " + firstId);
	            if (hideSdInvalidItems) {
	                paramOut.where = appendSelection(paramOut.where, buildStorageWhere("music_view"));
	            }
	            if (distinct) {
                    paramOut.where = appendSelection(paramOut.where, "music_view." + QueryUtil.getNotVideoSelection());
                }
	            break;
	        case 131:
	            paramOut.table = buildFavoriteTracksQuery(projection);
	            if (hideSdInvalidItems) {
	                paramOut.where = appendSelection(paramOut.where, buildStorageWhere("music_view"));
	            }
	            if (distinct) {
                    paramOut.where = appendSelection(paramOut.where, QueryUtil.getNotVideoSelection());
                }
	            break;
	        case 175:
	        	paramOut.table = getThumbnailSubquery();
	        	break;
	        case 181:
	        case 182:
	            paramOut.table = buildPlayQueueQuery(artistType);
	            paramOut.where = appendSelection(paramOut.where, buildStorageWhere(null));
	            if (distinct) {
                    paramOut.where = appendSelection(paramOut.where, QueryUtil.getNotVideoSelection());
                }
	            break;
	        case 241:
	            paramOut.table = buildPartyQueueQuery(artistType);
	            paramOut.where = appendSelection(paramOut.where, buildStorageWhere(null));
	            if (distinct) {
                    paramOut.where = appendSelection(paramOut.where, QueryUtil.getNotVideoSelection());
                }
	            break;
	        case 232:
	            paramOut.table = "cue_sheet_tracks INNER JOIN objects ON cue_sheet_tracks.media_id = objects._id"
	                    + buildExtraJoins(projection, "objects");
	            paramOut.where = appendSelection(paramOut.where, "cue_sheet_tracks.cue_sheet_id = " + firstId);
	            if (hideSdInvalidItems) {
	                paramOut.where = appendSelection(paramOut.where, buildStorageWhere("objects"));
	            }
	            break;
	        case 111:
	            paramOut.where = appendSelection(paramOut.where, "folder_view._id = " + firstId);
	        case 110:
	            paramOut.where = appendSelection(paramOut.where, buildStorageWhere(null));
	            paramOut.table = buildSongQuery(projection, "folder_view", "parent", longId, null, hideSdInvalidItems, distinct);
	            break;
	        case 118:
	        	paramOut.where = appendSelection(paramOut.where, "_id = " + firstId);
	        case 117:
	            paramOut.table = "folder_jackets";
	            paramOut.where = appendSelection(paramOut.where, buildStorageWhere(null));
	            break;
	        case 119:
	            paramOut.table = buildFolderJacketQuery();
	            paramOut.where = appendSelection(paramOut.where, buildStorageWhere(null));
	            break;
	        case 121:
	        	paramOut.where = appendSelection(paramOut.where, "playlist_view._id = " + firstId);
	        case 120:
	        case 138:
	        	if (matchCode == 120) {
	        		paramOut.where = appendSelection(paramOut.where, "playlist_view.media_type=4");
	        	}
                paramOut.where = appendSelection(paramOut.where, "(" + buildStorageWhere(null) + " OR _data IS NULL)");
                paramOut.table = buildSongQuery(projection, "playlist_view", "playlist_id", longId, null, hideSdInvalidItems, distinct);
                if (matchCode == 138) {
                    paramOut.table += " INNER JOIN favorite_playlists ON playlist_view._id=favorite_playlists.playlist_id";
                }
                break;
	        case 130:
                paramOut.table = buildSongQuery(projection, "favorite_view", "playlist_id", null, null, hideSdInvalidItems, distinct);
                break;
	        case 141:
	        	paramOut.where = appendSelection(paramOut.where, "_id = " + firstId);
	        case 140:
	        	paramOut.table = buildArtistsQuery(artistType, null, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        case 145:
	        	paramOut.where = appendSelection(paramOut.where, "_id=" + secondId);
	        case 144:
	        	paramOut.table = buildAlbumsSubquery(artistType,
	        			appendSelection(uri.getQueryParameter("tracks_selection"),
	        					"(" + buildArtistIdColumn(null, artistType, true) + "=" + firstId + ")"),
	        			hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        case 151:
	        	paramOut.where = appendSelection(paramOut.where, "_id = " + firstId);
	        case 150:
	        case 154: {
				paramOut.table = buildAlbumsSubquery(artistType,
						uri.getQueryParameter("tracks_selection"),
						hideSdInvalidItems, distinct, qualityFilter);
				if (matchCode == 154)
					paramOut.table = paramOut.table + " INNER JOIN favorite_albums ON _id=favorite_albums.album_id";

				// Hide the artist of the "unknown album" row
				for (int i = 0; (projection != null) && (i < projection.length); ++i) {
					if ("artist_id".equals(projection[i]))
						projection[i] = "CASE _id WHEN -1 THEN -1 ELSE " + projection[i] + " END AS " + projection[i];
					if ("artist".equals(projection[i]))
						projection[i] = "CASE _id WHEN -1 THEN NULL ELSE " + projection[i] + " END AS " + projection[i];
				}
                break;
	        }
	        case 153: {
	            paramOut.table = buildRecentlyAddedAlbumsSubquery(artistType,
	            		null, hideSdInvalidItems, distinct, qualityFilter);
	            for (int i = 0; (projection != null) && (i < projection.length); ++i) {
		            if ("artist_id".equals(projection[i]))
		                projection[i] = "CASE _id WHEN -1 THEN -1 ELSE " + projection[i] + " END AS " + projection[i];
		            if ("artist".equals(projection[i]))
		                projection[i] = "CASE _id WHEN -1 THEN NULL ELSE " + projection[i] + " END AS " + projection[i];
	            }
	            break;
	        }
	        case 161:
	        	paramOut.where = appendSelection(paramOut.where, "genres._id = " + firstId);
	        case 160:
	            paramOut.table = buildTrackListJoin(projection, "genres", "genre_id", null, artistType, hideSdInvalidItems, distinct, false, null);
	            break;
	        case 164:
	        	paramOut.where = appendSelection(paramOut.where, "_id = " + secondId);
	        case 163:
	        	paramOut.table = buildArtistsQuery(artistType, "genre_id = " + firstId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        case 178:
	        	paramOut.where = appendSelection(paramOut.where, "media_id = " + firstId);
	        case 177:
	        	paramOut.table = "thumbnails";
	        	break;
	        case 191:
	        	paramOut.where = appendSelection(paramOut.where, "year = " + firstId);
	        case 190:
	        	paramOut.table = buildYearsQuery(artistType, hideSdInvalidItems, distinct);
	        	break;
	        case 194:
	        	paramOut.where = appendSelection(paramOut.where, "_id = " + secondId);
	        case 193:
	        	paramOut.table = buildArtistsQuery(artistType, "year = " + firstId, hideSdInvalidItems, distinct, qualityFilter);
	        	break;
	        case 221:
	        	paramOut.where = appendSelection(paramOut.where, "composers._id = " + firstId);
	        case 220:
	            paramOut.table = buildTrackListJoin(projection, "composers", "composer_id", null, artistType, hideSdInvalidItems, distinct, false, null);
	            break;
	        case 231:
	        	paramOut.where = appendSelection(paramOut.where, "_id = " + firstId);
	        case 230:
	        	paramOut.table = buildCueSheetsQuery();
	        	if (hideSdInvalidItems) {
	        		paramOut.where = appendSelection(paramOut.where, buildStorageWhere(null));
	        	}
	        	break;
	        case 240:
	        	paramOut.table = "objects";
	        	paramOut.where = appendSelection(paramOut.where, "media_type=10");
	        	break;
	        case 253:
	        	paramOut.where = appendSelection(paramOut.where, "media_id=" + ContentUris.parseId(uri));
	        case 252:
	        	paramOut.table = "(SELECT *,media_id AS _id FROM party_media_extras)";
	        	break;
	        default:
	            SpLog.warn(logTag, "invalid uri:" + uri);
	            paramOut.table = null;
	            break;
    	}

    }

    private Cursor queryIsEdited() {
        MatrixCursor cursor = new MatrixCursor(new String[] { "is_edited" });
        int editedFlag = 0;
        if (playQueueEditor.isEdited()) editedFlag = 1;
        cursor.addRow(new Integer[] { editedFlag });
        return cursor;
    }

}
