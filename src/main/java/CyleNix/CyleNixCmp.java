/*
 * Lets a page author pick a compiled menu script (.js), registers it with the host's asset
 * manager, and marks the placed component so the published page can receive the menu code.
 * onInstall stores the asset manager that every asset call uses. onDrop and the inspector's browse
 * property both run presentManager, which checks for name clashes with other placed instances,
 * sets fName, and re-registers assets through removeAllAssets then addAllAssets. onPublish
 * registers the assets again and wraps the placeholder picture in an HTML comment that carries the
 * tags and an anchor span. AWMPublishing reads these back from the published files.
 */
package CyleNix;

import com.netobjects.nfc.api.CStringArray;
import com.netobjects.nfc.api.ComponentApp;
import com.netobjects.nfc.api.ComponentData;
import com.netobjects.nfc.api.ComponentInfo;
import com.netobjects.nfc.api.DAssetManager;
import com.netobjects.nfc.api.DDrawPicture;
import com.netobjects.nfc.api.DLayout;
import com.netobjects.nfc.api.DMessageBox;
import com.netobjects.nfc.api.DNode;
import com.netobjects.nfc.api.DRect;
import com.netobjects.nfc.api.FusionAttributes;
import com.netobjects.nfc.api.IDInspector;
import com.netobjects.nfc.api.NFileDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;



public class CyleNixCmp extends ComponentApp
{
   
   /**
    * Asset type passed to AddAsset for every file this component registers.
    */
   static final String AWMASSETTYPE = "AWM";
   static final String kDesignModePictureName = "Fusion_placeholder.gif";

   static final int kBottomUpHierarchy = 1;
   static final int kTopDownHierarchy = 0;
   
   /**
    * onInspect registers these captions and PropertyListener dispatches on the same strings, so
    * each caption also serves as the property's key.
    */
   static final String kOpenPropertyName = "<Double-click here to browse>";
   static final String kNamePropertyName = "Compiled Menu File";
   static final String kPathPropertyName = "Compiled Menu Path";

   /**
    * Placeholder picture that onDrop puts on the layout; onPublish sets the HTML around it, and it
    * is assigned only in onDrop.
    */
   DDrawPicture fDesignModePicture;
   /**
    * Full path of the chosen script; "" means none is selected. Other instances read and write
    * this field directly while checking names.
    */
   String fName = "";
 
   
   public CyleNixCmp() 
   {
   }
   
