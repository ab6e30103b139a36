/*
 * Runs small library helpers one after another, each printing its outcome. It gzips two byte
 * streams through one multi-stream writer and computes an MD5 digest as hex. It puts the SUN
 * provider first and tries a destination whose first access point has no listener. Last, it prints
 * a JDBC descriptor's info and the web container's session and destroy timeouts after setting them
 * from properties.
 */
package example;

import com.sap.engine.boot.ControlledCryptographyProvider;
import com.sap.engine.interfaces.cross.AccessPoint;
import com.sap.engine.interfaces.cross.Destination;
import com.sap.engine.interfaces.cross.DestinationException;
import com.sap.engine.interfaces.cross.ObjectBrokerInterface;
import com.sap.engine.interfaces.cross.RemoteBroker;
import com.sap.engine.lib.io.GZIPMultiOutputStream;
import com.sap.engine.lib.io.HashOutputStream;
import com.sap.engine.services.dbpool.deploy.JDBCDescriptor;
import com.sap.engine.services.servlets_jsp.server.WebContainerProperties;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Security;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The small library jobs, as their callers use them: GZIP to two streams, MD5, a destination with two
 * access points on this machine, a data source descriptor's info and the web container's properties.
 */
public class Libraries {

  public static void main(String[] args) throws Exception {
    GZIPMultiOutputStream gzip = new GZIPMultiOutputStream();
    ByteArrayOutputStream first = new ByteArrayOutputStream();
    ByteArrayOutputStream second = new ByteArrayOutputStream();
    // Each target stream is registered first and then used as the key for its own write and close
    // calls.
    gzip.addStream(first, null, null);
    gzip.addStream(second, null, null);
    gzip.write(first, "first stream, first stream, first stream".getBytes("UTF-8"));
    gzip.write(second, "second".getBytes("UTF-8"));
    gzip.close(first);
    gzip.close(second);
    System.out.println("gzip: " + first.size() + " and " + second.size() + " bytes written");

    HashOutputStream hash = new HashOutputStream(new ByteArrayOutputStream());
    hash.write("abc".getBytes("UTF-8"));
    StringBuffer hex = new StringBuffer();
    byte[] digest = hash.hash();
    for (int i = 0; i < digest.length; i++) {
      // ORing with 0x100 forces three hex digits so leading zeros survive; byte 0x0a gives 10a,
      // and substring(1) leaves 0a.
      hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
    }
    System.out.println("md5(abc): " + hex);

    // After this call the code reads back the first registered provider and where its MD5 comes
    // from.
    ControlledCryptographyProvider.useProvider("SUN");
    System.out.println("first provider: " + Security.getProviders()[0].getName() + ", MD5 from "
        + Security.getProviders()[0].getProperty("MessageDigest.MD5"));

    ServerSocket listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    // Binding to port 0 and closing at once yields a port that nothing listens on, so the first
    // access point's connect fails.
    ServerSocket closed = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    int closedPort = closed.getLocalPort();
    closed.close();
    ArrayList points = new ArrayList();
    points.add(new AccessPoint("127.0.0.1", closedPort));
    points.add(new AccessPoint("127.0.0.1", listener.getLocalPort()));
    // The broker factory opens a real socket, so an unreachable access point fails with the
    // socket's exception.
    Destination destination = new Destination(points, new ObjectBrokerInterface() {
      public RemoteBroker getRemoteBroker(String host, int port, Properties props) throws Exception {
        final Socket socket = new Socket(host, port);
        return new RemoteBroker() {
          public String toString() {
            return "connected to " + socket.getRemoteSocketAddress();
          }
        };
      }
    }, new Properties());
    System.out.println("destination: " + destination.getRemoteBroker());
    try {
      // Asks for further brokers until the destination throws, so the printed message is how it
      // reports running out.
      while (true) {
        destination.getNextAvailableBroker();
      }
    } catch (DestinationException e) {
      System.out.println("destination: " + e.getMessage().trim());
    }
    listener.close();

    JDBCDescriptor descriptor = new JDBCDescriptor();
    descriptor.setDataSourceName("example");
    descriptor.setNewDriver(true);
    descriptor.setCPDSClassName("org.h2.jdbcx.JdbcDataSource");
    Properties props = new Properties();
    props.setProperty("URL", "jdbc:h2:mem:example");
    props.setProperty("password", "secret");
    descriptor.setProps20(props);
    // getInfo prints the descriptor's settings, including the properties set above.
    System.out.println("descriptor:" + descriptor.getInfo());

    WebContainerProperties web = new WebContainerProperties();
    Properties webProps = new Properties();
    webProps.setProperty("SessionTimeout", "45");
    // The value is not a number; the printed destroy timeout shows what the properties keep for
    // it.
    webProps.setProperty("DestroyTimeOut", "soon");
    web.setServiceProperties(webProps);
    System.out.println("web container: session timeout " + web.getSessionTimeout() + ", destroy timeout "
        + web.getDestroyTimeout());
  }
}
