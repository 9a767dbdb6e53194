/*
 * Forwards the remove-DS action event to the editor's matching handler, so the listener holds no
 * logic itself.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiagramEditor_removeDS_actionAdapter implements ActionListener {
  DiagramEditor adaptee;

  DiagramEditor_removeDS_actionAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.removeDS_actionPerformed(e);
  }
}
