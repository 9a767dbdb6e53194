/*
 * Lets a Swing file chooser list folders for browsing, and otherwise only files ending in ".frm".
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

class FRMFileFilter extends FileFilter {

  public boolean accept(File f) {
    if (f.isDirectory()) return true;
    // The match is case-sensitive, so a name ending in ".FRM" is rejected.
    if (f.getName().endsWith(".frm")) return true;
    return false;
  }

  public String getDescription() {
    return "MRM Formal Description";
  }
}
