/*
 * Keeps a sparse matrix as three parallel Vectors holding the row index, column index and rate of
 * each entry, and shows them to a Swing table as three editable columns. Entries come from
 * addLine, from cell edits through setValueAt, or from load, which reads one "from to rate" triple
 * per text line of a file the user picks. check is meant to run before the data is used, and
 * returns the first problem as a message or null when every entry passes. Each mutator sets the
 * dirty flag, which callers read with isDirty and reset with setDirty.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * manages a user interface for a sparse matrix
 */

public class UMatrix extends AbstractTableModel {
  /**
   * from, to and rate are parallel, so index i in each describes one entry; every add or remove
   * has to touch all three to keep them the same length.
   */
  Vector from = new Vector();

  Vector to = new Vector();

  Vector rate = new Vector();

  /**
   * Next default indices for addLine(); starting at 0 and 1 makes the first default entry 0 to 1,
   * then 1 to 2, so no default row is a self-transition.
   */
  int maxstate1 = 0;

  int maxstate2 = 1;

  String label = "";

  String name = "";

  boolean dirty = false;

  public UMatrix(String n, String l) {
    name = n;
    label = l;
  }

  /**
   * Appends the entry exactly as given and leaves the default counters as they are.
   */
  public void addLine(int fr, int t, double r) {
    from.add(new Integer(fr));
    to.add(new Integer(t));
    rate.add(new Double(r));
    dirty = true;
  }

  public void addLine() {
    from.add(new Integer(maxstate1++));
    to.add(new Integer(maxstate2++));
    rate.add(new Double(1.0));
    dirty = true;
  }

  /**
   * Walks the three iterators in lockstep, which depends on the Vectors having equal lengths, and
   * stops at the first bad entry; a zero rate passes because only r < 0 is rejected.
   */
  public String check() {
    Iterator i = rate.iterator();
    Iterator j = from.iterator();
    Iterator k = to.iterator();
    double r;
    int f;
    int t;
    while (i.hasNext()) {
      r = ((Double) (i.next())).doubleValue();
      f = ((Integer) (j.next())).intValue();
      t = ((Integer) (k.next())).intValue();
      if (f == t)
        return name + ": self-transitions are not allowed! (from " + f
            + " to " + t + ")";
      if (r < 0)
        return name + ": negative rates are not allowed! (from " + f
            + " to " + t + ")";
    }
    return null;
  }

  public void clear() {
    from.clear();
    to.clear();
    rate.clear();
    dirty = true;
  }

  /**
   * Out-of-range indices such as -1 are ignored, and nothing changes.
   */
  public void delLine(int i) {
    if (i >= 0 && i < from.size()) {
      from.remove(i);
      to.remove(i);
      rate.remove(i);
      dirty = true;
    }
  }

  @Override
  public int getColumnCount() {
    return 3;
  }

  @Override
  public String getColumnName(int i) {
    if (i == 0)
      return "From";
    if (i == 1)
      return "To";
    if (i == 2)
      return label;
    return null;
  }

  @Override
  public int getRowCount() {
    return from.size();
  }

  @Override
  public Object getValueAt(int row, int col) {
    if (col == 0)
      return from.elementAt(row);
    if (col == 1)
      return to.elementAt(row);
    if (col == 2)
      return rate.elementAt(row);
    return null;
  }

  @Override
  public boolean isCellEditable(int r, int c) {
    return (true);
  }

  public boolean isDirty() {
    return dirty;
  }

  public void load() {
    int linenum;
    int toknum;
    int stfrom;
    int stto;
    double strate;
    BufferedReader file;
    String line;
    StringTokenizer tk;
    // The characters in delim separate tokens; '>' is one of them but '-' is not, so "->" is
    // replaced first: "3->4 0.5" becomes "3 4 0.5", whereas without the replacement it would split
    // into "3-" and "4".
    String delim = new String(" \n\r\t,;:(){}[]_><=");
    // Asks only when the table already holds rows; any answer other than OK cancels the load.
    if ((getRowCount() > 0)
        && (JOptionPane
            .showConfirmDialog(null,
                "When reading a file, the current matrix content will be lost!\n Are you sure to continue?") != JOptionPane.OK_OPTION))
      return;
    JFileChooser chooser = new JFileChooser();
    int returnVal = chooser.showOpenDialog(null);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      // Clearing happens only after a file is chosen, so cancelling the chooser keeps the old
      // content.
      clear();
      try {
        String fname = chooser.getSelectedFile().getAbsolutePath();
        file = new BufferedReader(new FileReader(fname));
        line = file.readLine();
        linenum = 1;
        while (line != null) {
          // Tokens after the third are ignored, and a blank line throws NoSuchElementException,
          // which ends the read.
          tk = new StringTokenizer(line.replace("->", " "), delim);
          // toknum counts which of the three tokens was being parsed, so the error dialog can
          // point to it.
          toknum = 1;
          try {
            stfrom = Integer.parseInt(tk.nextToken());
            toknum++;
            stto = Integer.parseInt(tk.nextToken());
            toknum++;
            strate = Double.parseDouble(tk.nextToken());
            addLine(stfrom, stto, strate);
          }
          catch (NoSuchElementException ex1) {
            JOptionPane.showMessageDialog(null, "In line " + linenum + ": "
                + ex1.toString(), "Error reading file",
                JOptionPane.ERROR_MESSAGE);
            // Reading stops at the first bad line, and the entries read before it stay in the
            // matrix.
            break;
          }
          catch (NumberFormatException ex2) {
            JOptionPane.showMessageDialog(null, "In line " + linenum
                + ", token " + toknum + ": " + ex2.toString(),
                "Error reading file", JOptionPane.ERROR_MESSAGE);
            break;
          }
          linenum++;
          line = file.readLine();
        }
        file.close();
      }
      catch (IOException ex) {
        JOptionPane.showMessageDialog(null, ex.toString(),
            "Error reading file", JOptionPane.ERROR_MESSAGE);
      }
      // Set even when reading failed, because clear() has already discarded the old content.
      dirty = true;
    }
  }

  public void setDirty(boolean d) {
    dirty = d;
  }

  /**
   * Parses the text of val; on a bad number a dialog is shown and both the cell and the dirty flag
   * stay unchanged; an index typed at or above a counter lifts it, so typing 7 sets the next
   * default to 8.
   */
  @Override
  public void setValueAt(Object val, int row, int col) {
    int ival;
    try {
      if (col == 0) {
        ival = Integer.parseInt(val.toString());
        from.setElementAt(new Integer(ival), row);
        if (ival >= maxstate1)
          maxstate1 = ival + 1;
      }
      else if (col == 1) {
        ival = Integer.parseInt(val.toString());
        to.setElementAt(new Integer(Integer.parseInt(val.toString())), row);
        if (ival >= maxstate2)
          maxstate2 = ival + 1;
      }
      else if (col == 2) {
        rate.setElementAt(new Double(Double.parseDouble(val.toString())), row);
      }
    }
    catch (NumberFormatException ex) {
      JOptionPane.showMessageDialog(null, ex.toString(), "Bad number format!",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    dirty = true;
  }

}
