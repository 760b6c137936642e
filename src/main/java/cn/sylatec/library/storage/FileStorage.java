/*
 * Reads and writes one id string in a fixed-name file, either in the app's private files directory
 * or as a dot-prefixed file under a given external directory. Reads return null on failure and
 * writes drop any exception, so callers see a missing id rather than an error. External access
 * happens only while external storage is mounted.
 */
package cn.sylatec.library.storage;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileStorage {
  
  public FileStorage() {
  }
  
  /**
   * Reads the whole file in 100-byte chunks and decodes it with the platform default charset; a
   * missing file raises FileNotFoundException, an IOException, and so yields null.
   */
  protected static String readFromInternal(Context context) {
    try {
      FileInputStream input = context.openFileInput("28f15bc1cf2872ed.txt");
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buff = new byte[100];
      
      int len;
      while ((len = input.read(buff)) != -1) {
        baos.write(buff, 0, len);
      }
      input.close();
      
      byte[] bytes = baos.toByteArray();
      return new String(bytes);
    } catch (IOException e) {
      return null;
    }
  }
  
  protected static void writeToInternal(Context context, String id) {
    try {
      // MODE_PRIVATE: the file is private and overwritten on each write.
      FileOutputStream output = context.openFileOutput("28f15bc1cf2872ed.txt", Context.MODE_PRIVATE);
      output.write(id.getBytes());
      output.close();
    } catch (Exception e) {
    }
    
  }
  
  protected static void writeToExternal(String id, String path) {
    // "mounted" is the value of Environment.MEDIA_MOUNTED; in any other state the write is
    // skipped.
    if ("mounted".equals(Environment.getExternalStorageState())) {
      File parentFile = new File(path);
      if (!parentFile.exists()) {
        parentFile.mkdirs();
      }
      
      File file = new File(path + "/" + ".28f15bc1cf2872ed");
      
      try {
        if (!file.exists()) {
          file.createNewFile();
        }
        
        // FileOutputStream truncates the file, so the id replaces any earlier content.
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
        writer.write(id);
        writer.flush();
        writer.close();
      } catch (Exception e) {
      }
      
    }
  }
  
  /**
   * Creates the directory and an empty file when they are missing and returns null in that case;
   * an existing empty file returns "", which callers test with TextUtils.isEmpty.
   */
  protected static String readFromExternal(Context context, String path) {
    if ("mounted".equals(Environment.getExternalStorageState())) {
      File parentFile = new File(path);
      if (!parentFile.exists()) {
        parentFile.mkdirs();
      }
      
      File file = new File(path + "/" + ".28f15bc1cf2872ed");
      StringBuilder sb = new StringBuilder();
      
      try {
        if (!file.exists()) {
          file.createNewFile();
          return null;
        } else {
          BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
          BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
          
          String line;
          // Lines are joined without separators, so any stored newline is dropped.
          while ((line = reader.readLine()) != null) {
            sb.append(line);
          }
          
          reader.close();
          input.close();
        }
        
        return sb.toString();
      } catch (Exception e) {
      }
    }
    
    return null;
  }
}
