// Stand-in for the phone's Android MediaStore (authority "media", "external" volume), which Robolectric does not
// have: the audio entries of library.tsv (their files copied from the test resources into the external storage),
// their artists, albums and genres, and playlists that really change. Install it with install().
package stubs.mediabrowser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

    private static final String AUDIO_COLUMNS = "title, title_key, artist, artist_id, artist_key, album, album_id, album_key, "
            + "_data, _display_name, duration, is_music, is_podcast, track";

    private static MediaStoreStandIn installed;
    private SQLiteDatabase db;

    /** Registers the stand-in for the "media" authority and fills it from library.tsv (the one before is closed). */
    public static MediaStoreStandIn install() {
        if (installed != null) {
            installed.db.close();
        }
        installed = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        return installed;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_key TEXT, artist TEXT, "
                + "artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, _data TEXT, "
                + "_display_name TEXT, duration INTEGER, is_music INTEGER, is_podcast INTEGER, track INTEGER, genre TEXT)");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key, COUNT(*) AS number_of_tracks, "
                + "COUNT(DISTINCT album_id) AS number_of_albums FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, artist, artist_id, NULL AS album_art "
                + "FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW genres AS SELECT MIN(_id) AS _id, genre AS name FROM audio GROUP BY genre");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id AS playlist_id, m.audio_id AS audio_id, "
                + "m.play_order AS play_order, " + AUDIO_COLUMNS + " FROM playlist_members m JOIN audio ON audio._id = m.audio_id");
        File root = Environment.getExternalStorageDirectory();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource("library.tsv"), StandardCharsets.UTF_8))) {
            reader.readLine();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] f = line.split("\t");
                File file = new File(root, f[0]);
                file.getParentFile().mkdirs();
                try (InputStream audio = resource(f[7])) {
                    Files.copy(audio, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                addSong(file.getPath(), f[1], f[2], f[3], f[4], Integer.parseInt(f[5]), "1".equals(f[6]));
            }
        } catch (Exception e) {
            throw new IllegalStateException("library.tsv", e);
        }
        return true;
    }

    private static InputStream resource(String name) {
        return MediaStoreStandIn.class.getResourceAsStream("/stubs/mediabrowser/" + name);
    }

    /** Adds a song (a file that already exists) as the phone's scanner would, and tells the audio's observers. */
    public long addSong(String path, String title, String artist, String album, String genre, int track, boolean podcast) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // The keys here are plain lower case. The MediaStore instead derives title, artist and
        // album keys with MediaStore.Audio.keyFor, which gives collation keys and drops a leading
        // "the", "a" or "an".
        values.put("title_key", title.toLowerCase());
        values.put("artist", artist);
        values.put("artist_id", idOf("artist", artist));
        values.put("artist_key", artist.toLowerCase());
        values.put("album", album);
        values.put("album_id", idOf("album", album));
        values.put("album_key", album.toLowerCase());
        values.put("_data", path);
        values.put("_display_name", new File(path).getName());
        // Duration is taken as the file size divided by 16, that is 16000 bytes per second (a
        // 160000-byte file gives 10000 ms). The MediaStore instead reads duration from the file's
        // own metadata.
        values.put("duration", new File(path).length() * 1000 / 16000);
        values.put("is_music", podcast ? 0 : 1);
        values.put("is_podcast", podcast ? 1 : 0);
        values.put("track", track);
        values.put("genre", genre);
        long id = db.insert("audio", null, values);
        notifyChange(Uri.parse("content://media/external/audio/media"));
        return id;
    }

    /** The id already given to the artist (or album) name, else a new one. */
    private long idOf(String column, String name) {
        try (Cursor c = db.rawQuery("SELECT " + column + "_id FROM audio WHERE " + column + " = ?", new String[]{name})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        try (Cursor c = db.rawQuery("SELECT IFNULL(MAX(" + column + "_id), 0) + 1 FROM audio", null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> p = uri.getPathSegments();
        String table;
        String scope = null;
        String scopeId = p.size() > 3 ? p.get(3) : null;
        switch (p.get(2)) {
            case "media":
                table = "audio";
                break;
            case "artists":
                table = p.size() > 4 ? "albums" : "artists";
                scope = p.size() > 4 ? "artist_id = ?" : null;
                break;
            case "albums":
                table = "albums";
                break;
            case "genres":
                table = p.size() > 4 ? "audio" : "genres";
                scope = p.size() > 4 ? "genre = (SELECT genre FROM audio WHERE _id = ?)" : null;
                break;
            case "playlists":
                table = p.size() > 4 ? "members" : "playlists";
                scope = p.size() > 4 ? "playlist_id = ?" : null;
                break;
            default:
                throw new IllegalArgumentException(uri.toString());
        }
        String where = scope == null ? selection : selection == null ? scope : "(" + selection + ") AND " + scope;
        String[] args = scope == null ? selectionArgs : append(selectionArgs, scopeId);
        return db.query(table, projection, where, args, null, null, sortOrder);
    }

    private static String[] append(String[] args, String arg) {
        String[] all = new String[args == null ? 1 : args.length + 1];
        if (args != null) {
            System.arraycopy(args, 0, all, 0, args.length);
        }
        all[all.length - 1] = arg;
        return all;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> p = uri.getPathSegments();
        if (!"playlists".equals(p.get(2))) {
            throw new UnsupportedOperationException(uri.toString());
        }
        long id;
        if (p.size() > 4) {
            values.put("playlist_id", Long.parseLong(p.get(3)));
            id = db.insert("playlist_members", null, values);
        } else {
            id = db.insert("playlists", null, values);
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Renames playlists, or moves a playlist's member (.../members/FROM?move=true with play_order TO) the way the
     * MediaStore does: the members in between shift by one.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> p = uri.getPathSegments();
        int count;
        if (p.size() > 5 && "true".equals(uri.getQueryParameter("move"))) {
            String playlist = p.get(3);
            int from = Integer.parseInt(p.get(5));
            int to = values.getAsInteger("play_order");
            try (Cursor c = db.rawQuery("SELECT _id FROM playlist_members WHERE playlist_id = ? ORDER BY play_order", new String[]{playlist})) {
                if (from < 0 || to < 0 || from >= c.getCount() || to >= c.getCount()) {
                    return 0;
                }
                long[] ids = new long[c.getCount()];
                for (int i = 0; c.moveToNext(); i++) {
                    ids[i] = c.getLong(0);
                }
                long moved = ids[from];
                if (from < to) {
                    System.arraycopy(ids, from + 1, ids, from, to - from);
                } else {
                    System.arraycopy(ids, to, ids, to + 1, from - to);
                }
                ids[to] = moved;
                for (int i = 0; i < ids.length; i++) {
                    db.execSQL("UPDATE playlist_members SET play_order = ? WHERE _id = ?", new Object[]{i, ids[i]});
                }
                count = 1;
            }
        } else if ("playlists".equals(p.get(2)) && p.size() == 3) {
            count = db.update("playlists", values, selection, selectionArgs);
        } else {
            throw new UnsupportedOperationException(uri.toString());
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> p = uri.getPathSegments();
        int count;
        if ("playlists".equals(p.get(2)) && p.size() > 4) {
            String where = selection == null ? "playlist_id = ?" : "(" + selection + ") AND playlist_id = ?";
            count = db.delete("playlist_members", where, append(selectionArgs, p.get(3)));
        } else if ("playlists".equals(p.get(2))) {
            count = db.delete("playlists", selection, selectionArgs);
            db.execSQL("DELETE FROM playlist_members WHERE playlist_id NOT IN (SELECT _id FROM playlists)");
        } else {
            throw new UnsupportedOperationException(uri.toString());
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives no MIME type for any URI. The MediaStore's provider returns types such
        // as vnd.android.cursor.dir/audio for its lists.
        return null;
    }
}
