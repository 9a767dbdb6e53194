/*
 * Forwards the redraw menu or button action to the editor's redraw handler, passing the event
 * unchanged.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiagramEditor_redraw_actionAdapter implements ActionListener {
  DiagramEditor adaptee;

  DiagramEditor_redraw_actionAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.redraw_actionPerformed(e);
  }
}
