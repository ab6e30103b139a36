package com.sap.engine.lib.io;

import com.sap.engine.lib.util.HashMapObjectObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Keeps one GZIP compression state per target OutputStream, keyed by that stream in hash.
 * addStream writes the header, write and flush send compressed data, and finish or close write the
 * trailer.
 */
public class GZIPMultiOutputStream {
  private static final boolean DEBUG = false;
  
  /**
   * Holds either a java.util.zip Deflater and CRC32 pair, or objects of other classes that are
   * driven by reflection when externalLib is true. Only the pair that matches externalLib is set.
   */
  private static class StreamTool {
    /**
     * Written low byte first, this gives the bytes 0x1f, 0x8b, which is the GZIP magic ID.
     */
    private static final int GZIP_MAGIC = 0x8b1f;
        
    protected Deflater def = null;
    protected CRC32 crc = null;  
    /**
     * Each deflate call emits at most 512 bytes, so callers loop until the deflater reports it
     * needs input or is finished.
     */
    protected byte[] buf = new byte[512];
    
    protected Object deflater = null; 
    protected Object crc32 = null; 
    protected boolean externalLib = false;
    
    public StreamTool(Deflater _def, CRC32 _crc) {   
      def = _def;
      crc = _crc;
    }

    public StreamTool(Object _def, Object _crc) {  
      deflater = _def;
      crc32 = _crc;
      externalLib = true;
    }
    
    /**
     * Little-endian, low 16 bits first: 0x12345678 is written as the bytes 78 56 34 12.
     */
    public void writeInt(OutputStream out, int i) throws IOException {
      writeShort(out, i & 0xffff);
      writeShort(out, (i >> 16) & 0xffff);
    }
    
    public void writeShort(OutputStream out, int s) throws IOException {
      out.write(s & 0xff);
      out.write((s >> 8) & 0xff);
    }
    
    /**
     * Writes the fixed 10-byte GZIP header: magic (2 bytes), method, flags, modification time (4
     * bytes), extra flags, OS. No flag bits are set, so no optional header fields follow.
     */
    public void writeHeader(OutputStream out) throws IOException {
      writeShort(out, GZIP_MAGIC);
      
      // method
      if (externalLib) {
        try {
          // Reads the public DEFLATED field of the external deflater's class. Any reflection
          // failure becomes an IOException.
          out.write(deflater.getClass().getField("DEFLATED").getInt(deflater));
        } catch (Exception e) {
          throw new IOException("Error obtaining Deflater.DEFLATED : [" +e.getMessage() +"] !");
        }
      } else {
        out.write(Deflater.DEFLATED);  // method -- 8 means deflated method of compression
      }
      
      // flags
      out.write(0);  // flags -- none at this time
      
      // modification time
      writeInt(out, 0); // modication time -- 0 for default
      // extra flags
      out.write(0);  // extra flags   
      // operating system
      out.write(0);  // operating system -- default os
    }
    
    /**
     * Compresses at most buf.length bytes. Nothing is written when the deflater returns 0.
     */
    protected void deflate(OutputStream out) throws IOException {
      int len;
      if (externalLib) {
        try {
          len = ((Integer)deflater.getClass().getMethod("deflate", 
                                        new Class[] {byte[].class, int.class, int.class}).invoke(deflater, 
                                                          new Object[] {buf, new Integer(0), new Integer(buf.length)})).intValue(); 
        } catch (Exception e) {
          throw new IOException("Error executing Deflater.deflate(byte[], int, int) : [" +e.getMessage() +"] !");
        }
      } else {
        len = def.deflate(buf, 0, buf.length);
      }
      if (len > 0) {
        out.write(buf, 0, len);
      }
    }
    
    /**
     * GZIP trailer: the CRC32 of the uncompressed data, then the count of uncompressed input
     * bytes, each as 4 bytes little-endian.
     */
    protected void writeTrailer(OutputStream out) throws IOException {
      if (externalLib) {
        // write out the crc32 value
        try {
          // The CRC value fits in 32 bits, so the cast to int keeps every bit.
          writeInt(out, (int)((Long)crc32.getClass().getMethod("getValue", new Class[] {}).invoke(crc32, new Object[] {})).longValue());
        } catch (Exception e) {
          throw new IOException("Error executing CRC32.getValue() : [" +e.getMessage() +"] !");
        }
        
        // write out the total number of uncompressed bytes 
        try {
          writeInt(out, ((Integer)deflater.getClass().getMethod("getTotalIn", new Class[] {}).invoke(deflater, new Object[] {})).intValue());
        } catch (Exception e) {
          throw new IOException("Error executing Deflater.getTotalIn() : [" +e.getMessage() +"] !");
        }
      } else {
        // write out the crc32 value
        writeInt(out, (int)crc.getValue());
        // write out the total number of uncompressed bytes
        writeInt(out, def.getTotalIn());
      }
    }
  }
  
