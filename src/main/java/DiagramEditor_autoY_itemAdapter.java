/*
 * Passes each item state change straight on to DiagramEditor.autoY_itemStateChanged, with the
 * event object unchanged.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DiagramEditor_autoY_itemAdapter implements ItemListener {
  DiagramEditor adaptee;

  DiagramEditor_autoY_itemAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.autoY_itemStateChanged(e);
  }
}
