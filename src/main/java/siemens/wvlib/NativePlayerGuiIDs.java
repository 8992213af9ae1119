package siemens.wvlib;

/**
 * Layout ids of the player GUI views.
 */
public class NativePlayerGuiIDs {

	public int playerControlsFrameId; //id of layout with controls playback
	public int playerPreviewControlsFrameId; //id of layout with controls preview


	/**
	 * Only ids 1, 3 and 4 are filled in debug mode by NativePlayerExtended.
	 */
	public int debugInfoId1;
	public int debugInfoId2;
	public int debugInfoId3;
	public int debugInfoId4;

	public int progressLoadingIndicatorId;
	public int playPauseButtonId;
	
	/**
	 * Looked up as a SeekBar for position updates.
	 */
	public int bidirectionalProgressBarId;
	public int volumeId;
	public int brightnessId;

}
