package example;

import com.sap.engine.core.Framework;
import com.sap.engine.lib.security.CSI.CSICallback;
import com.sap.engine.lib.security.CSI.CSIPrincipalName;
import com.sap.engine.services.security.SecurityServerFrame;

import java.io.FileWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

/**
 * The host's part that the engine examples share: the kernel started on its own thread with
 * kernel.properties written in the working directory and a console the example types into, and a
 * login through the security service's "web" stack of the CSI login module.
 */
public class EngineHost {

  private static PipedOutputStream console;
  private static Thread engine;

  public static Framework start(String kernelProperties) throws Exception {
    // The file must exist before Framework is constructed, since the kernel takes its
    // configuration from it.
    FileWriter kernel = new FileWriter(Framework.PROPERTIES_FILE);
    kernel.write(kernelProperties);
    kernel.close();
    console = new PipedOutputStream();
    // System.in is replaced before the kernel starts, so its console reads what stop writes into
    // the pipe.
    System.setIn(new PipedInputStream(console));
    final Framework framework = new Framework(EngineHost.class.getClassLoader());
    // start runs on its own thread so this method returns while the kernel runs; stop joins that
    // thread.
    engine = new Thread() {
      public void run() {
        try {
          framework.start();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    engine.start();
    return framework;
  }

  /** Types shutdown and waits for the kernel to stop its services. */
  public static void stop() throws Exception {
    // Only valid after start, since console and engine are set there. The newline ends the
    // command.
    console.write("shutdown\n".getBytes("UTF-8"));
    console.flush();
    engine.join();
  }

  /** Logs the user in on the current engine thread, which then runs for the new session. */
  public static void login(final String user) throws Exception {
    SecurityServerFrame.getSecurityContext().getPolicyConfigurationContext("web").getAuthenticationContext()
        .getLoginContext(new Subject(), new CallbackHandler() {
          // Assumes the first callback is a CSICallback; any other type throws ClassCastException.
          public void handle(Callback[] callbacks) {
            ((CSICallback) callbacks[0]).setCSICredential(new CSIPrincipalName(user));
          }
        }).login();
  }
}
