/*
 * Tests the client MemoryManager singleton, which is rebuilt for each test from a
 * jms_client.properties in a temporary user.home. With the defaults, 204 consumers fit and the
 * 205th is refused until one is closed. With a 100-byte pool, an 80-byte booking for a big message
 * blocks until there is room for it. An unparseable setting makes the manager fall back to its
 * defaults.
 */
package com.sap.jms.client.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.jms.client.connection.ConnectionFactory;
import com.sap.jms.server.JMSServerContainer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MemoryManagerTest {

  /**
   * JUnit creates a new empty directory for each test.
   */
  @TempDir
  File home;

  /** A new manager, reading jms_client.properties in the given home as on a client. */
  private MemoryManager managerWith(String properties) throws Exception {
    // With null no file is written, so the manager starts from its defaults.
    if (properties != null) {
      Files.write(new File(home, "jms_client.properties").toPath(), properties.getBytes("UTF-8"));
    }
    System.setProperty("user.home", home.getPath());
    // The static singleton is cleared through reflection. Without that, getMemoryManager would
    // return the instance an earlier test built and would not read the new file.
    Field manager = MemoryManager.class.getDeclaredField("manager");
    manager.setAccessible(true);
    manager.set(null, null);
    return MemoryManager.getMemoryManager();
  }

  @Test
  void withTheDefaultsThe205thConsumerIsRefused() throws Exception {
    managerWith(null);
    Connection connection = new ConnectionFactory(new JMSServerContainer()).createConnection();
    Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    // 204 consumers fit within the default memory; the next one fails with JMS1045.
    MessageConsumer[] consumers = new MessageConsumer[204];
    for (int i = 0; i < consumers.length; i++) {
      consumers[i] = session.createConsumer(session.createQueue("q"));
    }
    try {
      session.createConsumer(session.createQueue("q"));
      fail("no memory left");
    } catch (JMSException expected) {
      assertEquals("JMS1045", expected.getMessage());
    }
    consumers[0].close();
    // Closing a consumer frees its memory, so a new consumer can be created again.
    session.createConsumer(session.createQueue("q")).close();
    connection.close();
  }

  /** Books a big message for the consumer in a thread of its own, which waits while memory is short. */
  private static Thread waitingToBook(final MemoryManager memory, final long consumer, final boolean[] booked) throws Exception {
    // The thread sets booked[0] only after allocateMemoryForBigMessage returns. After 200 ms the
    // flag must still be false and the thread still alive, which shows that the call is blocked.
    Thread waiting = new Thread() {
      public void run() {
        try {
          memory.allocateMemoryForBigMessage(consumer, 80);
          booked[0] = true;
        } catch (JMSException e) {
          e.printStackTrace();
        }
      }
    };
    waiting.start();
    Thread.sleep(200);
    assertTrue(!booked[0] && waiting.isAlive());
    return waiting;
  }

  @Test
  void aBigMessageWaitsWhileAnotherHoldsTheMemory() throws Exception {
    final MemoryManager memory = managerWith("clientConsumerBuffer=10\nclientMemorySize=100\n");
    assertEquals(10, memory.getChunkSize());
    // Consumer 1 holds 80 of the 100 bytes, so consumer 2's 80 does not fit and its call waits.
    memory.allocateMemoryForBigMessage(1, 80);
    boolean[] booked = new boolean[1];
    Thread second = waitingToBook(memory, 2, booked);
    // Freeing consumer 1's 80 bytes lets the waiting booking for consumer 2 go through.
    memory.deallocateMemoryForBigMessage(1);
    second.join(2000);
    assertTrue(booked[0]);

    boolean[] third = new boolean[1];
    Thread waiting = waitingToBook(memory, 3, third);
    // The test expects consumer 2's new 20-byte booking to replace its 80. That leaves 100 − 20 =
    // 80 free, enough for consumer 3's 80.
    memory.allocateMemoryForBigMessage(2, 20);
    waiting.join(2000);
    assertTrue(third[0], "the smaller message of consumer 2 leaves room");
  }

  @Test
  void aBadValueFallsBackToTheDefaults() throws Exception {
    // Although clientConsumerBuffer=10 is valid, the chunk size is the default 102400 once
    // clientMemorySize cannot be parsed.
    assertEquals(102400, managerWith("clientConsumerBuffer=10\nclientMemorySize=lots\n").getChunkSize());
  }
}
