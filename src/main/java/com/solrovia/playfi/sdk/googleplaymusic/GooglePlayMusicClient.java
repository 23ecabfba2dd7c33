/*
 * Wraps the static native calls of GooglePlayMusicJNI for login, library browsing, playlist
 * editing, search and session control, turning native arrays into Java lists. The browse methods
 * share one pattern: they request pages of 20 from an offset until a short or null page arrives,
 * drop null entries and entries with a null display name, then sort by that name. Calls that can
 * fail pass a fresh GooglePlayMusicException into native code and throw it when native code has
 * set its error enum. The class holds no fields, so any session state lives behind the native
 * calls. Artist listings call getAlbumsByArtist to fill in album art.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Class representing the API to allow access to Google Play Music SDK
 */
class GooglePlayMusicClient {

    @SneakyThrows
    protected String login(String userName, String password) {
        // A fresh exception object serves as an out parameter: native code records a failure by
        // setting its error enum, and a null enum after the call means success.
        GooglePlayMusicException googleException = new GooglePlayMusicException();
        String returnString = GooglePlayMusicJNI.login(userName, password, googleException);
        // The check runs after the native call returns, so the returned string is discarded
        // whenever an error enum was set.
        if (googleException.getErrorEnum() != null) {
            throw googleException;
        }
        return returnString;
    }

