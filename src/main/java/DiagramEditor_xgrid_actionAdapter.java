/*
 * Forwards the xgrid action event to the editor's xgrid handler, keeping a reference to that
 * editor.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiagramEditor_xgrid_actionAdapter implements ActionListener {
  DiagramEditor adaptee;

  DiagramEditor_xgrid_actionAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.xgrid_actionPerformed(e);
  }
}
