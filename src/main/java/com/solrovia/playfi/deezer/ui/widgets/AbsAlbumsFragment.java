/*
 * Turns pages of albums supplied by a subclass into list rows, and opens an album's contents when
 * a row is picked. createLoader builds an AlbumsLoadTask, which calls the subclass's loadAlbums
 * off the main thread and then broadcasts either the page or an error code. onDataLoaded appends
 * each delivered page to the albums field. getResultSet exposes that field, and setParameter
 * converts a result set into ListItems. The same field is what saveResultSet and restoreResultSet
 * carry across a saved instance state. Row activation and load results both leave the fragment as
 * local broadcasts rather than direct calls.
 */
package com.solrovia.playfi.deezer.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.sdk.deezer.Album;
import com.solrovia.playfi.sdk.deezer.AlbumDataSet2;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerException;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the super class fragment for Deezer album fragments.
 * 
 */

public abstract class AbsAlbumsFragment extends AbsDeezerContextFragment {
	/**
	 * Fetched in onAttach, so it is null until the fragment is attached.
	 */
	protected DeezerManager deezerManager;
	/**
	 * Fallback subtitle for albums that carry no artist of their own.
	 */
	protected String artistName;
	/**
	 * All pages loaded so far, merged by onDataLoaded; null until the first page arrives or a
	 * saved state is restored.
	 */
	protected AlbumDataSet2 albums;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		deezerManager = DeezerManager.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			artistName = getArguments().getString("com.solrovia.playfi.deezer.extra.artist_name");
		}
	}

	@Override
	protected List<ListItem> setParameter(Object resultSet) {
		return createListItems(resultSet);
	}

    protected ArrayList<ListItem> createListItems(Object resultSet) {
		
		// Only album data sets can be turned into rows here; anything else, including null,
		// throws.
		if (!(resultSet instanceof AlbumDataSet2)) {
			throw new IllegalStateException("getListDataSet invoked with a type other than AlbumDataSet");
		}
		
		ArrayList<ListItem> listItems = new ArrayList<ListItem>();
		
		List<Album> albums = ((AlbumDataSet2)resultSet).getAlbums();
		
		// A null album list is treated as empty, so the method returns an empty list rather than
		// failing.
		int size = (albums != null) ? albums.size() : 0;
		if (size > 0) {
			for (Album album : albums) {

				String title = album.getAlbumTitle();
				String imageUrl = album.getThumbnailUrl();

				// get artist name
				String artist_name = artistName;
				// Each album's own artist wins; only albums without one fall back to the
				// artistName argument.
				if (album.getAlbumsArtist() != null) {
					artist_name = album.getAlbumsArtist().getArtistName();
				}
				
				ListItem lItem = new ListItem(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            	        	
				lItem.setTitle(title);
				lItem.setSubtitle(artist_name);
				lItem.setThumbnailUrl(imageUrl);
				// Defaults to -1; subclasses override getContextMenuId to attach a popup menu.
				lItem.setContextMenuId(getContextMenuId());
				// The Album is kept on the row so onItemActivated and the popup handlers in the
				// base class can recover it.
				lItem.setData(album);
				listItems.add(lItem);
			}
		}
		return listItems;
	}

    @Override
    protected void onItemActivated(AdapterView<?> listView, View view, int position, long id, ListItem item) {
		
		// Rows without data, or whose data is not an Album, are ignored.
		if (item != null && item.getData() != null) {
			
			Object itemData = item.getData();
			
			if (itemData instanceof Album) {
			
				Album album = (Album) itemData;
				
				Bundle bundle = new Bundle();
	            bundle.putBoolean("com.solrovia.playfi.extra.is_favorited_album", isAlbumFavorite());
	            bundle.putLong("com.solrovia.playfi.deezer.extra.album_id", album.getAlbumId());
	            bundle.putString("com.solrovia.playfi.deezer.extra.album_name", album.getAlbumTitle());
	            bundle.putString("com.solrovia.playfi.deezer.extra.album_image_url", album.getAlbumCover());
	            bundle.putString("com.solrovia.playfi.deezer.extra.album_background_image_url", album.getCoverBig());
                // Unlike the list subtitle, this falls back to an empty string rather than to
                // artistName when the album has no artist.
                bundle.putString("com.solrovia.playfi.deezer.extra.artist_name", 
                        ((album.getAlbumsArtist() != null) ? album.getAlbumsArtist().getArtistName() : ""));
	            
	            Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setAction("com.solrovia.playfi.deezer.album_contents_fragment");	
				// Navigation to the album's contents is requested by broadcast; the receiver
				// decides how to show it.
				getLocalBroadcastManager().sendBroadcast(intent);
			}
		}
    }

    protected int getContextMenuId() {
        return -1;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView;

        // The inflated root is cast to TextView below, so the generic_emptyview_text layout must
        // have a TextView as its root.
        emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyTextResId());
        
        return emptyView;
    }

    protected int getEmptyTextResId() {
        return R.string.No_Albums_Found;
    }

    @Override
    protected int getLayoutOverride() {
        return -1;
    }
    
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }
	
    @Override
    protected int getPageSize() {
        // Twenty is the requested page size, but createLoader passes only the offset on, so
        // loadAlbums decides how many albums a page holds.
        return 20;
    }
    
    @Override
    protected Object getResultSet() {
        return albums;
    }
    
    @Override
    protected BackgroundTask createLoader(int offset, int limit) {
        return new AlbumsLoadTask(offset);
    }
    
    @Override
    protected void onLoadFailed(Intent intent) {
        Toast.makeText(getAppContext(),
                getString(R.string.Load_Failure),
                Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected int onDataLoaded(Intent intent) {
        // The "ResultSet" extra name must match the one AlbumsLoadTask.deliverResult writes.
        AlbumDataSet2 newResultSet = (AlbumDataSet2) intent.getSerializableExtra("ResultSet");
        
        // Merging keeps the accumulated list but takes checksum, limit, offset and total from the
        // newest page. For example, 20 held albums plus a page at offset 20 with 15 albums and
        // total 35 give a set of 35 albums with offset 20 and total 35.
        if (albums != null) {
        	AlbumDataSet2 tempResultSet = new AlbumDataSet2();
            tempResultSet.setChecksum(newResultSet.getChecksum());
            tempResultSet.setLimit(newResultSet.getLimit());
            tempResultSet.setOffset(newResultSet.getOffset());
            tempResultSet.setTotal(newResultSet.getTotal());
        
            if (newResultSet.getAlbums() != null) {
                // The new page is appended in place to the list that the existing set already
                // holds.
                albums.getAlbums().addAll(newResultSet.getAlbums());
            }
            tempResultSet.setAlbums(albums.getAlbums());
            
            albums = tempResultSet;
        } else {
        	albums = newResultSet;
        }
        // Reports only how many albums this page added, not the running total.
        return (newResultSet.getAlbums() != null) ? newResultSet.getAlbums().size() : 0;
    }
    
    @Override
    protected void saveResultSet(Bundle saveState, String key) {
        saveState.putSerializable(key, albums);
    }
    
    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String key) {
        albums = (AlbumDataSet2) savedInstanceState.getSerializable(key);
    }
    
    @Override
    protected String getFragmentName() {
        return "DeezerAbsAlbumsFragment";
    }
    
    private class AlbumsLoadTask extends BackgroundTask<Void, Void, DeezerErrorCode>{
        
        private int offset;
        /**
         * Written on the background thread by loadAlbumPage and read afterwards by deliverResult
         * in onResult.
         */
        private AlbumDataSet2 albumSet;
        
        public AlbumsLoadTask(int offset) {
            this.offset = offset;
        }
        
        @Override
        protected DeezerErrorCode runInBackground(Void... params) {
            return loadAlbumPage(params);
        }
        
        @Override
        protected void onResult(DeezerErrorCode result) {
            deliverResult(result);
        }

        protected DeezerErrorCode loadAlbumPage(Void... params) {
            DeezerErrorCode resultCode = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;
            try {
                // Calls the subclass's abstract loader from the background thread.
                albumSet = AbsAlbumsFragment.this.loadAlbums(offset);
            } catch (DeezerException e) {
                e.printStackTrace();
                // The exception's error enum replaces the success code, so deliverResult takes the
                // failure branch.
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        protected void deliverResult(DeezerErrorCode errorCode) {
            if (errorCode == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(AbsAlbumsFragment.this.getLoadSuccessAction());
                intent.putExtra("ResultSet", albumSet);
                List<Album> list = albumSet.getAlbums();
                int size = (list != null) ? list.size() : 0;     
                // A page ends the list when it is empty, when the total is zero, or when its
                // offset plus its size equals the total. For example, offset 40 with 15 albums and
                // a total of 55 gives 55, so NoMoreData is true.
                intent.putExtra("NoMoreData", size == 0 || albumSet.getTotal() == 0
                        || size + albumSet.getOffset() == albumSet.getTotal());
                AbsAlbumsFragment.this.getLocalBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(AbsAlbumsFragment.this.getLoadFailureAction());
                // A failure broadcast carries the error enum instead of any data.
                intent.putExtra("error_code_enum", errorCode);
                AbsAlbumsFragment.this.getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Subclasses fetch one page starting at offset; throwing DeezerException turns into a failure
     * broadcast.
     */
    protected abstract AlbumDataSet2 loadAlbums(int offset) throws DeezerException;
}
