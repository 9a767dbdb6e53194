/*
 * Keeps a sparse vector as two parallel Vectors of state index and value, and shows them to a
 * Swing table as two editable columns. Entries come from addLine, from setValueAt cell edits, or
 * from load, which reads one "state value" pair per line of a file the user picks. check rejects
 * negative values and returns the first problem as a message, or null when all pass. Each mutator
 * sets the dirty flag, which isDirty reports and setDirty resets.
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
 * manages a user interface for a sparse vector
 */

public class UVector extends AbstractTableModel {
  /**
   * state and val are parallel, so index i in both describes one element; adds and removes keep
   * them the same length.
   */
  Vector state = new Vector();

  Vector val = new Vector();

  boolean dirty;

  /**
   * Next default index for addLine(): 0, then 1, and so on; setValueAt raises it past any index
   * typed into the state column.
   */
  int nextstate = 0;

  String label = "";

  String name = "";

  public UVector(String n, String l) {
    dirty = false;
    label = l;
    name = n;
  }

  /**
   * Appends the pair as given and leaves nextstate as it is.
   */
  public void addLine(int st, double p) {
    state.add(new Integer(st));
    val.add(new Double(p));
    dirty = true;
  }

  public void addLine() {
    state.add(new Integer(nextstate++));
    val.add(new Double(1.0));
    dirty = true;
  }

  /**
   * Iterates values and states together and reports only the first negative value; zero is
   * allowed.
   */
  public String check() {
    Iterator i = val.iterator();
    Iterator j = state.iterator();
    double d;
    int e;
    while (i.hasNext()) {
      d = ((Double) (i.next())).doubleValue();
      e = ((Integer) (j.next())).intValue();
      if (d < 0)
        return name + ": elements of this vector must be non-negative! (element "
            + e + ")";
    }
    return null;
  }

  public void clear() {
    state.clear();
    val.clear();
    dirty = true;
  }

  /**
   * Indices outside 0 to size-1 are ignored.
   */
  public void delLine(int i) {
    if (i >= 0 && i < state.size()) {
      state.remove(i);
      val.remove(i);
      dirty = true;
    }
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public String getColumnName(int i) {
    if (i == 0)
      return "State";
    if (i == 1)
      return label;
    return null;
  }

  @Override
  public int getRowCount() {
    return state.size();
  }

  @Override
  public Object getValueAt(int row, int col) {
    if (col == 0)
      return state.elementAt(row);
    if (col == 1)
      return val.elementAt(row);
    return null;
  }

  @Override
  public boolean isCellEditable(int r, int c) {
    return (true);
  }

  public boolean isDirty() {
    return dirty;
  }

  /**
   * Confirms before replacing non-empty content, lets the user pick a file, clears, then parses
   * line by line until the first bad line or the end of the file.
   */
  public void load() {
    int linenum;
    int toknum;
    // This local state shadows the field; addLine still writes to the field.
    int state;
    double p;
    BufferedReader file;
    String line;
    StringTokenizer tk;
    String delim = new String(" \n\r\t,;:(){}[]_><=");
    if ((getRowCount() > 0)
        && (JOptionPane
            .showConfirmDialog(null,
                "When reading a file, the current vector content will be lost!\n Are you sure to continue?") != JOptionPane.OK_OPTION))
      return;
    JFileChooser chooser = new JFileChooser();
    int returnVal = chooser.showOpenDialog(null);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      clear();
      try {
        String fname = chooser.getSelectedFile().getAbsolutePath();
        file = new BufferedReader(new FileReader(fname));
        line = file.readLine();
        linenum = 1;
        while (line != null) {
          // '-' is not a delimiter, so "-0.5" stays a single token and parses as a negative value,
          // which check later rejects.
          tk = new StringTokenizer(line, delim);
          // Marks which of the two tokens failed, for the error message.
          toknum = 1;
          try {
            state = Integer.parseInt(tk.nextToken());
            toknum++;
            p = Double.parseDouble(tk.nextToken());
            addLine(state, p);
          }
          catch (NoSuchElementException ex1) {
            JOptionPane.showMessageDialog(null, "In line " + linenum + ": "
                + ex1.toString(), "Error reading file",
                JOptionPane.ERROR_MESSAGE);
            // Stops at the first bad line and keeps the pairs read before it.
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
      // Set even after a read error, since the old content is already cleared.
      dirty = true;
    }
  }

  public void setDirty(boolean d) {
    dirty = d;
  }

  /**
   * A bad number shows a dialog and returns before dirty is set; a typed state at or above
   * nextstate lifts it, so entering 5 makes the next default 6.
   */
  @Override
  public void setValueAt(Object oval, int row, int col) {
    int ival;
    try {
      if (col == 0) {
        ival = Integer.parseInt(oval.toString());
        state.setElementAt(new Integer(ival), row);
        if (ival >= nextstate)
          nextstate = ival + 1;
      }
      else if (col == 1) {
        val.setElementAt(new Double(Double.parseDouble(oval.toString())), row);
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
