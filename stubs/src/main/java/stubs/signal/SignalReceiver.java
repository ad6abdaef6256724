package stubs.signal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN for the job processors that SignalClient wakes (they are outside this code):
 * listens on the given port (default 5001) and prints each signal that arrives.
 * Run: mvn -q exec:java -Dexec.mainClass=stubs.signal.SignalReceiver -Dexec.args=5001
 */
public class SignalReceiver
{
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5001;
		try (ServerSocket server = new ServerSocket(port))
		{
			System.out.println("Signal receiver on port " + port);
			while (true)
			{
				try (Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream())))
				{
					String line;
					while ((line = in.readLine()) != null) System.out.println("signal on port " + port + ": " + line);
				}
			}
		}
	}
}
