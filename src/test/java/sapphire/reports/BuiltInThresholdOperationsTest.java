package sapphire.reports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.AppTest;

class BuiltInThresholdOperationsTest extends AppTest
{
	@BeforeEach
	void data() throws Exception
	{
		clean("thresholdmaster");
		exec("insert into thresholdmaster(ThresholdID, ParamID, pollid, classid, SiteID, IsDefaultThresholdConsider) values (1, 10, 3, 7, 1, 1)");
	}

	@Test
	void checkThresholdAnswersWhetherADefaultThresholdExists() throws Exception
	{
		String xml = run(new BuiltInThresholdOperations(), request("checkThreshold", "1", "make", "7", "model", "10", "siteID", "1")).getContentAsString();
		assertTrue(xml.contains("<Row-Value>1</Row-Value><Row-Value>1</Row-Value>"), xml);
		xml = run(new BuiltInThresholdOperations(), request("checkThreshold", "1", "make", "2", "model", "3", "model2", "11", "siteID", "1")).getContentAsString();
		assertTrue(xml.contains("<Row-Value>0</Row-Value><Row-Value>1</Row-Value>"), xml);
	}
}