   /**
    * Appends a backslash unless the path already ends in either slash, e.g. "C:\m" gives "C:\m\"
    * and "" gives "\". A folder from extractPath already ends in its separator, so it comes back
    * unchanged.
    */
   private String addTrailingBackSlash(String fPath)
   {
      if (fPath.length() != 0 && (fPath.charAt(fPath.length()-1) == '\\' || fPath.charAt(fPath.length()-1) == '/'))
         return fPath;
      fPath = fPath + '\\';
      return fPath;
   }
   private void scanDirectoryFileFound(String path, String relativePath)
   {
      int assetID;
      
      // The ID is kept in vOtherAssets so removeAllAssets and copyAllAssets can reach this file
      // later; relativePath is the folder it is placed under.
      assetID = MyAssetManager.AddAsset(path, AWMASSETTYPE, relativePath);
      vOtherAssets.addElement(new Integer(assetID));
   }
   /**
    * Level 0 is the top folder, which throws if it can't be listed. Deeper folders that can't be
    * listed are skipped. relativePath is joined with '/', e.g. "lib/sub".
    */
   private void scanDirectory(File fhandle, String relativePath, int level) throws Exception
   {
      // list() returns null when the path is not a directory that can be listed.
      String[] filesDirsList = fhandle.list();
       		      
      if (filesDirsList == null)
      {
         if (level == 0)
	      {
            throw new Exception("The following CyleNix compiled menu folder could not be found:\r\n\r\n" + fhandle+"\r\n\r\n" + "As a result, this particular menu will not be displayed at the assigned pages.\r\n");
   	      }
  	      return;
  	   }
      
      for (int i = 0; i < filesDirsList.length; i++)
      {
         String currFile = new File(fhandle, filesDirsList[i]).getPath();
      	
      	
         File newFile = new File(currFile);
      	
         // Each level appends '/' plus the folder name, so files found in "sub" while scanning
         // "lib" are registered under "lib/sub".
         if (newFile.isDirectory())
            scanDirectory(newFile,relativePath +'/'+ filesDirsList[i], level + 1);
         else
            scanDirectoryFileFound(currFile,relativePath);
      }
   }
   /**
    * Strips every leading and trailing slash of either kind, e.g. "/lib\" gives "lib"; a string of
    * only slashes becomes "".
    */
   private String trimSlashes(String str)
   {
      while (str.length() > 0 && (str.charAt(0) == '/' || str.charAt(0) == '\\'))
         str = str.substring(1);
  	   
      while (str.length() > 0 && (str.charAt(str.length() - 1) == '/' || str.charAt(str.length() - 1) == '\\'))
         str = str.substring(0, str.length() - 1);
  	   
      return str;
   }
   /**
    * A missing script clears fName before throwing, so the component counts as unselected. A
    * missing highlight image throws but leaves fName set.
    */
   private void checkFileExistance(String menuProjectFile, String menuPathHighlighterFile) throws Exception
   {
   
     String menuProjectFileNotFoundMsg = "The following CyleNix compiled menu cannot be found:\r\n\r\n";
     String addOnMsg =  "\r\n\r\n" +  "As a result, this particular menu will not be displayed at the assigned pages.";
   
   
     String imageNotFoundMsg = "The following required image file cannot be found:\r\n\r\n";
     
     String addOnImageMsg = "\r\n\r\n" + "As a result, the menu may not be displayed correctly at the assigned pages.\r\n\r\n" +
                            "Please recompile the menu project to correct the problem.\r\n";
   
        if (LKGeneric.checkFileExist(menuProjectFile) != true)
        {
            fName = ""; 	
            throw new Exception(menuProjectFileNotFoundMsg + menuProjectFile + addOnMsg);
        }
      
        if (LKGeneric.checkFileExist(menuPathHighlighterFile) != true)
            throw new Exception(imageNotFoundMsg + menuPathHighlighterFile  + addOnImageMsg);

 
   }


   /**
    * The first indexOf finds the marker, the second its opening quote, and the third the closing
    * quote; start is then moved past the opening quote. For awmLibraryPath='/lib/' this yields
    * "/lib/", which is trimmed to "lib".
    */
   private String getScriptLibRelPath(String templateFileHTMLString)
   {
         int startScriptRefine, endScriptRefine;
         startScriptRefine = templateFileHTMLString.indexOf("awmLibraryPath='");
         startScriptRefine = templateFileHTMLString.indexOf("'",startScriptRefine+1);
         endScriptRefine = templateFileHTMLString.indexOf("'",startScriptRefine+1);
         startScriptRefine++;
         
      return trimSlashes(templateFileHTMLString.substring(startScriptRefine, endScriptRefine));   
   }
   
