/*
 * Edits the tables of raw models through their tab buttons and checks the result in the table
 * models. Confirmation panes and file choosers are answered by threads queued before each button
 * click. A description set through its dialog is then kept through save and load.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

/** Raw model editing: Add Line, Remove Line, Import from File, Show/Edit Description. */
public class MRMTest {

  /**
   * Finds the tab by its title, so the names must match the tab labels.
   */
  static Container tab(MRM mrm, String name) {
    return (Container) mrm.tabbed.getComponentAt(mrm.tabbed.indexOfTab(name));
  }

  @Test(timeout = 60000)
  public void addRemoveAndImportLines() throws Exception {
    MRM mrm = new PRSType().getInstance("e.rrm", "e.rrm", true);
    UMatrix q = (UMatrix) mrm.matrices.get(0);
    Container qTab = tab(mrm, "Q");
    Gui.button(qTab, "Add Line").doClick();
    Gui.button(qTab, "Add Line").doClick();
    assertEquals(2, q.getRowCount());
    // The first added line runs 0 → 1, the second 1 → 2, as the asserted values show.
    assertEquals("0 1 1 2", "" + q.getValueAt(0, 0) + " " + q.getValueAt(0, 1) + " " + q.getValueAt(1, 0) + " " + q.getValueAt(1, 1));
    JTable table = (JTable) ((JScrollPane) qTab.getComponent(0)).getViewport().getView();
    // Row 0 is selected so Remove Line deletes it, leaving the line that starts at 1.
    table.setRowSelectionInterval(0, 0);
    Gui.button(qTab, "Remove Line").doClick();
    assertEquals(1, q.getRowCount());
    assertEquals(1, q.getValueAt(0, 0));

    File file = new File("tmp/q.txt");
    try (FileWriter w = new FileWriter(file)) {
      // The two lines use two forms, "from -> to : rate" and three numbers, and both are read.
      w.write("0 -> 1 : 2.5\n1 2 0.5\n");
    }
    // Import asks first whether to drop the current content; OK lets it go on.
    Gui.optionPane(JOptionPane.OK_OPTION); // the current content will be lost
    Gui.chooseFile(file.getAbsoluteFile());
    Gui.button(qTab, "Import from File").doClick();
    assertEquals(2, q.getRowCount());
    // The first line's rate, 2.5, lands in column 2.
    assertEquals(2.5, q.getValueAt(0, 2));
    assertEquals(2, q.getValueAt(1, 1));

    UVector r = (UVector) mrm.vectors.get(0);
    try (FileWriter w = new FileWriter(file)) {
      // Vector lines are index : value; the second sets index 2 to 3.
      w.write("0 : 1.5\n2 : 3\n");
    }
    Gui.chooseFile(file.getAbsoluteFile());
    Gui.button(tab(mrm, "R"), "Import from File").doClick();
    assertEquals(2, r.getRowCount());
    assertEquals(3.0, r.getValueAt(1, 1));

    // A cancelled chooser leaves both tables with their two rows.
    importCancelled(tab(mrm, "R"));
    assertEquals(2, r.getRowCount());
    importCancelled(qTab);
    assertEquals(2, q.getRowCount());
  }

  /** Import from File, the loss of the content confirmed, then the file chooser cancelled. */
  static void importCancelled(Container tab) {
    // Both answers are queued before the click: first the confirmation, then the cancel of the
    // chooser.
    Gui.optionPane(JOptionPane.OK_OPTION);
    Gui.answer(JDialog.class, d -> Gui.content(d) instanceof JFileChooser, d -> ((JFileChooser) Gui.content(d)).cancelSelection());
    Gui.button(tab, "Import from File").doClick();
  }

  @Test(timeout = 60000)
  public void descriptionIsKeptThroughSaveAndOpen() {
    MRM mrm = new SOType().getInstance("d.rrm", "d.rrm", true);
    Gui.answer(EditDescription.class, d -> {
      // The empty middle line must survive save and load.
      d.descr.setText("first line\n\nthird line");
      d.ok.doClick();
    });
    mrm.showDescr.doClick();
    mrm.save("tmp/d.rrm");
    // A fresh instance loads the file, so the description comes only from the saved text.
    MRM back = new SOType().getInstance("d.rrm", "d.rrm", true);
    back.load("tmp/d.rrm");
    assertEquals("first line\n\nthird line", back.getDescription());
  }
}
