package com.siemens.playoutsdk.datamodel.vod;

import com.siemens.playoutsdk.datamodel.Language;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The trailer of an asset (previews element): its id, languages and the instances that play it.
 */
public class PreviewItem implements Serializable {

	private static final long serialVersionUID = -1750380647192386310L;

	private String id;
	/**
	 * langs has no getter here and is null until set.
	 */
	private ArrayList<Language> langs;
	private ArrayList<AssetInstanceItem> insts;

	public void setId(String id) {
		this.id = id;
	}

	public void setLangs(ArrayList<Language> langs) {
		this.langs = langs;
	}

	/**
	 * This is the stored ArrayList itself, so changes through it reach this object. It is null
	 * until set.
	 */
	public List<AssetInstanceItem> getInsts() {
		return insts;
	}

	public void setInsts(ArrayList<AssetInstanceItem> insts) {
		this.insts = insts;
	}
}