   /**
    * Same quote-walking as getScriptLibRelPath, applied to the awmImagesPath marker.
    */
   private String getScriptImgRelPath(String templateFileHTMLString)
   {
         int startScriptRefine, endScriptRefine;
         startScriptRefine = templateFileHTMLString.indexOf("awmImagesPath='");
         startScriptRefine = templateFileHTMLString.indexOf("'",startScriptRefine+1);
         endScriptRefine = templateFileHTMLString.indexOf("'",startScriptRefine+1);
         startScriptRefine++;
         
      return trimSlashes(templateFileHTMLString.substring(startScriptRefine, endScriptRefine));   
   }   
   
   
   /**
    * Any exception ends the work with a warning, and assets registered before the failure stay
    * registered. disregardTestBuild is passed on as the publish-mode flag of checkAwmLibraryBuild.
    */
   private void addAllAssets(boolean disregardTestBuild)
   {
      String tempProjectFileFullPath, tempProjectFile;
      String[] folderFileNamePair;
      
   	   
      // A fresh list, so scanDirectoryFileFound appends only this pass's IDs.
      vOtherAssets = new Vector();    
   
      folderFileNamePair = LKGeneric.extractPath(fName);
      tempProjectFileFullPath = folderFileNamePair[0];
      tempProjectFile = folderFileNamePair[1];

      try
      {
            checkFileExistance(addTrailingBackSlash(tempProjectFileFullPath) +
                                         tempProjectFile,
                                         addTrailingBackSlash(tempProjectFileFullPath) +
                                         "awmmenupath.gif");
            checkAwmLibraryBuild(addTrailingBackSlash(tempProjectFileFullPath) +
                                         tempProjectFile,
                                         disregardTestBuild);
      
         // The script and the highlight image are both registered under "/", the root of the asset
         // location.
         iScriptID = MyAssetManager.AddAsset(addTrailingBackSlash(tempProjectFileFullPath) + tempProjectFile, AWMASSETTYPE, "/");
         iImageID = MyAssetManager.AddAsset(addTrailingBackSlash(tempProjectFileFullPath) + "awmmenupath.gif", AWMASSETTYPE, "/");
            
         String templateFileHTMLString;
         String jsLibRelPath, imageFolderRelPath;
      
         // The script's text supplies the library and image folders, both relative to the script's
         // own folder.
         templateFileHTMLString = LKGeneric.getHTMLString(addTrailingBackSlash(tempProjectFileFullPath) + tempProjectFile); 
      
         jsLibRelPath = getScriptLibRelPath(templateFileHTMLString);
         imageFolderRelPath = getScriptImgRelPath(templateFileHTMLString);
      
         scanDirectory(new File(addTrailingBackSlash(tempProjectFileFullPath) + jsLibRelPath),jsLibRelPath,0);
         // When both markers name the same folder it is scanned only once, so no file is
         // registered twice.
         if (imageFolderRelPath.compareTo(jsLibRelPath) != 0)
            scanDirectory(new File(addTrailingBackSlash(tempProjectFileFullPath) + imageFolderRelPath),imageFolderRelPath,0);
      }
      catch (Exception  e)
      {
         new DMessageBox().Warning(e.getMessage());
      }
   }
   
   /**
    * The script must contain "var awmLibraryBuild". Without it, publish mode (from onPublish)
    * shows a warning, while insertion mode (from presentManager) also clears fName so the menu is
    * not inserted. Both modes throw the message.
    */
   private void checkAwmLibraryBuild(String menuProjectFile, boolean publishMode) throws Exception
   {
   	    String msg;
   	    
           String ownAWMenu_HTMLString = LKGeneric.getHTMLString(menuProjectFile);
           if (ownAWMenu_HTMLString.indexOf("var awmLibraryBuild") == -1)
           {
                if (publishMode)
                {
                  msg = "CyleNix Component Warning!"+
                        "\r\n\r\n" +
           			    "The following menu is compiled with an older version of CyleNix:"+
           	            "\r\n\r\n" +
           	            menuProjectFile +
           	            "\r\n\r\n" +
           	            "Certain improvements have been made to the current component\r\n" +
           	            "that require a new compilation of the menu."+
           	            "\r\n\r\n" +
           	            "Please use the current version of CyleNix (v3.1.524 or above)\r\nto open the associated menu project and re-compile it."+
           	            "\r\n\r\n" +
           	            "The menu will not be displayed properly without re-compilation.\r\n";
                        
                } 
                else
                {
                    msg = "Selected menu cannot be inserted!"+
                          "\r\n\r\n" +
                          "The selected menu is compiled with an older version of CyleNix."+
           	              "\r\n\r\n" +
           	              "Certain improvements have been made to the current component\r\n" +
           	              "that require a new compilation of the menu."+
           	              "\r\n\r\n" +
           	              "Please use the current version of CyleNix (v3.1.524 or above)\r\nto open the associated menu project and re-compile it."+
           	              "\r\n\r\n" +
           	              "The selected menu cannot be inserted into the page without re-compilation.\r\n";
                        
                    fName = "";
                }
                  
           		throw new Exception(msg);
            }
   }
   
   
   
   
   private void safeRemoveAsset(int assetID)
   {
   
      MyAssetManager.RemoveAsset(assetID);
   
   }
   
