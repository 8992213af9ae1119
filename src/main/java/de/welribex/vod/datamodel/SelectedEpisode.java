package de.welribex.vod.datamodel;

/**
 * This Item does not contain an Episode; it remembers the selected episode per container (season)
 * by its position.
 */
public class SelectedEpisode {
	private String mContainer;
	private int mPosition;

	/**
	 * Position is an index into the container's list of episodes, not an episode number.
	 */
	public SelectedEpisode(String container, int position) {
		super();
		mContainer = container;
		mPosition = position;
	}
	
	public String getContainer() {
		return mContainer;
	}

	public int getPosition() {
		return mPosition;
	}

}
