/*
 * Asks the server for one vehicle's immobilizer state on its own thread and reports the result as
 * a handler message. An empty error string gives code 29 or 30, and any other outcome gives code
 * 1. The vehicle options progress dialog is dismissed after either outcome.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.ui.dialogs.DialogVehicleOptions;

public class ConnectorStateImmobilizer extends Thread {
	String vehicleId;

	public ConnectorStateImmobilizer(String vehicleId) {
		super();
		this.vehicleId = vehicleId;
	}

	@Override
	public void run() {
		// The vehicle id goes between quotes as given, so it is sent as a JSON string.
		String data = "{\"vehicleId\":\"" + vehicleId + "\"";
		data += "}";

		RequestMD request = new RequestMD();
		request.setActionName("getImmobilizerState");
		request.setData(data);

		RequesterMD requester = new RequesterMD();

		long time1 = System.currentTimeMillis();
		JSONObject answer = requester.requestMD(request);
		long time2 = System.currentTimeMillis();
		ApplicationFramework.trackSpeed("Request", "getImmobilizerState", time2
				- time1);

		try {
			// A null answer makes this call throw, so the catch below reports code 1 for it too.
			if (answer.getJSONObject("result").getString("error").equals("")) {
				boolean state = answer.getJSONObject("result").getBoolean("state");
				int code = 0;

				// 29 / 30 report the two immobilizer states
				if (state)
					code = 29;
				else
					code = 30;

				ActivityFramework.sendHandlerMessage(new HandlerMessage(code));
			} else {
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			}

		} catch (Exception e) {
			e.printStackTrace();
			ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		}

		DialogVehicleOptions.dismissProgressDialog();
	}
}
