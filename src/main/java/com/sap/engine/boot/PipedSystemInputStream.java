package com.sap.engine.boot;

import java.io.IOException;
import java.io.InputStream;

/**
 * Ring buffer of SIZE bytes filled by a pump thread from the source and drained by readers. One
 * slot always stays free, so at most SIZE - 1 bytes are held and count == pos means empty.
 */
public class PipedSystemInputStream extends InputStream implements Runnable {

  public static int SIZE = 1024;

  protected InputStream source;

  private byte[] buffer = new byte[SIZE];              
  private int pos = 0;
  private int count = 0;

  protected Thread thread;

  protected IOException exception = null;

  public PipedSystemInputStream() {
    this(System.in);
  }

  public PipedSystemInputStream(InputStream source) {
    this.source = source;
  }


  public void start() {
    thread = new Thread(this);
    thread.setName("System.in Thread");
    thread.start();
    // Replaces System.in only after the pump thread is running.
    System.setIn(this);
  }

  public synchronized int read() throws java.io.IOException {     
    if (exception != null) {
      throw exception;
    }
    
    // Waits for the pump; an interrupt ends the read as end of stream, a failed source with its
    // exception.
    while (available() <= 0) {
      if (exception != null) {
        throw exception;
      }
      try {
        wait();
      }catch(InterruptedException inEx) {
        return -1;
      }
    }

    int res = buffer[pos] & 0xFF;

    pos++;
    if (pos >= SIZE) {
      pos = 0;
    }

    synchronized (buffer) {
      buffer.notify();
    }
    
    return res;
  }

  public synchronized int read(byte b[], int off, int len) throws java.io.IOException {
    if (exception != null) {
      throw exception;
    }
    
    while (available() == 0) {
      if (exception != null) {
        throw exception;
      }
      try {
        wait();
      }catch(InterruptedException inEx) {
        return -1;
      }
    }

    int cnt = available() < len ? available() : len;

    // Wrapped read copies in two parts: with SIZE 1024, pos 1000 and cnt 50, 24 bytes come from
    // the end, 26 from the start, and pos becomes 26.
    if (pos + cnt >= SIZE) {
      System.arraycopy(buffer, pos, b, off, SIZE - pos);
      System.arraycopy(buffer, 0, b, off+(SIZE-pos), pos+cnt-SIZE);
      pos = pos + cnt - SIZE;
    } else {
      System.arraycopy(buffer, pos, b, off, cnt);
      pos += cnt;
    }

    // Wakes the pump if it is blocked on a full buffer.
    synchronized (buffer) {
      buffer.notify();
    }
    
    return cnt;
  }

  public int available() {
    if (exception != null) {
      return 0;
    }
    
    if (count >= pos) {
      return count - pos;
    } else {
      // Wrapped case: with pos 1000 and count 20 this gives 1024 - 980 = 44 bytes.
      return SIZE - (pos - count);
    }
  }

  public void close() throws IOException {
  }

  public void run() {
    try {
    
    byte[] buff = new byte[SIZE];

    try {
      while (true) {
        int res = source.read(buff, 0, SIZE);

        // A -1 byte reads back as 255 from read(), not as end of stream.
        if (res <= 0) { // end of source: push a marker byte so waiting readers wake up
          buff[0] = -1;
          put(buff, 1);
          return;
        }

        put(buff, res);
      }
    } catch (java.io.IOException e) {
      exception = e;
      buff[0] = -1; // to eliminate waiting on read() of when no data is present
      put(buff, 1);
    }
      
    }catch(OutOfMemoryError o) {
    try {
      o.printStackTrace();
    }finally {
      System.exit(666); 
    }
    }    
  }

  private void put(byte b) {
    // Full at SIZE - 1 bytes; readers are woken before the pump waits for room, outside the
    // buffer lock, which a reader takes while it holds this stream's lock.
    if (available() == SIZE - 1) {
      synchronized (this) {
        notify();
      }
    }
    synchronized (buffer) {
      try {
        while (available() == SIZE - 1) {
          buffer.wait();      
        }
      }catch(InterruptedException inEx) {
        // On interrupt the byte is still stored.
        return;
      }
    }

    synchronized (this) {
      buffer[count] = b;
      count++;
      if (count >= SIZE) {
        count = 0;
      }
    }
  }

  private void put(byte[] b, int bcount) {
    for (int i = 0; i < bcount; i++) {
      put(b[i]);
    }

    synchronized (this) { // wake readers waiting for data
      notify();
    }
  }
}
