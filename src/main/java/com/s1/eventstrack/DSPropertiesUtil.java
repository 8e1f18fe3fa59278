package com.s1.eventstrack;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class DSPropertiesUtil {

  /**
   * Resolved once, when the class loads, from the external storage root.
   */
  private final static String TMP_FILE_PATH = Environment
      .getExternalStorageDirectory().getPath()
      + "/.sys_prefer/prefer.ds";

  private static DSPropertiesUtil instance = null;
  private Properties props = null;

  public DSPropertiesUtil() {
    this.props = getProperties(TMP_FILE_PATH);
  }

  public static DSPropertiesUtil getInstance() {
    if (instance == null) {
      instance = new DSPropertiesUtil();
    }
    return instance;
  }

  public String getValue(String key) {
    return this.props.getProperty(key);
  }

  public void setValue(String key, String value) {
    this.props.setProperty(key, value);
  }

  public void save() {
    write(TMP_FILE_PATH, "utf-8");
  }

  private Properties getProperties(String filePath) {
    return getProperties(filePath, "utf-8");
  }

  /**
   * Creates the parent directory and an empty file on first use. Loading an empty file throws,
   * which is caught, so the result is then an empty Properties rather than null.
   */
  private Properties getProperties(String filePath, String utf) {
    Properties props = new Properties();
    try {
      File file = new File(filePath);
      File fileDir = new File(file.getParent());
      if (!fileDir.exists()) {
        fileDir.mkdirs();
      }
      if (!file.exists()) {
        file.createNewFile();
      }
      props.loadFromXML(new FileInputStream(file));
    } catch (Exception e) {
      e.printStackTrace();
    }

    return props;
  }

  /**
   * Returns null for a null stream. A load failure still yields the properties read so far.
   */
  private Properties getProperties(InputStream is) {
    if (is == null) {
      return null;
    }

    Properties props = new Properties();
    try {
      props.loadFromXML(is);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return props;
  }

  /**
   * Overwrites the whole file with every property held in memory. storeToXML writes UTF-8 by
   * default.
   */
  private void write(String filePath, String utf) {
    try {
      this.props.storeToXML(new FileOutputStream(filePath), null);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies the in-memory properties, not the file at filePath, including any values set since the
   * last save.
   */
  public HashMap readAll(String filePath, String utf) {
    HashMap<String,String> hashMap = new HashMap<String,String>();
    Enumeration<?> names = this.props.propertyNames();
    while(names.hasMoreElements()){
      String key = (String)names.nextElement();
      hashMap.put(key, this.props.getProperty(key));
    }
    return hashMap;  
  }
}
