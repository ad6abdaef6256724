package stubs.licence;

/**
 * STAND-IN for the product's licence source, which is not part of this code. It always
 * refuses: whatever it is asked, it reports no licence (a count of 0 nodes), never
 * unlimited (-2). No key, setting, date or caller changes that.
 */
public class LicenceSource
{
	/** The number of nodes that the licence of the module allows on the site: always 0. */
	public static int licensedNodes(String consolePath, int modularID, String siteID, String tenant)
	{
		return 0;
	}
}
