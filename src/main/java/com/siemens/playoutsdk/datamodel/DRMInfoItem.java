/*
 * Serializable holder with public fields for one DRM info entry: company and url start as empty
 * strings, isWV as false, and every other string as null.
 */
package com.siemens.playoutsdk.datamodel;

import java.io.Serializable;

public class DRMInfoItem implements Serializable {

	private static final long serialVersionUID = -7623262964978934366L;
	public String company = "";
	public boolean isWV = false;
	public String url = "";
	public String merchantId = null;
	public String portal = null;
	public String userId = null;
	public String ackUrl = null;
	public String heartbeatUrl = null;
	public String fp_lic_url = null;
	public String wv_lic_url = null;
}
