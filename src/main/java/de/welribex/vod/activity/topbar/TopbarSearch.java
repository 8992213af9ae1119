/*
 * Wires the top-bar search field and runs type-ahead lookups for it. The constructor finds the
 * search container, sets its visibility and a child- or parent-style background, then attaches the
 * text field, the search icon and the cancel icon, which share the searchEdit field. Submitting
 * through the keyboard search action or the icon hides the preview and opens the full result,
 * while cancel hides the preview and clears the text. searchAutocomplete starts a background task
 * that queries four content types and hands the merged items to the navigation manager as a
 * preview.
 */
package de.welribex.vod.activity.topbar;

import android.os.AsyncTask;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.siemens.components.tools.error.CommonError;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.search.SearchItem;
import com.siemens.playoutsdk.datamodel.search.SearchResult;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;

import java.util.ArrayList;

public class TopbarSearch {
    public static final String TAG = "TopbarSearch";
    private EditText searchEdit;

    public TopbarSearch(MainActivity mMainActivity, int id, boolean isVisible) {

            ViewGroup searchContainer = (ViewGroup) mMainActivity.findViewById(id);

            // A missing container is only logged; the object then sets no visibility and attaches
            // no listeners.
            if( searchContainer == null ) {
                Logger.e(TAG,"TopbarSearch() - searchContainer is null!!!");
            } else {
                if (isVisible) {
                    searchContainer.setVisibility(View.VISIBLE);
                } else {
                    searchContainer.setVisibility(View.GONE);
                }

                // School-child users get the child search-field background; every other user gets
                // the parent one.
                if (FragmentNavigationManager.isCurrentUserSchoolChild())
                    AbstractTopbarHelper.setupBackground(searchContainer, searchContainer.getContext().getResources().getDrawable(R.drawable.search_field_child));
                else

                    AbstractTopbarHelper.setupBackground(searchContainer, searchContainer.getContext().getResources().getDrawable(R.drawable.search_field_parent));

                // setSearchEdit assigns searchEdit, which the icon and cancel click handlers read
                // when clicked; if the edit view is missing it stays null.
                setSearchEdit(mMainActivity, searchContainer);

                setSearchIcon(mMainActivity, searchContainer);

                setSearchCancel(mMainActivity, searchContainer);
            }

    }