   /**
    * An ID of -1 means nothing was registered. The IDs are set back to -1 and the list to null
    * afterwards, so a second call removes nothing.
    */
   private void removeAllAssets()
   {
      // -1 marks a slot with nothing registered.
      if (iScriptID != -1)
         safeRemoveAsset(iScriptID);
      
      if (iImageID != -1)
         safeRemoveAsset(iImageID);
      iScriptID = -1;
      iImageID = -1;
      
      if (vOtherAssets != null)
      {
         for (int i = 0; i < vOtherAssets.size(); i++)
         {   
           int assetID = ((Integer)vOtherAssets.elementAt(i)).intValue();
      	     if (assetID != -1)
              safeRemoveAsset(assetID);
         }
         vOtherAssets = null;
      }
   }
   /**
    * Copies the script, the image and every scanned file, skipping IDs of -1; does nothing for the
    * list while it is null.
    */
   private void copyAllAssets()
    {
      
       if (iScriptID != -1) 
          MyAssetManager.CopyAsset(iScriptID);
       
       if (iImageID != -1)
          MyAssetManager.CopyAsset(iImageID);
       
       if (vOtherAssets == null)
          return;
       
       int oAssetID;
       for (int i = 0; i < vOtherAssets.size(); i++)
       {
           oAssetID = ((Integer)vOtherAssets.elementAt(i)).intValue();
      	  if (oAssetID != -1)
             MyAssetManager.CopyAsset(oAssetID);
       }
       
    }
   
   

   
   
   
   /**
    * Compares the full path with every other CyleNix component returned for a new DNode,
    * excluding this instance.
    */
   private boolean isAnotherComponentWithSameName(String fullComponentPath)
   {
   
      DNode dnode = new DNode();
      ComponentInfo ci =  new ComponentInfo();
      ComponentData placedComponents[] = ci.getPlacedComponents(FusionAttributes.PAGE_VIEW_COMPONENT.intValue(),dnode); 
      
      for (int i=0;i<placedComponents.length;i++)
      {
         ComponentData cd = placedComponents[i];
      	
         // The name must match this class's full name, because the instance is cast to CyleNixCmp
         // next.
         if (cd.getComponentName().compareTo("CyleNix.CyleNixCmp") == 0) 
         {
            CyleNixCmp awmc =  (CyleNixCmp) cd.getInstance();
            if ((awmc != this)  && (fullComponentPath.compareTo(awmc.fName) == 0) )
         	   return true;
         	      
         }
      }
      
      return false;

   }
   
   /**
    * Every placed instance whose fName equals oldName is switched to newName, this one included.
    */
   private void replaceAWMNameInComponents(String oldName, String newName)
   {
      
      ComponentInfo ci =  new ComponentInfo();
      ComponentData placedComponents[] = ci.getPlacedComponents(FusionAttributes.PAGE_VIEW_COMPONENT.intValue()); 
      
      for (int i=0;i<placedComponents.length;i++)
      {
         ComponentData cd = placedComponents[i];
      	
         if (cd.getComponentName().compareTo("CyleNix.CyleNixCmp") == 0) 
         {
            CyleNixCmp awmc =  (CyleNixCmp) cd.getInstance();
            if ((oldName.compareTo(awmc.fName) == 0))
         	   awmc.fName = newName;
         	      
         }
      }
      
   }
   /**
    * Returns false when another instance uses a script with the same file name in a different
    * folder, e.g. "C:\a\menu.js" against "C:\b\menu.js". The same folder and name passes here, and
    * the file-name comparison is case-sensitive.
    */
   private boolean isNameValid(String fullComponentPath)
   {
      ComponentInfo ci =  new ComponentInfo();
      ComponentData placedComponents[] = ci.getPlacedComponents(FusionAttributes.PAGE_VIEW_COMPONENT.intValue()); 
      
      for (int i=0;i<placedComponents.length;i++)
      {
         ComponentData cd = placedComponents[i];
         if (cd.getComponentName().compareTo("CyleNix.CyleNixCmp") == 0) 
         {
            CyleNixCmp awmc =  (CyleNixCmp) cd.getInstance();
            if (awmc != this)
            {
               String [] fileA = LKGeneric.extractPath(awmc.fName);
               String [] fileB = LKGeneric.extractPath(fullComponentPath);
            	   
               if ((fileA[0].compareTo(fileB[0]) != 0) && (fileA[1].compareTo(fileB[1]) == 0))
                  return false;
            }
         }
      }
      
      return true;  
   }
   
   
   /**
    * A cancelled dialog (null or "") returns with fName and the assets left as they were. A
    * rejected choice clears fName.
    */
   private void presentManager()
   {
      
  
   	  String filt ="Menus compiled with CyleNix (*.js)|*.js";	    
   	  String retPath = new NFileDialog().showFileDlg(true,filt);
   	  
   	  if (retPath == null || retPath.compareTo("") == 0)
         return;
   	         
      // The same-page check runs before the site-wide check, so a duplicate on this page gets its
      // own message.
      if (isAnotherComponentWithSameName(retPath))
      {
           new DMessageBox().Warning("Menu cannot be inserted.\r\n\r\nYou already use the same menu inside this page.\r\nYou can insert multiple menus in the same page only if they are compiled under different names.");
           
           fName = "";
           return;
      }
      
      if (!isNameValid(retPath))
      {      	    
      	  new DMessageBox().Warning("Menu cannot be inserted.\r\n\r\nYour site already uses another menu under the same name.\r\nPlease compile this menu under a different name in order to use it.");
      	  
           fName = "";
           return;
      }
             
      // Old assets are removed before the new ones are added, so a previously chosen menu's files
      // do not stay registered.
      fName = retPath;
      removeAllAssets();
      addAllAssets(false);
   }

