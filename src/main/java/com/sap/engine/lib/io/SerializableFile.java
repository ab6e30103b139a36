package com.sap.engine.lib.io;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

/**
 * This class is used to provide a representation of a {@link java.io.File} which
 * is serializable, so that it could be transfered over networks. This class 
 * contains the data of the file, and when the destination target is on the same
 * file system as the source one, it will give access to the original file.
 * 
 */
public class SerializableFile implements Serializable {
	
  /**
   * A fixed UID keeps serialized forms compatible as long as the fields stay compatible.
   */
  static final long serialVersionUID = -88711905566661953L;
  
  protected byte[] fileData;
  protected String fileName;
  protected String absolutePath;
  /**
   * Fallback directory used by getAsFile and delete. The default is the current directory.
   */
  protected String workingDir = ".";

  public SerializableFile() {
    
  }
  
  public SerializableFile(String fileName) {
    initData(new File(fileName));
  }
  
  /**
   * Construct a SerializableFile containing the information from the given java.io.File
   */
  public SerializableFile(File file) {
    initData(file);
  }
  
  /**
   * Loads the whole file into memory. A null file sets fileData to null and leaves the name and
   * path unchanged. Any read error also leaves fileData null.
   */
  protected void initData(File file) {
    if (file == null) {
      fileData = null;
      return;
    }
    fileName = file.getName();
    absolutePath = file.getAbsolutePath();
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      fileData = new byte[(int)file.length()];
      new DataInputStream(fis).readFully(fileData);
    } catch (Exception ex) {
      fileData = null;
    } finally {
      try {fis.close();} catch (Throwable th) {}
    }
  }
  
  /**
   * Prefers the original absolute path. If nothing exists there on this file system, it uses
   * workingDir/fileName. The returned File may not exist, and nothing is written here.
   */
  public File getAsFile () {
    File theFile = null;
    theFile = new File (absolutePath);    
    if (!theFile.exists())
      theFile = new File(workingDir + File.separator + fileName);
    return theFile;
  }
  
  /**
   * <p>Returns the fileName with which the object is constructed.</p>
   */
  public String getFileName() {
    return fileName;
  }
  
  /**
   * <p>Returns the absolute path to this file. If this file does not exist on 
   * this file system, the return value was returned from a different file systen, so
   * the full constructed path will not exist on this file system.</p>
   */
  public String getAbsoluteFilePath() {
    return absolutePath;
  }
  
  public void setAbsoluteFilePath(String name) {
    this.absolutePath = name;
  }

  /**
   * <p>Returns all bytes of the stored content.</p>
   */
  public byte[] getBytes() {
    return fileData;
  }
  
  /**
   * <p>Sets the working directory in which a file with this name will be
   * created/searched if it does not exists.</p>
   */
  public void setWorkDirectory(String dir) {
    workingDir = dir;
  }
  
  /**
   * <p>Delete the temporary created file if it exists in the working directory.</p>
   */
  public void delete() {
    // Removes only the copy in the working directory, never the file at absolutePath.
    File file = new File(workingDir +File.separator +fileName);
    if (file.exists() && !file.isDirectory()) {
      file.delete();
    }
  }
  
  /**
   * Replaces this object's name, path and content with the named file. Returns null when the file
   * could not be read.
   */
  public File getFile(String fileName) {
    initData(new File(fileName));
    if (fileData != null) {
      return getAsFile();
    } 
    return null;
  }
  
  /**
   * fileData is copied, so changing one object's bytes never affects the other.
   */
  public Object clone() {
    SerializableFile newFile = new SerializableFile();
    newFile.fileName = this.fileName;
    newFile.absolutePath = this.absolutePath;
    newFile.workingDir = this.workingDir;
    if (this.fileData == null) {
      newFile.fileData = null;
    } else {
      newFile.fileData = new byte[this.fileData.length];
      System.arraycopy(this.fileData, 0, newFile.fileData, 0, this.fileData.length);
    }
    return newFile;
  }
  
  /**
   * Equal when name, path and every byte match. A null field equals only null. workingDir is not
   * compared.
   */
  public boolean equals(Object obj) {
    if (obj == null) return false;
    if (obj instanceof SerializableFile) {
      SerializableFile file = (SerializableFile)obj;
      if (fileName != null) {
        if (file.fileName == null) return false;
        if (!fileName.equals(file.fileName)) return false;
      } else {
        if (file.fileName != null) return false;
      }
      if (absolutePath != null) {
        if (file.absolutePath == null) return false;
        if (!absolutePath.equals(file.absolutePath)) return false;
      } else {
        if (file.absolutePath != null) return false;
      }
      if (fileData != null) {
        if (file.fileData == null) return false;
        if (fileData.length != file.fileData.length) return false;
        for (int i = 0; i < fileData.length; i++) {
          if (fileData[i] != file.fileData[i]) return false;
        }
      } else {
        if (file.fileData != null) return false;
      }
      return true;
    } else {
      return false;
    }
  }
  
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
  
  public void setBytes(byte[] fileData) {
    // Stores the given array itself, without a copy.
    this.fileData = fileData;
  }
  
  public int hashCode() {
    return (fileName == null) ? 0 : fileName.hashCode();
  }
}
