/*
 * Tests CyleNixCmp and AWMPublishing by running them through Site, on compiled menu folders built
 * under a JUnit temporary folder. A test answers the component's file dialog by putting a path on
 * standard input, and reads its warnings from standard output, which is captured. Site.drop places
 * a component on a page, publish writes the pages and then runs the publish component, and
 * copyAssets shows which files are registered as assets at that moment. Both streams are swapped
 * per test and put back afterwards, so answers and printed text never carry over into another
 * test.
 */
package CyleNix;

import static org.junit.jupiter.api.Assertions.*;

import com.netobjects.nfc.api.PublishGen;
import com.netobjects.nfc.api.Site;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the components as the stand-in host does, on menus made in a temporary folder. */
class CyleNixCmpTest
{
   /**
    * BUILD is a menu script that declares a library build; OLD_BUILD lacks that line, and the
    * tests use it where a drop should be refused or a publish should warn about an older version.
    */
   static final String BUILD = "var awmLibraryBuild=1;\nvar awmLibraryPath='/awmlib/';\nvar awmImagesPath='/awmimages/';\n";
   static final String OLD_BUILD = "var awmLibraryPath='/awmlib/';\nvar awmImagesPath='/awmimages/';\n";
   /**
    * Paths relative to a menu folder; menu() writes each file with its own path as the content,
    * and the published sets are compared against these names.
    */
   static final Set<String> ASSETS = Set.of("awmmenupath.gif", "awmlib/a.js", "awmlib/sub/b.js", "awmimages/i.gif");

   @TempDir Path dir;
   /**
    * Collects everything printed since the last call to printed(), including the Warning lines
    * from DMessageBox.
    */
   final ByteArrayOutputStream printed = new ByteArrayOutputStream();
   final PrintStream stdout = System.out;
   final InputStream stdin = System.in;

   @BeforeEach void capture() { System.setOut(new PrintStream(printed, true)); }
   @AfterEach void restore() { System.setOut(stdout); System.setIn(stdin); }

   /**
    * Gives the captured text and clears it, so each call sees only what was printed after the
    * previous call; a bare call throws away output the test does not check.
    */
   String printed()
   {
      String s = printed.toString();
      printed.reset();
      return s;
   }

   Path write(Path file, String text) throws Exception
   {
      Files.createDirectories(file.getParent());
      return Files.writeString(file, text);
   }

   /** A compiled menu with awmmenupath.gif, a library folder with a subfolder and an images folder. */
   Path menu(String folder, String name) throws Exception
   {
      Path m = dir.resolve(folder);
      for (String asset : ASSETS)
         write(m.resolve(asset), asset);
      return write(m.resolve(name), BUILD);
   }

   /** Answers the next file dialog. */
   void answer(Object path)
   {
      // NFileDialog reads exactly one line, so each answer serves one dialog; an empty path reads
      // as a cancelled dialog.
      System.setIn(new ByteArrayInputStream((path + "\n").getBytes()));
   }

   CyleNixCmp drop(Site site, String page, Object path) throws Exception
   {
      answer(path);
      // Site.drop gives null when nothing was placed, and the cast lets that null through.
      return (CyleNixCmp) site.drop(page);
   }

   Set<String> published(Site site, String folder) throws Exception
   {
      Path out = dir.resolve(folder);
      // Copies into a new folder so that the set lists only the assets registered now, and not
      // files left by an earlier call.
      site.copyAssets(out.toFile());
      try (Stream<Path> files = Files.walk(out))
      {
         return files.filter(Files::isRegularFile).map(f -> out.relativize(f).toString()).collect(Collectors.toSet());
      }
   }

   Set<String> with(String menu)
   {
      return Stream.concat(ASSETS.stream(), Stream.of(menu)).collect(Collectors.toSet());
   }

