package com.brilador.sims.agent.workerthread;

/**
 * What the agent's workers extend: each is given its customer, connection and site by the
 * launcher and runs on its own thread.
 */
public abstract class WorkerParameters implements Runnable {
}
