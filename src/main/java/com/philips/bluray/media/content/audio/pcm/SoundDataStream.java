package com.philips.bluray.media.content.audio.pcm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SoundDataStream
{
  private final byte[] data;
  private final SoundBDMVParser.SoundIndex soundIndex;
  
  /**
   * Creates a SoundDataStream with contents from the given byte array.
   */
  public SoundDataStream(byte[] contents) throws IOException
  {
    if(contents == null)
    {
      throw new IllegalArgumentException("data must be non-null");
    }

    InputStream is = new ByteArrayInputStream(contents);
    try
    {
      data = load(is, contents.length);
      soundIndex = checkFormat(data);
    }
    finally
    {
      is.close();
    }
  }


  /**
   * Creates a SoundDataStream with contents from the given URL.
   */
  public SoundDataStream(URL url) throws IOException
  {
    if(url == null)
    {
      throw new IllegalArgumentException("contents must be non-null");
    }

    URLConnection urlConnection = url.openConnection();
    InputStream is = urlConnection.getInputStream();    

    try
    {
      data = load(is, urlConnection.getContentLength());
      soundIndex = checkFormat(data);
    }
    finally
    {
      is.close();
    }
  }

  
  /**
   * Creates a SoundDataStream with contents from the given file location.
   */
  public SoundDataStream(String path) throws IOException
  {
    if(path == null)
    {
      throw new IllegalArgumentException("location must be non-null");
    }

    java.io.InputStream is = null;
    File f = new File(path.replace('/',File.separatorChar));
    long fileLength = f.length();

    if(fileLength > Integer.MAX_VALUE)
    {
      throw new IOException("file is too large to load in SoundDataStream");
    }

    is = new FileInputStream(f);
    
    try
    {
      data = load(is, new Long(fileLength).intValue());
      soundIndex = checkFormat(data);
    }
    finally
    {
      is.close();
    }
  }

  public byte[] getBytes()
  {
    return data;
  }
  
  public SoundBDMVParser.SoundIndex getSoundIndex()
  {
    return soundIndex;
  }

  /**
   * Reads the given number of bytes from the given InputStream.
   *
   * @param inputStream
   *            the InputStream to be used to load the Sound data.
   * @return the loaded data
   */
  private final byte[] load(InputStream inputStream, int contentLength) throws IOException
  {
    if(inputStream == null)
    {
      throw new IllegalArgumentException("inputStream must be non-null");
    }
    
    if(contentLength < 0)
    {
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while((n = inputStream.read(buffer)) != -1)
      {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    }

    byte[] streamData = new byte[contentLength];

    int offset = 0;
    int remaining = contentLength;

    while(remaining != 0)
    {
      int size = inputStream.read(streamData, offset, remaining);

      if(size < 0)
      {
        throw new IOException("unexpected end of stream in SoundDataStream");
      }

      offset += size;
      remaining -= size;
    }
    
    return streamData;
  }


  /**
   * Checks whether the byte data is in the correct format. If not throws an IllegalArgumentException
   *
   * @param data data to be presented by the Sound object
   * @return SoundIndex containing a list with information on individual clips 
   */
  private final SoundBDMVParser.SoundIndex checkFormat(final byte[] data) throws IllegalArgumentException {
    return SoundBDMVParser.parse(data);
  }
  
}
