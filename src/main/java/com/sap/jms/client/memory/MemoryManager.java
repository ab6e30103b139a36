package com.sap.jms.client.memory;

import com.sap.engine.lib.util.HashMapLongInt;
import com.sap.jms.client.ClientJMSResourceAccessor;
import com.sap.jms.server.JMSServerContainer;
import com.sap.jms.server.ServerComponentAccessor;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.jms.JMSException;

/**
 * Manager class to control consumption of memory (RAM) in the engine.
 *  
 */
public class MemoryManager {

    /**
     * Field specifying the instance of the manager 
     */
    private static volatile MemoryManager manager = null;

    /**
     * Field specifying the sync object on the manager 
     */
    private static final Object sync = new Object();

    /** 
     * Default size of the memory 
     */    
    private static final int DEFAULT_MEMORY_SIZE = 1024 * 1024 * 20;

    /**
     * Default size of the message chunk 
     */
    private static final int DEFAULT_CHUNK_SIZE = 1024 * 100;
    
    /**
     * File where properties can be set.
     */
    private static final String PROPERTIES_FILE = "jms_client.properties";
	/**
	 * Parameter name for consumer buffer.
	 */
	private static final String CONSUMER_BUFFER_SIZE = "clientConsumerBuffer";
    
    /**
     * Parameter name for memory size 
     */    
    private static final String MEM_SIZE = "clientMemorySize";
    
    
    /**
     * Separator of props file.
     */
    private static final char PROPS_SEPARATOR = '=';
    
	/**
	 * Tracing location.
	 */
	private static final Location tracer = Location.getLocation("com.sap.jms.client.memoryMemoryManager");
	/**
	 * The tracer location name lacks a dot before MemoryManager, so it does not match the class's
	 * package path.
	 */
	private static final Category logger = Category.getCategory("/Applications/JMS");    


    /**
     * Map holding allocated as bigMessage memory for each consumer
     */
    private HashMapLongInt bigMessagesAllocation = new HashMapLongInt();

    /**
     * Field specifying the size of the allocated memory 
     */
    private int memoryAllocated = 0;

    /**
     * Field specifying the size of the total memory 
     */
    private int memorySize = DEFAULT_MEMORY_SIZE;

    /**
     * Field specifying the length of the single message chunk 
     */
    private int chunkSize = DEFAULT_CHUNK_SIZE;
 

    private Object allocationSync = new Object();

    /**
     * This counts the currently held big-message allocations. Blocking in allocate waits only
     * while this count is positive, because only those allocations are expected to be released.
     */
    private int bigMesssageAllocations = 0;

    /**
     * Method retrieving the memory manager instance 
     */
    public static MemoryManager getMemoryManager() {
        // The unsynchronized fast path reads a volatile static field, so it sees a fully built
        // manager. The synchronized block below creates at most one instance.
        if(manager != null) {
            return manager;
        }
        synchronized (sync) {
            if(manager == null) {
                manager = new MemoryManager();
            }            
        }
        return manager;
    }

    /**
     * Method preventing of creating new message consumer for which
     * there is no enough memory
     * 
     * @throws JMSException
     */
    public void registerNewConsumer() throws JMSException {
        synchronized(allocationSync) {
            // Each consumer reserves one chunk, 100 KiB by default. With the 20 MiB default and no
            // big messages, 204 consumers fit and the 205th is refused. The flag is false, so this
            // call never waits.
            if (!allocate(chunkSize, false)) {
                throw new JMSException(ClientJMSResourceAccessor.formatString("JMS1045", null));
            }
        }
    }

    /**
     * Method deallocating memory of single consumer, 
     * when that one is closed
     */
    public void unregisterConsumer() {
        synchronized(allocationSync) {
            deallocate(chunkSize, false);
        }
    }

