/*
 * Fetches one page of a vehicle's logbook from the server on a background thread and stores the
 * drives in that vehicle's drive list. The run method looks the vehicle up in the shared Vehicle
 * registry, sends a "getLogbook" request through RequesterMD, parses each returned drive into a
 * Drive and puts it into vehicle.drives. Handler message 1 is sent when the vehicle is unknown or
 * parsing fails. Message 10 is sent after a successful parse. When the server returns nothing, no
 * message is sent at all.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Drive;
import sk.zalmezo.mdshared.items.Vehicle;

/** Gets logbook (drives) of one vehicle from server */
public class ConnectorLogBook extends Thread
{

    /**
     * Paging window sent to the server as "start" and "count"; the server may answer with its own
     * "start", which is then stored on the vehicle's drive list.
     */
    private int start;
    private int count;

    public ConnectorLogBook(String vehicleId, int start, int count)
    {

        // A null vehicleId skips the registry lookup and leaves the request without action name or
        // data.
        this.vehicleId = vehicleId;

        this.start = start;
        this.count = count;
    }

    /** Vehicle ID */
    private String vehicleId = null;

    /** Runnable */
    public void run()
    {
        getLogBook();
    }

    /** Gets drives of the vehicle, stores them in the vehicle and applies handler */
    private void getLogBook()
    {

        // Declared final and assigned on both branches, so every later use sees the same vehicle
        // looked up before the request.
        final Vehicle vehicle;

        if (vehicleId != null)
        {
            // An id missing from the registry ends the thread here with message 1, before any
            // network request is made.
            vehicle = Vehicle.getVehicles().get(vehicleId);
            if (vehicle == null)
            {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                return;
            }
        } else
        {
            vehicle = null;
        }

        ApplicationMD.isModeDriver();

        RequestMD requestMD = new RequestMD();

        if (vehicleId != null)
        {

            requestMD.setActionName("getLogbook");

            // For vehicleId "7", start 0 and count 20 the data is {"vehicleId":"7", "start":0,
            // "count":20}.
            requestMD.setData("{\"vehicleId\":\"" + vehicleId + "\", \"start\":" + start + ", \"count\":" + count + "}");

        }

        final RequesterMD requester = new RequesterMD();
        // The elapsed request time is reported to trackSpeed under "getLogBook".
        long timeS = System.currentTimeMillis();
        final JSONObject result = requester.requestMD(requestMD);
        // Drive.dataTime is stamped right after the request returns, whether or not a result came
        // back.
        Drive.dataTime = System.currentTimeMillis();
        ApplicationFramework.trackSpeed("Request", "getLogBook", System.currentTimeMillis() - timeS);

        // A null result falls through silently, so listeners get neither message 1 nor message 10.
        if (result != null)
        {
            try
            {

                // Any missing key or wrong type in the response throws, which jumps to the catch
                // below.
                JSONObject resultObject = result.getJSONObject("result");

                JSONArray jsonArray = resultObject.getJSONArray("drives");

                Logger.log("ConnectorLogBook > Drives count : " + jsonArray.length());

                // An empty page marks the vehicle's drive list as finished, which tells callers
                // there are no further drives to page through.
                if (jsonArray.length() == 0 && vehicleId != null)
                {
                    vehicle.drives.setFinished(true);
                }

                if (resultObject.has("start"))
                {
                    vehicle.drives.setStart(resultObject.getInt("start"));
                }

                // Each array element becomes one Drive; required keys (id, from, to, place_from,
                // place_to, driver, driver2, tacho, distance, note, approved) throw if absent.
                for (int i = 0; i < jsonArray.length(); i++)
                {

                    JSONObject jDrive = jsonArray.getJSONObject(i);

                    Drive drive = new Drive();

                    drive.id.setValue(jDrive.getString("id"));

                    // The server sends seconds and the drive stores milliseconds, so a "from" of
                    // 90 becomes 90000.
                    drive.dateTimeFrom.setValue(jDrive.getLong("from") * 1000L);
                    drive.dateTimeTo.setValue(jDrive.getLong("to") * 1000L);

                    drive.placeFrom.setValue(jDrive.getString("place_from"));
                    drive.placeTo.setValue(jDrive.getString("place_to"));

                    // A place of exactly "$" is replaced by the localized private-drive text from
                    // the app resources.
                    if (drive.placeFrom.getValue().equals("$"))
                    {
                        drive.placeFrom.setValue(ApplicationMD.getApplication().getString(R.string.private_drive));
                    }

                    if (drive.placeTo.getValue().equals("$"))
                    {
                        drive.placeTo.setValue(ApplicationMD.getApplication().getString(R.string.private_drive));
                    }

                    String firstDriverUser = jDrive.getString("driver");
                    String secondDriverUser = jDrive.getString("driver2");

                    // The text "null" is treated the same as an empty driver.
                    if (firstDriverUser == null || firstDriverUser.equals("null")) firstDriverUser = "";
                    if (secondDriverUser == null || secondDriverUser.equals("null")) secondDriverUser = "";

                    // The two drivers are combined: "A" and "" gives "A", "" and "B" gives "B",
                    // both empty gives the text "null", and "A" and "B" gives "A, B".
                    if (!firstDriverUser.equals("") && secondDriverUser.equals(""))
                    {
                        drive.driver.setValue(firstDriverUser);
                    } else if (firstDriverUser.equals("") && !secondDriverUser.equals(""))
                    {
                        drive.driver.setValue(secondDriverUser);
                    } else if (firstDriverUser.equals("") && secondDriverUser.equals(""))
                    {
                        drive.driver.setValue("null");
                    } else
                    {
                        drive.driver.setValue(firstDriverUser + ", " + secondDriverUser);
                    }

                    drive.tacho.setValue(jDrive.getDouble("tacho"));
                    drive.distance.setValue(jDrive.getDouble("distance"));
                    drive.note.setValue(jDrive.getString("note"));

                    // Optional fields are copied only when present and not JSON null; otherwise
                    // the Drive keeps its default value.
                    if (jDrive.has("markDrive"))
                    {
                        if (!jDrive.isNull("markDrive"))
                        {
                            drive.driveMark.setValue(jDrive.getDouble("markDrive"));
                        }
                    }

                    if (jDrive.has("consumption"))
                    {
                        if (!jDrive.isNull("consumption"))
                        {
                            drive.consumption.setValue(jDrive.getDouble("consumption"));
                        }
                    }

                    if (jDrive.has("averageConsumption"))
                    {
                        if (!jDrive.isNull("averageConsumption"))
                        {
                            drive.averageConsumption.setValue(jDrive.getDouble("averageConsumption"));
                        }
                    }

                    if (jDrive.has("averageSpeed"))
                    {
                        if (!jDrive.isNull("averageSpeed"))
                        {
                            drive.averageSpeed.setValue(jDrive.getDouble("averageSpeed"));
                        }
                    }

                    if (jDrive.has("additionalDevice"))
                    {
                        if (!jDrive.isNull("additionalDevice"))
                        {
                            drive.additionalDevice.setValue(jDrive.getLong("additionalDevice"));
                        }
                    }

                    if (jDrive.has("maxSpeed"))
                    {
                        if (!jDrive.isNull("maxSpeed"))
                        {
                            drive.maxSpeed.setValue(jDrive.getDouble("maxSpeed"));
                        }
                    }

                    if (jDrive.has("engineHours"))
                    {
                        if (!jDrive.isNull("engineHours"))
                        {
                            drive.engineHours.setValue(jDrive.getLong("engineHours"));
                        }
                    }

                    if (jDrive.has("phmState"))
                    {
                        if (!jDrive.isNull("phmState"))
                        {
                            drive.phmState.setValue(jDrive.getDouble("phmState"));
                        }
                    }

                    // "approved" is required and must be a JSON boolean, or parsing fails.
                    drive.approved.setValue(jDrive.getBoolean("approved"));

                    // Drives with a zero start or end time are parsed but not stored; kept drives
                    // are put into the list under their id.
                    if (drive.dateTimeFrom.getValue() != 0 && drive.dateTimeTo.getValue() != 0)
                    {
                        vehicle.drives.getDrivesList().put(drive.id.getValue(), drive);
                    }
                }

            } catch (Exception e)
            {
                // Drives stored before the failing element stay in the list; only message 1 is
                // sent and message 10 is skipped.
                e.printStackTrace();
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                return;
            }

            // Sent only after every drive in the page parsed without error.
            ActivityFramework.sendHandlerMessage(new HandlerMessage(10));
        }
    }
}
