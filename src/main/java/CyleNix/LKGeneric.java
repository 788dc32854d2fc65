package CyleNix;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;



public class LKGeneric {
    public static String trimSlashes(String str)
    {
        while (str.length() > 0 && (str.charAt(0) == '/' || str.charAt(0) == '\\'))
            str = str.substring(1);

        while (str.length() > 0 && (str.charAt(str.length() - 1) == '/' || str.charAt(str.length() - 1) == '\\'))
            str = str.substring(0, str.length() - 1);

        return str;

    }

    public static boolean checkFileExist(String fName)
    {
        File retFile = new File(fName);
        // A file that exists but can't be read counts as missing.
        if (retFile.canRead() == false)
            return false;
        else
            return true;
    }

     /**
      * Splits at the last backslash or platform separator, and the folder keeps it: "C:\m\menu.js"
      * gives "C:\m\" and "menu.js". Without one the folder is "". Forward slashes are split on only
      * where '/' is the platform's separator.
      */
     public static String [] extractPath(String sname)
     {
        int sP = sname.length() - 1;
        while (sP >= 0 && sname.charAt(sP) != '\\' && sname.charAt(sP) != File.separatorChar)
           sP--;
     	   
        if (sP >= 0)
        {
            String [] retStr = new String[2];
            retStr[0] = sname.substring(0,sP+1);
            retStr[1] = sname.substring(sP+1,sname.length());
     	       
     	    return retStr;
        }
        else
        {
            String [] retStr = new String[2];
            retStr[0] = "";
            retStr[1] = sname;
     	       
            return retStr;
        }
     }
	 
	  public static String getHTMLString(String filename)
   {
      String str;
      
      try
   	    {
          File publishedFile = new File(filename);
          FileInputStream fis=new FileInputStream(publishedFile);
          InputStreamReader inputFile = new InputStreamReader(fis);
          long fileLength = publishedFile.length();
          char[] input = new char[(int)fileLength + 2]; 

         int read = 0, count;
         try
         {
            // One read may stop short of the end, so read until the file is done.
            while (read < fileLength && (count = inputFile.read(input, read, (int) fileLength - read)) > 0)
               read += count;
         }
         finally
         {
            inputFile.close();
         }

         str = new String(input, 0, read);
      }
      catch(Throwable t)
      {
         return null;
      }                                                                                                  
      return str;
   }
}
