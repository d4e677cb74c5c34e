/*
 * Connects a workstation to a server over TLS, reads serialized packets on a background thread,
 * and turns each packet into a log entry, a file-transfer thread or a property change event fired
 * on the JavaFX application thread. The constructor loads config.properties and sets the JVM-wide
 * trust store properties. The default SSL socket factory reads those properties when connect()
 * builds the socket, so construction must come before connect(). connect() opens the object
 * streams and starts the reader loop in run(), while sendPacket() writes to the same socket from
 * the caller's thread. The loop ends on a disconnect notice or an I/O failure, and both paths
 * close the socket.
 */
package com.dormelor.tempo.communication.workstationAgent;

import com.dormelor.tempo.communication.Packet;
import com.dormelor.tempo.engine.model.CascadedDeploymentLog;
import com.dormelor.tempo.engine.model.DeploymentLog;
import com.dormelor.tempo.engine.model.FlowWorkFlowExecuteLog;
import com.dormelor.tempo.workstation.log.Log;
import com.dormelor.tempo.workstation.log.Logger;
import com.dormelor.tempo.workstation.ui.controllers.uielements.MessageBox;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class WorkstationAgent extends Thread {
	/**
	 * Created in connect() from the socket's input stream and read only by the loop in run().
	 */
	ObjectInputStream objectInputStream;
	/**
	 * Null until connect() runs, so sendPacket() needs a prior successful connect().
	 */
	ObjectOutputStream objectOutputStream;
	public String agentName;
	private Logger logger;
	private Configuration configuration;

	/**
	 * When true, the constructor also turns on JSSE debug output for every category.
	 */
	static boolean debug = false;

	private SSLSocketFactory sslSocketFactory;
	private SSLSocket sslSocket;

	/**
	 * Every event below is fired through Platform.runLater, so registered listeners run on the
	 * JavaFX application thread, not on the reader thread.
	 */
	protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	    propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	/**
	 * The system properties set here are process-wide. They must be in place before
	 * SSLSocketFactory.getDefault() is first called in connect(), because the default factory
	 * reads them then.
	 */
	public WorkstationAgent(Logger logger) {
		this.logger=logger;

		configuration = new Configuration("config.properties", logger);

		// Joins location and file name with a slash, so location "certs" and name "trust.jks" give
		// "certs/trust.jks".
		String trustFileName = configuration.getTrustStoreLocation()+"/"+configuration.getTrustStoreFileName();
		System.setProperty ("javax.net.ssl.trustStore" , trustFileName);
		System.setProperty ("javax.net.ssl.trustStorePassword" , configuration.getTrustStorePassword());

		if (debug) {
			System.setProperty ("javax.net.debug" , "all");
		}
	}

	public Logger getLogger() {
		return logger;
	}


	/**
	 * Opens the socket to the configured host and port, names the agent, wraps the streams and
	 * then starts reading. Any IOException from socket creation or stream setup reaches the caller
	 * before a reader thread exists.
	 */
	public void connect() throws IOException {
		sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		sslSocket = (SSLSocket) sslSocketFactory.createSocket(configuration.getServerHostIP(), configuration.getServerPort());
		
		try {
			agentName = InetAddress.getLocalHost().getHostAddress()+":"+sslSocket.getLocalPort();
		} catch (UnknownHostException e) {
			agentName = "unknown";
			e.printStackTrace();
		}

		// Per the Java serialization spec, the ObjectInputStream constructor blocks until it reads
		// the peer's stream header. The server must therefore send its output header before this
		// returns.
		objectInputStream = new ObjectInputStream(sslSocket.getInputStream());
		objectOutputStream = new ObjectOutputStream(sslSocket.getOutputStream());

		logger.logNow(new Log(Log.Status.SUCCESS, "Server Connect", "Connected to Tempo Server : "+configuration.getServerHostIP()+" ["+configuration.getServerPort()+"]"));

		//Initialize a new thread to read packets
		Thread thread = new Thread(this);
		// The new thread runs this object's run() method as its body.
		thread.start();
	}

	/**
	 * Returns false before connect() and after an I/O failure in run(), which nulls the socket.
	 */
	public boolean isConnected() {
		if (sslSocket!=null) {
			return sslSocket.isConnected();
		} else {
			return false;
		}
	}

	/**
	 * Dispatches each packet on its command. Every UI-bound branch hops through a one-task
	 * executor and then Platform.runLater, passing the packet's content array (and any attached
	 * object) as the event value.
	 */
	public void run() {
		Packet receivedPacket = null;
		do {

			try {
				// Blocks until a complete packet has been deserialized.
				receivedPacket = (Packet)objectInputStream.readObject();
				if (receivedPacket.getCommand().equals(Packet.COMMAND.MESSAGE)) {
					// Only the first content element is logged, after the sender.
					logger.logNow(new Log(Log.Status.SUCCESS, "Message Received", "Sender:"+receivedPacket.getSender()+"\t"+receivedPacket.getContent()[0]));
				} else if (receivedPacket.getCommand().equals(Packet.COMMAND.FILE_UPLOAD_RESPONSE)) {
					// For an upload response, content[0] holds the port to connect to and
					// content[1] the local file path to send. The upload runs on its own thread so
					// the reader loop keeps receiving.
					int port = Integer.parseInt(receivedPacket.getContent()[0]);
					String address = receivedPacket.getSender();
					Uploader upl = new Uploader(address,port, new File(receivedPacket.getContent()[1]),this);
					Thread t = new Thread(upl);
					t.start();
				} else if (receivedPacket.getCommand().equals(Packet.COMMAND.FILE_UPLOAD_REQUEST)) {
					int port = Integer.parseInt(receivedPacket.getContent()[0]);
					String address = receivedPacket.getSender();
					// For a download request, the port is in content[0] and the target is taken
					// from content[2]. content[1] is not read here.
					Downloader downloader = new Downloader(address,port,receivedPacket.getContent()[2],this);
					Thread t = new Thread(downloader);
					t.start();

				} else if (receivedPacket.getCommand().equals(Packet.COMMAND.NOTIFY_DISCONNECTED)) {

					// The executor only schedules the UI hop. shutdown() still lets the already
					// submitted task finish, and then the executor's thread ends.
					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									// PropertyChangeSupport suppresses an event only when the old
									// and new values are equal and non-null, so a null/null event
									// like this one is always delivered.
									propertyChangeSupport.firePropertyChange("DISCONNECTED", null, null);
								}
							});
						}
					});
					executorService.shutdown();

				} else if (receivedPacket.getCommand().equals(Packet.COMMAND.NOTIFY_DISCONNECTED)) {

					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									propertyChangeSupport.firePropertyChange("DISCONNECTED", null, null);
								}
							});
						}
					});
					executorService.shutdown();

				} else if (receivedPacket.getCommand().equals(Packet.COMMAND.FLOWACTION_STATUS)) {
					String[] content = receivedPacket.getContent();

					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									propertyChangeSupport.firePropertyChange("FLOWACTION_STATUS", null, content);
								}
							});
						}
					});
					executorService.shutdown();

				} else if (receivedPacket.getCommand().equals(Packet.COMMAND.WORKFLOW_STATUS)) {
					String[] content = receivedPacket.getContent();

					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									propertyChangeSupport.firePropertyChange("WORKFLOW_STATUS", null, content);
								}
							});
						}
					});
					executorService.shutdown();

				}  else if (receivedPacket.getCommand().equals(Packet.COMMAND.RESUME_WORKFLOW) || receivedPacket.getCommand().equals(Packet.COMMAND.RESUME_CASCADED_WORKFLOW)) {
					String[] content = receivedPacket.getContent();
					// A cascaded run's resume and pause reach its monitor under their own names.
					String event = receivedPacket.getCommand().name();

					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									propertyChangeSupport.firePropertyChange(event, null, content);
								}
							});
						}
					});
					executorService.shutdown();

				}  else if (receivedPacket.getCommand().equals(Packet.COMMAND.PAUSE_WORKFLOW) || receivedPacket.getCommand().equals(Packet.COMMAND.PAUSE_CASCADED_WORKFLOW)) {
					String[] content = receivedPacket.getContent();
					// As with resume, the event name equals the command name, so listeners see
					// either PAUSE_WORKFLOW or PAUSE_CASCADED_WORKFLOW.
					String event = receivedPacket.getCommand().name();

					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									propertyChangeSupport.firePropertyChange(event, null, content);
								}
							});
						}
					});
					executorService.shutdown();

				}  else if (receivedPacket.getCommand().equals(Packet.COMMAND.REQUEST_TOOLTYPE)) {
					// Only the first content element is forwarded, under the event name
					// AUTOMATION_LIST rather than the command name.
					String content = receivedPacket.getContent()[0];

					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									propertyChangeSupport.firePropertyChange("AUTOMATION_LIST", null, content);
								}
							});
						}
					});						
					executorService.shutdown();

				} else if (receivedPacket.getCommand().equals(Packet.COMMAND.NEW_DEPLOYMENT)) {
					String[] content = receivedPacket.getContent();
					DeploymentLog deploymentLog = (DeploymentLog)receivedPacket.getObject();


					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									// Here the content array rides in the old-value slot and the
									// deployment log in the new-value slot. Listeners must read
									// both from the event.
									propertyChangeSupport.firePropertyChange("NEW_DEPLOYMENTLOG", content, deploymentLog);			
								}
							});

						}

					});
					executorService.shutdown();

				}else if (receivedPacket.getCommand().equals(Packet.COMMAND.FLOWWORKFLOW_STATUS)) {
					String[] content = receivedPacket.getContent();
					FlowWorkFlowExecuteLog flowWorkFlowExecuteLog = (FlowWorkFlowExecuteLog)receivedPacket.getObject();


					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							// Same hop as the other branches, written as a lambda. The content
							// array and the execute log arrive as old and new values.
							Platform.runLater(() -> propertyChangeSupport.firePropertyChange("FLOWWORKFLOW_STATUS", content, flowWorkFlowExecuteLog));


						}

					});
					executorService.shutdown();

				} else if (receivedPacket.getCommand().equals(Packet.COMMAND.TRIGGER_WORKFLOW_STATUS)) {
					String[] content = receivedPacket.getContent();


					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									propertyChangeSupport.firePropertyChange("TRIGGER_WORKFLOW_STATUS", null, content);
								}
							});
						}
					});
					executorService.shutdown();

				} else if (receivedPacket.getCommand().equals(Packet.COMMAND.TRIGGER_FLOWACTION_STATUS)) {
					String[] content = receivedPacket.getContent();


					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									propertyChangeSupport.firePropertyChange("TRIGGER_FLOWACTION_STATUS", null, content);
								}
							});
						}
					});
					executorService.shutdown();

				} else if (receivedPacket.getCommand().equals(Packet.COMMAND.NEW_TRIGGER_DEPLOYMENT)) {
					String[] content = receivedPacket.getContent();
					DeploymentLog deploymentLog = (DeploymentLog)receivedPacket.getObject();

					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									propertyChangeSupport.firePropertyChange("NEW_TRIGGER_DEPLOYMENT", content, deploymentLog);
								}
							});
						}
					});
					executorService.shutdown();

				} else if (receivedPacket.getCommand().equals(Packet.COMMAND.CASCADED_WORKFLOW_STATUS)) {
					String[] content = receivedPacket.getContent();

					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									propertyChangeSupport.firePropertyChange("CASCADED_WORKFLOW_STATUS", null, content);
								}
							});
						}
					});
					executorService.shutdown();
				}  else if (receivedPacket.getCommand().equals(Packet.COMMAND.NEW_CASCADED_DEPLOYMENT)) {
					String[] content = receivedPacket.getContent();
					CascadedDeploymentLog cascadedDeploymentLog = (CascadedDeploymentLog)receivedPacket.getObject();


					ExecutorService executorService = Executors.newSingleThreadExecutor(); 
					executorService.execute(new Runnable() {
						public void run() {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									propertyChangeSupport.firePropertyChange("NEW_CASCADED_DEPLOYMENT", content, cascadedDeploymentLog);
								}
							});
						}
					});
					executorService.shutdown();
				}

			}catch(IOException e) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						MessageBox.showErrorDialog("Tempo Server Down", "Please contact Tempo Server administrator");
					}
				});
				logger.logNow(new Log(Log.Status.FAIL, "Server Connect", "Connecting to the Tempo Server Failed. Please contact Tempo Server administrator"));
				closeSocket();
				sslSocket=null;
				return;
			} catch (ClassNotFoundException e) {
				// A packet whose class cannot be loaded is dropped. Setting it to null keeps the
				// loop condition true so reading continues.
				receivedPacket = null;
				e.printStackTrace();
			}
		}while(receivedPacket == null || !receivedPacket.getCommand().equals(Packet.COMMAND.NOTIFY_DISCONNECTED));
		closeSocket();
	}

	/**
	 * Close failures are only printed. The field keeps its reference either way.
	 */
	private void closeSocket() {
		try {
			if (sslSocket != null) {
				sslSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Serializes on the caller's thread. The flush pushes the buffered bytes to the socket at once
	 * rather than waiting for the buffer to fill.
	 */
	public void sendPacket(Packet packet) throws IOException {
		objectOutputStream.writeObject(packet);
		objectOutputStream.flush();
	}

	public Configuration getConfiguration() {
		return configuration;
	}

}