    /**
     * Method moving allocation for big message to big message allocations map.
     * If there is already enough memory then method call will not be 
     * blocked.
     * If there is no enough memory, and there is other thread
     * holding a big message then current thread will wait
     * for big message release. Current consumer state remains 
     * not bookkept as still waiting but allocated to big message.
     * If there is no enough memory and there is no other message
     * then exception is thrown. 
     * 
     * @param consumerID long identification of consumer allocating memory 
     * @param sizeOfMessage int size of message.
     * 
     * @throws JMSException , when such a message cannot be registered
     */    
    public void allocateMemoryForBigMessage(long consumerID, int sizeOfMessage) throws JMSException {
        synchronized(allocationSync) {
           // Only the excess over the chunk already reserved by the consumer is charged. With a
           // 100 KiB chunk, a 300 KiB message books 200 KiB. A message smaller than the chunk
           // gives a negative amount, which frees memory.
           int allocSize = sizeOfMessage - chunkSize;           
           if (tracer.beDebug()) tracer.debugT("entering allocateMemoryForBigMessage conusmerID {0}, size {1}, state {2}", new Object[]{new Long(consumerID), new Integer(sizeOfMessage), this.toString()}); 
           boolean existsAllocation = bigMessagesAllocation.containsKey(consumerID);
           // An earlier big allocation for the same consumer is released before the new one is
           // booked, so a consumer holds at most one entry.
           if (existsAllocation) {
             int existingSize = bigMessagesAllocation.get(consumerID);
             bigMesssageAllocations--;
             memoryAllocated = memoryAllocated - existingSize; 
             // The freed memory may satisfy a waiting allocation, as in deallocate.
             allocationSync.notifyAll();
             bigMessagesAllocation.put(consumerID, allocSize);                 
           } else {
             bigMessagesAllocation.put(consumerID, allocSize);
           }
           
           if (!allocate(allocSize, true)) {
             // On failure, the previous allocation for this consumer has already been released and
             // is not restored.
             bigMessagesAllocation.remove(consumerID);
             throw new JMSException(ClientJMSResourceAccessor.formatString("JMS1045", null));
           }
           if (tracer.beDebug()) tracer.debugT("exiting allocateMemoryForBigMessage conusmerID {0}, size {1},state {2}", new Object[]{new Long(consumerID), new Integer(sizeOfMessage), this.toString()});         
        }                     
    }     
    
    
    public void deallocateMemoryForBigMessage(long consumerID) {
        synchronized(allocationSync) {
          int deallocSize = 0;
          if (tracer.beDebug()) tracer.debugT("entering deallocateMemoryForBigMessage conusmerID {0}, state {1}}", new Object[]{new Long(consumerID), this.toString()});         
          try {
             // An unknown consumer makes HashMapLongInt.get throw NoSuchElementException here, and
             // the call then does nothing.
             deallocSize = bigMessagesAllocation.get(consumerID);                       
          } catch (NoSuchElementException nse) {
              return;       
          }
          deallocate(deallocSize, true);
          bigMessagesAllocation.remove(consumerID);           
          if (tracer.beDebug()) tracer.debugT("exiting deallocateMemoryForBigMessage  consumer {0} deallocSize {1},  state {2}", new Object[]{new Long(consumerID), new Integer(deallocSize),  this.toString()});          
       }               
    }    

    private boolean allocate(int size, boolean bigMessageAllocation) {
        synchronized(allocationSync) {
	     	// Waiting is done with allocationSync.wait, which releases the monitor that callers
	     	// hold, because the monitor is reentrant.
	     	int free = memorySize - memoryAllocated;
	        if (tracer.beDebug()) tracer.debugT("entering allocate size {0}, state {1} ", new Object[]{new Integer(size), this.toString()});
	        
            if (free >= size) {
	            memoryAllocated = memoryAllocated + size;
	            if (bigMessageAllocation) {
                  bigMesssageAllocations++;
	            }
	            if (tracer.beDebug()) tracer.debugT("allocated memory {0} successfully without waiting, exiting state {1} ", new Object[]{new Integer(size), this.toString()});
                return true; 
            } else {
                // When no big message is held, nothing will free memory, so the call fails
                // immediately instead of blocking forever.
                if (bigMesssageAllocations == 0) { //There is no big messages waiting
                    return false;
                } 
                // The loop re-checks after each notifyAll from deallocate. It ends when enough
                // memory is free or when the last big message is gone.
                while (free < size && bigMesssageAllocations > 0) {
                	try {
                      tracer.warningT(logger, "not enough configured memory in the jms_provider settings (clientMemorySize) . Message delivery will be paused until some other thread frees memory. " +
                       "That is likely to reduce performance. CurrentMemoryManager state is {0} ", new Object[]{this.toString()});
                      allocationSync.wait();
                      }
                    catch(InterruptedException ie) {
                        logger.infoT(tracer,"allocate"," InterruptedException caught : " + ie.getMessage());                           
                        // An interrupt ends the wait with a failed allocation. The interrupt
                        // status is not restored.
                        return false;
                    }
                    free = memorySize - memoryAllocated;
                }
                if (free < size) {
                    return false;
                }
                memoryAllocated = memoryAllocated + size;
                if (bigMessageAllocation) {
                 bigMesssageAllocations++;
                }
                if (tracer.beDebug()) tracer.debugT("allocated memory {0} successfully after waiting for freeing, exiting state {1} ", new Object[]{new Integer(size), this.toString()});
                return true;
            }
        }
    }
    
