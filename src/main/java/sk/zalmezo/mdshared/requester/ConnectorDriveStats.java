/*
 * Fetches graph data for one drive in a background thread and stores it on that drive. run calls
 * getDriveStats, which asks the server for the current vehicle's graphs over the drive's time
 * span. It then rebuilds drive.graphs from the nested graphs, data and points arrays and posts
 * handler message 52 on success or 1 when parsing throws. The Drive passed to the constructor is
 * changed from this thread, so its graphs are only complete once message 52 is sent.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.Drive;
import sk.zalmezo.mdshared.items.Graph;
import sk.zalmezo.mdshared.items.GraphItem;
import sk.zalmezo.mdshared.items.GraphPoint;
import sk.zalmezo.mdshared.items.Graphs;
import sk.zalmezo.mdshared.items.Vehicle;

/**
 * Connector which causes to retrieve drive stats
 */
public class ConnectorDriveStats extends Thread {

	/**
	 * Object with informations mainly about drive we want to retrieve stats for
	 */
	private Drive drive;

    
	/**
	 * Construct connector to retrieve stats for specified drive
	 * @param drive Object with informations mainly about drive we want to retrieve stats for
	 */
	public ConnectorDriveStats(Drive drive){
		this.drive = drive;
	}

    /**
     * This method runs in the separated thread
     */
    public void run() {
    	getDriveStats();
    }

    /**
     * Tries to retrieve drive stats
     */
    private void getDriveStats(){
        // Without a current vehicle no request is made and no handler message is sent, so callers
        // get no reply at all.
        if(Vehicle.getCurrentVehicle() == null){
            return;
        }

    	RequestMD rt = new RequestMD();
		rt.setActionName("getDriveGraphs");
		// Both times are integer-divided by 1000 before sending, so a stored value of 12345 goes
		// out as 12; vehicleId is written without quotes.
		rt.setData("{\"vehicleId\":"+Vehicle.getCurrentVehicle().id.getValue()+
                ", \"dateFrom\":"+drive.dateTimeFrom.getValue()/1000L+
                ", \"dateTo\":"+drive.dateTimeTo.getValue()/1000L+"}");

		RequesterMD requester =new RequesterMD();
		long time = System.currentTimeMillis();
		JSONObject result = requester.requestMD(rt);
		long elapsedTime = System.currentTimeMillis() - time;
		ApplicationFramework.trackSpeed("Request", "getDriveGraphs", elapsedTime);

		// A null response also ends with no message of either kind.
		if(result != null){
			try{
                JSONObject graph = result.getJSONObject("result").getJSONObject("graph");
				// A fresh Graphs replaces any earlier one before parsing. Each Graph, GraphItem
				// and GraphPoint is added to its list before its fields are filled, so an
				// exception part way through leaves drive.graphs partly built when message 1 is
				// sent.
				drive.graphs = new Graphs();
				drive.graphs.dateFrom.setValue(graph.getLong("dateFrom"));
				drive.graphs.dateTo.setValue(graph.getLong("dateTo"));

                JSONArray items = graph.getJSONArray("graphs");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    Graph ph = new Graph();
                    drive.graphs.graphs.add(ph);
                    ph.name.setValue(item.getString("name"));
                    ph.type.setValue(item.getString("type"));
                    ph.unit.setValue(item.getString("unit"));
                    JSONArray items2 = item.getJSONArray("data");
                    for (int j = 0; j < items2.length(); j++) {
                        JSONObject item2 = items2.getJSONObject(j);
                        GraphItem ph2 = new GraphItem();
                        ph.items.add(ph2);
                        ph2.color.setValue(item2.getString("color"));
                        ph2.label.setValue(item2.getString("label"));
                        JSONArray items3 = item2.getJSONArray("points");
                        for (int k = 0; k < items3.length(); k++) {
                            JSONObject item3 = items3.getJSONObject(k);
                            GraphPoint ph3 = new GraphPoint();
                            ph2.points.add(ph3);
                            // isNull is true for both a missing and a null key, and either becomes
                            // 0, so a point with x null and y 2.5 is stored as (0, 2.5).
                            if (!item3.isNull("x")) {
                                ph3.x = item3.getInt("x");
                            } else {
                                ph3.x = 0;
                            }

                            if (!item3.isNull("y")) {
                                ph3.y = (float) item3.getDouble("y");
                            } else {
                                ph3.y = 0.0F;
                            }
                        }
                    }
                }
			}catch(Exception e){
				e.printStackTrace();
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
				return;
			}
    		// Reached only when every nested array parsed without an exception.
    		ActivityFramework.sendHandlerMessage(new HandlerMessage(52));
    	}
    }

}
