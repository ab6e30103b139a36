package com.sap.engine.services.security.cluster;

import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.services.security.SecurityServerFrame;
import com.sap.engine.services.security.login.SubjectWrapper;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import javax.security.auth.Subject;

/**
 * The security service's messages to the other nodes of its group.
 */
public class SecurityMessenger {

  /**
   * All messages share this type; the int after it separates subject requests from global logouts.
   */
  private static final byte MESSAGE_TYPE = 0;
  private static final int REQUEST_FOR_SUBJECT = 1;
  private static final int GLOBAL_LOGOUT = 2;

  /**
   * Asks the other nodes for the subject of the ticket's session; null when none answers.
   */
  public static SubjectWrapper requestForSubject(byte[] ticket) throws Exception {
    ClusterContext cluster = SecurityServerFrame.serviceContext.getClusterContext();
    // The whole ticket is the request. A null answer means no node knew the session.
    byte[] answer = cluster.getMessageContext().sendAndWaitForAnswer(groupId(cluster), MESSAGE_TYPE, REQUEST_FOR_SUBJECT, ticket, 0, ticket.length, 0L);
    if (answer == null) {
      return null;
    }
    // The answer must be a serialized Subject; any other class fails the cast.
    return new SubjectWrapper((Subject) new ObjectInputStream(new ByteArrayInputStream(answer)).readObject());
  }

  /**
   * Tells the other nodes that the sessions of this JSESSIONID are logged out.
   */
  public static void notifyGlobalLogout(String jsessionid) {
    ClusterContext cluster = SecurityServerFrame.serviceContext.getClusterContext();
    // getBytes() uses the platform's default charset, so the receivers must decode with the same
    // one.
    byte[] message = jsessionid.getBytes();
    cluster.getMessageContext().send(groupId(cluster), MESSAGE_TYPE, GLOBAL_LOGOUT, message, 0, message.length);
  }

  private static int groupId(ClusterContext cluster) {
    // Messages go only to the group of the current node.
    return cluster.getClusterMonitor().getCurrentParticipant().getGroupId();
  }

}
