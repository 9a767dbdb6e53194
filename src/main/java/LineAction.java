/*
 * A listener applies one row operation to a table's backing UMatrix or UVector and then relayouts
 * the table. Each constructor sets only one of the two, so only one switch runs.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTable;

class LineAction implements ActionListener
{
  /**
   * 0 adds a line, 1 deletes the selected line, 2 loads; any other value changes nothing but still
   * relayouts.
   */
  int action=0;
  UMatrix myUM = null;
  UVector myUV = null;
  JTable table;

  public LineAction(JTable tab, UVector uv, int a)
  {
    myUV = uv;
    action = a;
    table = tab;
  }

  public LineAction(JTable tab, UMatrix um, int a)
  {
    myUM = um;
    action = a;
    table = tab;
  }

  public void actionPerformed (ActionEvent ae)
  {
    if (myUM != null)
      switch (action)
      {
      case 0:
        myUM.addLine();
        break;
      case 1:
        // getSelectedRow gives -1 when no row is selected, and that value is passed on as is.
        myUM.delLine(table.getSelectedRow());
        break;
      case 2:
        myUM.load();
        break;
      }
    if (myUV != null)
      switch (action)
      {
      case 0:
        myUV.addLine();
        break;
      case 1:
        myUV.delLine(table.getSelectedRow());
        break;
      case 2:
        myUV.load();
        break;
      }
    // The cast requires the table's third ancestor to be a JPanel.
    table.invalidate();
    ((JPanel) (table.getParent().getParent().getParent())).revalidate();
  }
}
