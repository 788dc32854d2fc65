package CyleNix;

import com.netobjects.nfc.api.DAssetManager;
import com.netobjects.nfc.api.DMessageBox;
import com.netobjects.nfc.api.DPublishView;
import com.netobjects.nfc.api.PublishComponent;
import com.netobjects.nfc.api.PublishGen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class AWMPublishing extends PublishComponent
{
   DPublishView myPublishView;
   DAssetManager myAssetManager;
   final String AWMASSETTYPE = "AWM";
   private boolean needsRepublishing = false;
   
   public void onEnable(DPublishView publishView, DAssetManager assetManager)
   {
      myPublishView = publishView;
      myAssetManager = assetManager;
   }
   
   public void onPrePublish(PublishGen pubGen)
   {}
   
   public void onPostPublish(Vector pubFiles, PublishGen pubGen)
   {
      if (needsRepublishing) return;
      
      int pagesCount = pubFiles.size();
      try
      {
         String fullPageFileName;
         for (int i = 0; i < pagesCount; i++)
         {
            fullPageFileName = (String) pubFiles.elementAt(i);
            String str = addMenuStab(fullPageFileName, getHTMLString(fullPageFileName));
            if (!writeHTMLFile(str, fullPageFileName))
               throw new Exception("Cannot write " + fullPageFileName);
         }
      }
      catch (Exception ex)
      {
         new DMessageBox().Warning(ex.getMessage());
         // Any exception on one page cancels the whole publish, but pages already rewritten stay
         // rewritten.
         pubGen.cancelPublish();
         return;
      }
   }
   
   public void onFinalize()
   {
      myPublishView = null;
   }
   
   
   public String addMenuStab(String fullPageFileName, String str) throws Exception
   {
       String searchString = "awmAnchor-";
       String menuName;
       
       
       int stringLocation = -1;
       // Each search resumes one character past the previous match, so every "awmAnchor-"
       // occurrence in the page gets its own block.
       while ((stringLocation = str.indexOf(searchString, stringLocation + 1)) != -1)
       {
           int originalLen = str.length();
           
           // The menu name runs from the end of the prefix up to the first single quote after the
           // match, so "awmAnchor-menu'" gives "menu".
           menuName =  str.substring(stringLocation + searchString.length(), str.indexOf("'",stringLocation));
           
           str = addMenuStabfor(fullPageFileName, str,  menuName);
           
           // skip past the code inserted before the anchor
           if (str.length() != originalLen)
               stringLocation += (str.length() - originalLen);
       }
       
            
      return str;
   }
   
   private String addTrailingJS(String scriptName)
   {
      String tempStr;
      
      // Only the last three characters are checked, ignoring case, so "menu.JS" stays as it is and
      // "menu" becomes "menu.js".
      if (scriptName.length() > 3)
         tempStr = scriptName.substring(scriptName.length() - 3);
      else
         tempStr = scriptName;
         
      if (tempStr.toLowerCase().compareTo(".js") != 0)
         return scriptName + ".js";
      else
         return scriptName;
   }
   
   /**
    * Returns the script file name, the script path and the image path, or null when no
    * CyleNixTag names this script.
    */
   private String[] extractInfoTags(String str, String scriptName)
   {
      int stringLocation = 0;
      String currentScriptName;
      int newStart;
      
      String[] tagsToSearch = { "CyleNixTag", "AWMJSPATH", "AWMIMGPATH" };
      
      while (true)
      {
         if ((newStart = str.indexOf(tagsToSearch[0], stringLocation)) == -1)
            return null;
            
         // Skip the tag name plus two characters, the "='" in CyleNixTag='menu.js', so the
         // substring starts at the value and ends at the next quote.
         stringLocation = newStart + (tagsToSearch[0].length() + 2);
         currentScriptName = str.substring(stringLocation, str.indexOf("'", stringLocation));
         // Compare against the name with ".js" added, because the tag stores the file name with
         // its extension while the anchor carries the name without it. The extension's case may
         // differ, as "menu.JS" gives the anchor name "menu".
         if (currentScriptName.startsWith(scriptName) && currentScriptName.compareToIgnoreCase(addTrailingJS(scriptName)) == 0)
            break;
      }   
      
      String[] returnVal = new String[3];
      returnVal[0] = currentScriptName;
      
      // The path tags are searched from just after the matching CyleNixTag, so they come from
      // the same comment block, in which they follow that tag.
      newStart = str.indexOf(tagsToSearch[1], stringLocation) + tagsToSearch[1].length() + 2;
      returnVal[1] = str.substring(newStart, str.indexOf("'", newStart));
      
      newStart = str.indexOf(tagsToSearch[2], stringLocation) + tagsToSearch[2].length() + 2;
      returnVal[2] = str.substring(newStart, str.indexOf("'", newStart));
      
      return returnVal;
   }
   
   private String addMenuStabfor(String fullPageFileName, String str, String scriptName) throws Exception
   {
      String[] infoTags = extractInfoTags(str, scriptName);
      if (infoTags == null)
         return str;
      
      String doNotMoveComment = "\r\n<!-- DO NOT MOVE! The following CyleNix code must always be placed right AFTER the <BODY> tag -->\r\n"; 
      String menuCode =  doNotMoveComment +"<!-- ******** BEGIN CYLENIX CODE FOR "+ scriptName + " ******** -->\r\n" +
        		 "<span id='xawmMenuPathImg-"+scriptName+"' style='position:absolute;top:-50px'>" +
			         "<img name='awmMenuPathImg-" + scriptName +"' id='awmMenuPathImg-" + scriptName +"' src='" + infoTags[2] + "' alt=''>" +
			         "</span><script type='text/javascript'>" +
			         "var MenuLinkedBy='CyleNix [2]', awmBN='" + "FUS" + "'; awmAltUrl='';</script>" +
			         "<script src='" + infoTags[1] + "' language='JavaScript1.2' type='text/javascript'></script><script type='text/javascript'>awmBuildMenu();</script>\r\n" +
               "<!-- ******** END CYLENIX CODE FOR " + scriptName + " ******** -->";
      
      
       char[] upperChars = str.toCharArray();
       for (int i = 0; i < upperChars.length; i++)
          upperChars[i] = Character.toUpperCase(upperChars[i]);
       String upperStr = new String(upperChars);

       // The search runs on a copy upper-cased one character at a time, so a body tag in any case
       // matches and the copy keeps the original's length: the offset found then cuts the original.
       int cutPosition = upperStr.indexOf("<BODY");
       if (cutPosition == -1)
         throw new Exception("Cannot find <BODY> tag in " + fullPageFileName);
         
       // Insert just after the '>' that closes the body tag, so the tag's own attributes stay
       // intact.
       cutPosition = upperStr.indexOf(">", cutPosition)+1;
       
       str = str.substring(0,cutPosition) + menuCode + str.substring(cutPosition); 
       
       return str;
   }

   /** Any read failure yields null instead of an exception. */
   public String getHTMLString(String filename)
   {
      return LKGeneric.getHTMLString(filename);
   }

   public boolean writeHTMLFile(String str, String filename)
   {
      File myFile;
      File modifiedFile;
      OutputStreamWriter modFile;

      try
      {
         myFile = new File(filename);
         // The new text goes to "mod_" plus the name in the same folder, which then replaces the
         // original through a delete and a rename.
         modifiedFile = new File(myFile.getParent() + File.separator + "mod_" + myFile.getName());

         modFile = new OutputStreamWriter(new FileOutputStream(modifiedFile));
         try
         {
            modFile.write(str);
         }
         finally
         {
            modFile.close();
         }

         myFile.delete();
         if (!modifiedFile.renameTo(myFile))
            return false;
      }
      catch (Throwable t)
      {
         return false;
      }
      return true;
   }

}