    /**
     * Collects every library track in pages of 20 and returns them sorted by track name. For
     * example, with 45 tracks the calls at offsets 0, 20 and 40 return 20, 20 and 5 items, and the
     * short page ends the loop.
     */
    protected List<GooglePlayTrack> getAllTracks() {
        ArrayList<GooglePlayTrack> googleStoreTrackList = new ArrayList<GooglePlayTrack>();
        GooglePlayTrack[] googleTracks;
        int offset = 0;
        do {
            googleTracks = GooglePlayMusicJNI.getMyLibraryTracks(offset, 20);
            // A null page stops paging but keeps the pages already gathered, so a null first page
            // yields an empty list. When the total is a multiple of 20, one extra call at the next
            // offset is needed to see the end.
            if (googleTracks == null) {
                break;
            }
            // The offset advances by the page size so the next request starts after the items just
            // received; changing one of the 20s without the others would skip or repeat items.
            offset = (offset + 20);
            googleStoreTrackList.addAll(Arrays.asList(googleTracks));
        } while (googleTracks.length == 20);

        List<GooglePlayTrack> tracksList = new ArrayList<GooglePlayTrack>();
        // Iterates a shallow copy of the gathered list. Entries that are null or have a null name
        // are dropped because the comparator below calls compareTo on the name and would throw on
        // null.
        for (GooglePlayTrack track : (ArrayList<GooglePlayTrack>) googleStoreTrackList.clone()) {
            if (track != null && track.getTrackName() != null) {
                tracksList.add(track);
            }
        }
        // The raw Comparator casts its arguments and sorts with String.compareTo on track names,
        // which is case sensitive and orders by UTF-16 code units, so "Zebra" comes before
        // "apple". Collections.sort is stable, so equal names keep their native order.
        Collections.sort(tracksList, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareTracks((GooglePlayTrack) arg0, (GooglePlayTrack) arg1);
            }

            public int compareTracks(GooglePlayTrack c1, GooglePlayTrack c2) {
                return (c1.getTrackName().compareTo(c2.getTrackName()));
            }

        });
        return tracksList;

    }

    /**
     * Resolves a playback URL for one track. It uses the same error convention as login, but
     * logs the error enum before throwing.
     */
    @SneakyThrows
    protected String getTrackUrl(String trackID) {
        GooglePlayMusicException googleException = new GooglePlayMusicException();
        String playbackUrl = GooglePlayMusicJNI.getAssociatedTrackUrl(trackID, googleException);
        if (googleException.getErrorEnum() != null) {
            // The error enum is logged at info level before the throw, so each failure of this
            // call is recorded before the caller sees it.
            SdkLog.logInfo("sdk.googleplaymusic", " GooglePlayMusicAPI -  GooglePlay "
                    + "Exception : " + googleException.getErrorEnum());
            throw googleException;
        }
        return playbackUrl;
    }

    /**
     * Applies the same paging, filtering and sorting as getAllTracks to albums, keyed on album
     * title.
     */
    protected List<GooglePlayAlbum> getAllAlbums() {
        ArrayList<GooglePlayAlbum> googleStoreAlbumList = new ArrayList<GooglePlayAlbum>();
        GooglePlayAlbum[] googleAlbum;
        int offset = 0;
        do {
            googleAlbum = GooglePlayMusicJNI.getAlbums(offset, 20);
            if (googleAlbum == null) {
                break;
            }
            offset = (offset + 20);
            googleStoreAlbumList.addAll(Arrays.asList(googleAlbum));
        } while (googleAlbum.length == 20);

        List<GooglePlayAlbum> albumsList = new ArrayList<GooglePlayAlbum>();
        // Albums with a null title are dropped because the title comparator would throw on them.
        for (GooglePlayAlbum album : (ArrayList<GooglePlayAlbum>) googleStoreAlbumList.clone()) {
            if (album != null && album.getAlbumTitle() != null) {
                albumsList.add(album);
            }
        }
        Collections.sort(albumsList, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareAlbums((GooglePlayAlbum) arg0, (GooglePlayAlbum) arg1);
            }

            public int compareAlbums(GooglePlayAlbum c1, GooglePlayAlbum c2) {
                return (c1.getAlbumTitle().compareTo(c2.getAlbumTitle()));
            }
        });
        return albumsList;
    }

    /**
     * Pages through the tracks of one album. albumKey is passed unchanged to every native call,
     * and the result is filtered and sorted by track name as in getAllTracks.
     */
    protected List<GooglePlayTrack> getAlbumTracks(String albumKey) {
        ArrayList<GooglePlayTrack> googleStoreTrackList = new ArrayList<GooglePlayTrack>();
        GooglePlayTrack[] googleTracks;
        int offset = 0;
        do {
            googleTracks = GooglePlayMusicJNI.getAlbumTracks(albumKey, offset, 20);
            if (googleTracks == null) {
                break;
            }
            offset = (offset + 20);
            googleStoreTrackList.addAll(Arrays.asList(googleTracks));
        } while (googleTracks.length == 20);

        List<GooglePlayTrack> tracksList = new ArrayList<GooglePlayTrack>();
        for (GooglePlayTrack track : (ArrayList<GooglePlayTrack>) googleStoreTrackList.clone()) {
            if (track != null && track.getTrackName() != null) {
                tracksList.add(track);
            }
        }
        Collections.sort(tracksList, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareTracks((GooglePlayTrack) arg0, (GooglePlayTrack) arg1);
            }

            public int compareTracks(GooglePlayTrack c1, GooglePlayTrack c2) {
                return (c1.getTrackName().compareTo(c2.getTrackName()));
            }

        });
        return tracksList;
    }

    /**
     * Lists artists sorted by name, then fills in each artist's album art from its albums. The art
     * step makes at least one more paged native request per artist, so 50 artists cost at least 50
     * extra getArtistAlbums sequences.
     */
    protected List<GooglePlayArtist> getAllArtists() {
        ArrayList<GooglePlayArtist> googleStoreArtistList = new ArrayList<GooglePlayArtist>();
        GooglePlayArtist[] googleArtists;
        int offset = 0;
        do {
            googleArtists = GooglePlayMusicJNI.getArtists(offset, 20);
            if (googleArtists == null) {
                break;
            }
            offset = (offset + 20);
            googleStoreArtistList.addAll(Arrays.asList(googleArtists));
        } while (googleArtists.length == 20);

        List<GooglePlayArtist> artistsList = new ArrayList<GooglePlayArtist>();
        for (GooglePlayArtist artist : (ArrayList<GooglePlayArtist>) googleStoreArtistList.clone
                ()) {
            if (artist != null && artist.getArtistName() != null) {
                artistsList.add(artist);
            }
        }
        // Artists are sorted before the art step, so the art lookups run in name order.
        Collections.sort(artistsList, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareArtists((GooglePlayArtist) arg0, (GooglePlayArtist) arg1);
            }

            public int compareArtists(GooglePlayArtist c1, GooglePlayArtist c2) {
                return (c1.getArtistName().compareTo(c2.getArtistName()));
            }
        });
        for (GooglePlayArtist artist : artistsList) {
            // The artist name is passed as the lookup key. The first album in title order supplies
            // the art URL, and artists with no albums keep whatever art they already had.
            List<GooglePlayAlbum> albumList = getAlbumsByArtist(artist.getArtistName());
            if (albumList != null && !albumList.isEmpty()) {
                String albumArtUrl = albumList.get(0).getAlbumArtUrl();
                artist.setAlbumArtUrl(albumArtUrl);
            }
        }
        return artistsList;
    }

    /**
     * Returns the tracks for one artist, paged by artistStoreId and sorted by track name like
     * getAllTracks.
     */
    protected List<GooglePlayTrack> getArtistTracks(String artistStoreId) {
        ArrayList<GooglePlayTrack> googleStoreTrackList = new ArrayList<GooglePlayTrack>();
        GooglePlayTrack[] googleTracks;
        int offset = 0;
        do {
            googleTracks = GooglePlayMusicJNI.getArtistTracks(artistStoreId, offset, 20);
            if (googleTracks == null) {
                break;
            }
            offset = (offset + 20);
            googleStoreTrackList.addAll(Arrays.asList(googleTracks));
        } while (googleTracks.length == 20);

        List<GooglePlayTrack> tracksList = new ArrayList<GooglePlayTrack>();
        for (GooglePlayTrack track : (ArrayList<GooglePlayTrack>) googleStoreTrackList.clone()) {
            if (track != null && track.getTrackName() != null) {
                tracksList.add(track);
            }
        }

        Collections.sort(tracksList, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareTracks((GooglePlayTrack) arg0, (GooglePlayTrack) arg1);
            }

            public int compareTracks(GooglePlayTrack c1, GooglePlayTrack c2) {
                return (c1.getTrackName().compareTo(c2.getTrackName()));
            }

        });
        return tracksList;
    }

    /**
     * Returns the albums for one artist, sorted by title; this is also the source of artist art in
     * getAllArtists and in the artist search.
     */
    protected List<GooglePlayAlbum> getAlbumsByArtist(String artistStoreId) {
        ArrayList<GooglePlayAlbum> googleStoreAlbumList = new ArrayList<GooglePlayAlbum>();
        GooglePlayAlbum[] googleAlbums;
        int offset = 0;
        do {
            googleAlbums = GooglePlayMusicJNI.getArtistAlbums(artistStoreId, offset, 20);
            // A null first page gives an empty list here, which the artist art step treats as
            // having no art.
            if (googleAlbums == null) {
                break;
            }
            offset = (offset + 20);
            googleStoreAlbumList.addAll(Arrays.asList(googleAlbums));
        } while (googleAlbums.length == 20);

        List<GooglePlayAlbum> albumsList = new ArrayList<GooglePlayAlbum>();
        for (GooglePlayAlbum album : (ArrayList<GooglePlayAlbum>) googleStoreAlbumList.clone()) {
            if (album != null && album.getAlbumTitle() != null) {
                albumsList.add(album);
            }
        }
        Collections.sort(albumsList, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareAlbums((GooglePlayAlbum) arg0, (GooglePlayAlbum) arg1);
            }

            public int compareAlbums(GooglePlayAlbum c1, GooglePlayAlbum c2) {
                return (c1.getAlbumTitle().compareTo(c2.getAlbumTitle()));
            }
        });
        return albumsList;
    }

    /**
     * Genres are paged, filtered on genre name, then sorted by it with the same case-sensitive
     * ordering used elsewhere.
     */
    protected List<GooglePlayGenre> getAllGenres() {
        ArrayList<GooglePlayGenre> googleStoreGenreList = new ArrayList<GooglePlayGenre>();
        GooglePlayGenre[] googleGenres;
        int offset = 0;
        do {
            googleGenres = GooglePlayMusicJNI.getGenres(offset, 20);
            if (googleGenres == null) {
                break;
            }
            offset = (offset + 20);
            googleStoreGenreList.addAll(Arrays.asList(googleGenres));
        } while (googleGenres.length == 20);

        List<GooglePlayGenre> sortedGenreList = new ArrayList<GooglePlayGenre>();
        for (GooglePlayGenre genre : (ArrayList<GooglePlayGenre>) googleStoreGenreList.clone()) {
            if (genre != null && genre.getGenreName() != null) {
                sortedGenreList.add(genre);
            }
        }
        Collections.sort(sortedGenreList, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareGenres((GooglePlayGenre) arg0, (GooglePlayGenre) arg1);
            }

            public int compareGenres(GooglePlayGenre c1, GooglePlayGenre c2) {
                return (c1.getGenreName().compareTo(c2.getGenreName()));
            }
        });
        return sortedGenreList;
    }

    /**
     * Returns the tracks within one genre, paged by genreId and sorted by track name.
     */
    protected List<GooglePlayTrack> getTracksByGenre(String genreId) {
        ArrayList<GooglePlayTrack> googleStoreTrackList = new ArrayList<GooglePlayTrack>();
        GooglePlayTrack[] googleTracks;
        int offset = 0;
        do {
            googleTracks = GooglePlayMusicJNI.getGenreTracks(genreId, offset, 20);
            if (googleTracks == null) {
                break;
            }
            offset = (offset + 20);
            googleStoreTrackList.addAll(Arrays.asList(googleTracks));
        } while (googleTracks.length == 20);

        List<GooglePlayTrack> tracksList = new ArrayList<GooglePlayTrack>();
        for (GooglePlayTrack track : (ArrayList<GooglePlayTrack>) googleStoreTrackList.clone()) {
            if (track != null && track.getTrackName() != null) {
                tracksList.add(track);
            }
        }
        Collections.sort(tracksList, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareTracks((GooglePlayTrack) arg0, (GooglePlayTrack) arg1);
            }

            public int compareTracks(GooglePlayTrack c1, GooglePlayTrack c2) {
                return (c1.getTrackName().compareTo(c2.getTrackName()));
            }

        });
        return tracksList;
    }

    /**
     * Returns the albums within one genre, paged by genreId and sorted by title.
     */
    protected List<GooglePlayAlbum> getGenreAlbums(String genreId) {
        ArrayList<GooglePlayAlbum> googleStoreAlbumList = new ArrayList<GooglePlayAlbum>();
        GooglePlayAlbum[] googleStoreAlbums;
        int offset = 0;
        do {
            googleStoreAlbums = GooglePlayMusicJNI.getGenreAlbums(genreId, offset, 20);
            if (googleStoreAlbums == null) {
                break;
            }
            offset = (offset + 20);
            googleStoreAlbumList.addAll(Arrays.asList(googleStoreAlbums));
        } while (googleStoreAlbums.length == 20);

        List<GooglePlayAlbum> albumsList = new ArrayList<GooglePlayAlbum>();
        for (GooglePlayAlbum album : (ArrayList<GooglePlayAlbum>) googleStoreAlbumList.clone()) {
            if (album != null && album.getAlbumTitle() != null) {
                albumsList.add(album);
            }
        }
        Collections.sort(albumsList, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareAlbums((GooglePlayAlbum) arg0, (GooglePlayAlbum) arg1);
            }

            public int compareAlbums(GooglePlayAlbum c1, GooglePlayAlbum c2) {
                return (c1.getAlbumTitle().compareTo(c2.getAlbumTitle()));
            }
        });
        return albumsList;
    }

    /**
     * Playlists are paged like the other lists and sorted by playlist name; entries with a null
     * name are dropped.
     */
    protected List<GooglePlayPlaylist> getAllPlaylists() {
        ArrayList<GooglePlayPlaylist> googlePlaylistList = new ArrayList<GooglePlayPlaylist>();
        GooglePlayPlaylist[] googleStorePlaylists;
        int offset = 0;
        do {
            googleStorePlaylists = GooglePlayMusicJNI.getPlaylists(offset, 20);
            if (googleStorePlaylists == null) {
                break;
            }
            offset = (offset + 20);
            googlePlaylistList.addAll(Arrays.asList(googleStorePlaylists));
        } while (googleStorePlaylists.length == 20);

        List<GooglePlayPlaylist> sortedPlaylistList = new ArrayList<GooglePlayPlaylist>();
        for (GooglePlayPlaylist playlist : (ArrayList<GooglePlayPlaylist>) googlePlaylistList.clone
                ()) {
            if (playlist != null && playlist.getPlaylistName() != null) {
                sortedPlaylistList.add(playlist);
            }
        }
        Collections.sort(sortedPlaylistList, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return comparePlaylists((GooglePlayPlaylist) arg0, (GooglePlayPlaylist) arg1);
            }

            public int comparePlaylists(GooglePlayPlaylist c1, GooglePlayPlaylist c2) {
                return (c1.getPlaylistName().compareTo(c2.getPlaylistName()));
            }

        });
        return sortedPlaylistList;
    }

    /**
     * Unlike the other listing methods, playlist contents are neither filtered nor sorted, so
     * entries stay in native order and null entries are kept.
     */
    protected List<GooglePlayPlaylistContent> getPlaylistContents(String playlistId) {
        List<GooglePlayPlaylistContent> contentList = new ArrayList<GooglePlayPlaylistContent>();

        GooglePlayPlaylistContent[] googleStorePlaylistContent;
        int offset = 0;
        do {
            googleStorePlaylistContent = GooglePlayMusicJNI.getPlaylistContents
                    (playlistId, offset, 20);
            // A null page returns at once with the pages already gathered, which has the same
            // effect as the break used in the other loops.
            if (googleStorePlaylistContent == null) {
                return contentList;
            }
            offset = (offset + 20);
            contentList.addAll(Arrays.asList(googleStorePlaylistContent));
        } while (googleStorePlaylistContent.length == 20);

        return contentList;
    }

    /**
     * Creates a playlist and returns the native string, using the error convention of login.
     */
    @SneakyThrows
    protected String addPlaylist(String playlistName) {
        GooglePlayMusicException googleException = new GooglePlayMusicException();
        String returnString = GooglePlayMusicJNI.addPlaylist(playlistName, googleException);
        if (googleException.getErrorEnum() != null) {
            throw googleException;
        }
        return returnString;
    }

    /**
     * Adds one track to a playlist. The native boolean is returned only when no error enum was
     * set; otherwise the exception is thrown instead.
     */
    @SneakyThrows
    protected boolean addTrackToPlaylist(String playlistId, String trackId) {
        GooglePlayMusicException googleException = new GooglePlayMusicException();
        boolean result = GooglePlayMusicJNI.addTrackToPlaylist(playlistId, trackId, googleException);
        if (googleException.getErrorEnum() != null) {
            throw googleException;
        }
        return result;
    }

    /**
     * Deletes a playlist by id, following the login error convention.
     */
    @SneakyThrows
    protected boolean removePlaylist(String playlistId) {
        GooglePlayMusicException googleException = new GooglePlayMusicException();
        boolean result = GooglePlayMusicJNI.removePlaylist(playlistId, googleException);
        if (googleException.getErrorEnum() != null) {
            throw googleException;
        }
        return result;
    }

    /**
     * Takes a single entry id, unlike addTrackToPlaylist, which takes a playlist id and track id
     * pair.
     */
    @SneakyThrows
    protected boolean removeTrackFromPlaylist(String entryId) {
        GooglePlayMusicException googleException = new GooglePlayMusicException();
        boolean result = GooglePlayMusicJNI.removeTrackFromPlaylist(entryId, googleException);
        if (googleException.getErrorEnum() != null) {
            throw googleException;
        }
        return result;
    }

    /**
     * Runs one unpaged native search and returns a filtered, name-sorted list whose element type
     * follows type: artists, albums or tracks. It returns null, not an empty list, when native
     * code returns null.
     */
    protected List<?> search(String query, GooglePlayMusicContentType type) {
        List googleStoreList;
        // The content type goes to native code as its int value (0, 1 or 2). The returned Object[]
        // must have the matching runtime array type, since each case casts it to
        // GooglePlayArtist[], GooglePlayAlbum[] or GooglePlayTrack[], and a mismatch throws
        // ClassCastException.
        Object[] googleObjects = GooglePlayMusicJNI.search(query, type.getValue());
        if (googleObjects != null) {
            switch (type) {
                case ARTISTS: {
                    ArrayList<GooglePlayArtist> googleArtistsList = new ArrayList<GooglePlayArtist>
                            (Arrays.asList((GooglePlayArtist[]) googleObjects));
                    googleStoreList = new ArrayList<GooglePlayArtist>();
                    for (GooglePlayArtist artist :
                            (ArrayList<GooglePlayArtist>) googleArtistsList.clone()) {
                        // Null results and artists without a name are dropped before sorting, as
                        // in getAllArtists.
                        if (artist != null && artist.getArtistName() != null) {
                            googleStoreList.add(artist);
                        }
                    }
                    Collections.sort(googleStoreList, new Comparator() {
                        public int compare(Object arg0, Object arg1) {
                            return compareArtists((GooglePlayArtist) arg0, (GooglePlayArtist) arg1);
                        }

                        public int compareArtists(GooglePlayArtist c1, GooglePlayArtist c2) {
                            return (
                                    c1.getArtistName().compareTo(c2.getArtistName())
                            );
                        }
                    });
                    // Artist results get album art the same way getAllArtists does, at the cost of
                    // a paged album lookup per artist.
                    for (GooglePlayArtist artist : (List<GooglePlayArtist>) googleStoreList) {
                        List<GooglePlayAlbum> albumList = getAlbumsByArtist(artist.getArtistName());
                        if (albumList != null && !albumList.isEmpty()) {
                            String albumArtUrl = albumList.get(0).getAlbumArtUrl();
                            artist.setAlbumArtUrl(albumArtUrl);
                        }
                    }
                    break;
                }
                // Album results are filtered on title and sorted by it, with no art lookup.
                case ALBUMS: {
                    ArrayList<GooglePlayAlbum> googleAlbumsList = new ArrayList<GooglePlayAlbum>
                            (Arrays.asList((GooglePlayAlbum[]) googleObjects));
                    googleStoreList = new ArrayList<GooglePlayAlbum>();
                    for (GooglePlayAlbum album : (ArrayList<GooglePlayAlbum>) googleAlbumsList
                            .clone()) {
                        if (album != null && album.getAlbumTitle() != null) {
                            googleStoreList.add(album);
                        }
                    }
                    Collections.sort(googleStoreList, new Comparator() {
                        public int compare(Object arg0, Object arg1) {
                            return compareAlbums((GooglePlayAlbum) arg0, (GooglePlayAlbum) arg1);
                        }

                        public int compareAlbums(GooglePlayAlbum c1, GooglePlayAlbum c2) {
                            return (c1.getAlbumTitle().compareTo(c2.getAlbumTitle()));
                        }
                    });
                    break;
                }
                // Track results are filtered on track name and sorted by it.
                case TRACKS: {
                    ArrayList<GooglePlayTrack> googleTracksList = new ArrayList<GooglePlayTrack>
                            (Arrays.asList((GooglePlayTrack[]) googleObjects));
                    googleStoreList = new ArrayList<GooglePlayTrack>();
                    for (GooglePlayTrack track : (ArrayList<GooglePlayTrack>) googleTracksList.clone
                            ()) {
                        if (track != null && track.getTrackName() != null) {
                            googleStoreList.add(track);
                        }
                    }
                    Collections.sort(googleStoreList, new Comparator() {
                        public int compare(Object arg0, Object arg1) {
                            return compareTracks((GooglePlayTrack) arg0, (GooglePlayTrack) arg1);
                        }

                        public int compareTracks(GooglePlayTrack c1, GooglePlayTrack c2) {
                            return (c1.getTrackName().compareTo(c2.getTrackName()));
                        }

                    });
                    break;
                }
                // Reached only if a content type other than the three handled here is passed.
                default:
                    return null;
            }
            // The list's element type is fixed only at runtime by its contents, so callers must
            // cast the List<?> according to the type they passed.
            return googleStoreList;
        }

        // A null native result returns null for every type, so callers must check before
        // iterating.
        return null;
    }

    /**
     * Returns the native refresh result, throwing the exception instead when an error enum was
     * set.
     */
    @SneakyThrows
    protected boolean refresh() {
        GooglePlayMusicException googleException = new GooglePlayMusicException();
        boolean initialized = GooglePlayMusicJNI.refresh(googleException);
        if (googleException.getErrorEnum() != null) {
            throw googleException;
        }
        return initialized;
    }

    /**
     * Reports login state as whatever isContentPresent returns; no Java-side flag is kept.
     */
    protected boolean isLoggedIn() {
        return GooglePlayMusicJNI.isContentPresent();
    }

    /**
     * Logging out delegates to the native cleanUp; nothing is cleared on the Java side because the
     * class keeps no state.
     */
    protected void logout() {
        GooglePlayMusicJNI.cleanUp();
    }

    /**
     * Delegates to native init; this class does not check that it ran before the other calls.
     */
    protected void initialize() {
        GooglePlayMusicJNI.init();
    }
}