    private void setSearchCancel(final MainActivity mMainActivity, ViewGroup searchContainer) {
        ImageView cancelIcon = (ImageView) searchContainer.findViewById(R.id.topbar_cancel_icon);
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.getNavigationManager().hideSearchPreviewResults();
                searchEdit.setText("");
            }
        });
    }


    private void setSearchIcon(final MainActivity mMainActivity, ViewGroup searchContainer) {
        ImageView searchIcon = (ImageView) searchContainer.findViewById(R.id.topbar_search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text does nothing; otherwise, e.g. for "cat", the preview is hidden,
                // results for "cat" open and the field is cleared.
                if (searchEdit.getText().length() > 0) {
                    mMainActivity.getNavigationManager().hideSearchPreviewResults();
                    mMainActivity.getNavigationManager().openSearchResult(searchEdit.getText().toString());
                    searchEdit.setText("");
                }
            }
        });
    }


    private void setSearchEdit(final MainActivity mMainActivity, ViewGroup searchContainer) {
        searchEdit = (EditText) searchContainer.findViewById(R.id.topbar_search_edit);
        if (searchEdit!=null) {
            searchEdit.setText("");
            searchEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // Removing the activity's watcher before adding it keeps a single registration when
            // the same EditText is set up again, so each edit reaches the watcher once.
            searchEdit.removeTextChangedListener(mMainActivity.getSearchWatcher());
            searchEdit.addTextChangedListener(mMainActivity.getSearchWatcher());
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Logger.log(TAG, "onEditorAction id=" + actionId);
                    boolean result = false;
                    // Only the IME search action with non-empty text is handled, and it also
                    // closes the drawer, which the icon path does not; returning false leaves
                    // other actions to default handling.
                    if( actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                        mMainActivity.getNavigationManager().hideSearchPreviewResults();
                        mMainActivity.getNavigationManager().openSearchResult(v.getText().toString());
                        mMainActivity.hideDrawer();
                        result = true;
                    }
                    return result;
                }
            });
        }

    }


    /**
     * Static nested class, so it holds no reference to a TopbarSearch instance; it keeps the
     * activity and query text instead.
     */
    private static class AutocompleteWorkerTask extends AsyncTask<Void, Void, Boolean> {
        private ParserResponse mParserResponse_vod;
        private ParserResponse mParserResponse_show;
        private ParserResponse mParserResponse_audio;
        private ParserResponse mParserResponse_episode;
        private MainActivity mCaller;
        private String mText;

        public AutocompleteWorkerTask(MainActivity mCaller, String mText) {
            this.mText = mText;
            this.mCaller = mCaller;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The four lookups run one after another on the worker thread; a CommonError from
                // any of them ends the task with false, so no preview is shown even if earlier
                // lookups succeeded.
                this.mParserResponse_episode = PlayoutSdk.getSrtlInterface().autocompleteSRTL(mCaller, mText, "3", "episode");
                this.mParserResponse_vod = PlayoutSdk.getSrtlInterface().autocompleteSRTL(mCaller, mText, "3",  "vod");
                this.mParserResponse_show = PlayoutSdk.getSrtlInterface().autocompleteSRTL(mCaller, mText, "3",  "show");
                this.mParserResponse_audio = PlayoutSdk.getSrtlInterface().autocompleteSRTL(mCaller, mText, "3", "audiobook");
            } catch (CommonError e) {
                return false;
            }

            // The result is true as soon as at least one response object exists, even if its data
            // turns out empty.
            if( this.mParserResponse_episode == null
                    &&  this.mParserResponse_vod == null
                    && this.mParserResponse_show == null
                    &&  this.mParserResponse_audio == null) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                ArrayList<SearchItem> items_vod=null;
                ArrayList<SearchItem> items_show=null;
                ArrayList<SearchItem> items_episodes = null;
                ArrayList<SearchItem> items_audio=null;
                // Items are merged in a fixed order: episodes, shows, vod, audiobooks; e.g. 2
                // episodes and 1 show give a 3-item list with the episodes first.
                ArrayList<SearchItem> items_all = new ArrayList<SearchItem>();
                if (mParserResponse_episode!=null && mParserResponse_episode.getData()!=null) {
                    items_episodes = ((SearchResult) mParserResponse_episode.getData()).resultList;
                }
                if (mParserResponse_show!=null && mParserResponse_show.getData()!=null) {
                    items_show = ((SearchResult) mParserResponse_show.getData()).resultList;
                }
                if (mParserResponse_vod!=null && mParserResponse_vod.getData()!=null) {
                    items_vod = ((SearchResult) mParserResponse_vod.getData()).resultList;
                }
                if (mParserResponse_audio!=null && mParserResponse_audio.getData()!=null) {
                    items_audio = ((SearchResult) mParserResponse_audio.getData()).resultList;
                }
                if (items_episodes!=null) {
                    items_all.addAll(items_episodes);
                }
                if (items_show!=null) {
                    items_all.addAll(items_show);
                }
                if (items_vod!=null) {
                    items_all.addAll(items_vod);
                }
                if( items_audio!=null) {
                    items_all.addAll(items_audio);
                }
                // When nothing matched, null rather than an empty list is passed along with the
                // query text.
                if (items_all.isEmpty()) items_all=null;
                mCaller.getNavigationManager().showSearchPreviewResults(items_all, mText);
            }
            super.onPostExecute(result);
        }
    }


    public static void searchAutocomplete(MainActivity caller, String text) {
        AutocompleteWorkerTask mw = new AutocompleteWorkerTask(caller, text);
        // THREAD_POOL_EXECUTOR runs tasks in parallel instead of queuing them on AsyncTask's
        // serial default, so lookups for successive texts can finish in any order, each posting
        // the preview for its own text.
        mw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static void hideSearchPreview(MainActivity caller) {
        caller.getNavigationManager().hideSearchPreviewResults();
    }
}