  // data fields
  private HashMapObjectObject hash = new HashMapObjectObject();
  
  /**
   * The given constructors are used only when both are non-null. def must take (Integer, Boolean)
   * and crc no arguments. Level -1 is the default compression. true selects raw deflate without a
   * zlib wrapper, because this class writes the GZIP header and trailer itself. Adding the same
   * stream again replaces its state and writes a new header.
   */
  public void addStream(OutputStream _out, Constructor def, Constructor crc) throws IOException {
    synchronized (_out) {
      StreamTool tool = null;
      if (def != null && crc != null) {
        try {
          tool = new StreamTool(def.newInstance(new Object[] {new Integer(-1), new Boolean(true)}), crc.newInstance(new Object[] {}));
        } catch (Exception e) {
          throw new IOException("Error constructing StreamTool : " +e.getMessage());
        }
      } else {
        tool = new StreamTool(new Deflater(Deflater.DEFAULT_COMPRESSION, true), new CRC32());
      }
      // The stream is registered before the header is written, so it stays registered if
      // writeHeader throws.
      hash.put(_out, tool);
      tool.writeHeader(_out);
      
      // reset the CRC32
      if (tool.externalLib) {
        try {
          tool.crc32.getClass().getMethod("reset", new Class[] {}).invoke(tool.crc32, new Object[] {});
        } catch (Exception e) {
          throw new IOException("Error executing CRC32.reset() : [" +e.getMessage() +"] !");
        }
      } else {
        tool.crc.reset();
      }
    }
  }
  
  /** Writes a byte. 
    * @param out the output stream to write in
    * @param b the byte 
    */
  public void write(OutputStream out, int b) throws IOException{   
    // Streams that were never added, or were already closed, are silently ignored, as in every
    // write method.
    if (hash.containsKey(out)) {
      byte[] buf = new byte[1];
      buf[0] = (byte)(b & 0xff);
      write(out, buf, 0, 1);
    }
  }
  
  /** Writes an array of bytes. 
    * @param _out the output stream to write in
    * @param b the array of bytes
    */
  public synchronized void write(OutputStream _out, byte[] b) throws IOException{
    if (hash.containsKey(_out)) {
      write(_out, b, 0, b.length); 
    }
  }
  
