/*
 * Turns a base directory and semicolon-separated classpath extensions into one classpath string
 * whose entries point at jar files under BDMV/JAR on the root VFS. getAbsoluteClassPaths resolves
 * the base directory first, then resolves each extension against that result. An extension
 * starting with a slash names its own jar and is resolved like a base directory; any other
 * extension becomes a subdirectory inside the base jar. Malformed input fails with
 * IllegalArgumentException.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.bdjo.Check;
import com.philips.bluray.io.PathFactory;

import java.util.StringTokenizer;

public class BDJEnv
{
    public static String getAbsoluteClassPaths(String basedir, String classpathex)
    {
        // Stays empty when no base directory is given, so any relative extension will throw later.
        String baseClassPath = "";
        StringBuffer absClassPath = new StringBuffer();

        // first transform basedir if it is available
        if (basedir != null && basedir.length() > 0)
        {
            String path = basedir;
            // A leading slash is dropped, so "/00001" and "00001" resolve to the same jar.
            if (basedir.charAt(0) == '/')
            {
                // skip the first character
                path = basedir.substring(1);
            }
            baseClassPath = transformBaseDirectory(path);
            absClassPath.append(baseClassPath);
        }

        // classpathextensions are seperated by semicolon
        if (classpathex != null)
        {
            // StringTokenizer skips empty tokens, so "a;;b" yields just two entries.
            StringTokenizer stk = new StringTokenizer(classpathex, ";");
            while (stk.hasMoreTokens())
            {
                String extension = transformClasspathExtension(baseClassPath, stk.nextToken());

                // The separator goes only between entries, so without a base directory the result
                // does not start with ";".
                if (absClassPath.length() != 0)
                {
                    absClassPath.append(";"); // add extra semicolon
                }

                absClassPath.append(extension);
            }
        }
        return absClassPath.toString();
    }

    private static String transformBaseDirectory(String basedir)
    {
        String result = null;

        if (basedir != null)
        {
            // The first five characters name the jar file and must pass Check.isValidNumber with
            // length 5.
            if (basedir.length() < 5)
            {
                throw new IllegalArgumentException("format not supported of path : " + basedir);
            }
            else if (!Check.isValidNumber(basedir.substring(0, 5), 5))
            {
                throw new IllegalArgumentException("format not supported of classpath" + basedir);
            }
            else if (basedir.length() == 5)
            {
                // there cannot be extra characters after the 5 number value
                result = PathFactory.getPath(PathFactory.getRootVfs(),
                        "BDMV/JAR/" + basedir + ".jar");
            }
            else
            {
                // The character at index 5 is skipped as a separator and is not checked, so
                // "00001/sub" gives "jar:file:<VFS root>/BDMV/JAR/00001.jar!/sub/".
                result = "jar:file:" + PathFactory.getPath(PathFactory.getRootVfs(),
                        "BDMV/JAR/" + basedir.substring(0, 5) + ".jar") + "!/" + basedir.substring(6) + "/";
            }
        }
        return result;
    }

    private static String transformClasspathExtension(
            String basedir, String classpathex)
    {
        String result = "";
        // A null or empty extension resolves to an empty string.
        if (classpathex != null && classpathex.length() != 0)
        {
            String path = classpathex;
            if (path.charAt(0) == '/')
            {
                // skip the first slash
                path = path.substring(1);
                result = transformBaseDirectory(path);
            }
            else
            {
                if(basedir != null && basedir.length() != 0)
                {

                    // A base that is already a jar URL ends in "!/sub/", so the extension is
                    // appended to it directly: base "jar:file:R/BDMV/JAR/00001.jar!/sub/" with
                    // "lib" gives "...!/sub/lib/", while base "R/BDMV/JAR/00001.jar" gives
                    // "jar:file:R/BDMV/JAR/00001.jar!/lib/".
                    result = (basedir.startsWith("jar:file:") ? basedir : "jar:file:" + basedir + "!/")
                            + classpathex + "/";
                }
                else
                {
                    throw new IllegalArgumentException("relative path, but no basedirectory defined");
                }
            }
        }


        return result;
    }
}