   @Test void dropRegistersTheMenuAndInspectsIt() throws Exception
   {
      Path one = menu("m", "one.js"), two = menu("n", "two.js");
      Site site = new Site();
      CyleNixCmp c = drop(site, "index.html", one);
      assertNotNull(c, "the placeholder picture is on the page");
      // Reason 1 with an empty value reads a property; the path is the menu's folder with a
      // trailing separator.
      assertEquals(dir.resolve("m") + File.separator, c.PropertyListener(CyleNixCmp.kPathPropertyName, "", 1, 0, null));
      assertEquals("one.js", c.PropertyListener(CyleNixCmp.kNamePropertyName, "", 1, 0, null));
      assertEquals(with("one.js"), published(site, "a"));

      answer(two);
      // Reason 0 reopens the dialog, and the component switches to the menu just answered;
      // afterwards only two.js appears with the shared assets, so one.js is no longer registered.
      c.PropertyListener(CyleNixCmp.kOpenPropertyName, "", 0, 0, null);
      assertEquals(with("two.js"), published(site, "b"));
   }

   @Test void publishPutsEachMenuRightAfterTheBodyTag() throws Exception
   {
      // two.js shares folder m and its assets with one.js.
      Path one = menu("m", "one.js"), two = write(dir.resolve("m/two.js"), BUILD);
      Site site = new Site();
      drop(site, "index.html", one);
      drop(site, "index.html", two);
      drop(site, "about.html", one);
      Vector<String> pages = site.publish(dir.resolve("out").toFile());

      // One menu's block, where %1$s is the script name without .js; on index.html the block for
      // two, dropped later, is expected before the block for one.
      String code = "\r\n<!-- DO NOT MOVE! .*\r\n<!-- \\*+ BEGIN CYLENIX CODE FOR %1$s \\*+ -->\r\n"
         + ".*src='awmmenupath.gif'.*<script src='%1$s.js'.*\r\n<!-- \\*+ END CYLENIX CODE FOR %1$s \\*+ -->";
      // Site ends each page with println, so the line separator depends on the platform.
      String end = "</body></html>" + Pattern.quote(System.lineSeparator());
      assertTrue(Pattern.matches("<html><body>" + String.format(code, "two") + String.format(code, "one")
         + "<!--<img [^>]*Fusion_placeholder.gif\"> CyleNixTag='one.js'.*awmAnchor-one'.*CyleNixTag='two.js'.*awmAnchor-two'.*" + end,
         Files.readString(Path.of(pages.get(0)))));
      assertTrue(Pattern.matches("<html><body>" + String.format(code, "one") + "<!--.*awmAnchor-one'.*" + end,
         Files.readString(Path.of(pages.get(1)))));
      assertTrue(Files.exists(dir.resolve("out/two.js")));

      // Upper-case names and a non-ASCII title check that addMenuStab still puts the block
      // directly after <body>.
      String anchor = "<!-- CyleNixTag='ONE.JS' AWMJSPATH='ONE.JS' AWMIMGPATH='awmmenupath.gif'--><span id='awmAnchor-ONE'>";
      assertTrue(new AWMPublishing().addMenuStab("a.html", "<title>Straße</title><body>" + anchor)
         .startsWith("<title>Straße</title><body>\r\n<!-- DO NOT MOVE!"));
   }

   @Test void aCopyKeepsTheAssetsThatFinalizeRemoves() throws Exception
   {
      Path one = menu("m", "one.js"), two = write(dir.resolve("m/two.js"), BUILD);
      Site site = new Site();
      CyleNixCmp c1 = drop(site, "index.html", one), c2 = drop(site, "about.html", two);
      // The copy adds a user to each of one's assets, so finalizing c1 leaves them registered,
      // while finalizing c2 removes two.js.
      c1.onCopy();
      write(one, OLD_BUILD);
      site.publish(dir.resolve("p").toFile());
      c1.onFinalize();
      c2.onFinalize();
      Set<String> assets = published(site, "out");
      assertTrue(assets.contains("one.js"));
      assertFalse(assets.contains("two.js"));
   }

   @Test void readsTheMenuProjectFile() throws Exception
   {
      // The second line loses its quotes and the third is given as it stands.
      Path awm = write(dir.resolve("menu.awm"), "[project]\n\"C:\\site\\menu.js\"\n\"third\"\n");
      assertArrayEquals(new String[] { "C:\\site\\menu.js", "\"third\"" }, CyleNixCmp.extractScriptFileFromAWM(awm.toString()));
      Exception e = assertThrows(Exception.class, () -> CyleNixCmp.extractScriptFileFromAWM(dir.resolve("none.awm").toString()));
      assertTrue(e.getMessage().contains("could not be found"));
   }

