/*
 * Holds a page number and its ordered tiles parsed from XML, creating a Tile for each tile element
 * and handing parsing to it. addTile and removeTile edit the list afterwards.
 */
package com.siemens.playoutsdk.datamodel.contentband;

import com.siemens.components.tools.datamodel.XmlParseable;

import java.io.Serializable;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class TilePage implements Serializable, XmlParseable {
	private static final long serialVersionUID = 6155514627584469267L;
	private String pageNo;
	private ArrayList<Tile> tiles;

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public ArrayList<Tile> getTiles() {
		return tiles;
	}

	public void setTiles(ArrayList<Tile> tiles) {
		this.tiles = tiles;
	}

	
	/**
	 * Does nothing while tiles is null, that is, before a tiles element or a setTiles call.
	 */
	public void addTile(Tile tile) {
		if (tiles != null) {
			tiles.add(tile);
		}
	}
	
	/**
	 * Remove the first tile from this page whose title GUID equals the provided id.
	 * 
	 * @param id
	 */
	public void removeTile(String id) {
		if (tiles == null || id == null) {
			return;
		}
		// The break means only the first tile whose title GUID equals id is collected; removeAll
		// then drops it by identity, since Tile keeps Object's equals.
		ArrayList<Tile> removeTiles = new ArrayList<Tile>();
		for (Tile t : tiles) {
			if (id.equals(t.getTitleGuid())) {
				removeTiles.add(t);
				break;
			}
		}
		tiles.removeAll(removeTiles);
	}
	
	@Override
	public void processElementEnd(String elementName, StringBuilder charsData) {
		if (elementName.equals("page_no")) {
			setPageNo(charsData.toString());
		}
		
	}

	@Override
	public XmlParseable processElementStart(String elementName,
			Attributes attributes) {
		if (elementName.equals("page_no")) {
			return this;
		} 
		else if (elementName.equals("tiles")) {
			tiles = new ArrayList<Tile>();
			return this;
		}
		else if (elementName.equals("tile")) {
			Tile tile = new Tile();
			// Needs a preceding tiles element, which creates the list this tile is added to.
			tiles.add(tile);
			return tile;
		}
		return null;
	}
}