  /** Writes a sub array of bytes. 
    * @param _out the output stream to write in
    * @param buf the array of bytes
    * @param off the start offset of the data to be written
    * @param len the number of bytes to write
    * @exception IOException  if an I/O error has occurred
    */
  public void write(OutputStream _out, byte[] buf, int off, int len) throws IOException{
    // Locks on the target stream, so writes, flush and close on one stream don't interleave, while
    // different streams don't block each other.
    synchronized(_out) {
      if (hash.containsKey(_out)) {
        StreamTool tool = (StreamTool)hash.get(_out);
        if (tool.externalLib) {
          Object obj = (((StreamTool)hash.get(_out)).deflater);
          
          boolean finished;
          try {
            finished = ((Boolean)obj.getClass().getMethod("finished", new Class[] {}).invoke(obj, new Object[] {})).booleanValue();
          } catch (Exception e) {
            throw new IOException("Error executing Deflater.finished() : [" +e.getMessage() +"] !");
          }
          // After finish the deflater is finished, so any further write throws until the stream is
          // added again.
          if (finished) {
            throw new IOException("write beyond end of stream");
          }
          // The OR is negative if off, len or off+len is negative, or if the range runs past the
          // array. Example: off=2, len=5, length=6 gives 6-7=-1.
          if ((off | len | (off + len) | (buf.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
          }
          // A zero length returns before the deflater or the CRC is touched.
          if (len == 0) {
            return;
          } 

          try {
            finished = ((Boolean)obj.getClass().getMethod("finished", new Class[] {}).invoke(obj, new Object[] {})).booleanValue();
          } catch (Exception e) {
            throw new IOException("Error executing Deflater.finished() : [" +e.getMessage() +"] !");
          }
          if (!finished) {
            try {
              obj.getClass().getMethod("setInput", new Class[] {byte[].class, int.class, int.class}).
                  invoke(obj, new Object[] {buf, new Integer(off), new Integer(len)});
            } catch (Exception e) {
              throw new IOException("Error executing Deflater.setInput(byte[], int,int) : [" +e.getMessage() +"] !");
            }
            
            // Drains compressed output until the deflater asks for more input.
            try {
              while (!((Boolean)obj.getClass().getMethod("needsInput", new Class[] {}).invoke(obj, new Object[] {})).booleanValue()) {
                tool.deflate(_out);
              }
            } catch (Exception e) {
              throw new IOException("Error executing Deflater.needsInput() : [" +e.getMessage() +"] !");
            }
            try {
              // The CRC covers the uncompressed bytes, which is what the GZIP trailer needs.
              tool.crc32.getClass().getMethod("update", new Class[] {byte[].class, int.class, int.class}).
                  invoke(tool.crc32, new Object[] {buf, new Integer(off), new Integer(len)});
            } catch (Exception e) {
              throw new IOException("Error executing CRC32.update(byte[], int, int) : [" +e.getMessage() +"] !");
            }
          }
        } else {
          Deflater def = (((StreamTool)hash.get(_out)).def);
          if (def.finished()) {
            throw new IOException("write beyond end of stream");
          }
          if ((off | len | (off + len) | (buf.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
          }
          if (len == 0) {
            return;
          } 
          if (!def.finished()) {
            def.setInput(buf, off, len);
            while (!def.needsInput()) {
              tool.deflate(_out);
            }
          }
          tool.crc.update(buf, off, len);
        }
      }
    }
  }
  
  /**
   * Writes only one buffer of compressed output that is already available, then flushes the target
   * stream.
   */
  public void flush(OutputStream _out) throws IOException{
    synchronized(_out) {
      if (hash.containsKey(_out)) {
        ((StreamTool)hash.get(_out)).deflate(_out);
        _out.flush();
      }
    }
  }
  
  /** Finishes writing compressed data to the output stream without closing
    * the underlying stream. Use this method when applying multiple filters
    * in succession to the same output stream.
    * @param _out the output stream to write in
    * @exception IOException  if an I/O error has occurred
    */
  public void finish(OutputStream _out) throws IOException{
    // Locks on the target stream, as write does, so finishing and writing don't interleave.
    synchronized(_out) {
      if (hash.containsKey(_out)) {
        StreamTool tool = (StreamTool)hash.get(_out);
        if (tool.externalLib) {
          boolean finished;
          try {
            finished = ((Boolean)tool.deflater.getClass().getMethod("finished", new Class[] {}).invoke(tool.deflater, new Object[] {})).booleanValue();
          } catch (Exception e) {
            throw new IOException("Error executing Deflater.finished() : [" +e.getMessage() +"] !");
          }
          // The trailer is written only once. A second finish finds the deflater finished and does
          // nothing. The stream stays registered and open.
          if (!finished) {
            try {
              tool.deflater.getClass().getMethod("finish", new Class[] {}).invoke(tool.deflater, new Object[] {});
            } catch (Exception e) {
              throw new IOException("Error executing Deflater.finish() : [" +e.getMessage() +"] !");
            }
            try {
              while (!((Boolean)tool.deflater.getClass().getMethod("finished", new Class[] {}).invoke(tool.deflater, new Object[] {})).booleanValue()) {
                tool.deflate(_out);
              }
            } catch (Exception e) {
              throw new IOException("Error executing Deflater.finished() : [" +e.getMessage() +"] !");
            }
            tool.writeTrailer(_out);
          }
        } else {
          Deflater def = tool.def;
          if (!def.finished()) {
            def.finish();
            // Loops until all remaining compressed output has been written.
            while (!def.finished()) {
              tool.deflate(_out);
            }
            tool.writeTrailer(_out);
          }
        }
      }
    }
  }
  
  /** Writes remaining compressed data to the output stream and closes the underlying stream. 
    * @param _out the output stream to write in
    * @exception IOException  if an I/O error has occurred
    */
  public void close(OutputStream _out) throws IOException{
    // Finishes the data, ends the deflater to free its native resources, unregisters the stream
    // and closes it. A stream that is not registered is left open.
    synchronized(_out) {
      if (hash.containsKey(_out)) {
        StreamTool tool = (StreamTool)hash.get(_out);
        try {
          finish(_out);
        } finally {
          // end the deflater, even when finishing failed
          if (tool.externalLib) {
            try {
              tool.deflater.getClass().getMethod("end", new Class[] {}).invoke(tool.deflater, new Object[] {});
            } catch (Exception e) {
              throw new IOException("Error executing Deflater.end() : [" +e.getMessage() +"] !");
            }
          } else {
            tool.def.end();
          }
          
          // remove from hash table not to be allowed writing here again
          hash.remove(_out);
          _out.close();
        }
      }
    }
  }
  
  /**
   * Closes every stream that is still registered.
   */
  protected void finalize() throws Throwable {
    Object[] streams = hash.getAllKeys();
    for (int i = 0; i < streams.length; i++) {
      close((OutputStream)streams[i]);
    }
  }
}
