package uk.co.valnotec.core_lib;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Small helpers for reading text and logging errors.
 */
public class Util
{
   /**
    * Reads the whole stream as UTF-8 text and closes it. A read error gives what was read so far.
    */
   public static String readTextFile(InputStream inputStream)
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      try
      {
         int read;
         while ((read = inputStream.read(buffer)) != -1)
         {
            bytes.write(buffer, 0, read);
         }
         inputStream.close();
      }
      catch (IOException e)
      {
      }
      return new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
   }

   /**
    * Reads an asset as text, or gives an empty string when it cannot be opened.
    */
   public static String readFile(String path, AssetManager assetManager)
   {
      try
      {
         return readTextFile(assetManager.open(path));
      }
      catch (IOException e)
      {
         return "";
      }
   }

   public static String getStackTrace(Throwable throwable)
   {
      StringWriter writer = new StringWriter();
      throwable.printStackTrace(new PrintWriter(writer));
      return writer.toString();
   }
}
