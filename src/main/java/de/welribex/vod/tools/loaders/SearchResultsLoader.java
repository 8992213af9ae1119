/*
 * Runs a search query against four content types (show, episode, vod, audiobook) and arranges the
 * hits into five bands: one text band for suggestions and one band per type. loadData first lays
 * out the bands, then fetches a search result per type, falls back to autocomplete for types with
 * no hits, and merges everything into one SearchResult. Its items are then spread over the bands
 * by item type. Each type band also gets a hit count, taken from the search response when positive
 * and from the autocomplete response otherwise.
 */
package de.welribex.vod.tools.loaders;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ContentBand;
import com.siemens.playoutsdk.datamodel.contentband.Tile;
import com.siemens.playoutsdk.datamodel.search.ArrItem;
import com.siemens.playoutsdk.datamodel.search.LstItem;
import com.siemens.playoutsdk.datamodel.search.SearchItem;
import com.siemens.playoutsdk.datamodel.search.SearchResult;
import com.siemens.playoutsdk.datamodel.search.SearchStrItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.BaseFragment;
import de.welribex.vod.datamodel.TileSrtl;
import de.welribex.vod.tools.general.ErrMessageHandler;

import java.util.ArrayList;

public class SearchResultsLoader extends ImplicitBandListLoader {

    /**
     * Band indexes used by setNumFound and sortResultList to address bands; they must match the
     * order of the addBand calls in loadData, where the text band comes first, then shows,
     * episodes, movies and audio.
     */
    private final int TEXT_BAND = 0;
    private final int SHOWS_BAND = 1;
    private final int EPISODE_BAND = 2;
    private final int MOVIE_BAND = 3;
    private final int AUDIO_BAND = 4;

    /**
     * Passed as the item count argument to every search and autocomplete request, once per content
     * type.
     */
    static final String ITEM_COUNT = "50";

    String mQuestion;
    /**
     * Merged result of all responses; null until loadData combines them, and set to an empty
     * SearchResult if still null at the end of loadData.
     */
    SearchResult mSearchResult;
    /**
     * When true, loadData skips the four search requests and goes straight to autocomplete for
     * every type.
     */
    boolean mForceAutocomple;
    /**
     * Per-type tile lists, rebuilt from scratch on every sortResultList call before their tiles
     * are added to the bands.
     */
    ArrayList<Tile> movies;
    ArrayList<Tile> shows;
    ArrayList<Tile> episodes;
    ArrayList<Tile> audios;

    public SearchResultsLoader(BaseFragment fg, MainActivity activity, String question) {
        this(fg, activity, question, false);
    }

