package com.brilador.sims.net.SignalLib;

import java.io.PrintWriter;
import java.net.Socket;

import IMSPackage.connection;

/**
 * Wakes a job processor: sends one signal line to the given port of the signal host
 * named in the settings (signal.host).
 */
public class SignalClient
{
	public int SendSignal(int port, int signal)
	{
		return send(port, signal + "");
	}

	public int SendSignal(int port, int signal, String value, int type)
	{
		return send(port, signal + "," + value + "," + type);
	}

	private int send(int port, String message)
	{
		try (Socket socket = new Socket(connection.getSetting("signal.host", "127.0.0.1"), port);
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true))
		{
			out.println(message);
			return 1;
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