   /**
    * Stores the asset manager, which every later asset call needs. The returned string is this
    * component's name.
    */
   public String onInstall(DAssetManager assetManager, String referrer)
   {
      MyAssetManager = assetManager;
      return "CyleNix Component";




   }
   
   public void onDrop(DLayout surface, DRect r, int action)
   {

      try 
      {
         // Only action 1 opens the chooser; every other action is ignored.
         if (action != 1)
        	return;

        presentManager();
        // fName stays "" when the user cancels on a fresh drop or the choice is rejected, so no
        // placeholder is added.
        if (fName.compareTo("") == 0)
            return;
        
        fDesignModePicture = new DDrawPicture();
        fDesignModePicture.SetPositionRect(r.getLeft(),r.getTop(),r.getRight(),r.getBottom());
        fDesignModePicture.setStretch(2);

        // The placeholder image is loaded from the component's own code base.
        fDesignModePicture.setImageFile(fDesignModePicture.getCodeBase()+"\\"+kDesignModePictureName);
        surface.AddObject(fDesignModePicture);
      }  
      catch(Exception e) 
      {
         new DMessageBox().Warning(e.getMessage());
      }
   }
  
   public void onInspect(CStringArray pCaptions, CStringArray pTypes)
   {
      
         // Captions and types are paired by the order of the Set calls, so they must stay in step.
         pCaptions.Set(kOpenPropertyName);
         pTypes.Set("Set(|)");
        
         pCaptions.Set(kPathPropertyName);
         pTypes.Set("String");
        
         pCaptions.Set(kNamePropertyName);
         pTypes.Set("String");
   }
  
   public String PropertyListener(String caption, String value, int reason, int buttonState, IDInspector inspector)
   {
         String [] folderFileNamePair;
         
         // For reason 1 the path or name property shows a part of fName, e.g. "C:\m\menu.js" gives
         // "C:\m\" and "menu.js". For any other reason the browse caption opens the chooser.
         // Everything else returns "".
         if (reason == 1)
         {
            if (caption.compareTo(kPathPropertyName) == 0)
            {
               folderFileNamePair = LKGeneric.extractPath(fName);
               return folderFileNamePair[0];
            }
            if (caption.compareTo(kNamePropertyName) == 0)
            {
               folderFileNamePair = LKGeneric.extractPath(fName);
               return folderFileNamePair[1];
            }
         }   
         else
        {
         	   if (caption.compareTo(kOpenPropertyName) == 0)
               presentManager();
        	    
        }
          return "";  
   }

