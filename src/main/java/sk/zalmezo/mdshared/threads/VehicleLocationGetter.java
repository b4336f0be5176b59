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
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.items.Vehicle;

public class VehicleLocationGetter extends Thread
{
	public void run()
	{
		try
		{
			// Waits one second first; an interrupt here skips all lookups and the handler message.
			Thread.sleep(1000);

			SettingsApplication sa = ApplicationMD.getSettingsApplication();
			Geocoder gcd = new Geocoder(ApplicationMD.getApplication(), new Locale(sa.language.getValue()));

			Iterator<Map.Entry<String, Vehicle>> it = Vehicle.getVehicles().entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<String, Vehicle> pairs = it.next();

				Vehicle v = pairs.getValue();
				// Vehicles that already have a location are left untouched.
				if (v.location.getValue().equals(""))
				{
					try
					{
						List<Address> addresses = gcd.getFromLocation(v.lat.getValue(), v.lng.getValue(), 1);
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

							place = String.format("(%s) %s, %s", address.getCountryCode(), city, line1.replace(address.getPostalCode() + " ", ""));
							v.location.setValue(place);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}

			// Sent even when individual lookups failed, because those are caught inside the loop.
			ActivityMD.sendHandlerMessage(new HandlerMessage(6));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
