import java.io.File;

import javax.swing.filechooser.FileFilter;

class MRWFileFilter extends FileFilter {
  /**
   * Directories pass so the user can browse into them. The suffix test is case-sensitive, so
   * ".MWS" is rejected.
   */
  public boolean accept(File f) {
    return f.isDirectory() || f.getName().endsWith(".mws");
  }
  
  public String getDescription() {
    return "MRMSolve Workspace File";
  }  
}
