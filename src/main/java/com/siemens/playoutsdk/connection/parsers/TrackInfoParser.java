/*
 * Turns a track description string into a list of TrackInfoLowApi entries, each holding a stream
 * number, a language description and a selected flag. parse walks the string entry by entry,
 * cutting it past each tag it finds, and stops at the first tag it cannot find. When audio channel
 * data is given, the language code read from each entry is swapped for the matching channel label
 * through langFromAudioChns.
 */
package com.siemens.playoutsdk.connection.parsers;

import com.siemens.playoutsdk.datamodel.AudioChnItem;
import com.siemens.playoutsdk.general.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class TrackInfoParser {
    public static final String STREAM_ID_TAG = "Stream Num:";
    public static final String STREAM_DESC_TAG = "Stream Desc:\"";
    public static final String STREAM_DESC_LANGUAGE_PREFIX = "-\"";

    /**
     * Serializable holder for one parsed entry; the selected flag is set by parse only when the id
     * equals the selected track passed in.
     */
    public static class TrackInfoLowApi implements Serializable {
        private static final long serialVersionUID = -3647866903649878930L;
        private String id;
        private String description;
        private boolean _selected;

        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean is_selected() {
            return this._selected;
        }

        public void set_selected(boolean _selected) {
            this._selected = _selected;
        }
    }

    public static ArrayList<TrackInfoLowApi> parse(String trackInfo, String selectedTrack, ArrayList<AudioChnItem> audioChns) {
        Logger.d("TrackInfoParser.parse", "start");
        ArrayList<TrackInfoLowApi> result = new ArrayList<>();
        if (trackInfo != null) {
            // The remainder still holds the last entry's closing quote and semicolon, so the loop
            // ends through one of the breaks once no further tag is found; an entry cut short
            // there is dropped.
            while (trackInfo.length() > 0) {
                TrackInfoLowApi info = new TrackInfoLowApi();
                int index = trackInfo.indexOf(STREAM_ID_TAG);
                if (index < 0) {
                    break;
                }
                // Example: for Stream Num:2;Stream Desc:"Audio-"eng"; the id becomes the text up
                // to the first semicolon, 2, and the rest is kept from that semicolon on.
                trackInfo = trackInfo.substring(STREAM_ID_TAG.length() + index, trackInfo.length());
                Logger.v("TrackInfoLowApi.parse1", trackInfo);
                index = trackInfo.indexOf(";");
                if (index < 0) {
                    break;
                }
                info.setId(trackInfo.substring(0, index));
                trackInfo = trackInfo.substring(index, trackInfo.length());
                Logger.v("TrackInfoLowApi.parse2", trackInfo);
                index = trackInfo.indexOf(STREAM_DESC_TAG);
                if (index < 0) {
                    break;
                }
                trackInfo = trackInfo.substring(STREAM_DESC_TAG.length() + index, trackInfo.length());
                Logger.v("TrackInfoLowApi.parse3", trackInfo);
                // With the remainder Audio-"eng"; the closing quote and semicolon sit at 10 and
                // the -" prefix at 5, so the description is the substring from 7 to 10, eng.
                index = trackInfo.indexOf("\";");
                int startIndex = trackInfo.indexOf(STREAM_DESC_LANGUAGE_PREFIX);
                if (index < 0) {
                    break;
                }
                // A prefix found only after the closing quote belongs to a later entry, so
                // startIndex is reset to -1.
                if (startIndex + STREAM_DESC_LANGUAGE_PREFIX.length() > index) {
                    startIndex = -1;
                }
                if (audioChns == null || audioChns.size() <= 0) {
                    Logger.v("TrackInfoParser", "Setting lang from parse");
                    info.setDescription(trackInfo.substring(STREAM_DESC_LANGUAGE_PREFIX.length() + startIndex, index));
                } else {
                    Logger.v("TrackInfoParser", "Setting lang from audioChns");
                    info.setDescription(langFromAudioChns(audioChns, trackInfo.substring(STREAM_DESC_LANGUAGE_PREFIX.length() + startIndex, index)));
                }
                // Cutting at the closing quote rather than past it leaves a remainder that starts
                // with the quote and semicolon, which hold no tag, so the next search moves on to
                // the following entry.
                trackInfo = trackInfo.substring(index, trackInfo.length());
                Logger.v("TrackInfoLowApi.parse4", trackInfo);
                Logger.v("TrackInfoLowApi.parse5", info.getId());
                Logger.v("TrackInfoLowApi.parse6", info.getDescription());
                // equals is called on the parsed id, so a null selectedTrack marks no entry as
                // selected.
                if (info.getId().equals(selectedTrack)) {
                    info.set_selected(true);
                }
                result.add(info);
            }
            Logger.v("TrackInfoLowApi.parse7", "result size = " + result.size());
            Logger.d("TrackInfoParser.parse", "end");
            return result;
        }
        Logger.v("TrackInfoLowApi.parse", "!!trackInfo is null!!");
        return result;
    }

    /**
     * Returns the label of the first channel whose trimmed language equals the trimmed code, or
     * the code unchanged when no channel matches.
     */
    private static String langFromAudioChns(ArrayList<AudioChnItem> audioChns, String langCode) {
        Logger.d("TrackInfoParser.langFromAudioChns", "start");
        Logger.v("TrackInfoParser.langFromAudioChns", "lang from audioChns: taken langCode - " + langCode);
        for (int i = 0; i < audioChns.size(); i++) {
            Logger.v("TrackInfoParser.langFromAudioChns", "lang from audioChns - " + i);
            Logger.v("TrackInfoParser.langFromAudioChns", "lang from audioChns - " + audioChns.get(i).getLanguage());
            if (audioChns.get(i).getLanguage().trim().equals(langCode.trim())) {
                Logger.d("TrackInfoParser.langFromAudioChns", "end");
                return audioChns.get(i).getLanguageLabel();
            }
        }
        Logger.d("TrackInfoParser.langFromAudioChns", "end");
        return langCode;
    }
}
