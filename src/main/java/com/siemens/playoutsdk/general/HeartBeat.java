/*
 * Runs a background thread that, while the current interface's session type is 2, calls the
 * heartbeat service every mRepeat milliseconds, starting at 30 seconds. A notf_9 response carrying
 * a heartbeatFrequency param changes the interval, and err_24 finishes the Activity. Starting
 * cancels any running task first. Stopping cancels the task and clears the context and the self
 * reference, both of which the loop checks before it continues.
 */
package com.siemens.playoutsdk.general;

import android.app.Activity;

import com.siemens.components.tools.error.CommonError;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ParamItem;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;

import java.util.ArrayList;

public class HeartBeat {

	Activity mContext = null;
	HeartbeatTask heartbeatTimer;
	HeartBeat beatInstance;
	
	public HeartBeat(Activity context){
		mContext = context;
		beatInstance = this;
	}
	

	public void startheartbeatTimer() {

		Logger.log(" startheartbeatTimer() ");
		// Cancels the previous thread so that two loops do not send heartbeats in parallel.
		if (heartbeatTimer != null) {
			heartbeatTimer.setCanceled(true);
		}

		heartbeatTimer = new HeartbeatTask();
		heartbeatTimer.start();

	}

	public void stopheartbeatTimer() {
		Logger.log(" stopheartbeatTimer() ");
		
		if (heartbeatTimer != null) {
			heartbeatTimer.setCanceled(true);
			heartbeatTimer = null;
		}

		// Clearing these ends the loop at its next check, and because beatInstance is set only in
		// the constructor, a task started after this exits at once.
		mContext = null;
		beatInstance = null;

	}

	class HeartbeatTask extends Thread {

		boolean canceled = false;

		public boolean isCanceled() {
			return canceled;
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}

		private long mRepeat = 30000;

		public void run() {

			while (!canceled && beatInstance!=null ) {

				Logger.log("HeartBeat.HeartbeatTask", "thread started time = " + mRepeat);

				try {
					// Sleeps before each call, so the first heartbeat goes out one interval after
					// the start.
					Thread.sleep(mRepeat);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// Checked again after the sleep, because stop may have run while the thread was
				// waiting.
				if (canceled || mContext==null)
					break;

				if (PlayoutSdk.getCurrentInterface().getSessionType() == 2 && mContext!=null) {

					long newRepeat = 0;

					try {

						ParserResponse parser_response = PlayoutSdk
								.getCurrentInterface().heartbeat(mContext);
						ArrayList<ResponseItem> responses = parser_response
								.getResponses();
						for (int i = 0; i < responses.size(); i++) {
							ResponseItem r = responses.get(i);
							if (r.getCode().equals("notf_9")) {
								ArrayList<ParamItem> params = r.getParams();
								for (int j = 0; j < params.size(); j++) {
									ParamItem temp_par = params.get(j);
									if (temp_par.getName().equals(
											"heartbeatFrequency")) {
										// The unit scales the value to milliseconds, and an
										// unknown unit keeps the factor 1. For example, val "2"
										// with unit "min" gives 2 × 60000 = 120000 ms.
										long unit_val = 1;
										if (temp_par.getUnit().equals("ms"))
											unit_val = 1;
										if (temp_par.getUnit().equals("s"))
											unit_val = 1000;
										if (temp_par.getUnit().equals("min"))
											unit_val = 1000 * 60;
										newRepeat = (unit_val * Long.parseLong(temp_par
												.getVal()));
									}
								}

							}
							if (r.getCode().equals("notf_8")) {

							}
							if (r.getCode().equals("notf_22")) {

							}
							if (r.getCode().equals("err_24")) {

								// err_24 closes the Activity, but the loop keeps running until it
								// is cancelled or the context is cleared.
								if (mContext
										 != null) {
									mContext
									.finish();
								}

							}
						}
					} catch (CommonError e) {

						e.printStackTrace();
					}

					// A result of zero or below, including when no notf_9 parameter was found,
					// keeps the current interval.
					if (newRepeat > 0) {
						Logger.log("HeartBeat.HeartbeatTask", "timer updated");
						mRepeat = newRepeat;
					}
					
				}

			}

		}

	}
	
}