   @Test void refusedDropsPlaceNothing() throws Exception
   {
      // Same script name as one, but in another folder.
      Path one = menu("m", "one.js"), other = menu("n", "one.js");
      Path old = write(dir.resolve("m/old.js"), OLD_BUILD);
      Site site = new Site();
      // A cancelled dialog places nothing and prints no warning.
      assertNull(drop(site, "index.html", ""));
      assertFalse(printed().contains("Warning"));
      assertNotNull(drop(site, "index.html", one));
      // Each row gives the page, the answered path and a part of the expected warning.
      String[][] refusals = {
         { "index.html", one.toString(), "You already use the same menu inside this page" },
         { "about.html", other.toString(), "Your site already uses another menu under the same name" },
         { "about.html", dir.resolve("m/none.js").toString(), "compiled menu cannot be found" },
         { "about.html", old.toString(), "Selected menu cannot be inserted" } };
      for (String[] r : refusals)
      {
         printed();
         assertNull(drop(site, r[0], r[1]), r[2]);
         assertTrue(printed().contains(r[2]), r[2]);
      }
   }

   @Test void dropWarnsButPlacesAMenuWithMissingParts() throws Exception
   {
      // Folder g has no image; folder l has the image but no library folder, and both menus are
      // still placed.
      Path noImage = write(dir.resolve("g/one.js"), BUILD);
      Path noLibrary = write(dir.resolve("l/two.js"), BUILD);
      write(dir.resolve("l/awmmenupath.gif"), "gif");
      Site site = new Site();
      assertNotNull(drop(site, "index.html", noImage));
      assertTrue(printed().contains("required image file cannot be found"));
      assertNotNull(drop(site, "index.html", noLibrary));
      assertTrue(printed().contains("compiled menu folder could not be found"));
   }

   @Test void publishErrors() throws Exception
   {
      Path one = menu("m", "one.js"), two = write(dir.resolve("m/two.js"), BUILD);
      Site site = new Site();
      drop(site, "index.html", one);
      drop(site, "about.html", two);
      // Changing the menus after the drop makes publish warn, yet it still writes every page;
      // about.html loses its tag.
      write(one, OLD_BUILD);
      Files.delete(two);
      printed();
      Vector<String> pages = site.publish(dir.resolve("out").toFile());
      String warnings = printed();
      assertTrue(warnings.contains("compiled with an older version"));
      assertTrue(warnings.contains("compiled menu cannot be found"));
      assertTrue(Files.readString(Path.of(pages.get(0))).contains("BEGIN CYLENIX CODE FOR one"));
      assertFalse(Files.readString(Path.of(pages.get(1))).contains("CyleNixTag"));

      String anchor = "<!-- CyleNixTag='one.js' AWMJSPATH='one.js' AWMIMGPATH='awmmenupath.gif'--><span id='awmAnchor-one'>&nbsp;</span>";
      // Upper-case BODY with an attribute, a page with no body tag, and an anchor with no tag
      // comment.
      Path a = write(dir.resolve("p/a.html"), "<html><BODY class='x'>" + anchor + "</BODY></html>");
      Path b = write(dir.resolve("p/b.html"), "<html>" + anchor + "</html>");
      Path untagged = write(dir.resolve("p/c.html"), "<body><span id='awmAnchor-one'>&nbsp;</span></body>");
      PublishGen gen = new PublishGen();
      // The missing body tag in b cancels the publish, after a has been rewritten; the untagged
      // page is left unchanged.
      new AWMPublishing().onPostPublish(new Vector<>(List.of(a.toString(), untagged.toString(), b.toString())), gen);
      assertTrue(gen.isCancelled());
      assertTrue(printed().contains("Cannot find <BODY> tag in " + b));
      assertTrue(Files.readString(a).startsWith("<html><BODY class='x'>\r\n<!-- DO NOT MOVE!"));
      assertEquals("<body><span id='awmAnchor-one'>&nbsp;</span></body>", Files.readString(untagged));
   }
}