    /**
     * @param activity         Activity
     * @param question         Search question
     * @param forceAutocomplete Bypass search and do the autocomplete for all search resources
     */
    public SearchResultsLoader(BaseFragment fg, MainActivity activity, String question, boolean forceAutocomplete) {
        super(fg, activity);
        mQuestion = question;
        mForceAutocomple = forceAutocomplete;
        mSearchResult = null;
        // The sorry message is part 1, the query, a space and part 2, and only the query gets the
        // quoted style. For the query abc the quoted span covers exactly those three characters.
        // Each span starts at the length before its append, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // later appends at a span edge from widening that span.
        mSorryString = new SpannableStringBuilder();
        final int start = 0;
        mSorryString.append(activity.getResources().getString(R.string.sorry_string_search_part_1));
        mSorryString.setSpan(new TextAppearanceSpan(activity, R.style.text_sorry_style), start, mSorryString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int currentLen = mSorryString.length();
        mSorryString.append(mQuestion);
        mSorryString.setSpan(new TextAppearanceSpan(activity, R.style.text_sorry_quoted_style), currentLen, mSorryString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentLen = mSorryString.length();
        mSorryString.append(" ");
        mSorryString.setSpan(new TextAppearanceSpan(activity, R.style.text_sorry_style), currentLen, mSorryString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentLen = mSorryString.length();
        mSorryString.append(activity.getResources().getString(R.string.sorry_string_search_part_2));
        mSorryString.setSpan(new TextAppearanceSpan(activity, R.style.text_sorry_style), currentLen, mSorryString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void loadData() throws CommonError {
        // A CommonError from any request goes to ErrMessageHandler and loadData returns normally,
        // keeping whatever bands and tiles were added before the failure.
        try {
            // First, create the SearchResult layout
            addBand("001", WelribexApplication.getGlobalAppContext().getResources().getString(R.string.searchR_results_text_band), "txt_band", TEXT_BAND);
            // The result bands are added in the order shows, episodes, movies, audio, matching
            // SHOWS_BAND through AUDIO_BAND.
            addBand("002", WelribexApplication.getGlobalAppContext().getResources().getString(R.string.searchR_results_first_band_name), "search_result", R.drawable.ico_serie);
            addBand("003", WelribexApplication.getGlobalAppContext().getResources().getString(R.string.searchR_results_sec_band_name), "search_result", R.drawable.ico_serie);
            addBand("004", WelribexApplication.getGlobalAppContext().getResources().getString(R.string.searchR_results_third_band_name), "search_result", R.drawable.ico_film);
            addBand("005", WelribexApplication.getGlobalAppContext().getResources().getString(R.string.searchR_results_fourth_band_name), "search_result", R.drawable.ico_audiobook);

            // A response left null means that request was never made; getNumFound counts it as
            // zero hits and combineResponses skips it.
            ParserResponse res_s_show = null;
            ParserResponse res_s_episode = null;
            ParserResponse res_s_vod = null;
            ParserResponse res_s_audio = null;
            ParserResponse res_a_show = null;
            ParserResponse res_a_episode = null;
            ParserResponse res_a_vod = null;
            ParserResponse res_a_audio = null;

            // Autocomplete is requested here only for types whose search came back empty.
            if (false == mForceAutocomple) {
                // For each type fetch a search result
                res_s_show = getSearch("show");
                res_s_episode = getSearch("episode");
                res_s_vod = getSearch("vod");
                res_s_audio = getSearch("audiobook");

                // For each type with an empty search result fetch an autocomplete result
                if (true == isResultEmpty(res_s_show)) {
                    res_a_show = getAutocomplete("show");
                }
                if (true == isResultEmpty(res_s_episode)) {
                    res_a_episode = getAutocomplete("episode");
                }
                if (true == isResultEmpty(res_s_vod)) {
                    res_a_vod = getAutocomplete("vod");
                }
                if (true == isResultEmpty(res_s_audio)) {
                    res_a_audio = getAutocomplete("audiobook");
                }
                // createCombinedResult always returns a non-null object, so mSearchResult is set
                // whenever this branch runs, even if its item list is empty.
                SearchResult result = createCombinedResult(res_s_show, res_s_episode, res_s_vod, res_s_audio, res_a_show, res_a_episode, res_a_vod, res_a_audio);
                if (null != result) {
                    mSearchResult = result;
                }
            }

            // Suggestions come from the lists of the result combined above, before the fallback
            // below; with mForceAutocomple set on a fresh loader, mSearchResult is still null here
            // and no suggestion tiles are added.
            dummyTextBand();
            // Runs when nothing was combined or the combined list has no items, which includes the
            // forced-autocomplete case; types that already have an autocomplete response are not
            // fetched again.
            if ((null == mSearchResult) || (mSearchResult.resultList.size() <= 0)) {
                // Search didn't return any results, so we fetch autocomplete results
                if (null == res_a_show) {
                    res_a_show = getAutocomplete("show");
                }
                if (null == res_a_episode) {
                    res_a_episode = getAutocomplete("episode");
                }
                if (null == res_a_vod) {
                    res_a_vod = getAutocomplete("vod");
                }
                if (null == res_a_audio) {
                    res_a_audio = getAutocomplete("audiobook");
                }
                // All eight responses are merged again; null ones are skipped by combineResponses.
                SearchResult result = createCombinedResult(res_s_show, res_s_episode, res_s_vod, res_s_audio, res_a_show, res_a_episode, res_a_vod, res_a_audio);
                if (null != result) {
                    mSearchResult = result;
                }
            }

            if (null == mSearchResult) {
                mSearchResult = new SearchResult();
            } else {
                // Tiles are added to the type bands only here, from the combined item list.
                sortResultList();
            }

            // Runs on both paths, so each type band gets a count even when it has no tiles.
            setNumFound(res_s_show, res_s_episode, res_s_vod, res_s_audio, res_a_show, res_a_episode, res_a_vod, res_a_audio);

        } catch (CommonError e) {
            ErrMessageHandler.handleCommonError(mActivity, e, mActivity.getResources());
        }
    }

    /**
     * Reads the count field of the response data, cast to SearchResult, rather than the size of
     * its item list.
     */
    private int getNumFound(ParserResponse resp) {
        // Responses that were not fetched count as no hits
        if ((null == resp) || (null == resp.getData())) {
            return 0;
        }
        return ((SearchResult) resp.getData()).count;
    }

    /**
     * For each type band the search count wins when positive, otherwise the autocomplete count is
     * used. A search count of 0 with an autocomplete count of 7 sets "7"; if neither request was
     * made the band gets "0". Bands are fetched by index from mData, so they must already exist
     * from the addBand calls.
     */
    private void setNumFound(ParserResponse sshow, ParserResponse sepisode, ParserResponse svod, ParserResponse saudio, ParserResponse ashow,
                             ParserResponse aepisode, ParserResponse avod, ParserResponse aaudio) {

        int numFound;
        ArrayList<ContentBand> contentBands = mData.getContentBands();
        if (getNumFound(sepisode) > 0) {
            numFound = getNumFound(sepisode);
        } else {
            numFound = getNumFound(aepisode);
        }
        contentBands.get(EPISODE_BAND).setNumFound(String.valueOf(numFound));

        if (getNumFound(sshow) > 0) {
            numFound = getNumFound(sshow);
        } else {
            numFound = getNumFound(ashow);
        }
        contentBands.get(SHOWS_BAND).setNumFound(String.valueOf(numFound));

        if (getNumFound(svod) > 0) {
            numFound = getNumFound(svod);
        } else {
            numFound = getNumFound(avod);
        }
        contentBands.get(MOVIE_BAND).setNumFound(String.valueOf(numFound));

        if (getNumFound(saudio) > 0) {
            numFound = getNumFound(saudio);
        } else {
            numFound = getNumFound(aaudio);
        }
        contentBands.get(AUDIO_BAND).setNumFound(String.valueOf(numFound));

    }

    /**
     * Merge order is the four search responses, then the four autocomplete responses, each in
     * show, episode, vod, audiobook order; sortResultList numbers tiles in this order. Both lists
     * are preset so combineResponses can append to them.
     */
    private SearchResult createCombinedResult(ParserResponse sshow, ParserResponse sepisode, ParserResponse svod, ParserResponse saudio,
                                              ParserResponse ashow, ParserResponse aepisode, ParserResponse avod, ParserResponse aaudio) {
        SearchResult result = new SearchResult();
        result.resultList = new ArrayList<>();
        result.lsts = new ArrayList<>();

        combineResponses(sshow, result);
        combineResponses(sepisode, result);
        combineResponses(svod, result);
        combineResponses(saudio, result);
        combineResponses(ashow, result);
        combineResponses(aepisode, result);
        combineResponses(avod, result);
        combineResponses(aaudio, result);

        return result;
    }

    /**
     * True when the response, its data or its item list is missing, or the list has no items.
     */
    private boolean isResultEmpty(ParserResponse result) {
        return ((null == result) || (null == result.getData()) || (null == ((SearchResult) result.getData()).resultList) ||
                (((SearchResult) result.getData()).resultList.size() <= 0));
    }

    private ParserResponse getSearch(String type) throws CommonError {
        return (PlayoutSdk.getSrtlInterface().searchSRTL(WelribexApplication.getGlobalAppContext(), mQuestion, ITEM_COUNT, type));
    }

    private ParserResponse getAutocomplete(String type) throws CommonError {
        return (PlayoutSdk.getSrtlInterface().autocompleteSRTL(WelribexApplication.getGlobalAppContext(), mQuestion, ITEM_COUNT, type));
    }

    /**
     * Appends the response's items and lists to the target, sharing the element references; a null
     * response, data or target leaves it unchanged, and each list is appended only when both
     * source and target lists exist.
     */
    private void combineResponses(ParserResponse response, SearchResult targetResult) {
        if ((null == response) || (null == response.getData()) || (null == targetResult)) {
            return;
        }

        if ((null != targetResult.resultList) && (null != ((SearchResult) response.getData()).resultList)) {
            targetResult.resultList.addAll(((SearchResult) response.getData()).resultList);
        }
        if ((null != targetResult.lsts) && (null != ((SearchResult) response.getData()).lsts)) {
            targetResult.lsts.addAll(((SearchResult) response.getData()).lsts);
        }
    }

    /**
     * Overridden with an empty body, so no action runs when the background work finishes.
     */
    @Override
    protected void onPostExecute(Boolean result) {
    }

    /**
     * Always reports the data as current.
     */
    @Override
    public boolean isUpToDate() {
        return (true);
    }

    /**
     * Tiles are numbered 1, 2, 3 across the whole combined list, and the counter advances for
     * every item, including dropped ones. For items movie, show, movie the tiles get 1, 2 and 3,
     * and the movie band receives 1 and 3. Bands are then filled shows, episodes, movies, audio,
     * each in list order.
     */
    protected void sortResultList() {
        if (null != mSearchResult) {
            movies = new ArrayList<>();
            shows = new ArrayList<>();
            episodes = new ArrayList<>();
            audios = new ArrayList<>();
            int i = 1;

            for (SearchItem item : mSearchResult.resultList) {
                int type = item.getTypeInt();
                Tile tile = new TileSrtl(item, i++);

                switch (type) {
                    case GenericInterface.VOD_MOVIE:
                        movies.add(tile);
                        break;
                    case GenericInterface.VOD_SHOW:
                        shows.add(tile);
                        break;
                    case GenericInterface.VOD_SHOW_EPISODE:
                        episodes.add(tile);
                        break;
                    case GenericInterface.AUDIOBOOK:
                        audios.add(tile);
                        break;
                    // A type of -1 is logged as missing and the item is left out of every band, as
                    // are items of any unmatched type.
                    case -1:
                        Logger.w("Search", "Missing type parameter");
                        break;
                    default:
                        break;
                }
            }

            for (Tile t : shows) {
                addTile(t, SHOWS_BAND);
            }

            for (Tile t : episodes) {
                addTile(t, EPISODE_BAND);
            }

            for (Tile t : movies) {
                addTile(t, MOVIE_BAND);
            }

            for (Tile t : audios) {
                addTile(t, AUDIO_BAND);
            }

        }

    }

    /**
     * If a suggestion array with at least one string is found, the text band gets a header tile
     * numbered 0 holding the band title, followed by one tile per suggestion numbered from 1.
     */
    private void dummyTextBand() {
        if ((mSearchResult == null) || (mSearchResult.lsts == null)) {
            return; // No search result, or result has no lists
        }

        ArrItem arrItem = findSuggestions(mSearchResult.lsts);
        if (arrItem != null && arrItem.getStrValues() != null && arrItem.getStrValues().size() > 0) {
            int i = 1;
            Tile tsearch = new TileSrtl(WelribexApplication.getGlobalAppContext().getResources().getString(R.string.searchR_results_text_band), 0);
            addTile(tsearch, TEXT_BAND);
            for (SearchStrItem strItem : arrItem.getStrValues()) {
                Tile tile = new TileSrtl(strItem.getStrValue(), i++, "Search");
                addTile(tile, TEXT_BAND);
            }
        }
    }

    /**
     * Depth-first search: each list item is checked for an array named suggestion, and if it has
     * none its nested lists are searched before the next sibling. The first match is returned;
     * null means no suggestion array exists at any depth.
     */
    ArrItem findSuggestions(ArrayList<LstItem> lsts) {
        ArrItem arrItem;
        for (LstItem lstItem : lsts) {
            if ((lstItem != null) && (lstItem.getArrItem() != null) && (lstItem.getArrItem().getName() != null) && lstItem.getArrItem().getName().equals("suggestion")) {
                return lstItem.getArrItem();
            } else if (lstItem.getLsts() != null) {
                arrItem = findSuggestions(lstItem.getLsts());
                if (arrItem != null) {
                    return arrItem;
                }
            }
        }
        return null;
    }
}
