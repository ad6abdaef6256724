package com.brilador.sims.agent.workerthread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.jobprocessing.CVEDetailsEngineWorkerThread;

import IMSPackage.connection;

/**
 * The agent's start: runs the CVE worker once for the customer (tenant) and site of the settings.
 */
public class WorkerThreadLauncher {
	/** Thread name to 1 while that worker runs, 0 once its run() has ended. */
	public static final Map<String, Integer> ThreadRunningStatusMap = new ConcurrentHashMap<String, Integer>();

	public static void main(String[] args) throws Exception {
		String customerName = connection.getSetting("tenant", "ims");
		String threadName = "CVEDetailsEngineWorkerThread";
		CVEDetailsEngineWorkerThread worker = new CVEDetailsEngineWorkerThread();
		worker.setCustomer(customerName);
		worker.setConnection(DBConnection.getConnection(customerName));
		worker.setSiteId(Integer.parseInt(connection.getSetting("agent.siteid", "1")));
		worker.setThreadName(threadName);
		ThreadRunningStatusMap.put(threadName, 1);
		Thread thread = new Thread(worker, threadName);
		thread.start();
		thread.join();
	}
}
