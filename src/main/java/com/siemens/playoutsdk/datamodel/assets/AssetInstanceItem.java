/*
 * Holds one playable instance of an asset, filled in while its XML is parsed, along with playback
 * and storage data that other code sets later. During SAX parsing, processElementStart creates the
 * label, parameter, subtitle and audio-channel objects and hands each one back so it can take its
 * own nested elements. Wrapper elements such as params, subts and audioChs create the lists that
 * the following child elements append to. processElementEnd keeps only the DRM_Type text. The file
 * size is stored as text and converted to a number only when it is read.
 */
package com.siemens.playoutsdk.datamodel.assets;

import android.util.Log;

import com.siemens.components.tools.datamodel.XmlParseable;
import com.siemens.components.tools.general.ToolBox;
import com.siemens.playoutsdk.datamodel.AudioChnItem;
import com.siemens.playoutsdk.datamodel.LblItem;
import com.siemens.playoutsdk.datamodel.ParamItem;
import com.siemens.playoutsdk.datamodel.SubtitleItem;
import com.siemens.playoutsdk.player.WidevineDRMValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;

/**
 * Asset instance used in other Content Item
 */
public class AssetInstanceItem implements Serializable, XmlParseable {

	private static final long serialVersionUID = 1708276782055193455L;

	@SuppressWarnings("unused")
	private boolean downloadAllowed;

	@SuppressWarnings("unused")
	private boolean streamingAllowed;

	@SuppressWarnings("unused")
	private String id;

	@SuppressWarnings("unused")
	private String weight;

	@SuppressWarnings("unused")
	private LblItem label;

	@SuppressWarnings("unused")
	private ArrayList<ParamItem> params;

	private String drmType;

	private WidevineDRMValues mDRMValues;

	private String fileSize;

	private int storageValidityHours;

	/**
	 * Set to the moment the object is constructed, so it holds a real date even before
	 * setStorageValidityEnd is called.
	 */
	private Date storageValidityEnd = new Date();

	private ArrayList<SubtitleItem> subts;

	private ArrayList<AudioChnItem> audioChns;

    public ArrayList<SubtitleItem> getSubts() {
        return subts;
    }

    public void setSubts(ArrayList<SubtitleItem> subts) {
        this.subts = subts;
    }

    public ArrayList<AudioChnItem> getAudioChns() {
        return audioChns;
    }

    public void setAudioChns(ArrayList<AudioChnItem> audioChns) {
        this.audioChns = audioChns;
    }

    public WidevineDRMValues getWVDRMValues() {
		return mDRMValues;
	}

	public void setWVDRMValues(WidevineDRMValues mDRMValues) {
		this.mDRMValues = mDRMValues;
	}

	/**
	 * Stays null until setStartedPlaying is called, so callers can tell an instance that has never
	 * been played.
	 */
	private Date startedPlaying = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public LblItem getLabel() {
		return label;
	}

	public void setLabel(LblItem label) {
		this.label = label;
	}

	public ArrayList<ParamItem> getParams() {
		return params;
	}

	public void setParams(ArrayList<ParamItem> params) {
		this.params = params;
	}

	public String getDrmType() {
		return drmType;
	}

	public void setDrmType(String drmType) {
		this.drmType = drmType;
	}

	/**
	 * processElementEnd
	 * 
	 * @see XmlParseable#processElementEnd(java.lang.String,
	 *      java.lang.StringBuilder)
	 */
	@Override
	public void processElementEnd(final String elementName,
			final StringBuilder charsData) {
		// Only the text of a DRM_Type element is kept. Text ending any other element is dropped.
		if (elementName.equals("DRM_Type")) {
			drmType = charsData.toString();
		}

	}

	/**
	 * processElementStart
	 * 
	 * @see XmlParseable#processElementStart(java.lang.String,
	 *      org.xml.sax.Attributes)
	 */
	@Override
	public XmlParseable processElementStart(final String elementName,
			final Attributes attributes) {
		// Returns this when the element is handled here, a new child item when the element maps to
		// one, and null for any name not listed below.
		XmlParseable result = this;
		if (elementName.equals("lbl")) {
			label = new LblItem();
			result = label;
		} else if (elementName.equals("params")) {
			// Each params element starts a new list, so any parameters parsed before it are
			// discarded.
			params = new ArrayList<ParamItem>();
		} else if (elementName.equals("param")) {
			ParamItem param = new ParamItem();
			// Relies on an enclosing params element having created the list first. The new
			// parameter is returned so it can receive its own nested elements.
			params.add(param); 
			result = param;
		} else if (elementName.equals("WM_def")) {
			Log.w(toString(), " tag '" + elementName + "' NOT used, not processed!");
		} else if (elementName.equals("subts")) {
			subts = new ArrayList<SubtitleItem>();
		} else if (elementName.equals("subt")) {
			SubtitleItem sub = new SubtitleItem();
			// Like param, a subt element depends on a preceding subts element having created the
			// list.
			subts.add(sub);
			result = sub;
		} else if (elementName.equals("audioChs")) {
			audioChns = new ArrayList<AudioChnItem>();
		} else if (elementName.equals("audioCh")) {
			AudioChnItem chn = new AudioChnItem();
			// An audioCh element depends on a preceding audioChs element having created the list.
			audioChns.add(chn);
			result = chn;
		
		} else if (elementName.equals("IsHDContent")) {
			System.out.println(" tag '" + elementName + "' NOT used, not processed!");
		} else if (elementName.equals("DRM")) {
			// accepted, but not processed
		} else if (elementName.equals("DRM")) {
		} else {
			// Unrecognised element names give null instead of this.
			result = null;
		}

		return result;
	}

	public boolean isStreamingAllowed() {
		return streamingAllowed;
	}

	public void setStreamingAllowed(boolean streamingAllowed) {
		this.streamingAllowed = streamingAllowed;
	}

	public boolean isDownloadAllowed() {
		return downloadAllowed;
	}

	public void setDownloadAllowed(boolean downloadAllowed) {
		this.downloadAllowed = downloadAllowed;
	}
	
	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Parses the stored text on every call and returns 0 when it is null or not a whole number.
	 * For example, "1048576" gives 1048576, while "12 MB" gives 0 and writes an error log.
	 */
	public long getFileSize() {
		long result = 0;
		try {
			result = Long.parseLong(fileSize);
		} catch (NumberFormatException nfe) {
			Log.e("VideoItem", "Wrong long number!! " + fileSize);
		}

		return result;
	}
	
	public String getFileSizeParsed() {
		// Builds the display form from getFileSize, so an unparseable size is formatted as 0.
		return ToolBox.getFileSizeParsed(getFileSize());
	}

	public int getStorageValidityHours() {
		return storageValidityHours;
	}

	public void setStorageValidityHours(int storageValidityHours) {
		Log.d(toString(), " VALIDITY HOURS, set: " + storageValidityHours);
        this.storageValidityHours = storageValidityHours;
	}

	public Date getStorageValidityEnd() {
		return this.storageValidityEnd;
	}

	public void setStorageValidityEnd(Date storageValidityEnd) {		
		Log.d(toString(), " VALIDITY END, set: " + storageValidityEnd);

		this.storageValidityEnd = storageValidityEnd;
	}

    public Date getStartedPlaying() {
        return startedPlaying;
    }

    public void setStartedPlaying(Date startedPlaying) {
        this.startedPlaying = startedPlaying;
    }
}
