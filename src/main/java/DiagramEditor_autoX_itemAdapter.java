/*
 * Passes each item state change straight on to DiagramEditor.autoX_itemStateChanged, with the
 * event object unchanged.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DiagramEditor_autoX_itemAdapter implements ItemListener {
  DiagramEditor adaptee;

  DiagramEditor_autoX_itemAdapter(DiagramEditor adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.autoX_itemStateChanged(e);
  }
}
