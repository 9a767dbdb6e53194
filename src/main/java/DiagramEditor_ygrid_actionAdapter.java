/*
 * Forwards the ygrid action event to the editor's ygrid handler, keeping a reference to that
 * editor.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiagramEditor_ygrid_actionAdapter implements ActionListener {
  DiagramEditor adaptee;

  DiagramEditor_ygrid_actionAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.ygrid_actionPerformed(e);
  }
}
