/*
 * Serializable holder of everything a token request needs: the calling activity, service, asset
 * and instance ids, instance list, control flags, PIN, preview/DRM flags and the listener to
 * notify. All fields are public and read or changed directly; the full constructor only copies its
 * arguments. The no-argument constructor leaves ids and objects null and numbers zero, and it
 * never sets the callback.
 */
package de.welribex.vod.datamodel;

import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;

import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.managers.TokenManager;

import java.io.Serializable;
import java.util.ArrayList;

public class TokenInfo implements Serializable {
	
	private static final long serialVersionUID = 6790941815347037324L;
	
	public MainActivity mCaller;
	public String mServiceId;
	public int mType;
	public long mTimestamp;
	public String mInstanceId;
	public ArrayList<AssetInstanceItem> mInstances;
	public int mControls;
	public String mAssetId;
	public String mPin;
	public String mAssetName;
	public boolean mPreview;
	public boolean mAfterClick;
	public boolean isDrmProtected;

	public TokenManager.TokenSuccessListener mCallback;

	public TokenInfo(MainActivity caller, String scId,
			String instanceId, int aType, long timestamp,
			ArrayList<AssetInstanceItem> instances, int controls,
			String assetId, String assetName, String pin, boolean aPreview,
			boolean afterClick, boolean lIsDrm,
			TokenManager.TokenSuccessListener callback) {
		mCaller = caller;
		mServiceId = scId;
		mType = aType;
		mTimestamp = timestamp;
		mInstanceId = instanceId;
		mInstances = instances;
		mControls = controls;
		mAssetId = assetId;
		mPin = pin;
		mAssetName = assetName;
		mPreview = aPreview;
		mAfterClick = afterClick;
		isDrmProtected = lIsDrm;
		mCallback = callback;
	}

	public TokenInfo() {
		mCaller = null;
		mServiceId = null;
		mType = 0;
		mTimestamp = 0;
		mInstanceId = null;
		mInstances = null;
		mControls = 0;
		mAssetId = null;
		mPin = null;
		mAssetName = null;
		mPreview = false;
		// Unlike the other flags, the after-click flag defaults to true.
		mAfterClick = true;
		isDrmProtected = false;
	}

}
