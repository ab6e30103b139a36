/*
 * Stand-in for the engine kernel (com.sap.engine.core.Framework), the class that FrameThread loads
 * and starts. It starts the services that kernel.properties in the working directory names
 * ("services=a,b" in order, then "a.frame=<ApplicationServiceFrame class>" and "a.<key>=<value>"
 * for each service property), offers them the console shell ("shell"), the timeout service
 * ("timeout"), the data sources of its naming ("dbpool") and the cluster of one node, and reads
 * console lines from System.in:
 * "reboot" ends start() with TRUE, so the engine boots again; "shutdown", the end of the input or
 * shutDown() end it with FALSE; any other line runs a shell command. The services stop in reverse
 * order when start() ends.
 */
package com.sap.engine.core;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.ApplicationServiceFrame;
import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.CommunicationContainerContext;
import com.sap.engine.frame.container.event.ContainerEventListener;
import com.sap.engine.frame.container.monitor.SystemMonitor;
import com.sap.engine.frame.core.thread.ThreadSystem;
import com.sap.engine.frame.state.ServiceState;
import com.sap.engine.services.timeout.TimeoutManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Framework {

  public static final String PROPERTIES_FILE = "kernel.properties";

  private static volatile boolean shutDownRequested = false;

  private ClassLoader frameLoader;
  private Shell shell = new Shell();
  private TimeoutManager timeoutManager = new TimeoutManager();
  private ClusterContext clusterContext = new ClusterContext();
  private ThreadSystem threadSystem = new ThreadSystem();
  /** What each started service offers, by name; "dbpool" offers nothing but its data sources. */
  private Hashtable services = new Hashtable();
  private Vector names = new Vector();
  private Vector frames = new Vector();
  private Vector contexts = new Vector();

  public Framework(ClassLoader frameLoader) {
    this.frameLoader = frameLoader;
  }

  public Boolean start() throws Exception {
    shutDownRequested = false;
    services.put("timeout", timeoutManager);
    services.put("dbpool", "dbpool");
    try {
      startServices();
      System.out.println("Engine started with " + frameLoader + ". Type reboot or shutdown.");
      return readConsole();
    } finally {
      stopServices();
    }
  }

  private void startServices() throws Exception {
    Properties kernel = new Properties();
    File file = new File(PROPERTIES_FILE);
    if (file.exists()) {
      FileInputStream in = new FileInputStream(file);
      try {
        kernel.load(in);
      } finally {
        in.close();
      }
    }
    StringTokenizer list = new StringTokenizer(kernel.getProperty("services", ""), ", ");
    while (list.hasMoreTokens()) {
      String name = list.nextToken();
      Properties serviceProperties = new Properties();
      for (Enumeration keys = kernel.propertyNames(); keys.hasMoreElements();) {
        String key = (String) keys.nextElement();
        if (key.startsWith(name + ".")) {
          serviceProperties.setProperty(key.substring(name.length() + 1), kernel.getProperty(key));
        }
      }
      ApplicationServiceFrame frame = (ApplicationServiceFrame) frameLoader.loadClass(serviceProperties.getProperty("frame")).getDeclaredConstructor().newInstance();
      ApplicationServiceContext context = new ApplicationServiceContext(new ServiceState(serviceProperties),
          new CommunicationContainerContext(new SystemMonitor(services)), clusterContext, threadSystem);
      frame.start(context);
      names.add(name);
      frames.add(frame);
      contexts.add(context);
      Object offered = context.getContainerContext().getObjectRegistry().getServiceInterface();
      services.put(name, offered == null ? name : offered);
      System.out.println("Service " + name + " started.");

      ContainerEventListener own = context.getServiceState().getListenerFor("shell");
      if (own != null) {
        own.interfaceAvailable("shell", shell);
      }
      for (Enumeration running = services.keys(); running.hasMoreElements();) {
        String runningName = (String) running.nextElement();
        own = context.getServiceState().getListenerFor(runningName);
        if (own != null && !runningName.equals(name)) {
          own.serviceStarted(runningName, services.get(runningName));
        }
      }
      for (int i = 0; i < contexts.size() - 1; i++) {
        ContainerEventListener other = ((ApplicationServiceContext) contexts.get(i)).getServiceState().getListenerFor(name);
        if (other != null) {
          other.serviceStarted(name, services.get(name));
        }
      }
    }
  }

  private void stopServices() {
    for (int i = frames.size() - 1; i >= 0; i--) {
      String name = (String) names.get(i);
      for (int j = 0; j < i; j++) {
        ContainerEventListener other = ((ApplicationServiceContext) contexts.get(j)).getServiceState().getListenerFor(name);
        if (other != null) {
          other.beginServiceStop(name);
        }
      }
      ((ApplicationServiceFrame) frames.get(i)).stop();
      services.remove(name);
      for (int j = 0; j < i; j++) {
        ContainerEventListener other = ((ApplicationServiceContext) contexts.get(j)).getServiceState().getListenerFor(name);
        if (other != null) {
          other.serviceStopped(name);
        }
      }
      System.out.println("Service " + name + " stopped.");
    }
    for (int i = 0; i < contexts.size(); i++) {
      ServiceState state = ((ApplicationServiceContext) contexts.get(i)).getServiceState();
      if (state.getListenerFor("shell") != null) {
        state.getListenerFor("shell").interfaceNotAvailable("shell");
      }
      String[] hostServices = {"timeout", "dbpool"};
      for (int j = 0; j < hostServices.length; j++) {
        if (state.getListenerFor(hostServices[j]) != null) {
          state.getListenerFor(hostServices[j]).beginServiceStop(hostServices[j]);
          state.getListenerFor(hostServices[j]).serviceStopped(hostServices[j]);
        }
      }
    }
    timeoutManager.stop();
    names.clear();
    frames.clear();
    contexts.clear();
  }

  private Boolean readConsole() throws Exception {
    InputStream in = System.in;
    StringBuffer line = new StringBuffer();
    while (!shutDownRequested) {
      // Polled, so that shutDown() is seen while no line is typed.
      if (in.available() <= 0) {
        Thread.sleep(100);
        continue;
      }
      int b = in.read();
      // The System.in pipe marks the end of its source with a 0xFF byte.
      if (b == -1 || b == 0xFF) {
        return Boolean.FALSE;
      }
      if (b != '\n') {
        line.append((char) b);
        continue;
      }
      String command = line.toString().trim();
      line.setLength(0);
      if (command.equals("reboot")) {
        return Boolean.TRUE;
      } else if (command.equals("shutdown")) {
        return Boolean.FALSE;
      } else if (command.length() > 0) {
        shell.execute(command, in, System.out);
      }
    }
    return Boolean.FALSE;
  }

  /**
   * The host's part: what the running service of that name offers through its object registry.
   */
  public Object getServiceInterface(String name) {
    return services.get(name);
  }

  public static Boolean shutDown(Properties properties) {
    shutDownRequested = true;
    return Boolean.TRUE;
  }
}
