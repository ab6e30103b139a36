package com.sap.engine.services.failover.storage;

import com.sap.engine.services.failover.serialization.ObjectSerializator;

import java.io.File;

/**
 * Keeps serialized sessions as *.ser files in one folder per alias under the root directory.
 */
public class FilePersistentStorage implements PersistentStorage {

  private ObjectSerializator serializator;
  private File rootDirectory;

  public FilePersistentStorage(ObjectSerializator serializator, String rootDirectory) {
    this.serializator = serializator;
    this.rootDirectory = new File(rootDirectory);
    // mkdirs also creates missing parents; its result is ignored, so a folder that cannot be made
    // does not stop the constructor.
    this.rootDirectory.mkdirs();
  }

  public String getType() {
    return "FilePersistentStorage";
  }

  /**
   * The files stay, so that sessions survive the service.
   */
  public void destroy() {
    serializator = null;
  }

}