   /**
    * Compares the last three characters without regard to case, so "menu.JS" gives "menu". A name
    * of three characters or fewer is compared whole.
    */
   private String removeTrailingJS(String scriptName)
   {
      String tempStr;
      tempStr = scriptName.toLowerCase();
      
   	   if (tempStr.length() > 3) tempStr = tempStr.substring(tempStr.length() - 3);
   	   
      if (tempStr.compareTo(".js") == 0)
      {
         return scriptName.substring(0,scriptName.length() - 3);   
      }
      else
         return scriptName;
        
   }
   
   
   /**
    * Skips the first line, returns the second with one surrounding quote removed from each end,
    * and returns the third as read. An IOException is turned into a message naming the project
    * file.
    */
   public static String [] extractScriptFileFromAWM(String strAwmenuAWM) throws Exception
   {
   	  BufferedReader in = null;
   	  
      try {
         String[] strings = new String[2];
         in = new BufferedReader( new FileReader(strAwmenuAWM));
         
         in.readLine();
   		   
         strings[0] = in.readLine();
   		  
         if (strings[0].charAt(0) == '"')
            strings[0] = strings[0].substring(1);
   	    	
         if (strings[0].charAt(strings[0].length()-1) == '"')
            strings[0] = strings[0].substring(0,strings[0].length()-1);
   	    	
         strings[1] = in.readLine();
         
        	         
         return strings;
      }
      catch (IOException  e)
      {throw new Exception("The following CyleNix project could not be found:\r\n"+
                           strAwmenuAWM+"\r\n" +
   			               "As a result, the menu will not be displayed at the assigned pages.\r\n" +
   			               "When you re-publish please make sure that the CyleNix project is located at the specified folder.");}
      finally
      {
         // The reader is closed on every path once it was opened.
         if (in != null)
            in.close();
      }
      
   }

   /**
    * Assets are re-registered in publish mode, so a script without the build marker only warns.
    * The tags are then built only when fName names a readable file.
    */
   public void onPublish(DAssetManager assetManager, int level)
   {
      try
      {

         removeAllAssets();  
         addAllAssets(true);
          
        
         String scriptName = "";

         if  (fName.compareTo("") != 0 && (LKGeneric.checkFileExist(fName))==true)
         {

          String [] folderPath = LKGeneric.extractPath(fName);
          // For "C:\m\menu.js" the script name is "menu", which is the form the anchor id carries.
          scriptName = removeTrailingJS(folderPath[1]);

            
            String strScriptLink = MyAssetManager.GetAssetLocation(iScriptID, 0, 0);  
            String strImageLink = MyAssetManager.GetAssetLocation(iImageID, 0, 0);
            
            // AWMPublishing.extractInfoTags finds CyleNixTag first and then the two path tags
            // after it. It skips two characters after each tag name, so each name must be followed
            // directly by ='.
            String strTagsAWMi = " CyleNixTag='" + folderPath[1] + "' AWMJSPATH='" + strScriptLink + "' AWMIMGPATH='" + strImageLink + "'";
            int pos;
            
            
            String strStabHolder = "<style type='text/css'>.awmAnchor {position:relative;z-index:0}</style><span id='__1__' class='awmAnchor'>&nbsp;</span>";
            
            // pos+5 skips the five-character placeholder, giving the id 'awmAnchor-menu'.
            // AWMPublishing.addMenuStab reads the text from "awmAnchor-" up to the next quote to
            // recover "menu".
            pos = strStabHolder.indexOf("__1__");
            strStabHolder = strStabHolder.substring(0,pos) +"awmAnchor-" + scriptName + strStabHolder.substring(pos+5);
            
            
            // The picture's output and the tags end up inside one HTML comment, and only the
            // anchor span after "-->" stays live in the page.
            fDesignModePicture.setHTMLBefore("<!--");
            fDesignModePicture.setHTMLAfter(strTagsAWMi + "-->" + " " + strStabHolder);
         }  
      }
      catch (Exception ex)
      {
       new DMessageBox().Warning(ex.getMessage());
      }
        
        
   }
  
   
   /**
    * Copies all assets registered for this instance.
    */
   public void onCopy()
   {
      copyAllAssets();
   }
  
   /**
    * Unregisters all assets first, while the manager is still set, and then drops the manager.
    */
   protected void onFinalize()
   {
      removeAllAssets();
      MyAssetManager = null;
   }
   
  
   /**
    * Set only by onInstall.
    */
   private DAssetManager MyAssetManager = null;
   /**
    * -1 until addAllAssets registers the script or image, and reset to -1 by removeAllAssets.
    */
   private int iScriptID = -1;
   private int iImageID = -1; 
   /**
    * null until addAllAssets runs, and null again after removeAllAssets.
    */
   private Vector vOtherAssets = null;
}
