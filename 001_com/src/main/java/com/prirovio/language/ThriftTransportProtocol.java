/*
 * Carries the language server's RPC over Thrift's binary protocol on the loopback interface.
 * read() blocks while running a thread-pool Thrift server that dispatches incoming calls to the
 * handler. write() opens a short-lived socket to the host's port for each outgoing request. Once a
 * server socket exists, the port is printed with a start flag and an auto-exit job is attached
 * before serving, and when serving ends the language server exits.
 */
package com.prirovio.language;

import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

public class ThriftTransportProtocol implements ITransportProtocol{
	private int fServerPort = -1;

	@Override
	public void read(RPCHandler handler) {
		// 启动 Thrift Server
		startThriftServer(handler);
	}

	@Override
	public Response write(Request request) throws Exception {
		// A new connection is opened per call, and the finally block closes it even when execute
		// throws.
		TTransport transport = new TSocket("127.0.0.1", LanguageServer.hostPort);
		TProtocol protocol = new TBinaryProtocol(transport);
		com.prirovio.thrift.LanguageServer.Client client = new com.prirovio.thrift.LanguageServer.Client(protocol);
		transport.open();
		try {
			return client.execute(request);
		} finally {
			transport.close();
		}
	}
	
	protected void startThriftServer(RPCHandler handler) {
		TProcessor processor = new com.prirovio.thrift.LanguageServer.Processor<com.prirovio.thrift.LanguageServer.Iface>(handler);
		try {           
			// try create socket at max 3 times and each interval 200ms
			InetSocketAddress address = null;
			TServerTransport serverTransport = null;
			// Up to three attempts: after a failed socket creation the starting port goes up by
			// one and the loop waits 200 ms, e.g. DEFAULT_PORT, then DEFAULT_PORT+1, then
			// DEFAULT_PORT+2.
			int tryCount = 3,tryPort = LanguageServer.DEFAULT_PORT;
			while(tryCount >0) {
				try {
					tryCount--;
					address = new InetSocketAddress("127.0.0.1", findFreePort(tryPort));
					serverTransport = new TServerSocket(address);
				}catch(Exception e) {
					tryPort++;// make port increases
					System.err.println(e.getMessage());
					Thread.sleep(200);
					continue;
				}
				break;
			}
			// If every attempt failed, the method returns without serving.
			if(serverTransport != null && address != null) {
				TServer server = new TThreadPoolServer(
						new TThreadPoolServer.Args(serverTransport).processor(processor));
				fServerPort = address.getPort();
				emitStartedEvent();
				System.out.println(Messages.Language_Tip_SetAutoExitWatching); 
				handler.setupAutoExit(new AutoExitJob(server));
				// serve() blocks this thread until the server stops.
				server.serve();
				System.err.println("Stoped the language server");
				LanguageServer.doExit();
			}
		} catch (Throwable t) {
			System.err.println("=========================");
			System.err.println(t.getMessage());
			System.err.println("=========================");
			t.printStackTrace();
		}
	}
	
	private int findFreePort(int defaultPort) { 
		ServerSocket  socket=null; 
		try { 
			InetAddress ip=InetAddress.getByName("127.0.0.1"); 
			// Probes the requested port by binding and at once releasing it. If the port is taken,
			// a system-assigned port from binding 0 is used instead, and if even that fails the
			// requested port is returned unchanged.
			if(defaultPort > 0) { 
				try{ 
					socket= new ServerSocket(defaultPort,0,ip);
					socket.setReuseAddress(true); 
					int port= defaultPort; 
					return port; 
				}catch(IOException ignore) { 
					// port is used now
				}finally{
					if(socket!=null)
						try{socket.close();}catch(IOException e){}
				}
			}

			// let the system pick a free port
			socket= new ServerSocket(0,0,ip);
			socket.setReuseAddress(true); 
			int port=socket.getLocalPort(); 
			return port; 
		} catch (Throwable e) {} 
		finally{ 
			if(socket!=null) 
				try{socket.close();}catch(IOException e){} 
		}

		return defaultPort; 
	} 

	/**
	 * Prints the started flag with the server port and notifies the language server.
	 */
	public void emitStartedEvent() {
		String flag = "_STARTED_SUCESSED_:";
		System.out.println(flag+ this.fServerPort);
		LanguageServer.onTransportStarted();
	}

}
