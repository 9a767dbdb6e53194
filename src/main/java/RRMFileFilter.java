import java.io.File;

import javax.swing.filechooser.FileFilter;

class RRMFileFilter extends FileFilter {
  //Accept all directories and all .rrm files.
  public boolean accept(File f) {
    return f.isDirectory()||f.getName().endsWith(".rrm");
  }

  //The description of this filter
  public String getDescription() {
    return "MRM Raw Description";
  }
}
