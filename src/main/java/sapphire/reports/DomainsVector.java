package sapphire.reports;

/**
 * One row of a grid: its columns in order. JSONArray.fromObject names each column after its
 * getter; the first eight names are also the grid's sort names (SNo sorts by column 1, id2 by 8).
 */
public class DomainsVector
{
	private String SNo;
	private String domainName;
	private String title;
	private String who;
	private String when;
	private String id;
	private String id1;
	private String id2;
	private String id3;
	private String id4;
	private String id5;

	public DomainsVector(String SNo, String domainName)
	{
		this.SNo = SNo;
		this.domainName = domainName;
	}

	public DomainsVector(String SNo, String domainName, String title, String who, String when)
	{
		this(SNo, domainName);
		this.title = title;
		this.who = who;
		this.when = when;
	}

	public DomainsVector(String SNo, String domainName, String title, String who, String when, String id, String id1)
	{
		this(SNo, domainName, title, who, when);
		this.id = id;
		this.id1 = id1;
	}

	public DomainsVector(String SNo, String domainName, String title, String who, String when, String id, String id1, String id2,
			String id3, String id4, String id5)
	{
		this(SNo, domainName, title, who, when, id, id1);
		this.id2 = id2;
		this.id3 = id3;
		this.id4 = id4;
		this.id5 = id5;
	}

	public String getSNo() { return SNo; }
	public String getDomainName() { return domainName; }
	public String getTitle() { return title; }
	public String getWho() { return who; }
	public String getWhen() { return when; }
	public String getId() { return id; }
	public String getId1() { return id1; }
	public String getId2() { return id2; }
	public String getId3() { return id3; }
	public String getId4() { return id4; }
	public String getId5() { return id5; }
}
