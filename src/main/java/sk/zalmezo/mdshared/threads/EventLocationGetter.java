/*
 * Fills in a readable place for every event whose place is still empty, by reverse-geocoding the
 * event's latitude and longitude in the app's configured language. It builds a one-line text from
 * the country code, a city and the first address line, and stores it on the event. A failed lookup
 * for one event is printed and the loop moves on, so one bad coordinate does not stop the rest.
 * After the pass, handler message 24 is sent.
 */
package sk.zalmezo.mdshared.threads;

import android.location.Address;
import android.location.Geocoder;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.containers.Events;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.Event;

public class EventLocationGetter extends Thread
{
	public void run()
	{
		try
		{
			// A one-second pause before any lookup. An interrupt here jumps to the outer catch,
			// which skips the whole pass and the handler message.
			Thread.sleep(1000);

			SettingsApplication sa = ApplicationMD.getSettingsApplication();
			Geocoder gcd = new Geocoder(ApplicationMD.getApplication(), new Locale(sa.language.getValue()));
			Iterator<Map.Entry<String, Event>> it = Events.allEvents.getEventsList().entrySet().iterator();

			while (it.hasNext())
			{
				Map.Entry<String, Event> pairs = it.next();

				Event e = pairs.getValue();
				// Only empty places are looked up, so events that already have a place keep it and
				// cost no extra geocoder call.
				if (e.place.getValue().equals(""))
				{
					try
					{
						// Asks for at most one match and uses only the first one.
						List<Address> addresses = gcd.getFromLocation(e.lat.getValue(), e.lng.getValue(), 1);
						if (addresses != null && addresses.size() > 0)
						{
							Address address = addresses.get(0);
							String city = address.getLocality();

							if (city == null)
							{
								String line0 = "";
								if (address.getMaxAddressLineIndex() >= 1)
									line0 = address.getAddressLine(1);

								city = line0.replace(address.getPostalCode() + " ", "");
							}

							String place = "";
							String line1 = "";
							if (address.getMaxAddressLineIndex() >= 0)
								line1 = address.getAddressLine(0);

							// The result has the form "(country code) city, first address line",
							// with the postal code prefix stripped from that line too.
							place = String.format("(%s) %s, %s", address.getCountryCode(), city, line1.replace(address.getPostalCode() + " ", ""));

							e.place.setValue(place);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}

			// Sent even when some or all lookups failed, since those errors are caught inside the
			// loop.
			ActivityMD.sendHandlerMessage(new HandlerMessage(24));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
