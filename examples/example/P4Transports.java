/*
 * Starts the P4 service frame outside a full engine by building its service context from a props
 * map, a cluster context, a system monitor and a thread system. Ports come from freePort, and the
 * transport monitor registered by the service is read back to print the profiles. Marking the ssl
 * supplier as available changes the profile. The cluster context also keeps the message sent to
 * the group, which is decoded and printed before the service stops.
 */
package example;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.CommunicationContainerContext;
import com.sap.engine.frame.container.monitor.SystemMonitor;
import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.engine.frame.state.ServiceState;
import com.sap.engine.services.rmi_p4.dispatcher.P4ServiceFrame;
import com.sap.engine.services.rmi_p4.dispatcher.TransportMonitor;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The host's part for the P4 service: starts it on 127.0.0.1 with ports free at run time, prints
 * its profile, announces an ssl transport supplier, and prints the profile and the message sent to
 * the node's group.
 */
public class P4Transports {

  private static int freePort() throws Exception {
    // Port 0 makes the OS choose a free port; the socket is closed so the service can bind it. The
    // port stays free only until something else takes it.
    ServerSocket probe = new ServerSocket(0);
    int port = probe.getLocalPort();
    probe.close();
    return port;
  }

  public static void main(String[] args) throws Exception {
    Properties props = new Properties();
    props.setProperty("port", String.valueOf(freePort()));
    props.setProperty("bindHost", "127.0.0.1");
    // Names ssl as a transport; its port comes from the ssl property below.
    props.setProperty("allTransports", "ssl");
    props.setProperty("ssl", String.valueOf(freePort()));
    props.setProperty("https", String.valueOf(freePort()));
    // Kept in a variable because it is used later both to announce the supplier and to read the
    // sent messages.
    ClusterContext cluster = new ClusterContext();
    ApplicationServiceContext context = new ApplicationServiceContext(new ServiceState(props),
        new CommunicationContainerContext(new SystemMonitor(new Hashtable())), cluster, new ThreadSystem());
    P4ServiceFrame p4 = new P4ServiceFrame();
    p4.start(context);
    TransportMonitor monitor = (TransportMonitor) context.getContainerContext().getObjectRegistry().getServiceInterface();
    System.out.println("profile: " + monitor.getAllProfiles());

    cluster.transportSupplierChanged("ssl", true);
    System.out.println("profile with ssl: " + monitor.getAllProfiles());
    // The message is read as an Object array, with the group in element 0 and the body bytes in
    // element 3, decoded as UTF-16LE.
    Object[] message = (Object[]) cluster.getMessageContext().getSentMessages().lastElement();
    System.out.println("sent to group " + message[0] + ": " + new String((byte[]) message[3], "UTF-16LE"));
    p4.stop();
  }
}
