/*
 * Starts the P4 service frame on free local ports with different properties and checks what its
 * TransportMonitor reports and which ports accept connections. Each start builds a new context
 * around the given properties and the test's cluster context, so supplier events fired on that
 * cluster reach the frame and its sent messages are recorded there. Successful cases stop the
 * frame at the end, after which its ports are expected to refuse connections.
 */
package com.sap.engine.services.rmi_p4.dispatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.ServiceException;
import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.CommunicationContainerContext;
import com.sap.engine.frame.container.monitor.SystemMonitor;
import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.engine.frame.state.ServiceState;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The Order annotations fix the sequence in which the three cases run.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class P4ServiceFrameTest {

  /**
   * Passed to every frame this test starts, so cluster.transportSupplierChanged reaches the frame
   * and cluster messages it sends can be read back.
   */
  private ClusterContext cluster = new ClusterContext();

  private static int freePort() throws IOException {
    // Binding port 0 lets the OS choose an unused port; the probe is closed so the frame can bind
    // that port.
    ServerSocket probe = new ServerSocket(0);
    int port = probe.getLocalPort();
    probe.close();
    return port;
  }

  private static boolean accepts(int port) {
    try {
      // A completed connection means a listener is bound; any IOException counts as not listening.
      new Socket("127.0.0.1", port).close();
      return true;
    } catch (IOException refused) {
      return false;
    }
  }

  private P4ServiceFrame start(Properties props) throws ServiceException {
    P4ServiceFrame frame = new P4ServiceFrame();
    frame.start(new ApplicationServiceContext(new ServiceState(props), new CommunicationContainerContext(new SystemMonitor(new Hashtable())), cluster, new ThreadSystem()));
    return frame;
  }

  @Test
  @Order(1)
  void listenersAndProfileAndALaterSslSupplier() throws Exception {
    int port = freePort();
    int ssl = freePort();
    int https = freePort();
    Properties props = new Properties();
    props.setProperty("port", String.valueOf(port));
    props.setProperty("bindHost", "127.0.0.1");
    props.setProperty("allTransports", "ssl");
    props.setProperty("ssl", String.valueOf(ssl));
    props.setProperty("https", String.valueOf(https));
    P4ServiceFrame frame = start(props);
    TransportMonitor monitor = (TransportMonitor) frame.serviceContext.getContainerContext().getObjectRegistry().getServiceInterface();
    String profile = "127.0.0.1@:None:" + port + ":SAPRouter:" + port;
    assertEquals(profile, monitor.getAllProfiles());
    assertTrue(accepts(port));
    // The ssl listener stays closed until an ssl transport supplier is reported.
    assertFalse(accepts(ssl));

    // Once the supplier appears, the ssl and https listeners open, both are appended to the
    // profile, and the frame sends a cluster message whose first element is 1 and whose fourth
    // holds the profile in UTF-16LE.
    cluster.transportSupplierChanged("ssl", true);
    profile += ":ssl:" + ssl + ":https:" + https;
    assertEquals(profile, monitor.getAllProfiles());
    assertTrue(accepts(ssl));
    assertTrue(accepts(https));
    Object[] sent = (Object[]) cluster.getMessageContext().getSentMessages().get(0);
    assertEquals(new Integer(1), sent[0]);
    assertEquals(profile, new String((byte[]) sent[3], "UTF-16LE"));

    // Only the plain port on the bound host counts as local; the https port and another host do
    // not.
    assertTrue(monitor.checkForLockal("None", "127.0.0.1", port));
    assertFalse(monitor.checkForLockal("None", "127.0.0.1", https));
    assertFalse(monitor.checkForLockal("None", "127.0.0.2", port));

    // Losing the supplier closes ssl and https; stopping the frame then closes the plain port.
    cluster.transportSupplierChanged("ssl", false);
    assertFalse(accepts(ssl));
    assertFalse(accepts(https));
    frame.stop();
    assertFalse(accepts(port));
    assertFalse(accepts(https));
  }

  @Test
  @Order(2)
  void propertyRules() throws Exception {
    Properties props = new Properties();
    props.setProperty("bindHost", "127.0.0.1");
    props.setProperty("port", String.valueOf(freePort()));
    props.setProperty("MaxRequestSize", "512K");
    P4ServiceFrame frame = start(props);
    TransportMonitor monitor = (TransportMonitor) frame.serviceContext.getContainerContext().getObjectRegistry().getServiceInterface();
    // 512K is read as 512 × 1024 = 524288 bytes and 2M as 2 × 1024 × 1024 = 2097152.
    assertEquals(524288, monitor.getMaxRequestSize());
    frame.stop();
    props.setProperty("MaxRequestSize", "2M");
    props.setProperty("port", String.valueOf(freePort()));
    frame = start(props);
    assertEquals(2097152, ((TransportMonitor) frame.serviceContext.getContainerContext().getObjectRegistry().getServiceInterface()).getMaxRequestSize());
    frame.stop();
    props.setProperty("MaxRequestSize", "12X");
    props.setProperty("port", String.valueOf(freePort()));
    frame = start(props);
    // An unrecognised suffix such as X yields 16777216.
    assertEquals(16777216, ((TransportMonitor) frame.serviceContext.getContainerContext().getObjectRegistry().getServiceInterface()).getMaxRequestSize());
    frame.stop();

    // A non-numeric port makes start fail with a ServiceException; the message is matched with the
    // spelling the service uses.
    props.setProperty("port", "p4");
    try {
      start(props);
      fail("bad port");
    } catch (ServiceException expected) {
      assertTrue(expected.getMessage().contains("Incorect port value"));
    }
  }

  @Test
  @Order(3)
  void aForcedProfileReplacesThePublishedOne() throws Exception {
    Properties props = new Properties();
    props.setProperty("bindHost", "127.0.0.1");
    props.setProperty("port", String.valueOf(freePort()));
    props.setProperty("forceProfile", "127.0.0.9@:None:4000:ssl:4001");
    P4ServiceFrame frame = start(props);
    TransportMonitor monitor = (TransportMonitor) frame.serviceContext.getContainerContext().getObjectRegistry().getServiceInterface();
    assertEquals("127.0.0.9@:None:4000:ssl:4001", monitor.getAllProfiles());
    assertEquals("ssl", monitor.getRefereceToAvailableTransports().get(new Integer(4001)));
    assertEquals("127.0.0.9", TransportMonitor.getFocedAddress());
    frame.stop();
  }
}
