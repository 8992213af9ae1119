package com.siemens.playoutsdk.datamodel.assets;

import java.io.Serializable;

/**
 * The channel of an electronic programme guide that a ReminderEvent refers to. Its callers only
 * hold and pass it on.
 */
public class EChannelItem implements Serializable {

	/**
	 * With no fields, a serialized instance carries only its class and this id.
	 */
	private static final long serialVersionUID = 4162358716092251874L;

}
