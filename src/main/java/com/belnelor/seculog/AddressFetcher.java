/*
 * Downloads the body of an HTTPS URL on its own thread and keeps it as a string. run stores the
 * body, or null after any exception. cancel sets a volatile flag, disconnects the open connection
 * and interrupts the thread, after which getResponse returns null.
 */
package com.belnelor.seculog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

final class AddressFetcher extends Thread
{
	private String url = null;
	private String response = null;
	private volatile HttpsURLConnection connection = null;
	private volatile boolean cancelled = false;
	private DeviceInfoCollector host;
	
	public AddressFetcher(DeviceInfoCollector host, String url)
	{
		super();

		this.host = host;
		this.url = url;
		response = null;
	}

	@Override
	public final void run()
	{
		try {
			URL connect = new URL(this.url);
			connection = (HttpsURLConnection) connect.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);

			// A non-200 code causes one retry on a fresh connection that is not checked again; an
			// error code then makes getInputStream throw, so the response stays null.
			if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				connection.disconnect();
				connection = (HttpsURLConnection) connect.openConnection();
			}

			connection.connect();

			InputStream inStream = connection.getInputStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int len; -1 != (len = inStream.read(buf)); )
				outStream.write(buf, 0, len);

			this.response = new String(outStream.toByteArray());

			inStream.close();
			outStream.close();
		}
		catch (Exception e) {
			this.response = null;
		}
		finally {
			if (connection != null)
			{
				connection.disconnect();
				connection = null;
			}
		}

	}
	
	public final void cancel()
	{
		cancelled = true;
		this.response = null;
		// Read into a local because run's finally may set the field to null between the check and
		// disconnect.
		HttpsURLConnection current = connection;
		if (current != null)
			current.disconnect();
		
		this.interrupt();
	}

	public final String getResponse()
	{
		// The flag wins even if run stores a body after cancel.
		return cancelled ? null : this.response;
	}

}
