/*
 * Turns the device list, slots, swipes and max_devices of a reply into one SwipeData, using an
 * EnvelopeHandler whose start() creates lists and items and whose end() fills the open device or
 * swipe from leaf text. A dev or swipe is only started once its list exists, and it is added to
 * that list at its own end tag. A slot is complete from its attributes alone, so it is added at
 * its start tag.
 */
package com.siemens.playoutsdk.connection.parsers;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.datamodel.DeviceSlot;
import com.siemens.playoutsdk.datamodel.SwipeDeviceItem;
import com.siemens.playoutsdk.datamodel.swipe.SwipeItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.SwipeData;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Parses the device list reply (request 31) and the pair and swipe replies (32, 30) into SwipeData.
 * Devices are named like the device-rename request (devList/dev with d_id, d_disp_name) and the
 * device fields of the SDK (d_type, d_status, swipe_type, time_till_deleting, d_removable_at):
 * <pre>
 * &lt;vju&gt;&lt;res&gt;&lt;resp&gt;&lt;code&gt;notf_24&lt;/code&gt;&lt;/resp&gt;&lt;/res&gt;
 *  &lt;max_devices&gt;5&lt;/max_devices&gt;
 *  &lt;devList&gt;
 *   &lt;dev&gt;&lt;d_id&gt;DEVICE-1&lt;/d_id&gt;&lt;d_type&gt;android_phone&lt;/d_type&gt;&lt;d_disp_name&gt;Pixel 3&lt;/d_disp_name&gt;
 *    &lt;d_status label="aktiv"&gt;active&lt;/d_status&gt;&lt;swipe_type&gt;none&lt;/swipe_type&gt;
 *    &lt;d_removable_at label="sofort"&gt;&lt;/d_removable_at&gt;&lt;/dev&gt;
 *  &lt;/devList&gt;
 *  &lt;slots&gt;&lt;slot position="1" d_id="DEVICE-1" class="phone" label="Handy"/&gt;&lt;/slots&gt;
 *  &lt;swipes&gt;&lt;swipe&gt;&lt;action&gt;play&lt;/action&gt;&lt;/swipe&gt;&lt;/swipes&gt;
 * &lt;/vju&gt;
 * </pre>
 * All parts are optional; a missing max_devices leaves -1 (unknown).
 */
public class ListDevicesParser extends AnonymousParser {

	@Override
	public ParserResponse parse(InputStream xml_response) throws NetworkError, InternalError {
		final SwipeData result = new SwipeData();
		EnvelopeHandler handler = new EnvelopeHandler() {
			private SwipeDeviceItem device;
			private SwipeItem swipe;
			private String label;

			@Override
			void start(String name, Attributes attributes) {
				// Every start tag overwrites label. At the d_status or d_removable_at end tag it
				// still holds that element's own label only because no child tag opens in between;
				// it is null when the attribute is absent.
				label = attributes.getValue("label");
				if (name.equals("devList")) {
					result.setDevices(new ArrayList<SwipeDeviceItem>());
				} else if (name.equals("dev") && result.getDevices() != null) {
					device = new SwipeDeviceItem();
				} else if (name.equals("swipes")) {
					result.setSwipes(new ArrayList<SwipeItem>());
				} else if (name.equals("swipe") && result.getSwipes() != null) {
					swipe = new SwipeItem();
				} else if (name.equals("slots")) {
					result.setSlotList(new ArrayList<DeviceSlot>());
				} else if (name.equals("slot") && result.getSlotList() != null) {
					DeviceSlot slot = new DeviceSlot();
					// A missing or non-numeric position gives -1, e.g. null or "x" → -1, "1" → 1.
					slot.position = parseInt(attributes.getValue("position"), -1);
					slot.devId = attributes.getValue("d_id");
					slot.deviceClass = attributes.getValue("class");
					slot.label = attributes.getValue("label");
					result.getSlotList().add(slot);
				}
			}

			@Override
			void end(String name, String text) {
				// The device branch is tested first, so while a device is open its leaves never
				// reach the swipe or max_devices branches.
				if (device != null) {
					if (name.equals("d_id")) {
						device.setdId(text);
					} else if (name.equals("d_type")) {
						device.setdType(text);
					} else if (name.equals("d_disp_name")) {
						device.setdDispName(text);
					} else if (name.equals("d_status")) {
						device.setdStatus(text);
						// An absent label is stored as an empty string rather than null.
						device.setdStatusLabel(label == null ? "" : label);
					} else if (name.equals("swipe_type")) {
						device.setSwipeType(text);
					} else if (name.equals("time_till_deleting")) {
						device.setTimeTillDeleting(text);
					} else if (name.equals("d_removable_at")) {
						device.setDRemovableAt(text);
						device.setDRemovableAtLabel(label == null ? "" : label);
					} else if (name.equals("dev")) {
						result.getDevices().add(device);
						device = null;
					}
				} else if (swipe != null) {
					if (name.equals("action")) {
						swipe.setAction(text);
					} else if (name.equals("swipe")) {
						result.getSwipes().add(swipe);
						swipe = null;
					}
				} else if (name.equals("max_devices")) {
					// "5" gives 5. Empty or non-numeric text gives -1, the same as when
					// max_devices is absent.
					result.setMaxDevices(parseInt(text, -1));
				}
			}
		};
		return EnvelopeHandler.parse(xml_response, handler, "ListDevicesParser", result);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty, non-numeric or out-of-range
	 * input, e.g. "99999999999", and all of these return fallback.
	 */
	private static int parseInt(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