    private void deallocate(int size, boolean bigMessageAllocation) {
        synchronized(allocationSync) {
            memoryAllocated = memoryAllocated - size;
            if (tracer.beDebug()) tracer.debugT("entering deallocate size {0} state {1}", new Object[] {new Integer(size),this.toString()});
            if (bigMessageAllocation) {
              bigMesssageAllocations--;       
            }
            // Every release wakes all waiters, because any freed amount may satisfy a different
            // waiter's size.
            allocationSync.notifyAll();
        }            	    	
    }

    private void getProperties() {
        String line = null;
        String property = null;
        int separatorPos = 0;        
        FileReader input = null;
        File file = null;
        BufferedReader reader = null;
        
        try {
        	if (ServerComponentAccessor.container != null) {
        		
		    	// Inside the server, both values come from the service properties. A missing key
		    	// makes parseInt fail, which falls through to the defaults in the catch.
		    	Map properties = ((JMSServerContainer)ServerComponentAccessor.container).getFrame().getEnvironment().getServiceState().getProperties();	
		    	if (properties != null) {
		    		chunkSize = Integer.parseInt((String) properties.get(CONSUMER_BUFFER_SIZE));
		    		memorySize = Integer.parseInt((String) properties.get(MEM_SIZE));
		    	}
                // Inside the server, the user-home properties file is never consulted.
                return;
        	}
        	/*
        	 * 	if the Memory Manager is initialized in client environment
        	 * parameters are read from the jms_client.properties file in the user home directory. 
        	 */
            file = new File(System.getProperty("user.home") +"/"+PROPERTIES_FILE);
            
            if (!file.isFile()) {
            	logger.infoT(tracer, "getProperties", "No JMS client properties file found in the user " +
	        		"home directory! JMS memory manager will be initialized with its default values!");
             return;
            }
            input = new FileReader(file);
            reader = new BufferedReader(input);
            line = reader.readLine();    
            while (line != null) {            
               separatorPos = line.indexOf(PROPS_SEPARATOR);
               // A separator at position 0, meaning an empty key, or no separator at all skips the
               // line. Values are parsed without trimming, so surrounding spaces fail the parse.
               if (separatorPos > 0 ) {
                  property = line.substring(0,separatorPos);
                  if (property.equals(CONSUMER_BUFFER_SIZE)) {
                     chunkSize =  Integer.parseInt(line.substring(separatorPos+1));
                  } else if (property.equals(MEM_SIZE)) {
                     memorySize = Integer.parseInt(line.substring(separatorPos+1));
                  }
               }
               line = reader.readLine();    
            }  
            reader.close();
            input.close();
        } catch (Exception e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                }
            }
            // Any parse error resets both values to their defaults, even a value that was already
            // read successfully.
            chunkSize = DEFAULT_CHUNK_SIZE;
            memorySize = DEFAULT_MEMORY_SIZE;
            tracer.throwing("getProperties", e);
            logger.warningT(tracer, "An error has occurred while reading the JMS client properties! " +
            		"JMS memory manager will be initialized with its default values! See trace file for more details!");
        }
    }

    
    /**
     * Constructor.
     */
    private MemoryManager() {
        super();
        getProperties();
    }

    public int getChunkSize() {
        return chunkSize;
    }
    
    public String toString() {
      StringBuffer sb=new StringBuffer();
      sb.append(" memoryAllocated=").append(this.memoryAllocated);  
      sb.append(" memorySize=").append(this.memorySize); 
      sb.append(" chunkSize=").append(this.chunkSize); 
      sb.append(" bigMesssageAllocations=").append(bigMesssageAllocations); 
      sb.append(" bigMessages=").append(bigMessagesAllocation); 
      return sb.toString(); 
      
    }
    
}
