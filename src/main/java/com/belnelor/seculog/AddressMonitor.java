/*
 * Thread whose run only waits 5000 ms, ending early without error if interrupted.
 */
package com.belnelor.seculog;

final class AddressMonitor extends Thread
{
	private DeviceInfoCollector host;
	AddressMonitor(DeviceInfoCollector host)
	{
		super();
		this.host = host;
	}
	
	@Override
	public final void run()
	{
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) { }
	}
}
